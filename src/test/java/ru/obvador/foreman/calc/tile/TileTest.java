package ru.obvador.foreman.calc.tile;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
public class TileTest {

    @Test
    public void areaAndTileSizeGiveTilesAndGlue() throws Exception {
        ActivityController<Tile> ctl = Robolectric.buildActivity(Tile.class).setup();
        Tile tile = ctl.get();
        assertEquals(tile.getString(R.string.error_no_value), menuToast(tile, R.id.save_activity));

        tile.findViewById(R.id.addS).performClick();
        // The area list opens the row form at once: a wall of 4 × 2.5 = 10 m².
        row(next(tile), 4f, 2.5f, 1);
        ctl.pause().resume();
        type(tile, R.id.w, "30");
        // a size begun with its point reads "0." as in the metre fields (a lone "." crashed Result)
        ((EditText) tile.findViewById(R.id.l)).append(".");
        assertEquals("0.", text(tile, R.id.l));
        type(tile, R.id.l, "30");
        type(tile, R.id.layer, "5");
        // 10 / (0.3 × 0.3) = 111.1, so 112 tiles; glue 5 mm × 1.3 × 10 m² = 65 kg.
        String res = text(tile, R.id.res);
        assertTrue(res, res.contains(": 112 ") && res.contains(": 65 "));

        // The grout screen clamps a density above 2 to 1.9 and returns the 2 mm seam chosen:
        // (30 + 30) × 8 mm tile × 2 mm × 1.9 / (30 × 30) × 10 m² / 10 = 2.03 kg.
        tile.findViewById(R.id.grout).performClick();
        ShadowActivity.IntentForResult g = shadowOf(tile).getNextStartedActivityForResult();
        TileGrout grout = Robolectric.buildActivity(TileGrout.class, g.intent).setup().get();
        type(grout, R.id.p_grout_edit, "3");
        assertEquals("1.9", text(grout, R.id.p_grout_edit));
        ((Spinner) grout.findViewById(R.id.w_spin)).setSelection(3);
        grout.onBackPressed();
        shadowOf(tile).receiveResult(g.intent, RESULT_OK, shadowOf(grout).getResultIntent());
        assertTrue(text(tile, R.id.res), text(tile, R.id.res).contains(": 2.03 "));

        Tile again = saveAndReopen(tile, 0, "tile");
        assertEquals("30", text(again, R.id.l));
        assertTrue(text(again, R.id.res).contains(": 112 ") && text(again, R.id.res).contains(": 2.03 "));
    }

    @Test
    public void aRowAddedAfterASaveAsksBeforeLeaving() throws Exception {
        ActivityController<Tile> ctl = Robolectric.buildActivity(Tile.class).setup();
        Tile tile = ctl.get();
        tile.findViewById(R.id.addS).performClick();
        TileList list = next(tile);
        row(list, 4f, 2.5f, 1);
        ctl.pause().resume();
        type(tile, R.id.l, "30");
        type(tile, R.id.w, "30");
        tile.onDialogResult("Кухня", 0, 0);
        // A second wall of 3 × 2.5 added after the save, then back on the calculator.
        list.add(null);
        row(list, 3f, 2.5f, 1);
        ctl.pause().resume();
        tile.onBackPressed();
        assertFalse(tile.isFinishing());
    }

    @Test
    public void plasticCrossesAreCountedWhenTicked() throws Exception {
        ActivityController<Tile> ctl = Robolectric.buildActivity(Tile.class).setup();
        Tile tile = ctl.get();
        tile.findViewById(R.id.addS).performClick();
        row(next(tile), 4f, 2.5f, 1);
        ctl.pause().resume();
        type(tile, R.id.l, "30");
        type(tile, R.id.w, "30");
        // 112 tiles × 3.9 = 436.8, so 437 crosses, shown as soon as the box is ticked.
        tile.findViewById(R.id.svp).performClick();
        String res = text(tile, R.id.res);
        assertTrue(res, res.contains(tile.getString(R.string.tls) + ": 437 "));
    }
}
