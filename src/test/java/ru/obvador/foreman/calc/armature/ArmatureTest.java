/*
 * Checks that the rebar calculator leaves its result empty until a count is given, then gives the
 * number of bars and saves one record.
 */
package ru.obvador.foreman.calc.armature;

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
public class ArmatureTest {

    @Test
    public void weightAndLengthSaved() {
        Armature a = Robolectric.buildActivity(Armature.class).setup().get();
        ((EditText) a.findViewById(R.id.l)).setText("6");
        ((EditText) a.findViewById(R.id.kol)).setText("");
        // An empty kol gives an empty result, not an error message.
        assertEquals("", ((TextView) a.findViewById(R.id.res)).getText().toString());
        ((EditText) a.findViewById(R.id.kol)).setText("1");
        // 1 t of 10 mm bars (0.617 kg/m) 6 m long: 1000 / 3.702 = 270.12 bars.
        String res = ((TextView) a.findViewById(R.id.res)).getText().toString();
        assertTrue(res, res.contains(": 270.12 "));
        // Saves as the menu item R.id.save_activity would, under the name Каркас.
        NameDialog.save(a, R.id.save_activity, "Каркас");
        // Exactly one row shows the save ran once.
        assertEquals(1, new DBSave(a).getAll("armature").size());
    }
}
