/*
 * Tests the laminate screen with millimetre sizes for the room and panel, entered through
 * Calc.type and read back through Calc.text. It checks the panel count and area of the layout, a
 * thin last row, and a save that reopens with the panel length and count intact. It also checks
 * that clearing a side blocks sharing, and that reset returns the laying direction to side A.
 */
package ru.obvador.foreman.calc.laminate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class LaminateTest {

    @Test
    public void roomAndPanelGivePanelsOfTheStaggeredLayout() {
        Laminate lam = Robolectric.buildActivity(Laminate.class).setup().get();
        // An empty form refuses to save with error_no_value.
        assertEquals(lam.getString(R.string.error_no_value), menuToast(lam, R.id.save_activity));
        // Calc.type puts the text into the field, and the result updates from it.
        type(lam, R.id.l_room, "5000");
        type(lam, R.id.w_room, "3000");
        type(lam, R.id.l_pan, "1380");
        type(lam, R.id.w_pan, "190");
        // 9 mm gap at each wall: 2982 / 190 gives 16 rows; a row of 4982 mm takes 2 whole panels
        // and ends of 1.61 panels (residue 0.61, three-row pattern of 3 × 2 + 5 panels):
        // 16 rows = 5 patterns × 11 + one row of 2 + 2 = 59 panels; floor 5 × 3 = 15 m².
        String res = text(lam, R.id.result);
        // The count 59 and the area 15 are each matched with a colon and trailing space so they
        // stand alone.
        assertTrue(res, res.contains(": 59 ") && res.contains(": 15 "));
        // A room 2870 mm wide leaves 2852 mm = 15 rows of 190 and a last row of 2 mm.
        type(lam, R.id.w_room, "2870");
        // The last row's width of 2 mm is matched with the unit_mm_ label and colon that follow
        // it.
        assertTrue(text(lam, R.id.result), text(lam, R.id.result).contains(" 2 " + lam.getString(R.string.unit_mm_) + ":"));
        // The record is saved with the 2870 mm width, yet reopens with 59 panels.
        Laminate again = saveAndReopen(lam, 1, "laminate");
        // The panel length comes back as the typed text "1380".
        assertEquals("1380", text(again, R.id.l_pan));
        assertTrue(text(again, R.id.result).contains(": 59 "));
    }

    @Test
    public void clearedRoomSideLeavesNothingToShare() {
        Laminate lam = Robolectric.buildActivity(Laminate.class).setup().get();
        type(lam, R.id.l_room, "5000");
        type(lam, R.id.w_room, "3000");
        type(lam, R.id.l_pan, "1380");
        type(lam, R.id.w_pan, "190");
        // Clearing side l after a full result means an earlier valid result must not be shared.
        type(lam, R.id.l_room, "");
        // The share menu item gives the same error_no_value toast as save.
        assertEquals(lam.getString(R.string.error_no_value), menuToast(lam, R.id.share));
    }

    @Test
    public void resetLaysAlongSideAAsItsButtonShows() {
        Laminate lam = Robolectric.buildActivity(Laminate.class).setup().get();
        // The click flips the direction away from side A before reset is checked.
        lam.findViewById(R.id.check_button).performClick();
        shadowOf(lam).clickMenuItem(R.id.reset);
        // After reset the check_button text is back to ot_side_a.
        assertEquals(lam.getString(R.string.ot_side_a), text(lam, R.id.check_button));
        type(lam, R.id.l_room, "5000");
        type(lam, R.id.w_room, "3000");
        type(lam, R.id.l_pan, "1380");
        type(lam, R.id.w_pan, "190");
        // The same 59 panels as the first test, laid along the 5000 mm side A.
        assertTrue(text(lam, R.id.result), text(lam, R.id.result).contains(": 59 "));
    }
}
