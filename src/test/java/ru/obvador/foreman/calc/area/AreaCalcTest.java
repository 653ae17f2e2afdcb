package ru.obvador.foreman.calc.area;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Area calculators: sizes typed in give the area worked out by hand; an empty field clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaCalcTest {

    /** Types the values into the fields in order and returns the result text. */
    static String area(Class<? extends Activity> c, int resultId, int[] fields, String... values) {
        Activity a = Robolectric.buildActivity(c).setup().get();
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(fields[i])).setText(values[i]);
        return ((TextView) a.findViewById(resultId)).getText().toString();
    }

    static final int[] ABCD = {R.id.a, R.id.b, R.id.c, R.id.d};

    @Test
    public void lShapes() {
        // G: 4×1 + (3−1)×2 = 8, perimeter 2·(4+3) = 14
        String g = area(G.class, R.id.S, ABCD, "4", "3", "2", "1");
        assertTrue(g, g.contains(": 8 ") && g.contains(": 14 "));
        // P: 6×4 − 2×3 = 18, perimeter 20 + 6 = 26
        String p = area(P.class, R.id.S, ABCD, "6", "4", "2", "3");
        assertTrue(p, p.contains(": 18 ") && p.contains(": 26 "));
        // T: 6×1 + 2×(4−1) = 12, perimeter 20
        String t = area(T.class, R.id.S, ABCD, "6", "4", "2", "1");
        assertTrue(t, t.contains(": 12 ") && t.contains(": 20 "));
    }

    @Test
    public void quadrangles() {
        // Card: 4×3 − (4−2)(3−1)/2 = 10
        assertTrue(area(Card.class, R.id.S, ABCD, "4", "3", "2", "1").contains(": 10 "));
        // Bevel (trapezoid): (2+4)/2×3 = 9
        assertTrue(area(Bevel.class, R.id.text, new int[]{R.id.a, R.id.b, R.id.c}, "2", "4", "3").contains(": 9 "));
        // Parallelogram: side a × height = 5×2 = 10, whatever side b
        assertTrue(area(Parallelogram.class, R.id.result_view, new int[]{R.id.a, R.id.b, R.id.c}, "5", "3", "2").contains(" 10 "));
        // Oriel: 4×2 + (4+2)/2×(3−2) = 11
        assertTrue(area(Oriel.class, R.id.result_view, ABCD, "4", "2", "2", "3").contains(" 11 "));
        // House: 4×2 + Heron(4, 3, 3) = 8 + √20 = 12.47
        assertTrue(area(House.class, R.id.S, ABCD, "4", "2", "3", "3").contains(": 12.47 "));
    }

    @Test
    public void roundShapes() {
        // Circle r = 1: π
        assertTrue(area(Circle.class, R.id.S, new int[]{R.id.r}, "1").contains(": 3.14 "));
        // Half circle chord 2, height 1: π/2
        assertTrue(area(Half_circle.class, R.id.S, new int[]{R.id.l, R.id.h}, "2", "1").contains(": 1.57 "));
        // Arc window 2 wide, wall 1 high, arc 1 high: 2 + π/2
        assertTrue(area(Arc.class, R.id.S, new int[]{R.id.w, R.id.h, R.id.ha}, "2", "1", "1").contains(": 3.57 "));
    }

    @Test
    public void triangleAndEmptyField() {
        // Heron for 3, 4, 5: 6
        assertTrue(area(Triangle.class, R.id.tv_result, new int[]{R.id.a, R.id.b, R.id.c}, "3", "4", "5").contains(" 6 "));
        Activity a = Robolectric.buildActivity(Triangle.class).setup().get();
        // Sides that make no triangle give the code's message, not a number.
        String bad = area(Triangle.class, R.id.tv_result, new int[]{R.id.a, R.id.b, R.id.c}, "1", "1", "5");
        assertEquals(a.getString(R.string.area_error_triangle), bad);
        // An empty field leaves no result.
        assertEquals("", area(G.class, R.id.S, new int[]{R.id.a, R.id.b, R.id.c}, "4", "3", "2"));
    }
}
