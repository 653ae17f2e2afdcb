/*
 * Checks the light fence screen: a sheet count computed from default settings and saved to the
 * "fence_light" table, then eight sides that must give the same result after the activity is
 * recreated. The estimate menu item writes its text to the MyCache journal, and the test reads it
 * back to find the eighth side.
 */
package ru.obvador.foreman.calc.fence_light;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.obvador.foreman.R;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;
import ru.obvador.foreman.tools.MyCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FenceLightTest {

    @Test
    public void sheetsFromDefaultSettingsSaved() {
        FenceLight f = Robolectric.buildActivity(FenceLight.class).setup().get();
        ((EditText) f.findViewById(R.id.edit_1)).setText("10");
        // Default sheet working width 1100 mm: 10 / 1.1 = 9.1, so 10 sheets.
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        // The space after 10 keeps a count such as 100 from matching.
        assertTrue(res, res.contains(f.getString(R.string.proflist) + ": 10 "));
        NameDialog.save(f, R.id.save_activity, "Дача");
        assertEquals(1, new DBSave(f).getAll("fence_light").size());
    }

    @Test
    public void eightSidesSurviveATurnOfTheScreen() {
        ActivityController<FenceLight> ctl = Robolectric.buildActivity(FenceLight.class).setup();
        FenceLight f = ctl.get();
        // Seven clicks from the single starting side give the eight sides that the Et_num loop
        // fills.
        for (int i = 1; i < 8; i++) f.findViewById(R.id.b1_plus).performClick();
        for (FenceLight.Et_num n : FenceLight.Et_num.values())
            ((EditText) f.findViewById(n.getResId())).setText("4");
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        // The controller rebuilds the activity from saved state, and the result text must come
        // back unchanged.
        f = ctl.recreate().get();
        assertEquals(res, ((TextView) f.findViewById(R.id.result)).getText().toString());
        // The text for an estimate lists the eight sides as entered.
        shadowOf(f).clickMenuItem(R.id.est);
        // Element 1 of the journal array holds the text that the estimate menu item produced.
        String text = new MyCache().getJournal("journal")[1];
        assertTrue(text, text.contains(f.getString(R.string.text_int, "8", "4")));
    }
}
