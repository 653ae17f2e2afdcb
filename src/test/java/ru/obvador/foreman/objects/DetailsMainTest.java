/*
 * Robolectric tests of an estimate's screens: client and contractor choice, payments, reports,
 * details and the paid mark. Data is put in through DBObjects and DBSmeta, and each screen is
 * built with object_id and main_id extras. Screens built apart get each other's results passed on
 * by hand with callOnActivityResult. The first test follows one estimate through all these screens
 * and checks the sums against a 5000 local estimate. The other tests check that editing a payment
 * across a recreate replaces it, and that a long press on a photo deletes the right file after the
 * grid scrolls.
 */
package ru.obvador.foreman.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.GregorianCalendar;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.db.MDReportMain;
import ru.obvador.foreman.objects.dialogs.DialogNewMain;
import ru.obvador.foreman.objects.est.ListMain;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class DetailsMainTest {

    @Test
    public void clientPaymentAndReportOfAnEstimate() {
        // A bare activity only supplies the context the database needs.
        DBObjects db = new DBObjects(Robolectric.setupActivity(Activity.class));
        long object = db.insertObject(new MDObject(-1, System.currentTimeMillis(), "Дом"));
        db.insertContr(new MDContractor(-1, "ООО Ремонт", "", "", "", "", "", ""));

        // a new client, from the new estimate's client list (its first row opens ClientMain)
        DialogNewMain nm = Robolectric.buildActivity(DialogNewMain.class,
                new Intent().putExtra("object_id", object)).setup().get();
        // A main_id of 0 opens the client form for a new client.
        ClientMain cm = Robolectric.buildActivity(ClientMain.class,
                new Intent(nm, ClientMain.class).putExtra("main_id", 0L)).setup().get();
        ((EditText) cm.findViewById(R.id.client)).setText("Петров П.П.");
        ((EditText) cm.findViewById(R.id.phone1)).setText("+79001234567");
        cm.findViewById(R.id.ok).performClick();
        // The two activities are built apart, so the client form's result is delivered to the
        // new-estimate screen by hand with request code 4.
        shadowOf(nm).callOnActivityResult(4, shadowOf(cm).getResultCode(), shadowOf(cm).getResultIntent());
        assertTrue(((Button) nm.findViewById(R.id.client)).getText().toString().endsWith("Петров П.П."));
        // and a contractor from its contractor list
        nm.findViewById(R.id.contractor).performClick();
        ListView contractors = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        // populateItems makes the dialog's list create its rows, so the item click at position 1
        // reaches the contractor inserted above.
        shadowOf(contractors).populateItems();
        shadowOf(contractors).performItemClick(1);
        nm.findViewById(R.id.ok).performClick();
        // The new estimate's id comes back in the result intent, and 0 is the fallback.
        long main = shadowOf(nm).getResultIntent().getLongExtra("main_id", 0);
        assertEquals("+79001234567", db.selectClient(db.selectMain(main).getClient()).getClient_phone1());
        assertTrue(EstUtil.contractor_obj_info(nm, main).contains("ООО Ремонт"));

        // a payment of 1500
        PayMain pay = Robolectric.buildActivity(PayMain.class,
                new Intent().putExtra("object_id", object).putExtra("main_id", main)).setup().get();
        ((EditText) pay.findViewById(R.id.pay)).setText("1500");
        ((EditText) pay.findViewById(R.id.note)).setText("аванс");
        pay.findViewById(R.id.ok).performClick();
        // Sums are doubles, so they are compared with a small delta.
        assertEquals(1500, db.sum_prepay(main), 0.001);
        assertEquals("аванс", db.selectPay(main).get(0).getNote());

        // a report: adding photos is a premium function, closed while unpaid; the note is kept
        assertTrue(!PrefsUtil.sub_state());
        ReportsMain rep = Robolectric.buildActivity(ReportsMain.class,
                new Intent().putExtra("object_id", object).putExtra("main_id", main)).setup().get();
        rep.findViewById(R.id.add_photo).performClick();
        // The demo dialog is a fragment, so pending transactions must run before findFragmentByTag
        // can see it.
        rep.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(rep.getSupportFragmentManager().findFragmentByTag("DialogDemo"));
        // This hands the screen a result with request code 2 that carries a note; the back press
        // then stores it with the report.
        rep.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("note", "стены готовы"));
        rep.onBackPressed();
        assertEquals("стены готовы", db.list_reports(main).get(0).getNote());

        // the estimate's details show all three
        DetailsMain det = Robolectric.buildActivity(DetailsMain.class,
                new Intent().putExtra("object_id", object).putExtra("main_id", main)).setup().get();
        ListView rows = det.findViewById(R.id.list);
        assertTrue(rows.getAdapter().getItem(0).toString().endsWith("Петров П.П."));
        // The payments row shows the paid sum, formatted by NF.fin, followed by " /".
        assertTrue(rows.getAdapter().getItem(2).toString().contains(NF.fin(1500.0) + " /"));
        // Row 3 ends with the number of reports, here 1.
        assertTrue(rows.getAdapter().getItem(3).toString().endsWith(": 1"));

        // with a local estimate of 5000, the "full" box fills the rest; a smaller amount typed
        // then stays and is saved, and the estimate, paid in part, shows no paid mark
        long kitchen = db.insertNameLocal(new MDNameLocal(-1, 1, 0, "КУХНЯ", "КУХНЯ", -1, "", main, object));
        // The job is 10 units at 500 each, so it totals 5000, which the payment screen takes as
        // the whole amount.
        new DBSmeta(det).insertJob(new MDSmeta(-1, 1, "Плитка", 10, "м2", 500, 5000, "ПОЛ", kitchen, 0, 0, 1, 1, "", main, object));
        pay = payMain(det);
        // The full box would fill 5000 − 1500 = 3500, but the typed 1000 replaces it; the sum
        // becomes 1500 + 1000 = 2500, which is short of 5000, so there is no mark.
        pay.findViewById(R.id.full).performClick();
        ((EditText) pay.findViewById(R.id.pay)).setText("1000");
        assertEquals("1000", ((EditText) pay.findViewById(R.id.pay)).getText().toString());
        pay.findViewById(R.id.ok).performClick();
        assertEquals(2500, db.sum_prepay(main), 0.001);
        assertEquals(View.GONE, paidMark(object));
        // paid in full, it shows the mark in the object's estimates list
        pay = payMain(det);
        // This time the full box fills the rest, 5000 − 2500 = 2500, which brings the sum to 5000
        // and shows the mark.
        pay.findViewById(R.id.full).performClick();
        pay.findViewById(R.id.ok).performClick();
        assertEquals(View.VISIBLE, paidMark(object));
    }

    @Test
    public void aPaymentEditedAcrossARotationIsReplacedNotAdded() {
        DBObjects db = new DBObjects(Robolectric.setupActivity(Activity.class));
        long object = db.insertObject(new MDObject(-1, 0, "Дом"));
        // The estimate is inserted directly, with no client or contractor (−1).
        long main = db.insertMain(new MDMain(-1, 0, 0, 0, 1, "", -1, -1, "", object));
        Intent in = new Intent().putExtra("object_id", object).putExtra("main_id", main);
        PayMain pay = Robolectric.buildActivity(PayMain.class, in).setup().get();
        ((EditText) pay.findViewById(R.id.pay)).setText("1500");
        pay.findViewById(R.id.ok).performClick();

        // edit the payment from its context menu, turn the device, then save 2000
        ActivityController<PayMain> ctl = Robolectric.buildActivity(PayMain.class, in).setup();
        // The context menu is never really opened, so getMenuInfo is overridden to point the edit
        // item (id 0) at list position 0, the first payment.
        ctl.get().onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        // Recreating the activity imitates the device turn; the edit must survive it.
        pay = ctl.recreate().get();
        ((EditText) pay.findViewById(R.id.pay)).setText("2000");
        pay.findViewById(R.id.ok).performClick();
        // There is still one payment, now of 2000, so the edit replaced the old one and did not
        // add a second.
        assertEquals(1, db.selectPay(main).size());
        assertEquals(2000, db.sum_prepay(main), 0.001);
    }

    @Test
    public void aLongPressOnAPhotoAfterScrollingDeletesThatPhoto() throws Exception {
        DBObjects db = new DBObjects(Robolectric.setupActivity(Activity.class));
        long object = db.insertObject(new MDObject(-1, 0, "Дом"));
        long main = db.insertMain(new MDMain(-1, 0, 0, 0, 1, "", -1, -1, "", object));
        // GregorianCalendar months count from zero; the report's time must format to the same
        // stamp that the folder name below carries.
        db.insertReport(new MDReportMain(new GregorianCalendar(2024, 2, 5, 14, 7, 9).getTimeInMillis(), 0, "", main, object));
        // a report with 40 photos in its folder
        File dir = new File(FileUtil.AppPathObj + "/Дом/Сметы/Смета №1/report_20240305_140709");
        assertTrue(dir.mkdirs());
        for (int i = 0; i < 40; i++) assertTrue(new File(dir, i + ".jpg").createNewFile());
        // The array is kept so the files can be checked after the deletion; the assertions expect
        // grid position 36 to be index 36 here.
        File[] files = dir.listFiles();
        // the manifest declares picasso's provider, but Robolectric starts no declared provider
        Robolectric.setupContentProvider(PicassoProvider.class);
        ReportsMain rep = Robolectric.buildActivity(ReportsMain.class, new Intent().putExtra("object_id", object)
                .putExtra("main_id", main).putExtra("id", db.list_reports(main).get(0).getID())).setup().get();
        RecyclerView grid = rep.findViewById(R.id.card_recycler_view);
        // Scrolling alone binds nothing; the measure and layout that follow create the view holder
        // for position 36, without which it is null.
        grid.scrollToPosition(36);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 400);
        grid.findViewHolderForAdapterPosition(36).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the photo at the scrolled-to position is gone, and the first one stays.
        assertFalse(files[36].exists());
        assertTrue(files[0].exists());
    }

    /** Opens the payments from the payments row of the estimate's details. */
    private static PayMain payMain(DetailsMain det) {
        ((ListView) det.findViewById(R.id.list)).performItemClick(null, 2, 0);
        return Robolectric.buildActivity(PayMain.class, shadowOf(det).getNextStartedActivity()).setup().get();
    }

    /** The visibility of the paid mark on the first row of the object's estimates list, laid out. */
    private static int paidMark(long object) {
        // A fresh ListMain is built on each call, so it reads the current database state.
        ListMain list = Robolectric.buildActivity(ListMain.class, new Intent().putExtra("object_id", object)).setup().get();
        RecyclerView rv = list.findViewById(R.id.list);
        // Without a measure and layout the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).getVisibility();
    }
}
