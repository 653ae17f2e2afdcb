/*
 * Tests the linoleum screen, which picks a roll width and length from the room sides a and b in
 * metres. It checks the room area, the roll size and roll area on screen, in a saved and reopened
 * record and in its journal text. The second test makes side B the width through check_button and
 * checks the roll still reads the same after the activity is recreated.
 */
package ru.obvador.foreman.calc.linoleum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class LinoleumTest {

    @Test
    public void roomGivesRollWidthAndLength() {
        Linoleum lin = Robolectric.buildActivity(Linoleum.class).setup().get();
        // An empty room refuses to save with error_no_value.
        assertEquals(lin.getString(R.string.error_no_value), menuToast(lin, R.id.save_activity));
        type(lin, R.id.a, "3.2");
        type(lin, R.id.b, "4");
        // Room 3.2 × 4 = 12.8 m²; the roll is 3.5 m wide and 4 + 0.1 m long: 14.35 m².
        String res = text(lin, R.id.result);
        // 3.5 × 4.1 = 14.35, so the roll area follows from the roll size shown.
        assertTrue(res, res.contains(": 12.8 ") && res.contains("3.5 x 4.1") && res.contains(": 14.35 "));
        // The reopened record keeps the 14.35 m² roll area.
        Linoleum again = saveAndReopen(lin, 1, "linoleum");
        assertTrue(text(again, R.id.result).contains(": 14.35 "));
        // The journal text carries the roll and its area too.
        String j = journal(lin, "linoleum");
        // The journal text has a space after the roll size, unlike the bare match on screen.
        assertTrue(j, j.contains("3.5 x 4.1 ") && j.contains(": 14.35 "));
    }

    @Test
    public void sideBStaysTheWidthAfterRotation() {
        ActivityController<Linoleum> ctl = Robolectric.buildActivity(Linoleum.class).setup();
        Linoleum lin = ctl.get();
        // The sides are swapped from the first test, so the check_button click is what keeps 3.2 m
        // as the width.
        type(lin, R.id.a, "4");
        type(lin, R.id.b, "3.2");
        // Side B (3.2 m) is the width: a roll of 3.5 x 4.1 m.
        lin.findViewById(R.id.check_button).performClick();
        // With side B as the width, the 4 m side B roll of the first test comes out again.
        assertTrue(text(lin, R.id.result), text(lin, R.id.result).contains("3.5 x 4.1"));
        // Recreating must keep the choice of side B, or the roll would be computed from the 4 m
        // side.
        lin = ctl.recreate().get();
        assertTrue(text(lin, R.id.result), text(lin, R.id.result).contains("3.5 x 4.1"));
    }
}
