/*
 * Checks the timber calculators. Logs use a diameter in centimetres and a length in metres, and
 * planks use three sizes in millimetres; each gives how many pieces make one cubic metre. Each
 * result must survive a save and reopen and appear in the journal text. Switching to a count of
 * pieces labels the neighbouring field in pieces.
 */
package ru.obvador.foreman.calc.timber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class TimberTest {

    @Test
    public void logsInACubicMetre() {
        Timber timber = Robolectric.buildActivity(Timber.class).setup().get();
        assertEquals(timber.getString(R.string.error_no_value), menuToast(timber, R.id.save_activity));
        // A 20 cm diameter is a 0.1 m radius.
        type(timber, R.id.d, "20");
        type(timber, R.id.l, "6");
        // One log: 0.1² × 3.14 × 6 = 0.1884 m³, so 1 m³ holds 5.31 logs.
        assertTrue(text(timber, R.id.res), text(timber, R.id.res).contains(": 5.31 "));
        // The log count keeps two decimals, where the plank count below is rounded up.
        Timber again = saveAndReopen(timber, 0, "timber");
        assertTrue(text(again, R.id.res).contains(": 5.31 "));
        // journal returns the text shown for the timber table. The fixed Russian label is part of
        // the match.
        String j = journal(timber, "timber");
        assertTrue(j, j.contains(" 1 куб.м. = 5.31 "));
        // Switched to a count of logs, the field beside it is in pieces.
        again.findViewById(R.id.check_button1).performClick();
        assertEquals(again.getString(R.string.unit_piece), text(again, R.id.text_var));
    }

    @Test
    public void planksInACubicMetre() {
        Balk balk = Robolectric.buildActivity(Balk.class).setup().get();
        assertEquals(balk.getString(R.string.error_no_value), menuToast(balk, R.id.save_activity));
        type(balk, R.id.l, "6000");
        // 6000 × 150 × 50 mm is 6 × 0.15 × 0.05 m.
        type(balk, R.id.w, "150");
        type(balk, R.id.h, "50");
        // One plank: 6 × 0.15 × 0.05 = 0.045 m³; 1 / 0.045 = 22.2, so 23 planks.
        assertTrue(text(balk, R.id.res), text(balk, R.id.res).contains(": 23 "));
        Balk again = saveAndReopen(balk, 0, "balk");
        assertTrue(text(again, R.id.res).contains(": 23 "));
        String j = journal(balk, "balk");
        // The plank entry must carry the rounded 23, not 22.2.
        assertTrue(j, j.contains(" 1 куб.м. = 23 "));
        // The switch is checked on the reopened screen, so it also works on a loaded record.
        again.findViewById(R.id.check_button1).performClick();
        assertEquals(again.getString(R.string.unit_piece), text(again, R.id.text_var));
    }
}
