package ru.obvador.foreman.calc.foundation;

import android.content.Intent;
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
public class FoundationTest {

    @Test
    public void stripConcreteSaved() {
        Foundation f = Robolectric.buildActivity(Foundation.class, new Intent().putExtra("var", 1)).setup().get();
        ((EditText) f.findViewById(R.id.a)).setText("10");
        ((EditText) f.findViewById(R.id.b)).setText("8");
        ((EditText) f.findViewById(R.id.h)).setText("50");
        ((EditText) f.findViewById(R.id.w)).setText("40");
        // Tape 0.4 m wide along (10 + 8 − 0.8) × 2 = 34.4 m, 0.5 m high: 6.88 m³.
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        assertTrue(res, res.contains(": 6.88 "));
        ((EditText) f.findViewById(R.id.w)).setText("");
        assertEquals("", ((TextView) f.findViewById(R.id.result)).getText().toString());
        ((EditText) f.findViewById(R.id.w)).setText("40");
        f.onDialogResult("Дом", 1, 0);
        assertEquals(1, new DBSave(f).getAll("foundation").size());
    }
}
