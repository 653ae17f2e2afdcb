/*
 * Robolectric tests drive the panel calculator. Each test opens the wall list from the addSWall
 * button, fills rows through the shared Calc helpers, then pauses and resumes the calculator
 * before typing the panel length and width and reading the result text. The checks cover refusing
 * a deduction larger than the walls, the panel count, a save and reopen, and the prompt on back
 * when the list changes after a save.
 */
package ru.obvador.foreman.calc.panels;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class PanelsTest {

    @Test
    public void areaAndPanelSizeGivePanels() throws Exception {
        ActivityController<Panels> ctl = Robolectric.buildActivity(Panels.class).setup();
        Panels panels = ctl.get();
        // Before any wall or size is entered, the save menu item answers with the no-value
        // message.
        assertEquals(panels.getString(R.string.error_no_value), menuToast(panels, R.id.save_activity));
        panels.findViewById(R.id.addSWall).performClick();
        PanelsListWall list = next(panels);
        // A 4 × 2.5 wall counted once gives 10 m², the total that every later check in this test
        // is measured against.
        row(list, 4f, 2.5f, 1);
        // Taking 5 × 3 = 15 m² off the 10 m² wall is refused.
        list.min(null);
        row(list, 5f, 3f, 1);
        // The pause and resume come after the list edits and before the sizes are typed, the order
        // every test here keeps.
        ctl.pause().resume();
        type(panels, R.id.l, "2700");
        type(panels, R.id.w, "250");
        // 2700 × 250 mm = 0.675 m²: 10 / 0.675 = 14.8, so 15 panels.
        assertTrue(text(panels, R.id.res), text(panels, R.id.res).contains(": 15 "));
        Panels again = saveAndReopen(panels, 0, "panels");
        assertTrue(text(again, R.id.res).contains(": 15 "));
    }

    @Test
    public void deductionMayGrowUpToTheWallButNoWallGoesBeforeIt() throws Exception {
        ActivityController<Panels> ctl = Robolectric.buildActivity(Panels.class).setup();
        Panels panels = ctl.get();
        panels.findViewById(R.id.addSWall).performClick();
        PanelsListWall list = next(panels);
        row(list, 4f, 2.5f, 1);
        list.min(null);
        row(list, 2f, 1f, 1);
        // The 2 m² deduction becomes 3 × 3 = 9 m²: still less than the 10 m² wall.
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 1, 1);
        row(list, 3f, 3f, 1);
        // Deleting the wall would leave only the deduction.
        contextItem(list, 1, 0);
        assertEquals(list.getString(R.string.error_brick), ShadowToast.getTextOfLatestToast());
        ctl.pause().resume();
        type(panels, R.id.l, "2700");
        type(panels, R.id.w, "250");
        // 1 m² / 0.675 m² = 1.48, so 2 panels.
        assertTrue(text(panels, R.id.res), text(panels, R.id.res).contains(": 2 "));
    }

    @Test
    public void aRowAddedAfterASaveAsksBeforeLeaving() throws Exception {
        ActivityController<Panels> ctl = Robolectric.buildActivity(Panels.class).setup();
        Panels panels = ctl.get();
        panels.findViewById(R.id.addSWall).performClick();
        PanelsListWall list = next(panels);
        row(list, 4f, 2.5f, 1);
        ctl.pause().resume();
        type(panels, R.id.l, "2700");
        type(panels, R.id.w, "250");
        // Answers the save dialog with a name, so the calculator is saved before the door is
        // deducted.
        panels.onDialogResult("Кухня", 0, 0);
        // A 1 × 2 door deducted after the save, then back on the calculator.
        list.min(null);
        row(list, 1f, 2f, 1);
        ctl.pause().resume();
        panels.onBackPressed();
        // The activity is still not finishing, which means back did not close the screen.
        assertFalse(panels.isFinishing());
    }
}
