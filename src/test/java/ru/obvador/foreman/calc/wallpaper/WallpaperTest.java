/*
 * Runs the wallpaper calculator under Robolectric, with Calc.StartIfNeeded installed as a shadow
 * for every test. Values are typed into the perimeter, height and pattern step fields through the
 * Calc helpers, and the text of the result view is checked for roll counts. The first test also
 * picks an own roll size on a WallpaperCustom screen and passes its result back by hand. It then
 * checks that a saved calculation reopens with the same result. The second test covers a strip
 * longer than the roll.
 */
package ru.obvador.foreman.calc.wallpaper;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class WallpaperTest {

    @Test
    public void wallsGiveRollsForPresetAndOwnRollSize() {
        Wallpaper wp = Robolectric.buildActivity(Wallpaper.class).setup().get();
        // Saving before any size is typed is refused with the no-value toast, and nothing is
        // stored.
        assertEquals(wp.getString(R.string.error_no_value), menuToast(wp, R.id.save_activity));
        type(wp, R.id.p, "12");
        type(wp, R.id.h, "2.5");
        // Roll 0.53 × 10 m: 12 / 0.53 = 22.6, so 23 strips of 2.5 m, 4 to a roll: 6 rolls.
        String res = text(wp, R.id.res);
        // The ": 30 " match agrees with 12 × 2.5 = 30 appearing in the result, and ": 6 " with the
        // roll count.
        assertTrue(res, res.contains(": 30 ") && res.contains(": 6 "));
        // A 64 cm pattern makes strips of 2.56 m, 3 to a roll: 8 rolls, the last one cut for 2
        // strips and 10 - 5.12 = 4.88 m left of it.
        type(wp, R.id.step, "64");
        res = text(wp, R.id.res);
        assertTrue(res, res.contains(": 8 ") && res.contains(" 4.88 "));
        // Clearing the pattern step makes the own roll check below count plain 2.5 m strips and
        // not 2.56 m ones.
        type(wp, R.id.step, "");

        // An own roll size of 1 × 10 m: 12 strips, 4 to a roll, 3 rolls.
        wp.Dialog(null);
        // Dialog(null) fills the list field with the roll sizes, and position 5 is the entry that
        // starts WallpaperCustom for a result.
        ListView sizes = wp.list;
        sizes.performItemClick(null, 5, 5);
        ShadowActivity.IntentForResult c = shadowOf(wp).getNextStartedActivityForResult();
        WallpaperCustom custom = Robolectric.buildActivity(WallpaperCustom.class, c.intent).setup().get();
        type(custom, R.id.w, "1");
        type(custom, R.id.l, "10");
        custom.ok(null);
        // Robolectric does not deliver results between activities, so the custom screen's result
        // intent is handed back to wp with RESULT_OK.
        shadowOf(wp).receiveResult(c.intent, RESULT_OK, shadowOf(custom).getResultIntent());
        assertTrue(text(wp, R.id.res), text(wp, R.id.res).contains(": 3 "));

        // The saved record must keep the own roll size, because the reopened screen shows 3 rolls
        // again and not the preset's count.
        Wallpaper again = saveAndReopen(wp, 1, "wallpaper");
        assertTrue(text(again, R.id.res).contains(": 3 "));
    }

    @Test
    public void stripLongerThanTheRollGivesNoResult() {
        Wallpaper wp = Robolectric.buildActivity(Wallpaper.class).setup().get();
        type(wp, R.id.p, "12");
        type(wp, R.id.h, "10");
        // A 64 cm pattern makes 10.24 m strips, longer than the 10 m roll: no roll count is
        // shown, and nothing is sent.
        type(wp, R.id.step, "64");
        assertEquals("", text(wp, R.id.res));
        // With no result shown, sharing gets the same no-value toast as saving an empty form.
        assertEquals(wp.getString(R.string.error_no_value), menuToast(wp, R.id.share));
    }
}
