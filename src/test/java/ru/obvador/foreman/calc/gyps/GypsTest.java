package ru.obvador.foreman.calc.gyps;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.save_calc.DBSave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GypsTest {

    @Test
    public void sheetsSaved() {
        GypsWall g = Robolectric.buildActivity(GypsWall.class).setup().get();
        ((EditText) g.findViewById(R.id.l)).setText("4");
        ((EditText) g.findViewById(R.id.h)).setText("2.5");
        // 10 m² in one layer of 2.5 × 1.2 m sheets: 3.3, so 4 sheets.
        String res = ((TextView) g.findViewById(R.id.gkl)).getText().toString();
        assertTrue(res, res.contains(g.getString(R.string.gkl) + ": 4 "));
        g.onDialogResult("Стена", 1, 0);
        assertEquals(1, new DBSave(g).getAll("gyps_wall").size());
    }

    @Test
    public void ceilingSheetsSaved() {
        GypsRoof g = Robolectric.buildActivity(GypsRoof.class).setup().get();
        ((EditText) g.findViewById(R.id.l)).setText("4");
        ((EditText) g.findViewById(R.id.h)).setText("3");
        // 12 m² of 2.5 × 1.2 m sheets: 4 sheets.
        String res = ((TextView) g.findViewById(R.id.gkl)).getText().toString();
        assertTrue(res, res.contains(g.getString(R.string.gkl) + ": 4 "));
        g.onDialogResult("Потолок", 1, 0);
        assertEquals(1, new DBSave(g).getAll("gyps_roof").size());
    }

    @Test
    public void partitionSheetsSaved() {
        GypsPart g = Robolectric.buildActivity(GypsPart.class).setup().get();
        ((EditText) g.findViewById(R.id.l)).setText("4");
        ((EditText) g.findViewById(R.id.h)).setText("2.5");
        // Both sides of 10 m²: 20 / 3 = 6.7, so 7 sheets.
        String res = ((TextView) g.findViewById(R.id.gkl)).getText().toString();
        assertTrue(res, res.contains(g.getString(R.string.gkl) + ": 7 "));
        g.onDialogResult("Перегородка", 1, 0);
        assertEquals(1, new DBSave(g).getAll("gyps_part").size());
    }
}
