package ru.obvador.foreman.calc.roomII;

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
public class RoomIITest {

    @Test
    public void listsAreSummedAndTheCeilingIsCopiedToTheFloor() throws Exception {
        ActivityController<RoomII> ctl = Robolectric.buildActivity(RoomII.class).setup();
        RoomII room = ctl.get();
        assertEquals(room.getString(R.string.error_no_value), menuToast(room, R.id.save_activity));

        room.findViewById(R.id.wall).performClick();
        row(next(room), 4f, 2.5f, 4);
        room.findViewById(R.id.roof).performClick();
        RoomListRoofII roof = next(room);
        row(roof, 4f, 3f, 1);
        // The ceiling row is copied to the floor list (context item "add to floor").
        roof.selectedIndex = 0;
        roof.moveToFloor();
        room.findViewById(R.id.slope).performClick();
        row(next(room), 5f, 0f, 2);
        room.findViewById(R.id.slope_m2).performClick();
        row(next(room), 2f, 3f, 1);
        ctl.pause().resume();
        // Walls 4 × 2.5 × 4 = 40 m², ceiling and floor 4 × 3 = 12 m², slopes 5 m × 2 = 10 m and
        // 2 × 3 = 6 m².
        assertTrue(text(room, R.id.wall).contains(": 40 "));
        assertTrue(text(room, R.id.roof).contains(": 12 "));
        assertTrue(text(room, R.id.floor).contains(": 12 "));
        assertTrue(text(room, R.id.slope).contains(": 10 "));
        assertTrue(text(room, R.id.slope_m2).contains(": 6 "));

        RoomII again = saveAndReopen(room, 0, "room_r");
        assertTrue(text(again, R.id.floor).contains(": 12 "));
        assertTrue(text(again, R.id.slope).contains(": 10 "));
    }

    @Test
    public void wallsGoToThePerimetersAndLongerDeductionsAreRefused() throws Exception {
        ActivityController<RoomII> ctl = Robolectric.buildActivity(RoomII.class).setup();
        RoomII room = ctl.get();
        room.findViewById(R.id.wall).performClick();
        RoomListWallII walls = next(room);
        row(walls, 4f, 2.5f, 4);
        // Context item "add to perimeter", both boxes checked: 4 m × 4 = 16 m on each perimeter.
        contextItem(walls, 2, 0);
        walls.ok.performClick();
        // 9 m × 2 = 18 m is longer than 16 m: refused on both lists.
        room.findViewById(R.id.per_roof).performClick();
        RoomListPerRoofII roof = next(room);
        roof.min(null);
        row(roof, 9f, 0f, 2);
        room.findViewById(R.id.per_floor).performClick();
        RoomListPerFloorII floor = next(room);
        floor.min(null);
        row(floor, 9f, 0f, 2);
        ctl.pause().resume();
        assertTrue(text(room, R.id.per_roof), text(room, R.id.per_roof).contains(": 16 "));
        assertTrue(text(room, R.id.per_floor), text(room, R.id.per_floor).contains(": 16 "));
    }
}
