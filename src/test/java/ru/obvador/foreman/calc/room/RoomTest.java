package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.calc.gyps.GypsRoof;
import ru.obvador.foreman.calc.plinth.Plinth;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class RoomTest {

    @Test
    public void wallsLessAWindowSlopesAndSizesPassedOn() throws Exception {
        ActivityController<Room> ctl = Robolectric.buildActivity(Room.class).setup();
        Room room = ctl.get();
        assertEquals(room.getString(R.string.error_no_value), menuToast(room, R.id.save_activity));
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "2.5");
        // Walls (4 + 3) × 2 × 2.5 = 35 m², ceiling and floor 12 m², perimeters 14 m.
        String res = text(room, R.id.res);
        assertTrue(res, res.contains(": 35 ") && res.contains(": 12 ") && res.contains(": 14 "));

        room.walls(null);
        RoomListWall walls = next(room);
        walls.min(null);
        row(walls, 1.5f, 1f, 1);
        room.slope(null);
        row(next(room), 3f, 0f, 2);
        ctl.pause().resume();
        // A 1.5 × 1 window off the walls: 33.5 m²; slopes 3 m × 2 = 6 m.
        res = text(room, R.id.res);
        assertTrue(res, res.contains(": 33.5 ") && res.contains(": 6 "));

        // The floor perimeter is handed to the plinth calculator, length and width to the ceiling
        // board calculator.
        shadowOf(room).clickMenuItem(R.id.calc_plinth_floor);
        Plinth plinth = next(room);
        assertEquals("14", text(plinth, R.id.per));
        shadowOf(room).clickMenuItem(R.id.calc_gyps_roof);
        GypsRoof gyps = next(room);
        assertEquals("4", text(gyps, R.id.l));
        assertEquals("3", text(gyps, R.id.h));

        Room again = saveAndReopen(room, 0, "room");
        assertTrue(text(again, R.id.res).contains(": 33.5 "));
    }

    @Test
    public void deductionsAreCheckedAgainstTheirOwnListAndALoadReplacesTheLists() throws Exception {
        ActivityController<Room> ctl = Robolectric.buildActivity(Room.class).setup();
        Room room = ctl.get();
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "2.5");
        // A 2 × 2 bay makes the floor 16 m² while the ceiling stays 12 m²: 3.5 × 4 = 14 m² off the
        // ceiling is refused.
        room.floor(null);
        RoomListFloor floor = next(room);
        floor.add(null);
        row(floor, 2f, 2f, 1);
        room.roof(null);
        RoomListRoof roof = next(room);
        roof.min(null);
        row(roof, 3.5f, 4f, 1);
        assertEquals(room.getString(R.string.error_square_roof), ShadowToast.getTextOfLatestToast());
        // 2 × 8 m is longer than either 14 m perimeter: refused on both lists.
        room.per_roof(null);
        RoomListPerRoof perRoof = next(room);
        perRoof.min(null);
        row(perRoof, 8f, 0f, 2);
        room.per_floor(null);
        RoomListPerFloor perFloor = next(room);
        perFloor.min(null);
        row(perFloor, 8f, 0f, 2);
        // Less 1 m and with the added 2 m deleted again, the floor perimeter list sums to -1 m.
        perFloor.add(null);
        row(perFloor, 2f, 0f, 1);
        perFloor.min(null);
        row(perFloor, 1f, 0f, 1);
        contextItem(perFloor, 1, 0);
        assertTrue(perFloor.getTitle().toString(), perFloor.getTitle().toString().contains(": -1 "));
        room.slopeM2(null);
        row(next(room), 2f, 3f, 1);
        ctl.pause().resume();
        String res = text(room, R.id.res);
        assertTrue(res, res.contains(room.getString(R.string.square_roof) + ": 12 ")
                && res.contains(room.getString(R.string.perimeter_roof) + ": 14 ")
                && res.contains(room.getString(R.string.perimeter_floor) + ": 13 "));

        // The saved room loaded again from the journal menu replaces the lists, slopes included.
        room.onDialogResult("Кухня", 0, 0);
        shadowOf(room).clickMenuItem(R.id.journal);
        ShadowActivity.IntentForResult j = shadowOf(room).getNextStartedActivityForResult();
        shadowOf(room).receiveResult(j.intent, RESULT_OK, new Intent().putExtra("ID", room.id));
        res = text(room, R.id.res);
        assertTrue(res, res.contains(room.getString(R.string.slope_m2) + ": 6 "));
    }

    @Test
    public void aSizeOrARowChangedAfterASaveAsksBeforeClosing() throws Exception {
        ActivityController<Room> ctl = Robolectric.buildActivity(Room.class).setup();
        Room room = ctl.get();
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "2.5");
        room.onDialogResult("Кухня", 0, 0);
        type(room, R.id.h, "3");
        // The new height is not saved: back asks first instead of closing the screen.
        room.onBackPressed();
        assertFalse(room.isFinishing());
        // Saved again, then a 1.5 × 1 window deducted in the wall list: back asks again.
        room.onDialogResult("Кухня", 0, 0);
        room.walls(null);
        RoomListWall walls = next(room);
        walls.min(null);
        row(walls, 1.5f, 1f, 1);
        ctl.pause().resume();
        room.onBackPressed();
        assertFalse(room.isFinishing());
    }

    @Test
    public void aDeletedRowNoLongerCountsInTheDeductionCheck() throws Exception {
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "2.5");
        room.floor(null);
        RoomListFloor floor = next(room);
        // A 2 × 2 bay makes the floor 16 m²; deleted again, the floor is 12 m², so 3.5 × 4 = 14 m²
        // off it is refused.
        floor.add(null);
        row(floor, 2f, 2f, 1);
        contextItem(floor, 1, 0);
        floor.min(null);
        row(floor, 3.5f, 4f, 1);
        assertEquals(room.getString(R.string.error_square_floor), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEditedOrDeletedWallRowIsCheckedAgainstTheWallsWithoutIt() throws Exception {
        ActivityController<Room> ctl = Robolectric.buildActivity(Room.class).setup();
        Room room = ctl.get();
        type(room, R.id.l, "1");
        type(room, R.id.w, "1");
        type(room, R.id.h, "1");
        room.walls(null);
        RoomListWall walls = next(room);
        // Walls of 4 m², plus 2 × 3 m and less 2 × 2 m: 6 m².
        walls.add(null);
        row(walls, 2f, 3f, 1);
        walls.min(null);
        row(walls, 2f, 2f, 1);
        // The deduction edited to 3 × 2.5 = 7.5 m² fits the 10 m² without it: 2.5 m² are left.
        ((ListView) walls.findViewById(R.id.list)).performItemClick(null, 1, 1);
        row(walls, 3f, 2.5f, 1);
        // The added 6 m² edited to 1 × 3 m, or deleted, would leave less wall than deduction.
        ((ListView) walls.findViewById(R.id.list)).performItemClick(null, 0, 0);
        row(walls, 1f, 3f, 1);
        contextItem(walls, 1, 0);
        assertEquals(room.getString(R.string.error_square_wall), ShadowToast.getTextOfLatestToast());
        ctl.pause().resume();
        String res = text(room, R.id.res);
        assertTrue(res, res.contains(room.getString(R.string.square_wall) + ": 2.5 "));
    }

    @Test
    public void rowFormReturnsSidesAndCount() {
        RoomS form = Robolectric.buildActivity(RoomS.class, new Intent().putExtra("title", "Стены")).setup().get();
        form.ok(null);
        assertEquals(form.getString(R.string.error_no_value), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(form, R.id.a, "1.5");
        type(form, R.id.b, "2");
        form.plus(null);
        form.ok(null);
        Intent r = shadowOf(form).getResultIntent();
        assertEquals(RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(3f, r.getFloatExtra("s", 0), 1e-6);
        assertEquals(2, r.getIntExtra("kol", 0));
    }
}
