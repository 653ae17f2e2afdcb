/*
 * Robolectric tests of the loose material calculator, run with Calc.StartIfNeeded installed as a
 * shadow. The volume list's pending request for a result is answered by pit with a 2 × 1 m pit of
 * a given depth. A material chosen from the calculator's dialog list then gives the weight and the
 * area. The tests also cover saving and reopening, an edit after a save that keeps the screen open
 * on back, and a record saved without the rammer that loads with the rammer unchecked and the same
 * result.
 */
package ru.obvador.foreman.calc.loose_material;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.save_calc.DBSave;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class LooseTest {

    @Test
    public void volumeGivesWeightOfSand() throws Exception {
        ActivityController<Loose> ctl = Robolectric.buildActivity(Loose.class).setup();
        Loose loose = ctl.get();
        // With no volume yet, saving only gives the no-value toast.
        assertEquals(loose.getString(R.string.error_no_value), menuToast(loose, R.id.save_activity));
        loose.findViewById(R.id.addV).performClick();
        // The volume list opens the volume form at once; it returns 2 × 1 × 0.25 m = 0.5 m³.
        Activity list = next(loose);
        pit(list, 0.25f);
        ctl.pause().resume();
        // Gravel, 1600 kg per m³: 0.5 m³ weigh 800 kg over 2 × 1 = 2 m².
        loose.Dialog(null);
        ((ListView) loose.alert.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        String res = text(loose, R.id.Result);
        assertTrue(res, res.contains(": 800 ") && res.contains(": 2 "));
        // Saved to the "loose_materials" table and reopened with the same weight.
        Loose again = saveAndReopen(loose, 1, "loose_materials");
        assertTrue(text(again, R.id.Result).contains(": 800 "));
        // The density of 1600 comes back with the record.
        assertTrue(text(again, R.id.dop), text(again, R.id.dop).contains(" 1600 "));
    }

    @Test
    public void aRowEditedAfterASaveAsksBeforeLeaving() throws Exception {
        ActivityController<Loose> ctl = Robolectric.buildActivity(Loose.class).setup();
        Loose loose = ctl.get();
        loose.findViewById(R.id.addV).performClick();
        LooseList list = next(loose);
        pit(list, 0.25f);
        ctl.pause().resume();
        // The name dialog's callback is called directly to save the record as "Кухня".
        loose.onDialogResult("Кухня", 1, 0);
        // The pit deepened to 0.5 m after the save, then back on the calculator.
        list.lvSimple.performItemClick(null, 0, 0);
        // Depth 0.5 doubles the volume to 1 m³, which differs from the saved 0.5 m³.
        pit(list, 0.5f);
        ctl.pause().resume();
        loose.onBackPressed();
        // The unsaved edit keeps back from finishing the screen.
        assertFalse(loose.isFinishing());
    }

    @Test
    public void recordSavedWithoutRammerLoadsWithoutIt() throws Exception {
        ActivityController<Loose> ctl = Robolectric.buildActivity(Loose.class).setup();
        Loose loose = ctl.get();
        loose.findViewById(R.id.addV).performClick();
        Activity list = next(loose);
        pit(list, 0.25f);
        ctl.pause().resume();
        // The result without the rammer, kept to compare after the reload.
        String plain = text(loose, R.id.Result);
        loose.onDialogResult("Кухня", 1, 0);
        long id = new DBSave(loose).getAll("loose_materials").get(0).getID();
        // With the rammer on, the record saved without it is opened from the journal.
        loose.findViewById(R.id.rammer).performClick();
        // The journal is started for a result and answered with the saved record's id.
        shadowOf(loose).clickMenuItem(R.id.journal);
        shadowOf(loose).receiveResult(shadowOf(loose).getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().putExtra("ID", id));
        assertFalse(((CheckBox) loose.findViewById(R.id.rammer)).isChecked());
        // Loading the record must clear the rammer and give back the same result as before.
        assertEquals(plain, text(loose, R.id.Result));
    }

    /** The volume form returns a 2 × 1 m pit of depth h. */
    private static void pit(Activity list, float h) {
        // The volume v is passed as 2·h, matching l × w × h with l = 2 and w = 1; depth 0.25 gives
        // 0.5 m³.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().putExtra("name", "яма").putExtra("l", 2f).putExtra("w", 1f)
                        .putExtra("h", h).putExtra("v", 2f * h).putExtra("kol", 1));
    }
}
