package ru.obvador.foreman.calc.fence_picket;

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
public class FencePicketTest {

    @Test
    public void picketsFromDefaultSettingsSaved() {
        FencePicket f = Robolectric.buildActivity(FencePicket.class).setup().get();
        ((EditText) f.findViewById(R.id.edit_1)).setText("10");
        // Pickets 100 mm wide with 50 mm gaps on one side: 10000 / 150 = 66.7, so 67.
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        assertTrue(res, res.contains(f.getString(R.string.picket) + ": 67 "));
        f.onDialogResult("Дача", 2, 0);
        assertEquals(1, new DBSave(f).getAll("fence_picket").size());
    }
}
