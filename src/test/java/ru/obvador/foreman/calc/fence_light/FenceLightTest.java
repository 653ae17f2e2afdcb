package ru.obvador.foreman.calc.fence_light;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FenceLightTest {

    @Test
    public void sheetsFromDefaultSettingsSaved() {
        FenceLight f = Robolectric.buildActivity(FenceLight.class).setup().get();
        ((EditText) f.findViewById(R.id.edit_1)).setText("10");
        // Default sheet working width 1100 mm: 10 / 1.1 = 9.1, so 10 sheets.
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        assertTrue(res, res.contains(f.getString(R.string.proflist) + ": 10 "));
        NameDialog.save(f, R.id.save_activity, "Дача");
        assertEquals(1, new DBSave(f).getAll("fence_light").size());
    }
}
