/*
 * Robolectric tests of the ceiling plate calculator. The result updates from the two room sizes as
 * they are typed, and it can be saved under a name to the "armstrong" table. Once a size is
 * cleared, each of the save, share and estimate menu items only shows the no-value toast.
 */
package ru.obvador.foreman.calc.armstrong;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArmstrongTest {

    @Test
    public void platesSaved() {
        Armstrong a = Robolectric.buildActivity(Armstrong.class).setup().get();
        ((EditText) a.findViewById(R.id.a)).setText("6");
        ((EditText) a.findViewById(R.id.b)).setText("3");
        // 18 m² of 600 × 600 plates (0.36 m²): 50 plates.
        String res = ((TextView) a.findViewById(R.id.res)).getText().toString();
        // The label and the trailing space keep "50" from matching part of a longer number.
        assertTrue(res, res.contains(a.getString(R.string.plt_text) + ": 50 "));
        // Saves through the name dialog under the given menu item id and name.
        NameDialog.save(a, R.id.save_activity, "Офис");
        // Exactly one record must be in the "armstrong" table.
        assertEquals(1, new DBSave(a).getAll("armstrong").size());
    }

    @Test
    public void aClearedFieldLeavesNothingToSaveShareOrEstimate() {
        Armstrong a = Robolectric.buildActivity(Armstrong.class).setup().get();
        ((EditText) a.findViewById(R.id.a)).setText("6");
        ((EditText) a.findViewById(R.id.b)).setText("3");
        ((EditText) a.findViewById(R.id.b)).setText("");
        for (int item : new int[]{R.id.save_activity, R.id.share, R.id.est}) {
            // Resetting before each click makes the assertion read this item's toast, not the
            // previous one.
            ShadowToast.reset();
            shadowOf(a).clickMenuItem(item);
            assertEquals(a.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void mainProfilesShareTheRowRemainders() {
        Armstrong a = Robolectric.buildActivity(Armstrong.class).setup().get();
        ((EditText) a.findViewById(R.id.a)).setText("5");
        ((EditText) a.findViewById(R.id.b)).setText("4");
        // Three 5 m rows: one whole 3.7 m profile each, and the three 1.3 m remainders (3.9 m)
        // take two more: 5 profiles.
        String res = ((TextView) a.findViewById(R.id.res)).getText().toString();
        // The main-profile label ties the count to its own line of the result.
        assertTrue(res, res.contains(a.getString(R.string.prof_pr) + ": 5 "));
    }
}
