/*
 * Robolectric tests of an estimate's details screen and the payments screen it opens, each working
 * on a real DBSmeta built from a throwaway ListName activity. Each test inserts an estimate name,
 * and sometimes job or material rows, straight into the database. It then drives Details by its
 * list rows and buttons and reads the outcome back from DBSmeta sums. payment and pay chain the
 * screens: Details is built with the estimate id as "name_id", its fifth row is clicked, and the
 * Payment activity it started is built from the captured intent.
 */
package ru.obvador.foreman.smeta.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.NF;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /** Opens the payments of an estimate from the payments row of its details. */
    private static Payment payment(long id) {
        Details d = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        ((ListView) d.findViewById(R.id.list)).performItemClick(null, 4, 0);
        // getNextStartedActivity pops the intent Details started, so Payment gets whatever extras
        // Details put into it.
        return Robolectric.buildActivity(Payment.class, shadowOf(d).getNextStartedActivity()).setup().get();
    }

    /**
     * Each call opens a fresh Payment screen and presses OK once; the test relies on repeated
     * calls adding up as separate payments.
     */
    private static Payment pay(long id, String value) {
        Payment p = payment(id);
        ((EditText) p.findViewById(R.id.pay)).setText(value);
        p.findViewById(R.id.ok).performClick();
        return p;
    }

    @Test
    public void paymentsOfAnEstimate() {
        Activity host = Robolectric.setupActivity(ru.obvador.foreman.smeta.est.ListName.class);
        DBSmeta db = new DBSmeta(host);
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Гараж", "Гараж", -1, -1, ""));
        db.insertJob(new MDSmeta(-1, 1, "Кладка", 10, "м3", 300, 3000, "РАБОТЫ", id, 0, 0, 1, 1, "", 0, 0));

        // two payments, the first one changed, the second deleted
        pay(id, "1000");
        pay(id, "500");
        // 1000 + 500 = 1500; the 0.001 tolerance absorbs double rounding.
        assertEquals(1500, db.sum_prepay(id), 0.001);
        Payment p = payment(id);
        // The order of arr_base is not assumed: the first entry's value is read back, so the edit
        // arithmetic below holds whichever payment it is.
        double first = Double.parseDouble(p.arr_base.get(0).getValue());
        // Position 0 with id 0 points at the first payment row; the anonymous RoboMenuItem returns
        // it because a context item handler reads its row from getMenuInfo.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        RoboMenuItem edit = new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        // Item id 0 puts the screen into editing the chosen payment, and the OK below then
        // replaces its value.
        p.onContextItemSelected(edit);
        ((EditText) p.findViewById(R.id.pay)).setText("1200");
        p.findViewById(R.id.ok).performClick();
        // E.g. if first is 1000: 1500 − 1000 + 1200 = 1700, which shows the entry was replaced
        // rather than a third one added.
        assertEquals(1500 - first + 1200, db.sum_prepay(id), 0.001);
        p = payment(id);
        // A fresh screen is opened because the previous one already handled its OK; item id 1 on
        // the same first row removes that payment, leaving one of the two.
        p.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        assertEquals(1, db.selectPay(id).size());

        // the "full" box fills what is left to pay
        p = payment(id);
        p.findViewById(R.id.full).performClick();
        // The only row costs 3000 (10 × 300), so what is left is 3000 minus everything already
        // paid.
        double left = 3000 - db.sum_prepay(id);
        assertEquals(left, Double.parseDouble(((EditText) p.findViewById(R.id.pay)).getText().toString()), 0.001);
        // a smaller amount typed then unticks the box but stays, and OK saves it
        double paid = db.sum_prepay(id);
        ((EditText) p.findViewById(R.id.pay)).setText("100");
        // The typed text stays as typed once the box unticks, rather than being replaced with the
        // remaining amount.
        assertEquals("100", ((EditText) p.findViewById(R.id.pay)).getText().toString());
        p.findViewById(R.id.ok).performClick();
        assertEquals(paid + 100, db.sum_prepay(id), 0.001);

        // the details show what is paid of the total
        Details d = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        ListView rows = d.findViewById(R.id.list);
        // The fifth row's view is built straight from the adapter with no layout pass, and must
        // contain the paid sum as NF.fin formats it.
        String payRow = ((TextView) rows.getAdapter().getView(4, null, rows)).getText().toString();
        assertTrue(payRow, payRow.contains(NF.fin(db.sum_prepay(id))));
    }

    /** The convert switch turns the estimate's prices into the other currency at the given rate. */
    @Test
    public void estimateIsConvertedAtTheRate() {
        Activity host = Robolectric.setupActivity(ru.obvador.foreman.smeta.est.ListName.class);
        DBSmeta db = new DBSmeta(host);
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Баня", "Баня", -1, -1, ""));
        db.insertJob(new MDSmeta(-1, 1, "Кладка", 10, "м3", 300, 3000, "РАБОТЫ", id, 0, 0, 1, 1, "", 0, 0));
        db.insertMat(new MDSmeta(-1, 1, "Цемент", 5, "меш.", 450, 2250, "МАТЕРИАЛЫ", id, 0, 0, 1, 1, "", 0, 0));
        Details d = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        // convert shows the rate dialog as a support fragment tagged "Details";
        // executePendingTransactions commits it so findFragmentByTag finds it at once.
        d.convert.performClick();
        d.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.DialogFragment conv = (androidx.fragment.app.DialogFragment)
                d.getSupportFragmentManager().findFragmentByTag("Details");
        ((EditText) conv.getDialog().findViewById(R.id.ET)).setText("75");
        conv.getDialog().findViewById(R.id.ok).performClick();
        // 300 at 75 a unit of the other currency: 4 a unit, 40 for the ten
        assertEquals(40, db.SumEst("Smeta", id), 0.001);
        // materials too: 450 at 75 is 6 a unit, 30 for the five
        assertEquals(30, db.SumEst("Materials", id), 0.001);
    }

    /** A rate of "." (made "0." by the field) is refused with the message, nothing converted. */
    @Test
    public void aZeroRateIsRefused() {
        Activity host = Robolectric.setupActivity(ru.obvador.foreman.smeta.est.ListName.class);
        DBSmeta db = new DBSmeta(host);
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Баня", "Баня", -1, -1, ""));
        db.insertJob(new MDSmeta(-1, 1, "Кладка", 10, "м3", 300, 3000, "РАБОТЫ", id, 0, 0, 1, 1, "", 0, 0));
        Details d = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        d.convert.performClick();
        d.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.DialogFragment conv = (androidx.fragment.app.DialogFragment)
                d.getSupportFragmentManager().findFragmentByTag("Details");
        ((EditText) conv.getDialog().findViewById(R.id.ET)).setText(".");
        conv.getDialog().findViewById(R.id.ok).performClick();
        assertEquals(d.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        assertEquals(3000, db.SumEst("Smeta", id), 0.001);
    }

    /** The details survive a rotation: the dates are shown again from the estimate. */
    @Test
    public void detailsSurviveRecreation() {
        Activity host = Robolectric.setupActivity(ru.obvador.foreman.smeta.est.ListName.class);
        DBSmeta db = new DBSmeta(host);
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Гараж", "Гараж", -1, -1, ""));
        // The controller is kept so recreate can destroy and rebuild the same activity with its
        // saved state, as a rotation does.
        ActivityController<Details> c = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup();
        String date = ((TextView) c.get().findViewById(R.id.date)).getText().toString();
        // After recreate, c.get() returns the new instance, whose date text is compared with the
        // one read before.
        c.recreate();
        assertEquals(date, ((TextView) c.get().findViewById(R.id.date)).getText().toString());
    }

    /** A payment being edited when the screen rotates is changed, not added a second time. */
    @Test
    public void editedPaymentSurvivesRecreation() {
        Activity host = Robolectric.setupActivity(ru.obvador.foreman.smeta.est.ListName.class);
        DBSmeta db = new DBSmeta(host);
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Гараж", "Гараж", -1, -1, ""));
        pay(id, "1000");
        Details d = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        ((ListView) d.findViewById(R.id.list)).performItemClick(null, 4, 0);
        // The controller is kept here too, so the screen can be recreated in the middle of an
        // edit.
        ActivityController<Payment> c = Robolectric.buildActivity(Payment.class, shadowOf(d).getNextStartedActivity()).setup();
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        c.get().onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Recreation falls between choosing edit and pressing OK, so the test checks that edit
        // mode is carried over in saved state.
        c.recreate();
        ((EditText) c.get().findViewById(R.id.pay)).setText("1200");
        c.get().findViewById(R.id.ok).performClick();
        // One entry of 1200 means the 1000 was replaced rather than a second payment added.
        assertEquals(1, db.selectPay(id).size());
        assertEquals(1200, db.sum_prepay(id), 0.001);
    }
}
