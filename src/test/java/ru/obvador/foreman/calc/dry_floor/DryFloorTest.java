/*
 * Drives the dry floor screen in Robolectric by typing room sides and a layer height into its
 * fields and reading the result view straight away. No button is pressed between the edits and the
 * reads, so the screen recalculates as the text changes. Saving goes through NameDialog, and the
 * record is then counted in the "dry_floor" table of DBSave. The second test saves first and edits
 * afterwards, so the back press sees unsaved changes.
 */
package ru.obvador.foreman.calc.dry_floor;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DryFloorTest {

    @Test
    public void elementsSaved() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are live before any text is typed.
        DryFloor d = Robolectric.buildActivity(DryFloor.class).setup().get();
        ((EditText) d.findViewById(R.id.a)).setText("4");
        ((EditText) d.findViewById(R.id.b)).setText("3");
        ((EditText) d.findViewById(R.id.layer)).setText("30");
        TextView res = d.findViewById(R.id.res);
        // With a layer of 30 the screen shows the min_dry_floor text instead of counts, so the
        // same sides with a layer of 50 are what make the element count appear.
        assertEquals(d.getString(R.string.min_dry_floor), res.getText().toString());
        ((EditText) d.findViewById(R.id.layer)).setText("50");
        // 12 m² of 0.72 m² floor elements: 17.
        assertTrue(res.getText().toString(), res.getText().toString().contains(d.getString(R.string.floor_elements) + ": 17 "));
        // Robolectric gives each test a fresh database, so a count of exactly 1 means this save
        // wrote a single row.
        NameDialog.save(d, R.id.save_activity, "Пол");
        assertEquals(1, new DBSave(d).getAll("dry_floor").size());
    }

    @Test
    public void changedAfterSaveAsksOnBack() {
        DryFloor d = Robolectric.buildActivity(DryFloor.class).setup().get();
        ((EditText) d.findViewById(R.id.a)).setText("4");
        ((EditText) d.findViewById(R.id.b)).setText("3");
        ((EditText) d.findViewById(R.id.layer)).setText("50");
        NameDialog.save(d, R.id.save_activity, "Пол");
        // A longer room after the save: back asks before the change is lost.
        ((EditText) d.findViewById(R.id.a)).setText("5");
        // The save comes before the edit to side a, so the screen holds changes that the stored
        // record lacks.
        d.onBackPressed();
        // The activity is still not finishing, so the back press was held back instead of closing
        // the screen.
        assertFalse(d.isFinishing());
    }
}
