package ru.obvador.foreman.calc.tile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class TileGroutTest {

    /** TileGrout shows the values Tile sends, clamps a density above 2 and returns the choice on back. */
    @Test
    public void groutSettingsAreClampedAndReturned() {
        TileGrout a = Robolectric.buildActivity(TileGrout.class, new Intent()
                .putExtra("w_seam", 2.0).putExtra("th_tile", 6)
                .putExtra("p_grout", 1.5).putExtra("pac_grout", 5.0)).setup().get();
        assertEquals(3, ((Spinner) a.findViewById(R.id.w_spin)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) a.findViewById(R.id.th_spin)).getSelectedItemPosition());
        EditText p = a.findViewById(R.id.p_grout_edit);
        p.setText("3");
        assertEquals("1.9", p.getText().toString());
        ((Spinner) a.findViewById(R.id.w_spin)).setSelection(12);
        a.onBackPressed();
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(1.9, r.getDoubleExtra("p_grout", 0), 1e-9);
        assertEquals(5.0, r.getDoubleExtra("pac_grout", 0), 1e-9);
        assertEquals(10.0, r.getDoubleExtra("w_seam", 0), 1e-9);
        assertEquals(6, r.getIntExtra("th_tile", 0));
    }
}
