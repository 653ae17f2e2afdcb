/*
 * Robolectric tests of the plinth calculator, which divides the perimeter by the piece length and
 * rounds up. They check the result text for the piece count, its save and reopen, the hint shown
 * for a small offcut, and the prompt on back after a reset and new values.
 */
package ru.obvador.foreman.calc.plinth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class PlinthTest {

    @Test
    public void perimeterGivesPieces() {
        Plinth plinth = Robolectric.buildActivity(Plinth.class).setup().get();
        // With no length or perimeter entered, the save menu answers with the no-value message.
        assertEquals(plinth.getString(R.string.error_no_value), menuToast(plinth, R.id.save_activity));
        type(plinth, R.id.dl_plin, "2.5");
        type(plinth, R.id.per, "10.5");
        // 10.5 / 2.5 = 4.2, so 5 pieces.
        assertTrue(text(plinth, R.id.res), text(plinth, R.id.res).contains(": 5 "));
        Plinth again = saveAndReopen(plinth, 0, "plinth");
        // The perimeter comes back exactly as typed, not reformatted.
        assertEquals("10.5", text(again, R.id.per));
        assertTrue(text(again, R.id.res).contains(": 5 "));
    }

    @Test
    public void offcutHintOnlyForASmallOffcut() {
        Plinth plinth = Robolectric.buildActivity(Plinth.class).setup().get();
        // The hint text is read from resources, so the checks do not depend on its wording.
        String hint = plinth.getString(R.string.hint_plinth);
        type(plinth, R.id.dl_plin, "2.5");
        // 4 pieces cover 10 m, leaving 0.1 m over 9.9: under a quarter of a piece.
        type(plinth, R.id.per, "9.9");
        assertTrue(text(plinth, R.id.res).contains(hint));
        // 4 pieces fit 10 m exactly, so there is no offcut to warn about.
        type(plinth, R.id.per, "10");
        assertFalse(text(plinth, R.id.res).contains(hint));
    }

    @Test
    public void newCalculationAfterResetAsksBeforeLeaving() {
        Plinth plinth = Robolectric.buildActivity(Plinth.class).setup().get();
        type(plinth, R.id.dl_plin, "2.5");
        type(plinth, R.id.per, "10.5");
        plinth.onDialogResult("Кухня", 0, 0);
        // After a save the calculator is reset and new values are typed; these are unsaved, so
        // back must not close the screen.
        shadowOf(plinth).clickMenuItem(R.id.reset);
        type(plinth, R.id.dl_plin, "3");
        type(plinth, R.id.per, "12");
        plinth.onBackPressed();
        assertFalse(plinth.isFinishing());
    }
}
