/*
 * Checks that the materials ratio dialog, opened from the fourth row of an estimate's details,
 * turns a percent discount into the stored multiplier when the ratio preference is set to percent.
 */
package ru.obvador.foreman.smeta.dialogs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.details.Details;

@RunWith(RobolectricTestRunner.class)
public class DialogPercentTest {

    /** With ratios set in percent, a 20 % discount on the materials stores their ratio as 0.8. */
    @Test
    public void percentDiscountSetsTheMaterialRatio() {
        // commit writes synchronously, so the "percent" mode is in place before any screen is
        // built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ratio_smeta", "percent").commit();
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Дом", "Дом", -1, -1, ""));
        Details det = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        ((ListView) det.findViewById(R.id.list)).performItemClick(null, 3, 0);
        // This dialog lives in the platform fragment manager, not the support one, under the tag
        // "ratio_mat".
        det.getFragmentManager().executePendingTransactions();
        DialogPercent d = (DialogPercent) det.getFragmentManager().findFragmentByTag("ratio_mat");
        ((EditText) d.getDialog().findViewById(R.id.input)).setText("20");
        ((RadioButton) d.getDialog().findViewById(R.id.state_up)).setChecked(true);
        d.getDialog().findViewById(R.id.buttonOk).performClick();
        // 20 % with state_up checked: 1 − 20/100 = 0.8, compared within 1e-6 to absorb double
        // rounding.
        assertEquals(0.8, db.selectName(id).getRatio_mat(), 1e-6);
    }
}
