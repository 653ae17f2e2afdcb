package ru.obvador.foreman.calc.fence_brick;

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
public class FenceBrickTest {

    @Test
    public void pillarsFromDefaultSettingsSaved() {
        FenceBrick f = Robolectric.buildActivity(FenceBrick.class).setup().get();
        ((EditText) f.findViewById(R.id.edit_1)).setText("10");
        // 10 m in spans of at most 3 m: 4 spans of 2.5 m, so 5 brick pillars.
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        assertTrue(res, res.contains(f.getString(R.string.pillars) + ": 5 "));
        NameDialog.save(f, R.id.save_activity, "Дача");
        assertEquals(1, new DBSave(f).getAll("fence_brick").size());
    }
}
