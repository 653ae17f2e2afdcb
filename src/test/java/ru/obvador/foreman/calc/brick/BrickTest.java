package ru.obvador.foreman.calc.brick;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuCalc;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrickTest {

    static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void wallAreaGivesBricksAndMenuCounterGoesUp() {
        ActivityController<Brick> ctl = Robolectric.buildActivity(Brick.class).setup();
        Brick brick = ctl.get();
        brick.findViewById(R.id.SWall).performClick();
        Intent list = shadowOf(brick).getNextStartedActivity();
        assertEquals(BrickList.class.getName(), list.getComponent().getClassName());
        // The wall list opens the wall-piece form at once; it returns one wall of 10 m².
        BrickList bl = Robolectric.buildActivity(BrickList.class, list).setup().get();
        bl.onActivityResult(0, RESULT_OK, new Intent().putExtra("name", "стена")
                .putExtra("a", 4f).putExtra("b", 2.5f).putExtra("s", 10f).putExtra("kol", 1));
        ctl.pause().resume();
        // Single brick 250 × 65 without seam: 10 / (0.25 × 0.065) = 615.4, so 616 bricks.
        String res = ((TextView) brick.findViewById(R.id.res)).getText().toString();
        assertTrue(res, res.contains(": 616 "));
        brick.onDialogResult("Дом", 1, 0);
        MenuCalc menu = Robolectric.buildActivity(MenuCalc.class).setup().get();
        List<String> shown = new ArrayList<>();
        texts(menu.findViewById(R.id.brick), shown);
        assertTrue(shown.toString(), shown.contains("1"));
    }
}
