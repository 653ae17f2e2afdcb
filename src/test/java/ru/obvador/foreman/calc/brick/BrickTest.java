package ru.obvador.foreman.calc.brick;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class BrickTest {

    @Test
    public void wallAreaGivesBricksSaved() {
        ActivityController<Brick> ctl = Robolectric.buildActivity(Brick.class).setup();
        Brick brick = ctl.get();
        shadowOf(brick).clickMenuItem(R.id.save_activity);
        assertEquals(brick.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        brick.findViewById(R.id.SWall).performClick();
        Intent list = shadowOf(brick).getNextStartedActivity();
        assertEquals(BrickList.class.getName(), list.getComponent().getClassName());
        // The wall list opens the wall-piece form at once; it returns one wall of 4 × 2.5 m.
        BrickList walls = Robolectric.buildActivity(BrickList.class, list).setup().get();
        Calc.row(walls, 4f, 2.5f, 1);
        // An opening larger than the wall is refused with the code's message.
        walls.findViewById(R.id.min).performClick();
        Calc.row(walls, 5f, 3f, 1);
        assertEquals(brick.getString(R.string.error_brick), ShadowToast.getTextOfLatestToast());
        ctl.pause().resume();
        // Single brick 250 × 65 without seam: 10 / (0.25 × 0.065) = 615.4, so 616 bricks.
        String res = ((TextView) brick.findViewById(R.id.res)).getText().toString();
        assertTrue(res, res.contains(": 616 "));
        // A seam over 20 mm gives the code's message.
        ((EditText) brick.findViewById(R.id.shov)).setText("30");
        assertEquals(brick.getString(R.string.error_seam), ((TextView) brick.findViewById(R.id.res)).getText().toString());
        NameDialog.save(brick, R.id.save_activity, "Дом");
        assertEquals(1, new DBSave(brick).getAll("brick").size());
    }

    @Test
    public void rowsEditedAgainstTheWallWithoutTheirOldValue() {
        ActivityController<Brick> ctl = Robolectric.buildActivity(Brick.class).setup();
        Brick brick = ctl.get();
        brick.findViewById(R.id.SWall).performClick();
        BrickList walls = Robolectric.buildActivity(BrickList.class, shadowOf(brick).getNextStartedActivity()).setup().get();
        // A wall of 10 m² less an opening of 2 × 2 m leaves 6 m².
        Calc.row(walls, 4f, 2.5f, 1);
        walls.findViewById(R.id.min).performClick();
        Calc.row(walls, 2f, 2f, 1);
        // The opening edited to 2 × 3 m still fits the 10 m² wall: 4 m² are left.
        ((ListView) walls.findViewById(R.id.list)).performItemClick(null, 1, 1);
        Calc.row(walls, 2f, 3f, 1);
        // The wall edited to 2 × 1.5 m would be smaller than its opening: refused, 4 m² stay.
        ((ListView) walls.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Calc.row(walls, 2f, 1.5f, 1);
        assertEquals(brick.getString(R.string.error_brick), ShadowToast.getTextOfLatestToast());
        ctl.pause().resume();
        String wall = ((TextView) brick.findViewById(R.id.SWall)).getText().toString();
        assertTrue(wall, wall.contains(": 4 "));
    }

    @Test
    public void aRowEditedAfterASaveAsksBeforeLeaving() {
        ActivityController<Brick> ctl = Robolectric.buildActivity(Brick.class).setup();
        Brick brick = ctl.get();
        brick.findViewById(R.id.SWall).performClick();
        BrickList walls = Robolectric.buildActivity(BrickList.class, shadowOf(brick).getNextStartedActivity()).setup().get();
        Calc.row(walls, 4f, 2.5f, 1);
        ctl.pause().resume();
        brick.onDialogResult("Дом", 1, 0);
        // The wall edited to 5 × 2.5 after the save, then back on the calculator.
        ((ListView) walls.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Calc.row(walls, 5f, 2.5f, 1);
        ctl.pause().resume();
        brick.onBackPressed();
        assertFalse(brick.isFinishing());
    }
}
