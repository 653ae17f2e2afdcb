/*
 * Covers the finance section through its screens. Lists are opened from the main menu or from an
 * object and are created, renamed, deleted and moved to an object. Income and expense entries are
 * added in FinInsert and edited in FinUpdate. Lists are exported as text and Excel, a receipt code
 * is read, and an older database is upgraded. Screens are built from the intents each one starts,
 * and dialogs are answered through Robolectric shadows. Results are checked on screen and in
 * DBFin, and the main looper is idled after actions because dialogs, pager pages and rows only
 * appear once queued work runs.
 */
package ru.obvador.foreman.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuMain;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.est.ObjectInfo;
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
        // Takes the most recently shown dialog, so it must be called right after the action that
        // opens the name dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ET)).setText(name);
        d.findViewById(R.id.ok).performClick();
        idle();
    }

    /** The row at that position of the pager page that shows that adapter. */
    private static View row(ViewPager pager, RecyclerView.Adapter<?> adapter, int pos) {
        // The pager holds only the pages it has created as children. The page is picked by its
        // RecyclerView's adapter instance, and the row must already be laid out to have a view
        // holder.
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.list);
            if (list.getAdapter() == adapter)
                return list.findViewHolderForAdapterPosition(pos).itemView;
        }
        throw new AssertionError("page not shown");
    }

    /** Builds the screen that the given one has just started. */
    private static <T extends Activity> T open(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The finance lists, opened from the main menu's entry. */
    private static ListNameFin fromMenu() {
        MenuMain menu = Robolectric.setupActivity(MenuMain.class);
        ListView entries = menu.findViewById(R.id.menu_list);
        // The menu entries are upper-cased titles, so the finance title is upper-cased to find its
        // position. That position is also passed as the click id.
        int pos = ((ArrayAdapter<String>) entries.getAdapter()).getPosition(getString(R.string.finance).toUpperCase());
        entries.performItemClick(null, pos, pos);
        return open(menu, ListNameFin.class);
    }

    /** Makes a new list on that screen and opens the list screen it starts. */
    private static ListFin newList(ListNameFin names, String name) {
        names.Add(null);
        typeName(name);
        // Confirming a new name starts ListFin for it at once, and that screen is built and
        // returned.
        return open(names, ListFin.class);
    }

    /** The insert screen with the extras of the list's Add (Robolectric does not record startActivityIfNeeded). */
    private static FinInsert add(ListFin list) {
        return Robolectric.buildActivity(FinInsert.class, new Intent()
                .putExtra("name_id", list.name_id).putExtra("object_id", list.object_id)).setup().get();
    }

    @Test
    public void listIsCreatedRenamedAndDeleted() {
        ListNameFin a = fromMenu();
        DBFin db = new DBFin(a);
        // name_id of the opened list is the new row's database id, which is then used to read the
        // name back.
        long id = newList(a, "Кухня").name_id;
        assertEquals("Кухня", db.selectName(id).getName());

        // A long click selects the row, so the action item that follows works on that list.
        row(a.mViewPager, a.mAdapter1, 0).performLongClick();
        a.onActionItemClicked(null, new RoboMenuItem(R.id.rename));
        typeName("Кухня и ванная");
        assertEquals("Кухня и ванная", db.selectName(id).getName());

        row(a.mViewPager, a.mAdapter1, 0).performLongClick();
        a.onActionItemClicked(null, new RoboMenuItem(R.id.del));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // db.names("") returns no lists once the delete is confirmed.
        assertTrue(db.names("").isEmpty());
    }

    @Test
    public void incomesAndExpensesAreAddedAndEditedWithTotals() {
        FinInsert ins = add(newList(fromMenu(), "Дача"));
        ((EditText) ins.findViewById(R.id.sum_fin)).setText("100");
        // After next the form takes a second entry. With button_pos pressed it counts as an
        // expense, as the balance of 100 − 30 = 70 checked below shows.
        ins.findViewById(R.id.next).performClick();
        ins.findViewById(R.id.button_pos).performClick();
        ((EditText) ins.findViewById(R.id.sum_fin)).setText("30");
        ins.findViewById(R.id.finish).performClick();

        // The names screen is opened again so it shows the totals of the entries saved above.
        ListNameFin names = fromMenu();
        View name = row(names.mViewPager, names.mAdapter1, 0);
        assertEquals(getString(R.string.balance) + ": " + NF.fin(70.0) + " " + PrefsUtil.currency(),
                ((TextView) name.findViewById(R.id.total)).getText().toString());
        name.performClick();
        ActivityController<ListFin> c = Robolectric.buildActivity(ListFin.class,
                shadowOf(names).getNextStartedActivity()).setup();
        ListFin list = c.get();
        // Page 2 holds the expenses, and the title shows their total of 30.
        list.mViewPager.setCurrentItem(2);
        assertEquals(getString(R.string.total) + ": " + NF.fin(30.0) + " " + PrefsUtil.currency(),
                list.getTitle().toString());

        row(list.mViewPager, list.mAdapter3, 0).performClick();
        FinUpdate upd = open(list, FinUpdate.class);
        ((EditText) upd.findViewById(R.id.sum_fin)).setText("45");
        upd.findViewById(R.id.finish).performClick();
        // Pausing and resuming makes the list reload the edited sum. The balance on page 0 is then
        // 100 − 45 = 55.
        c.pause().resume();
        assertEquals(45.0, list.mAdapter3.getItem(0).getSum(), 0.001);
        list.mViewPager.setCurrentItem(0);
        assertEquals(getString(R.string.balance) + ": " + NF.fin(55.0) + " " + PrefsUtil.currency(),
                list.getTitle().toString());
    }

    @Test
    public void listIsMovedToAnObjectAndKeepsItsEntriesThere() {
        ListNameFin a = fromMenu();
        // The object is written straight to DBObjects so that the copy dialog has a target.
        long objId = new DBObjects(a).insertObject(new MDObject(-1, System.currentTimeMillis(), "Дом"));
        DBFin db = new DBFin(a);
        long nameId = db.insertNameFin(new MyDataFin(-1, "Материалы", 0));
        // updateList reloads the names after the direct database insert, which no screen saw.
        a.updateList();

        row(a.mViewPager, a.mAdapter1, 0).performLongClick();
        a.onActionItemClicked(null, new RoboMenuItem(R.id.copy_to_obj));
        idle();
        // The dialog is found by its "Copy" tag, and its text field gives the list its new name in
        // the object.
        View v = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Copy")).getView();
        ((EditText) v.findViewById(R.id.text)).setText("Материалы дома");
        v.findViewById(R.id.ok).performClick();
        idle();
        // The list is left out of db.names("") afterwards.
        assertTrue(db.names("").isEmpty());

        // the object's finance section shows the list, and an entry added there is the object's
        ObjectInfo info = Robolectric.buildActivity(ObjectInfo.class, new Intent().putExtra("object_id", objId)).setup().get();
        ((ListView) info.findViewById(R.id.list)).performItemClick(null, 2, 2);
        ListNameFin objNames = open(info, ListNameFin.class);
        assertEquals("Материалы дома", objNames.mAdapter1.getItem(0).getName());
        row(objNames.mViewPager, objNames.mAdapter1, 0).performClick();
        FinInsert ins = add(open(objNames, ListFin.class));
        ((EditText) ins.findViewById(R.id.sum_fin)).setText("500");
        ins.findViewById(R.id.finish).performClick();
        // The entry added from the object's screen is stored under the same nameId and carries
        // objId, so the list was moved with its id unchanged.
        assertEquals(objId, db.listFin(nameId).get(0).getObject_id());
    }

    @Test
    public void listIsExportedAsText() {
        ListFin list = newList(fromMenu(), "Смета расходов");
        FinInsert ins = add(list);
        ((EditText) ins.findViewById(R.id.sum_fin)).setText("1200");
        ins.findViewById(R.id.finish).performClick();

        shadowOf(list).clickMenuItem(R.id.export);
        idle();
        View v = ((DialogFragment) list.getSupportFragmentManager().getFragments().get(0)).getView();
        // Send and the text format are chosen before OK, which starts a chooser that carries the
        // text.
        v.findViewById(R.id.send).performClick();
        v.findViewById(R.id.txt).performClick();
        v.findViewById(R.id.ok).performClick();
        idle();

        Intent sent = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The 1200 entry was made without choosing expense, so it is listed under the profit
        // heading and the balance is +1200.
        assertTrue(text.startsWith("1. " + getString(R.string.profit)));
        assertTrue(text.contains(getString(R.string.balance) + ": " + NF.fin(1200.0) + " " + PrefsUtil.currency()));
    }

    @Test
    public void listsAreExportedToExcelFiles() {
        // AsyncTask work runs on the calling thread, so the Excel file is written before the
        // assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ListNameFin a = fromMenu();
        new DBFin(a).insertNameFin(new MyDataFin(-1, "Смета расходов", 0));
        a.updateList();
        row(a.mViewPager, a.mAdapter1, 0).performLongClick();
        a.onActionItemClicked(null, new RoboMenuItem(R.id.export));
        idle();
        View v = ((DialogFragment) a.getSupportFragmentManager().getFragments().get(0)).getView();
        v.findViewById(R.id.xls).performClick();
        v.findViewById(R.id.ok).performClick();
        idle();

        // The file is named after the list and written in the finance folder under
        // FileUtil.AppPath.
        File xls = new File(FileUtil.AppPath + getString(R.string.finance), "Смета расходов.xls");
        assertTrue(xls.length() > 0);
        assertEquals(Intent.ACTION_VIEW, ((Intent) shadowOf(a).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void receiptReadThroughTheScannerFillsAnExpense() {
        FinInsert ins = add(newList(fromMenu(), "Покупки"));
        // The code's s field becomes the sum and its t field the shown date.
        scan(ins, "t=20240115T1430&s=1250.50&fn=7281440500123456&i=1234&fp=2345678901&n=1");
        assertEquals("1250.50", ((EditText) ins.findViewById(R.id.sum_fin)).getText().toString());
        assertEquals("15.01.2024  14:30", ((TextView) ins.findViewById(R.id.date)).getText().toString());
        ins.findViewById(R.id.finish).performClick();
        // The scanned purchase is saved as an expense, so the list's sum is −1250.5.
        assertEquals(-1250.5, new DBFin(ins).Sum(ins.name_id), 0.001);
    }

    @Test
    public void unreadableReceiptLeavesTheEntryEmpty() {
        FinInsert ins = add(newList(fromMenu(), "Покупки"));
        // A code without receipt fields is rejected with the validation toast, and the sum field
        // stays empty.
        scan(ins, "https://example.org/check");
        assertEquals(getString(R.string.error_validation_check), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) ins.findViewById(R.id.sum_fin)).getText().toString());
    }

    @Test
    public void incomeOfAnOlderDatabaseStaysIncomeAfterTheUpgrade() {
        // finance.db of version 5 with an income tagged by the profit title as older versions wrote it
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // The database is opened directly with mode 0 (MODE_PRIVATE), so the tables are rebuilt in
        // the older layout before FinDBHelper sees them.
        android.database.sqlite.SQLiteDatabase old = ctx.openOrCreateDatabase(FinDBHelper.DATABASE_NAME, 0, null);
        old.execSQL("DROP TABLE IF EXISTS Names");
        old.execSQL("DROP TABLE IF EXISTS Finance");
        old.execSQL("CREATE TABLE Names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, archive INTEGER DEFAULT '0', object LONG)");
        old.execSQL("CREATE TABLE Finance (_id INTEGER PRIMARY KEY AUTOINCREMENT, position TEXT, tag TEXT, note TEXT,"
                + " sum REAL, date TEXT, name_id LONG, date_l LONG, object LONG)");
        old.execSQL("INSERT INTO Names (name) VALUES ('Дача')");
        // The income is marked only by the profit title in its tag column, and its sum of 100 is
        // stored without a sign.
        old.execSQL("INSERT INTO Finance (position, tag, note, sum, name_id) VALUES ('1', ?, '', 100, 1)",
                new Object[]{getString(R.string.title_profit)});
        // Version 5 makes FinDBHelper run its upgrade when the finance screen opens. The balance
        // of +100 shows that the entry was still taken as income.
        old.setVersion(5);
        old.close();

        ListNameFin names = fromMenu();
        assertEquals(getString(R.string.balance) + ": " + NF.fin(100.0) + " " + PrefsUtil.currency(),
                ((TextView) row(names.mViewPager, names.mAdapter1, 0).findViewById(R.id.total)).getText().toString());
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
        // Reads app strings through the application, so helpers that have no activity can still
        // build expected texts.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
