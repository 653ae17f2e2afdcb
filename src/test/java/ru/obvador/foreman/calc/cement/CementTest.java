/*
 * Drives the concrete and mortar calculators the way a user reaches them: volumes come from
 * CementList and its CementVol form, extra settings from CementDop, and each form's result intent
 * is fed back by hand to the screen that asked for it. The tests check the cement figures, that
 * settings change the result and survive a save and reopen, that strip values passed in extras
 * survive recreation, that the humidity field refuses a point, and that back is held after an
 * unsaved change.
 */
package ru.obvador.foreman.calc.cement;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Needed so the list's CementVol form is recorded as started for result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class CementTest {

    static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.Cem)).getText().toString();
    }

    /** Opens the volume list from the calculator and answers the form it opens with l × w × h, kol times. */
    static void addVolume(Activity calc, String l, String w, String h, int kol) {
        // addV starts CementList; the list opens its CementVol form as soon as it is created.
        calc.findViewById(R.id.addV).performClick();
        CementList list = Robolectric.buildActivity(CementList.class, shadowOf(calc).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult form = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CementVol.class.getName(), form.intent.getComponent().getClassName());
        // Built from the list's intent, so the form sees any extras the list gave it.
        CementVol v = Robolectric.buildActivity(CementVol.class, form.intent).setup().get();
        ((EditText) v.findViewById(R.id.et_length)).setText(l);
        ((EditText) v.findViewById(R.id.et_width)).setText(w);
        ((EditText) v.findViewById(R.id.et_height)).setText(h);
        // The count starts at 1, so kol 2 needs one press: two pieces of 10 × 0.4 × 0.25 make 2
        // m³.
        for (int i = 1; i < kol; i++) v.findViewById(R.id.b1_plus).performClick();
        v.findViewById(R.id.b1_ok).performClick();
        // Only the list gets the volume here; the calculator picks it up after the pause and
        // resume in the test.
        shadowOf(list).receiveResult(form.intent, RESULT_OK, shadowOf(v).getResultIntent());
    }

    /** Picks a position of a spinner on the parameters screen and hands the parameters back. */
    static void correct(Activity calc, int spinner, int position) {
        // dop opens CementDop for a result.
        calc.findViewById(R.id.dop).performClick();
        ShadowActivity.IntentForResult form = shadowOf(calc).getNextStartedActivityForResult();
        CementDop dop = Robolectric.buildActivity(CementDop.class, form.intent).setup().get();
        ((Spinner) dop.findViewById(spinner)).setSelection(position);
        // Back is what sets CementDop's result, so it is read only after this.
        dop.onBackPressed();
        shadowOf(calc).receiveResult(form.intent, RESULT_OK, shadowOf(dop).getResultIntent());
    }

    /** Reopens the saved record as the journal does and returns its result. */
    static String reopen(Class<? extends Activity> calc, String table) {
        // No activity exists here, so the application context opens the database.
        DBSave db = new DBSave(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getAll(table).size());
        // A new instance given only ID must show the same text as before the save.
        return text(Robolectric.buildActivity(calc, new Intent().putExtra("ID", db.getAll(table).get(0).getID())).setup().get());
    }

    @Test
    public void concreteForVolumeSavedAndReopened() {
        ActivityController<Concrete> ctl = Robolectric.buildActivity(Concrete.class).setup();
        Concrete c = ctl.get();
        shadowOf(c).clickMenuItem(R.id.save_activity);
        assertEquals(c.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        // An empty volume form gives the code's message and no result.
        CementVol empty = Robolectric.buildActivity(CementVol.class, new Intent()).setup().get();
        empty.findViewById(R.id.b1_ok).performClick();
        assertEquals(empty.getString(R.string.msg_fill_fields), ShadowToast.getTextOfLatestToast());
        // Two pieces of 10 × 0.4 × 0.25 m: 2 m³.
        addVolume(c, "10", "0.4", "0.25", 2);
        ctl.pause().resume();
        // M200 on cement M400: water (19.5 × 300 / 28 − 10) × (164 / 220 + 0.55) = 257.70 kg per m³, 515.41 for 2 m³.
        String res = text(c);
        assertTrue(res, res.contains(": 515.41 "));
        // A more fluid mix (П-3) takes more water; the record reopens with it.
        correct(c, R.id.spin_fluidity, 2);
        // The first argument is evaluated before the assignment, so this compares the old text
        // with the new and keeps the new one in res.
        assertNotEquals(res, res = text(c));
        NameDialog.save(c, R.id.save_activity, "Фундамент");
        // Reopening must give the П-3 text, so the fluidity is saved with the record.
        assertEquals(res, reopen(Concrete.class, "concrete"));
    }

    @Test
    public void solutionForVolumeSavedAndReopened() {
        ActivityController<Solution> ctl = Robolectric.buildActivity(Solution.class).setup();
        Solution s = ctl.get();
        assertEquals("", text(s));
        addVolume(s, "2", "1", "0.5", 1);
        ctl.pause().resume();
        // Mortar M150 on cement M400 takes 452 kg of cement per m³.
        String res = text(s);
        // 2 × 1 × 0.5 = 1 m³, so the per-m³ figure shows as it is.
        assertTrue(res, res.contains(": 452 "));
        // Fine sand takes more water; the record reopens with the same water and sand.
        correct(s, R.id.spin_fraction_sand, 0);
        assertNotEquals(res, res = text(s));
        NameDialog.save(s, R.id.save_activity, "Стяжка");
        assertEquals(res, reopen(Solution.class, "solution"));
    }

    @Test
    public void stripConcreteKeptOnRotation() {
        // A strip of 10 × 0.4 × 0.5 m from the foundation calculator: 2 m³ of M200, 515.41 kg of cement.
        ActivityController<Concrete> ctl = Robolectric.buildActivity(Concrete.class, new Intent()
                .putExtra("l", 10f).putExtra("w", 0.4f).putExtra("h", 0.5f).putExtra("mark", 2)).setup();
        // 10 × 0.4 × 0.5 = 2 m³; after recreate the text must still read 515.41, where a strip
        // added twice would double it.
        assertTrue(text(ctl.get()), text(ctl.get()).contains(": 515.41 "));
        // Turning the screen keeps the strip once.
        assertTrue(text(ctl.recreate().get()), text(ctl.get()).contains(": 515.41 "));
    }

    @Test
    public void humidityTakesNoPoint() {
        CementDop dop = Robolectric.buildActivity(CementDop.class, new Intent().putExtra("var", 1)).setup().get();
        EditText sand = dop.findViewById(R.id.et_humidity_sand);
        // Cleared first so leftover digits cannot hide whether the point was kept.
        sand.setText("");
        // A point typed into the whole-percent field is refused; it used to crash the screen.
        sand.append(".");
        // The text stays empty, so the point was dropped.
        assertEquals("", sand.getText().toString());
    }

    @Test
    public void changedAfterSaveAsksOnBack() {
        for (Class<? extends Activity> calc : Arrays.asList(Solution.class, Concrete.class)) {
            Activity a = Robolectric.buildActivity(calc).setup().get();
            addVolume(a, "2", "1", "0.5", 1);
            NameDialog.save(a, R.id.save_activity, "Стяжка");
            // Cement M500 after the save: back asks before the change is lost.
            ((RadioGroup) a.findViewById(R.id.radioGroup)).check(R.id.m500);
            // After the save the M500 change is unsaved, so back must not close the screen.
            a.onBackPressed();
            // isFinishing is false only if back was held, and the class name labels which
            // calculator failed.
            assertFalse(calc.getSimpleName(), a.isFinishing());
        }
    }
}
