/*
 * Robolectric tests of the polystyrene and soft insulant calculators, run with Calc.StartIfNeeded
 * installed as a shadow. Each calculator opens its wall list from the add-area field, the rows are
 * fed through the statically imported Calc helpers, and the calculator is paused and resumed
 * before its text is read. For polystyrene, the tests check the plate and primer counts, settings
 * sent to PpsPrefs and returned, the journal text of a saved record, a dowel price of zero in the
 * total, and edits after a save or a recreation. For soft insulant, they check the plate count,
 * its thickness and the save.
 */
package ru.obvador.foreman.calc.insulant;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.filters.NF;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class InsulantTest {

    @Test
    public void polystyreneCountFollowsItsSettings() throws Exception {
        ActivityController<PpsInsulant> ctl = Robolectric.buildActivity(PpsInsulant.class).setup();
        PpsInsulant pps = ctl.get();
        // With no area yet, saving only gives the no-value toast.
        assertEquals(pps.getString(R.string.error_no_value), menuToast(pps, R.id.save_activity));

        pps.findViewById(R.id.addSWall).performClick();
        InsulantListWall list = next(pps);
        row(list, 4f, 2.5f, 1);
        // Taking 5 × 3 = 15 m² off the 10 m² wall is refused.
        list.min(null);
        row(list, 5f, 3f, 1);
        ctl.pause().resume();
        // Default plate 1200 × 600 mm = 0.72 m²: 10 / 0.72 = 13.9, so 14 plates in one layer;
        // primer 120 g/m² in its own 2 layers on 10 m²: 2.4 l.
        String res = text(pps, R.id.res);
        assertTrue(res, res.contains(": 14 ") && res.contains(": 2.4 "));
        // The record is saved and reopened, and must still give 14 plates.
        PpsInsulant again = saveAndReopen(pps, 1, "pps");
        assertTrue(text(again, R.id.res), text(again, R.id.res).contains(": 14 "));

        // The settings screen gets the settings as JSON and returns them with a second layer.
        pps.findViewById(R.id.pref).performClick();
        // The settings screen is started for a result; its intent carries the current settings.
        ShadowActivity.IntentForResult f = shadowOf(pps).getNextStartedActivityForResult();
        PpsPrefs prefs = Robolectric.buildActivity(PpsPrefs.class, f.intent).setup().get();
        // The default plate length of 1200 mm reaches the settings screen.
        assertEquals("1200", text(prefs, R.id.l_const));
        // Adds a second layer.
        prefs.plus_pps(null);
        prefs.onBackPressed();
        // The result set by back is handed to the calculator as RESULT_OK.
        shadowOf(pps).receiveResult(f.intent, RESULT_OK, shadowOf(prefs).getResultIntent());
        // Two layers double the plates: 14 × 2 = 28.
        assertTrue(text(pps, R.id.res), text(pps, R.id.res).contains(": 28 "));

        // After a soft insulant calculation, the journal text of the saved record still gives its
        // own area and its one layer, though the settings now have two.
        Robolectric.buildActivity(SoftInsulant.class).setup();
        String j = journal(pps, "pps");
        // The journal text must show the record's 10 m² and its 14 plates of one layer, not the 28
        // now on screen.
        assertTrue(j, j.contains(pps.getString(R.string.square) + ": 10 ")
                && j.contains(pps.getString(R.string.quant_ins) + ": 14 "));
    }

    @Test
    public void softInsulantCountsPlatesOfTheArea() throws Exception {
        ActivityController<SoftInsulant> ctl = Robolectric.buildActivity(SoftInsulant.class).setup();
        SoftInsulant soft = ctl.get();
        assertEquals(soft.getString(R.string.error_no_value), menuToast(soft, R.id.save_activity));
        soft.findViewById(R.id.addSWall).performClick();
        row(next(soft), 4f, 2.5f, 1);
        ctl.pause().resume();
        // Default plate 1000 × 600 mm = 0.6 m²: 10 / 0.6 = 16.7, so 17 plates, 50 mm thick.
        String res = text(soft, R.id.res);
        assertTrue(res, res.contains(": 17 ") && res.contains(": 50 "));
        // Saved to the "soft_insulant" table and reopened with the same 17 plates.
        SoftInsulant again = saveAndReopen(soft, 0, "soft_insulant");
        assertTrue(text(again, R.id.res).contains(": 17 "));
    }

    @Test
    public void softInsulantAreaEditedAfterASaveAsksBeforeLeaving() throws Exception {
        ActivityController<SoftInsulant> ctl = Robolectric.buildActivity(SoftInsulant.class).setup();
        SoftInsulant soft = ctl.get();
        soft.findViewById(R.id.addSWall).performClick();
        InsulantListWall list = next(soft);
        row(list, 4f, 2.5f, 1);
        ctl.pause().resume();
        // The name dialog's callback is called directly to save the record as "Кухня".
        soft.onDialogResult("Кухня", 0, 0);
        // A second wall of 3 × 2.5 added after the save, then back on the calculator.
        list.add(null);
        row(list, 3f, 2.5f, 1);
        ctl.pause().resume();
        soft.onBackPressed();
        // The wall added after the save keeps back from finishing the screen.
        assertFalse(soft.isFinishing());
    }

    @Test
    public void polystyreneDowelsOfNoPriceLeaveTheTotal() throws Exception {
        ActivityController<PpsInsulant> ctl = Robolectric.buildActivity(PpsInsulant.class).setup();
        PpsInsulant pps = ctl.get();
        pps.findViewById(R.id.addSWall).performClick();
        row(next(pps), 4f, 2.5f, 1);
        ctl.pause().resume();
        // The dowels' price is set to 0: 14 plates 2520, plaster 1440, mesh 1200, primer 510.
        pps.findViewById(R.id.pref).performClick();
        ShadowActivity.IntentForResult f = shadowOf(pps).getNextStartedActivityForResult();
        PpsPrefs prefs = Robolectric.buildActivity(PpsPrefs.class, f.intent).setup().get();
        ((EditText) prefs.findViewById(R.id.dowel_price)).setText("0");
        prefs.onBackPressed();
        // The changed settings return as RESULT_OK, and the calculator recomputes its total.
        shadowOf(pps).receiveResult(f.intent, RESULT_OK, shadowOf(prefs).getResultIntent());
        String res = text(pps, R.id.res);
        // 2520 + 1440 + 1200 + 510 = 5670. Formatting with NF.fin makes the expected text match
        // the screen's number format.
        assertTrue(res, res.contains(pps.getString(R.string.all_sum) + ": " + NF.fin(5670d) + " "));
    }

    @Test
    public void polystyreneAreaDeletedAfterASaveAsksBeforeLeaving() throws Exception {
        ActivityController<PpsInsulant> ctl = Robolectric.buildActivity(PpsInsulant.class).setup();
        PpsInsulant pps = ctl.get();
        pps.findViewById(R.id.addSWall).performClick();
        InsulantListWall list = next(pps);
        row(list, 4f, 2.5f, 1);
        list.add(null);
        row(list, 3f, 2.5f, 1);
        ctl.pause().resume();
        pps.onDialogResult("Дом", 1, 0);
        // The second wall deleted after the save, then back on the calculator.
        contextItem(list, 1, 1);
        ctl.pause().resume();
        pps.onBackPressed();
        assertFalse(pps.isFinishing());
    }

    @Test
    public void polystyreneRecordKeepsItsEditedAreasOnATurn() throws Exception {
        ActivityController<PpsInsulant> ctl = Robolectric.buildActivity(PpsInsulant.class).setup();
        PpsInsulant pps = ctl.get();
        pps.findViewById(R.id.addSWall).performClick();
        row(next(pps), 4f, 2.5f, 1);
        ctl.pause().resume();
        pps.onDialogResult("Дом", 1, 0);
        // The id of the only saved polystyrene record.
        long id = new DBSave(pps).getAll("pps").get(0).getID();
        // The record is opened, a wall of 5 m² is added and the screen is turned.
        ctl = Robolectric.buildActivity(PpsInsulant.class, new Intent().putExtra("ID", id)).setup();
        ctl.get().findViewById(R.id.addSWall).performClick();
        InsulantListWall list = next(ctl.get());
        list.add(null);
        // A wall of 2 × 2.5 = 5 m² is added to the record's 10 m².
        row(list, 2f, 2.5f, 1);
        // Pausing and recreating imitates turning the screen.
        pps = ctl.pause().recreate().get();
        // 10 + 5 = 15 m² must survive the recreation.
        assertTrue(text(pps, R.id.addSWall), text(pps, R.id.addSWall).contains(": 15 "));
    }
}
