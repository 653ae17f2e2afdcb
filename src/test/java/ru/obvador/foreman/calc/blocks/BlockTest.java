/*
 * Robolectric tests of the block calculator, run with Calc.StartIfNeeded installed as a shadow.
 * Wall areas come from a BlockList built from the intent the calculator starts when its wall field
 * is clicked, and Calc.row feeds it each row. The calculator is paused and resumed before its
 * results are read, as on a return from the list. The tests cover refused openings, the seam limit
 * and a named save with its seam, an opening edited within its wall, and an edit after a save
 * holding the screen open on back.
 */
package ru.obvador.foreman.calc.blocks;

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
public class BlockTest {

    @Test
    public void blocksForWallSaved() {
        ActivityController<Block> ctl = Robolectric.buildActivity(Block.class).setup();
        Block block = ctl.get();
        shadowOf(block).clickMenuItem(R.id.menu_save_as);
        // With no wall rows, saving shows the empty-list message.
        assertEquals(block.getString(R.string.calc_list_empty), ShadowToast.getTextOfLatestToast());
        // Clicking the wall field starts the list screen.
        block.findViewById(R.id.SWall).performClick();
        // The wall list opens the wall-piece form at once; it returns one wall of 4 × 2.5 m.
        BlockList walls = Robolectric.buildActivity(BlockList.class, shadowOf(block).getNextStartedActivity()).setup().get();
        Calc.row(walls, 4f, 2.5f, 1);
        // An opening larger than the wall is refused with the code's message.
        walls.findViewById(R.id.min).performClick();
        Calc.row(walls, 5f, 3f, 1);
        // 5 × 3 = 15 m² exceeds the 10 m² wall.
        assertEquals(block.getString(R.string.error_brick), ShadowToast.getTextOfLatestToast());
        ctl.pause().resume();
        // Cinder block 390 × 188 without seam: 10 / (0.39 × 0.188) = 136.4, so 137 blocks.
        String res = ((TextView) block.findViewById(R.id.res)).getText().toString();
        // The spaces on both sides keep "137" from matching part of a longer number.
        assertTrue(res, res.contains(" 137 "));
        // A seam over 20 mm gives the code's message.
        ((EditText) block.findViewById(R.id.shov)).setText("30");
        assertEquals(block.getString(R.string.error_size_seam), ((TextView) block.findViewById(R.id.res)).getText().toString());
        ((EditText) block.findViewById(R.id.shov)).setText("10");
        NameDialog.save(block, R.id.menu_save_as, "Гараж");
        DBSave db = new DBSave(block);
        assertEquals(1, db.getAll("blocks").size());
        // The seam column holds "10", the value typed last, not the refused 30.
        assertEquals("10", db.select(db.getAll("blocks").get(0).getID(), "blocks", "seam"));
    }

    @Test
    public void subtractedRowEditedWithinWall() {
        ActivityController<Block> ctl = Robolectric.buildActivity(Block.class).setup();
        Block block = ctl.get();
        block.findViewById(R.id.SWall).performClick();
        BlockList walls = Robolectric.buildActivity(BlockList.class, shadowOf(block).getNextStartedActivity()).setup().get();
        // A wall of 10 m² less an opening of 2 × 2 m leaves 6 m².
        Calc.row(walls, 4f, 2.5f, 1);
        walls.findViewById(R.id.min).performClick();
        Calc.row(walls, 2f, 2f, 1);
        // The opening edited to 2 × 3 m still fits the 10 m² wall: 4 m² are left.
        ((ListView) walls.findViewById(R.id.list)).performItemClick(null, 1, 1);
        Calc.row(walls, 2f, 3f, 1);
        ctl.pause().resume();
        String wall = ((TextView) block.findViewById(R.id.SWall)).getText().toString();
        // 10 − 2 × 3 = 4 m² are left after the edit.
        assertTrue(wall, wall.contains(": 4 "));
    }

    @Test
    public void aRowEditedAfterASaveAsksBeforeLeaving() {
        ActivityController<Block> ctl = Robolectric.buildActivity(Block.class).setup();
        Block block = ctl.get();
        block.findViewById(R.id.SWall).performClick();
        BlockList walls = Robolectric.buildActivity(BlockList.class, shadowOf(block).getNextStartedActivity()).setup().get();
        Calc.row(walls, 4f, 2.5f, 1);
        ctl.pause().resume();
        // The name dialog's callback is called directly to save the record as "Гараж".
        block.onDialogResult("Гараж", 1, 0);
        // The wall edited to 5 × 2.5 after the save, then back on the calculator.
        ((ListView) walls.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Calc.row(walls, 5f, 2.5f, 1);
        ctl.pause().resume();
        block.onBackPressed();
        // An unsaved edit keeps back from finishing the screen.
        assertFalse(block.isFinishing());
    }
}
