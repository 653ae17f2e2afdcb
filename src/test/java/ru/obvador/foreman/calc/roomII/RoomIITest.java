/*
 * Robolectric tests of the second room calculator, where each area or length is the sum of its own
 * list screen opened from a button. Rows go in through the shared Calc helpers, and after list
 * edits the calculator is paused and resumed before its button texts are read. The tests cover
 * copying a ceiling row to the floor, sending walls to both perimeters, refusing over-long
 * deductions, keeping edits across a save, a reopen by ID and rotations, and the prompt on back
 * after an unsaved change.
 */
package ru.obvador.foreman.calc.roomII;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class RoomIITest {

    @Test
    public void listsAreSummedAndTheCeilingIsCopiedToTheFloor() throws Exception {
        ActivityController<RoomII> ctl = Robolectric.buildActivity(RoomII.class).setup();
        RoomII room = ctl.get();
        // An empty calculator refuses to save and shows the no-value message.
        assertEquals(room.getString(R.string.error_no_value), menuToast(room, R.id.save_activity));

        room.findViewById(R.id.wall).performClick();
        // A row of 4 × 2.5 with a count of 4 gives four equal walls, 40 m².
        row(next(room), 4f, 2.5f, 4);
        room.findViewById(R.id.roof).performClick();
        RoomListRoofII roof = next(room);
        row(roof, 4f, 3f, 1);
        // The ceiling row is copied to the floor list (context item "add to floor").
        roof.selectedIndex = 0;
        // Setting selectedIndex by hand picks row 0 as the context menu would, and moveToFloor
        // then copies that row.
        roof.moveToFloor();
        room.findViewById(R.id.slope).performClick();
        // A slope row is a length only: width 0, count 2.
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

        // Once saved and reopened, the floor copy and the slopes keep their totals.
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
        // ok confirms the perimeter choice with both boxes left checked.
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
        // Both perimeters still read 16, so neither 18 m deduction was kept.
        assertTrue(text(room, R.id.per_roof), text(room, R.id.per_roof).contains(": 16 "));
        assertTrue(text(room, R.id.per_floor), text(room, R.id.per_floor).contains(": 16 "));
    }

    @Test
    public void aRowEditedAfterASaveAsksBeforeLeaving() throws Exception {
        ActivityController<RoomII> ctl = Robolectric.buildActivity(RoomII.class).setup();
        RoomII room = ctl.get();
        room.findViewById(R.id.wall).performClick();
        RoomListWallII walls = next(room);
        row(walls, 4f, 2.5f, 4);
        // The save comes before the door is deducted, so the door is the only unsaved change.
        room.onDialogResult("Кухня", 0, 0);
        // A 1 × 2 door deducted after the save, then back on the calculator.
        walls.min(null);
        row(walls, 1f, 2f, 1);
        ctl.pause().resume();
        room.onBackPressed();
        assertFalse(room.isFinishing());
    }

    @Test
    public void aRotationKeepsTheEditsOfAnOpenedRecord() throws Exception {
        RoomII room = Robolectric.buildActivity(RoomII.class).setup().get();
        room.findViewById(R.id.wall).performClick();
        row(next(room), 4f, 2.5f, 4);
        room.onDialogResult("Кухня", 0, 0);
        // Opened again from the journal, less a 1 × 2 door: 40 - 2 = 38 m², and the screen turns.
        ActivityController<RoomII> ctl = Robolectric.buildActivity(RoomII.class,
                new Intent().putExtra("ID", room.id)).setup();
        // The record is opened by the ID that the save set on the first activity.
        ctl.get().findViewById(R.id.wall).performClick();
        RoomListWallII walls = next(ctl.get());
        walls.min(null);
        row(walls, 1f, 2f, 1);
        // The calculator is recreated right after the door row, with no pause and resume, and must
        // still show 38 m².
        ctl.recreate();
        assertTrue(text(ctl.get(), R.id.wall), text(ctl.get(), R.id.wall).contains(": 38 "));
    }

    @Test
    public void anEditedRowKeepsItsPlaceWhenTheListTurns() {
        ActivityController<RoomII> ctl = Robolectric.buildActivity(RoomII.class).setup();
        RoomII room = ctl.get();
        room.findViewById(R.id.floor).performClick();
        // The test builds the list itself from the started intent, so it holds the list's
        // controller and can recreate it.
        ActivityController<RoomListFloorII> list = Robolectric.buildActivity(RoomListFloorII.class,
                shadowOf(room).getNextStartedActivity()).setup();
        row(list.get(), 4f, 3f, 1);
        list.get().add(null);
        row(list.get(), 2f, 1f, 1);
        // The second row is opened for editing, the screen turns while the form is open, and the
        // form returns 2 × 2 (request code 2, an edit): 4 × 3 + 2 × 2 = 16 m².
        list.get().lvSimple.performItemClick(null, 1, 1);
        list.recreate();
        // The form's reply goes straight to the recreated list. Request code 2 marks an edit, and
        // the extras carry sides 2 and 2, area 4 and count 1.
        list.get().onActivityResult(2, RESULT_OK, new Intent().putExtra("name", "")
                .putExtra("a", 2f).putExtra("b", 2f).putExtra("s", 4f).putExtra("kol", 1));
        ctl.pause().resume();
        // The total of 16 m² shows the edited row replaced row 1 instead of being added as a third
        // row.
        assertTrue(text(room, R.id.floor), text(room, R.id.floor).contains(": 16 "));
    }
}
