package ru.obvador.foreman.calc.armstrong;

import android.view.View;
import android.view.ViewGroup;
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
public class ArmstrongTest {

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    @Test
    public void platesSaved() {
        Armstrong a = Robolectric.buildActivity(Armstrong.class).setup().get();
        ((EditText) a.findViewById(R.id.a)).setText("6");
        ((EditText) a.findViewById(R.id.b)).setText("3");
        // 18 m² of 600 × 600 plates (0.36 m²): 50 plates.
        String table = texts(a.findViewById(R.id.tab));
        assertTrue(table, table.contains("|50 "));
        a.onDialogResult("Офис", 0, 0);
        assertEquals(1, new DBSave(a).getAll("armstrong").size());
    }
}
