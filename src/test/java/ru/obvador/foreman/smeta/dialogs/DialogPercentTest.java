/*
 * Robolectric tests of two smeta dialogs. The first sets ratios to percent in the default
 * preferences, inserts a name record, opens its details and drives the materials ratio dialog to
 * check the stored ratio. The second shows an alert through AlertDialogHelper from a small host
 * activity and checks the dialog, its thread and the code handed back to the host.
 */
package ru.obvador.foreman.smeta.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.details.Details;

@RunWith(RobolectricTestRunner.class)
public class DialogPercentTest {

    /** With ratios set in percent, a 20 % discount on the materials stores their ratio as 0.8. */
    @Test
    public void percentDiscountSetsTheMaterialRatio() {
        // commit writes the preference at once, before Details reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ratio_smeta", "percent").commit();
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Дом", "Дом", -1, -1, ""));
        Details det = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        ((ListView) det.findViewById(R.id.list)).performItemClick(null, 3, 0);
        // Without running the pending transactions, the dialog fragment would not be found yet.
        det.getFragmentManager().executePendingTransactions();
        DialogPercent d = (DialogPercent) det.getFragmentManager().findFragmentByTag("ratio_mat");
        ((EditText) d.getDialog().findViewById(R.id.input)).setText("20");
        ((RadioButton) d.getDialog().findViewById(R.id.state_up)).setChecked(true);
        d.getDialog().findViewById(R.id.buttonOk).performClick();
        // Taking 20 % off gives 1 − 20 / 100 = 0.8, read back from the database.
        assertEquals(0.8, db.selectName(id).getRatio_mat(), 1e-6);
    }

    /** An activity that takes the alert helper's answer. */
    public static class Host extends AppCompatActivity implements AlertDialogHelper.AlertDialogListener {
        /**
         * Holds the code passed to showAlertDialog, set when OK is clicked.
         */
        int from;

        @Override
        public void onPositiveClick(int from) {
            this.from = from;
        }
    }

    /** With no negative text one dialog is shown, on the caller's thread, and OK reports its code. */
    @Test
    public void alertWithoutNegativeButtonIsOneDialogOnTheCallersThread() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Records the threads alive before the call; afterwards no thread outside this set may
        // exist.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        new AlertDialogHelper(host).showAlertDialog("Внимание", "Текст", "OK", 7);
        assertTrue(threads.containsAll(Thread.getAllStackTraces().keySet()));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the click's callback reaches the host.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, host.from);
        assertFalse(d.isShowing());
    }
}
