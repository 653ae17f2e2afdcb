package ru.obvador.foreman.calc.blocks;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.save_calc.DBSave;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    @Test
    public void blocksForWallSaved() {
        ActivityController<Block> ctl = Robolectric.buildActivity(Block.class).setup();
        Block block = ctl.get();
        shadowOf(block).clickMenuItem(R.id.menu_save_as);
        assertEquals(block.getString(R.string.calc_list_empty), ShadowToast.getTextOfLatestToast());
        block.findViewById(R.id.SWall).performClick();
        BlockList bl = Robolectric.buildActivity(BlockList.class, shadowOf(block).getNextStartedActivity()).setup().get();
        bl.onActivityResult(0, RESULT_OK, new Intent().putExtra("name", "стена")
                .putExtra("a", 4f).putExtra("b", 2.5f).putExtra("s", 10f).putExtra("kol", 1));
        ctl.pause().resume();
        // Cinder block 390 × 188 without seam: 10 / (0.39 × 0.188) = 136.4, so 137 blocks.
        String res = ((TextView) block.findViewById(R.id.res)).getText().toString();
        assertTrue(res, res.contains(" 137 "));
        ((EditText) block.findViewById(R.id.shov)).setText("10");
        block.onDialogResult("Гараж", 1, 0);
        DBSave db = new DBSave(block);
        long id = db.getAll("blocks").get(0).getID();
        assertEquals("10", db.select(id, "blocks", "seam"));
        assertEquals(1, db.getAll("blocks").size());
    }
}
