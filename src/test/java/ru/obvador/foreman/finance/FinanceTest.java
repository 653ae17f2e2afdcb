package ru.obvador.foreman.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the app's name dialog (DialogNameFrag2) and presses OK. */
    private static void typeName(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ET)).setText(name);
        d.findViewById(R.id.ok).performClick();
        idle();
    }

    /** Long-presses the first row of the active names page, which opens the action mode. */
    private static void selectFirst(ListNameFin a) {
        RecyclerView list = a.mSectionsPagerAdapter.page1.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
    }

    private static FinInsert insert(long nameId) {
        return Robolectric.buildActivity(FinInsert.class,
                new Intent().putExtra("name_id", nameId)).setup().get();
    }

    @Test
    public void listIsCreatedRenamedAndDeleted() {
        ListNameFin a = Robolectric.buildActivity(ListNameFin.class).setup().get();
        a.Add(null);
        typeName("Кухня");
        DBFin db = new DBFin(a);
        long id = db.names("").get(0).getID();
        assertEquals(id, shadowOf(a).getNextStartedActivity().getLongExtra("name_id", 0));

        selectFirst(a);
        a.onActionItemClicked(null, new RoboMenuItem(R.id.rename));
        typeName("Кухня и ванная");
        assertEquals("Кухня и ванная", db.selectName(id).getName());

        selectFirst(a);
        a.onActionItemClicked(null, new RoboMenuItem(R.id.del));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db.names("").isEmpty());
    }

    @Test
    public void incomesAndExpensesAreAddedAndEditedWithTotals() {
        DBFin db = new DBFin(Robolectric.setupActivity(ListNameFin.class));
        long nameId = db.insertNameFin(new MyDataFin(-1, "Дача", 0));

        FinInsert ins = insert(nameId);
        ((EditText) ins.findViewById(R.id.sum_fin)).setText("100");
        ins.findViewById(R.id.next).performClick();
        ins.findViewById(R.id.button_pos).performClick();
        ((EditText) ins.findViewById(R.id.sum_fin)).setText("30");
        ins.findViewById(R.id.finish).performClick();
        assertEquals(70.0, db.Sum(nameId), 0.001);

        long expenseId = db.list_expense(nameId).get(0).getID();
        FinUpdate upd = Robolectric.buildActivity(FinUpdate.class, new Intent()
                .putExtra("name_id", nameId).putExtra("id", expenseId)).setup().get();
        ((EditText) upd.findViewById(R.id.sum_fin)).setText("45");
        upd.findViewById(R.id.finish).performClick();

        ListFin list = Robolectric.buildActivity(ListFin.class,
                new Intent().putExtra("name_id", nameId)).setup().get();
        assertEquals(getString(R.string.balance) + ": " + NF.fin(55.0) + " " + PrefsUtil.currency(),
                list.getTitle().toString());
        assertEquals(1, list.mAdapter3.getCount());
        assertEquals(45.0, list.mAdapter3.getItem(0).getSum(), 0.001);
    }

    @Test
    public void listIsMovedToAnObject() {
        ListNameFin a = Robolectric.buildActivity(ListNameFin.class).setup().get();
        long objId = new DBObjects(a).insertObject(new MDObject(-1, System.currentTimeMillis(), "Дом"));
        DBFin db = new DBFin(a);
        long nameId = db.insertNameFin(new MyDataFin(-1, "Материалы", 0));
        a.updateList();
        idle();

        selectFirst(a);
        a.onActionItemClicked(null, new RoboMenuItem(R.id.copy_to_obj));
        idle();
        View v = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Copy")).getView();
        ((EditText) v.findViewById(R.id.text)).setText("Материалы дома");
        v.findViewById(R.id.ok).performClick();
        idle();

        assertTrue(db.names("").isEmpty());
        assertEquals("Материалы дома", db.names_object(objId).get(0).getName());
    }

    @Test
    public void listIsExportedAsText() {
        DBFin db = new DBFin(Robolectric.setupActivity(ListNameFin.class));
        long nameId = db.insertNameFin(new MyDataFin(-1, "Смета расходов", 0));
        FinInsert ins = insert(nameId);
        ((EditText) ins.findViewById(R.id.sum_fin)).setText("1200");
        ins.findViewById(R.id.finish).performClick();

        ListFin list = Robolectric.buildActivity(ListFin.class,
                new Intent().putExtra("name_id", nameId)).setup().get();
        shadowOf(list).clickMenuItem(R.id.export);
        idle();
        View v = ((DialogFragment) list.getSupportFragmentManager().getFragments().get(0)).getView();
        v.findViewById(R.id.send).performClick();
        v.findViewById(R.id.txt).performClick();
        v.findViewById(R.id.ok).performClick();
        idle();

        Intent sent = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("1. " + getString(R.string.profit)));
        assertTrue(text.contains(getString(R.string.balance) + ": " + NF.fin(1200.0) + " " + PrefsUtil.currency()));
    }

    @Test
    public void listsAreExportedToExcelFiles() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ListNameFin a = Robolectric.setupActivity(ListNameFin.class);
        DBFin db = new DBFin(a);
        long nameId = db.insertNameFin(new MyDataFin(-1, "Смета расходов", 0));
        DialogExportFin export = new DialogExportFin();
        Bundle args = new Bundle();
        args.putLongArray("name_id", new long[]{nameId});
        export.setArguments(args);
        export.show(a.getSupportFragmentManager(), "export");
        idle();
        export.getView().findViewById(R.id.xls).performClick();
        export.getView().findViewById(R.id.ok).performClick();
        idle();

        File xls = new File(FileUtil.AppPath + getString(R.string.finance), "Смета расходов.xls");
        assertTrue(xls.length() > 0);
        assertEquals(Intent.ACTION_VIEW, ((Intent) shadowOf(a).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void receiptReadThroughTheScannerFillsAnExpense() {
        DBFin db = new DBFin(Robolectric.setupActivity(ListNameFin.class));
        long nameId = db.insertNameFin(new MyDataFin(-1, "Покупки", 0));
        FinInsert ins = insert(nameId);

        scan(ins, "t=20240115T1430&s=1250.50&fn=7281440500123456&i=1234&fp=2345678901&n=1");
        assertEquals("1250.50", ((EditText) ins.findViewById(R.id.sum_fin)).getText().toString());
        assertEquals("15.01.2024  14:30", ((TextView) ins.findViewById(R.id.date)).getText().toString());
        ins.findViewById(R.id.finish).performClick();
        assertEquals(-1250.5, db.Sum(nameId), 0.001);
    }

    @Test
    public void unreadableReceiptLeavesTheEntryEmpty() {
        FinInsert ins = insert(1);
        scan(ins, "https://example.org/check");
        assertEquals(getString(R.string.error_validation_check), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) ins.findViewById(R.id.sum_fin)).getText().toString());
    }

    /** Hands a receipt code to the scanner stand-in the way a scan does. */
    private static void scan(FinInsert ins, String code) {
        ins.findViewById(R.id.scan).performClick();
        AlertDialog scanner = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) scanner.findViewById(android.R.id.edit)).setText(code);
        scanner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
