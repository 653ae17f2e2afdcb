/*
 * Exercises the foundation screen in the variant chosen by the "var" extra 3, which has side c and
 * an inner wall width w1. It checks the volume, the estimate text and the length handed to the
 * concrete calculator as "l1". The record is saved and then reopened in two ways: directly by its
 * "ID" extra, and through the journal of a screen opened without extras that is then recreated.
 */
package ru.obvador.foreman.calc.foundation;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;
import ru.obvador.foreman.tools.MyCache;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class FoundationTest {

    /**
     * Reads the result text view so the tests can compare results as strings.
     */
    static String result(Foundation f) {
        return ((TextView) f.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void stripWithInnerWallsSavedAndReopened() {
        // The "var" extra 3 picks the variant that shows the c and w1 fields used below.
        Foundation f = Robolectric.buildActivity(Foundation.class, new Intent().putExtra("var", 3)).setup().get();
        ((EditText) f.findViewById(R.id.a)).setText("10");
        ((EditText) f.findViewById(R.id.b)).setText("8");
        ((EditText) f.findViewById(R.id.c)).setText("2");
        ((EditText) f.findViewById(R.id.h)).setText("50");
        ((EditText) f.findViewById(R.id.w)).setText("40");
        ((EditText) f.findViewById(R.id.w1)).setText("");
        // With w1 empty the result is an empty string, not a zero volume.
        assertEquals("", result(f));
        ((EditText) f.findViewById(R.id.w1)).setText("30");
        // Tape 0.4 m wide along (10 + 8 − 0.8) × 2 = 34.4 m, inner walls 0.3 m wide along
        // 10 − 0.8 = 9.2 m and 2 m: 17.12 m², 0.5 m high: 8.56 m³.
        String res = result(f);
        // The volume is matched with its colon and trailing space so the number stands alone.
        assertTrue(res, res.contains(": 8.56 "));
        // The text handed to an estimate names the tape's width as such.
        shadowOf(f).clickMenuItem(R.id.est);
        String text = new MyCache().getJournal("journal")[1];
        // The estimate text gives the tape width of 40 under the width_W label.
        assertTrue(text, text.contains(f.getString(R.string.width_W) + ": 40 "));
        // The concrete calculator gets the inner walls' length: 9.2 + 2 = 11.2 m.
        shadowOf(f).clickMenuItem(R.id.calc_conc);
        // getFloatExtra defaults to 0, so a missing "l1" extra fails the check, and the 0.001
        // tolerance absorbs float rounding of 11.2.
        assertEquals(11.2f, shadowOf(f).getNextStartedActivity().getFloatExtra("l1", 0), 0.001f);
        NameDialog.save(f, R.id.save_activity, "Дом");
        DBSave db = new DBSave(f);
        // A fresh database per test means the save wrote exactly one row.
        assertEquals(1, db.getAll("foundation").size());
        // Reopened as the journal does, the record comes back as the same variant.
        Foundation again = Robolectric.buildActivity(Foundation.class,
                new Intent().putExtra("ID", db.getAll("foundation").get(0).getID())).setup().get();
        // The second screen gets only an "ID" extra and no "var", yet gives the same result, so
        // the variant is restored from the record.
        assertEquals(res, result(again));
    }

    @Test
    public void recordOfAnotherVariantKeepsItsRowsOnATurn() {
        // The same inputs as the first test, so the two saved results are directly comparable.
        Foundation f = Robolectric.buildActivity(Foundation.class, new Intent().putExtra("var", 3)).setup().get();
        ((EditText) f.findViewById(R.id.a)).setText("10");
        ((EditText) f.findViewById(R.id.b)).setText("8");
        ((EditText) f.findViewById(R.id.c)).setText("2");
        ((EditText) f.findViewById(R.id.h)).setText("50");
        ((EditText) f.findViewById(R.id.w)).setText("40");
        ((EditText) f.findViewById(R.id.w1)).setText("30");
        NameDialog.save(f, R.id.save_activity, "Дом");
        long id = new DBSave(f).getAll("foundation").get(0).getID();
        // A plain tape's screen opens the record from its journal and is turned: side C stays shown.
        ActivityController<Foundation> ctl = Robolectric.buildActivity(Foundation.class).setup();
        // The screen built here gets no "var" extra, so the record has to switch its variant when
        // loaded from the journal.
        shadowOf(ctl.get()).clickMenuItem(R.id.journal);
        ShadowActivity.IntentForResult list = shadowOf(ctl.get()).getNextStartedActivityForResult();
        // The journal is answered with an intent carrying the saved record's ID, as if the record
        // had been picked from the list.
        shadowOf(ctl.get()).receiveResult(list.intent, RESULT_OK, new Intent().putExtra("ID", id));
        // Recreating after the load checks that the switched variant, and not the screen's
        // starting one, comes back from saved state.
        Foundation again = ctl.recreate().get();
        // lc must stay visible, since the reloaded record needs side c.
        assertEquals(View.VISIBLE, again.findViewById(R.id.lc).getVisibility());
        // The recreated screen must show the same result as the screen that saved the record.
        assertEquals(result(f), result(again));
    }
}
