/*
 * Checks the tank and solid volume screens. Sizes in millimetres are typed into each screen's
 * fields and the V text is matched. The box, barrel, lying cylinder, cone frustum and pyramid
 * frustum get one case each, and the box also shows litres and the filled part. The second test
 * covers a fill level higher than the box and an incomplete set of sizes.
 */
package ru.obvador.foreman.calc.volume;

import android.app.Activity;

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
public class VolumeTest {

    /** Types the sizes (mm) into the fields in order and returns the result text. */
    static String volume(Class<? extends Activity> c, int[] fields, String... mm) {
        // A new activity is built on every call, so no result carries over from one case to the
        // next.
        Activity a = Robolectric.buildActivity(c).setup().get();
        // fields and mm are paired by index, so mm needs at least as many values as fields.
        for (int i = 0; i < fields.length; i++) type(a, fields[i], mm[i]);
        return text(a, R.id.V);
    }

    @Test
    public void containersGiveTheirVolume() {
        // Box 1 × 0.5 × 0.4 m = 0.2 m³ (200 l), filled to 0.2 m: 0.1 m³ of liquid.
        String p = volume(VolP.class, new int[]{R.id.l, R.id.w, R.id.h, R.id.x}, "1000", "500", "400", "200");
        assertTrue(p, p.contains(": 0.2 ") && p.contains("(200 ") && p.contains(": 0.1 "));
        // Standing barrel Ø 1 m, 1 m high: π / 4 = 0.785 m³.
        String b = volume(VolB.class, new int[]{R.id.d, R.id.l}, "1000", "1000");
        assertTrue(b, b.contains(": 0.785 "));
        // Lying cylinder Ø 1 m, 1 m long, filled to half: 0.785 m³, of it 0.393 m³ liquid.
        String c = volume(VolC.class, new int[]{R.id.d, R.id.l, R.id.h}, "1000", "1000", "500");
        // Half of 0.785 is 0.3927, shown as 0.393.
        assertTrue(c, c.contains(": 0.785 ") && c.contains(": 0.393 "));
        // Cone frustum Ø 1 m and Ø 0.5 m, 1 m high: (0.25 + 0.0625 + 0.125) × π / 3 = 0.458 m³.
        String f = volume(Vol4.class, new int[]{R.id.d, R.id.d1, R.id.l}, "1000", "500", "1000");
        assertTrue(f, f.contains(": 0.458 "));
        // Pyramid frustum with equal 1 × 1 m ends, 0.5 m high: 0.5 m³.
        String y = volume(Vol5.class, new int[]{R.id.a, R.id.b, R.id.a1, R.id.b1, R.id.h}, "1000", "1000", "1000", "1000", "500");
        assertTrue(y, y.contains(": 0.5 "));
    }

    @Test
    public void levelAboveTheHeightGivesTheMessage() {
        // This activity is built only to read the message string. The screen being checked is
        // built inside volume.
        Activity a = Robolectric.buildActivity(VolP.class).setup().get();
        // A 500 mm level in a box only 400 mm high.
        assertEquals(a.getString(R.string.error_volume),
                volume(VolP.class, new int[]{R.id.l, R.id.w, R.id.h, R.id.x}, "1000", "500", "400", "500"));
        // An empty size leaves no result.
        assertEquals("", volume(VolP.class, new int[]{R.id.l, R.id.w}, "1000", "500"));
    }
}
