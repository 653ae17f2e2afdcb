/*
 * Types room and panel sizes into the ceiling calculator one field at a time, checking its
 * messages and counts as each change recalculates, then saves and reads a column of the record
 * back.
 */
package ru.obvador.foreman.calc.ceiling;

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
public class CeilingTest {

    @Test
    public void panelsSavedToJournal() {
        Ceiling c = Robolectric.buildActivity(Ceiling.class).setup().get();
        // Saving with nothing computed is refused with the code's message.
        shadowOf(c).clickMenuItem(R.id.save_activity);
        // With no fields filled nothing is computed, so saving is refused.
        assertEquals(c.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        // A room longer than the 4 m panel gives the code's message and no result.
        ((EditText) c.findViewById(R.id.l_room)).setText("5");
        ((EditText) c.findViewById(R.id.w_room)).setText("3");
        ((EditText) c.findViewById(R.id.w_pan)).setText("250");
        // The toast comes as soon as the third field is typed, so the check runs on each change.
        assertEquals(c.getString(R.string.error_ceiling_roof), ShadowToast.getTextOfLatestToast());
        // 3 × 3 m with 250 mm panels: 9 m², 3 m / 0.25 m = 12 panels of 3 m.
        ((EditText) c.findViewById(R.id.l_room)).setText("3");
        // The earlier width and panel width stay in their fields, so only the length had to change
        // to clear the message.
        String res = ((TextView) c.findViewById(R.id.res)).getText().toString();
        assertTrue(res, res.contains(": 9 ") && res.contains(c.getString(R.string.panels) + ": 12 "));
        // 1.4 × 2.3 m with 200 mm panels and 50 mm inserts: 2.3 / 0.25 leaves 9 whole inserts,
        // two cut from each 3 m length: 5 lengths.
        ((EditText) c.findViewById(R.id.l_room)).setText("1.4");
        ((EditText) c.findViewById(R.id.w_room)).setText("2.3");
        ((EditText) c.findViewById(R.id.w_pan)).setText("200");
        ((EditText) c.findViewById(R.id.w_vst)).setText("50");
        res = ((TextView) c.findViewById(R.id.res)).getText().toString();
        // The ceiling_text4 label picks the insert lengths out of the text.
        assertTrue(res, res.contains(c.getString(R.string.ceiling_text4) + ": 5 "));
        NameDialog.save(c, R.id.save_activity, "Кухня");
        DBSave db = new DBSave(c);
        assertEquals(1, db.getAll("ceiling").size());
        // The w_vst column holds the typed string 50.
        assertEquals("50", db.select(db.getAll("ceiling").get(0).getID(), "ceiling", "w_vst"));
    }
}
