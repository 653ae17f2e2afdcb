/*
 * Covers the three gypsum screens: wall, ceiling and partition. Each reads sides l and h, shows
 * its counts in the gkl view and saves to its own table: "gyps_wall", "gyps_roof" or "gyps_part".
 * The ceiling test also changes the cell step through the dialog list. The wall test switches
 * guides to the 4 m length and recreates the screen. The last test clears a side after a result
 * was shown and expects saving to be refused.
 */
package ru.obvador.foreman.calc.gyps;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GypsTest {

    @Test
    public void sheetsSaved() {
        // The wall screen recalculates as its fields change, so gkl is read right after typing.
        GypsWall g = Robolectric.buildActivity(GypsWall.class).setup().get();
        ((EditText) g.findViewById(R.id.l)).setText("4");
        ((EditText) g.findViewById(R.id.h)).setText("2.5");
        // 10 m² in one layer of 2.5 × 1.2 m sheets: 3.3, so 4 sheets.
        String res = ((TextView) g.findViewById(R.id.gkl)).getText().toString();
        // The trailing space keeps 4 from matching 40 or 45.
        assertTrue(res, res.contains(g.getString(R.string.gkl) + ": 4 "));
        NameDialog.save(g, R.id.save_activity, "Стена");
        assertEquals(1, new DBSave(g).getAll("gyps_wall").size());
    }

    @Test
    public void ceilingSheetsSaved() {
        // With a 4 × 3 ceiling, 12 m² fills exactly four 3 m² sheets, so there is no rounding.
        GypsRoof g = Robolectric.buildActivity(GypsRoof.class).setup().get();
        ((EditText) g.findViewById(R.id.l)).setText("4");
        ((EditText) g.findViewById(R.id.h)).setText("3");
        // 12 m² of 2.5 × 1.2 m sheets: 4 sheets.
        String res = ((TextView) g.findViewById(R.id.gkl)).getText().toString();
        assertTrue(res, res.contains(g.getString(R.string.gkl) + ": 4 "));
        // The last cell step, 40 cm across and one sheet length along: 3 / 0.4 gives 7 rows,
        // each hung every 0.7 m of the 4 m length (5 hangers): 35 hangers.
        g.findViewById(R.id.cell_size).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 6, 6);
        // Clicking the dialog list item at position 6, with id 6, has already recalculated, so gkl
        // is read again straight away.
        res = ((TextView) g.findViewById(R.id.gkl)).getText().toString();
        // gkl_pod labels the hanger count, which is checked with a trailing space so 35 stands
        // alone.
        assertTrue(res, res.contains(g.getString(R.string.gkl_pod) + ": 35 "));
        NameDialog.save(g, R.id.save_activity, "Потолок");
        assertEquals(1, new DBSave(g).getAll("gyps_roof").size());
    }

    @Test
    public void partitionSheetsSaved() {
        GypsPart g = Robolectric.buildActivity(GypsPart.class).setup().get();
        ((EditText) g.findViewById(R.id.l)).setText("4");
        ((EditText) g.findViewById(R.id.h)).setText("2.5");
        // Both sides of 10 m²: 20 / 3 = 6.7, so 7 sheets.
        String res = ((TextView) g.findViewById(R.id.gkl)).getText().toString();
        // The partition counts both sides, so it needs 7 sheets against the wall's 4 for the same
        // size.
        assertTrue(res, res.contains(g.getString(R.string.gkl) + ": 7 "));
        NameDialog.save(g, R.id.save_activity, "Перегородка");
        assertEquals(1, new DBSave(g).getAll("gyps_part").size());
    }

    @Test
    public void wallGuidesInFourMetreLengths() {
        // The controller is kept so the screen can be recreated after the guide length changes.
        ActivityController<GypsWall> ctl = Robolectric.buildActivity(GypsWall.class).setup();
        GypsWall g = ctl.get();
        ((EditText) g.findViewById(R.id.l)).setText("4");
        ((EditText) g.findViewById(R.id.h)).setText("2.5");
        // A 13 m perimeter in 4 m guides: 3.25, so 4 guides.
        g.findViewById(R.id.l_prof).performClick();
        // Calc.text returns the text of the given view on the activity.
        String res = Calc.text(g, R.id.gkl);
        // The expected string contains the literal " (4 м)", so the check depends on the unit text
        // the screen writes after the label.
        assertTrue(res, res.contains(g.getString(R.string.gkl_prof_28_27) + " (4 м): 4 "));
        // Turned, the screen still names the length it counts with.
        g = ctl.recreate().get();
        // After recreation the l_prof button still reads _4_m, so the chosen length is restored
        // along with the count.
        assertEquals(g.getString(R.string._4_m), Calc.text(g, R.id.l_prof));
        assertEquals(res, Calc.text(g, R.id.gkl));
    }

    @Test
    public void ceilingWithASizeClearedIsNotSaved() {
        // Both sides are filled first so the screen has a valid result before l is cleared.
        GypsRoof g = Robolectric.buildActivity(GypsRoof.class).setup().get();
        ((EditText) g.findViewById(R.id.l)).setText("4");
        ((EditText) g.findViewById(R.id.h)).setText("3");
        ((EditText) g.findViewById(R.id.l)).setText("");
        // Calc.menuToast clicks the menu item and returns the toast text: a cleared side gives
        // error_no_value instead of saving the earlier result.
        assertEquals(g.getString(R.string.error_no_value), Calc.menuToast(g, R.id.save_activity));
    }
}
