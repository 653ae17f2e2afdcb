/*
 * Exercises the price-list screens: the job and material group lists, their entries, the entry
 * editor, the copy and price dialogs, CSV export, and import through the ChoosePrice1 file
 * chooser. Price files are written and read in Windows-1251 under FileUtil.PathPriceJ for jobs and
 * PathPriceM for materials. AsyncTask work runs on the calling thread and the main looper is idled
 * after confirmations, so the database and files can be checked right after each step. For imports
 * the order of steps matters: a file must exist when the chooser is built to be listed, and the
 * folder's contents decide which row the load helper taps.
 */
package ru.obvador.foreman.smeta.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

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
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {
    /**
     * The price files are read and written in this charset; reading them in another would garble
     * the Cyrillic text the assertions look for.
     */
    private static final Charset CP1251 = Charset.forName("Windows-1251");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measuring and laying out at 480 × 800 makes the RecyclerView bind its first rows, so their
     * view holders and children exist.
     */
    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /** Taps the first file of the chooser and answers yes: the file is loaded. */
    private static void load(ChoosePrice1 choose) {
        // The tap is a down and an up 50 ms apart at x 10, one pixel below the first row's top, so
        // it lands inside that row; a confirmation dialog follows.
        RecyclerView files = list(choose);
        long t = SystemClock.uptimeMillis();
        float y = files.getChildAt(0).getTop() + 1;
        files.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        files.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the load started from the confirmation show its toast and finish its
        // database work.
        idle();
    }

    /** A materials file that is gone when it is loaded gives the read error and keeps the list. */
    @Test
    public void missingMaterialsFileKeepsTheMaterialsPriceList() throws Exception {
        // AsyncTask work now runs on the calling thread, so a load started by the dialog completes
        // before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With price false the group list is the materials price list.
        ListItemsPrice groups = Robolectric.buildActivity(ListItemsPrice.class,
                new Intent().putExtra("price", false)).setup().get();
        DBSmeta db = new DBSmeta(groups);
        int n = db.listItemsBaseMat().size();
        // The file exists when the chooser is built, so it is listed, and is deleted before the
        // tap, so the load itself fails to read it.
        File csv = new File(FileUtil.PathPriceM, "Блоки.csv");
        csv.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("Блоки;Газоблок;м3;5000\n".getBytes(CP1251));
        }
        groups.Import(null);
        ChoosePrice1 choose = Robolectric.buildActivity(ChoosePrice1.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        csv.delete();
        load(choose);
        assertEquals(groups.getString(R.string.error_read), ShadowToast.getTextOfLatestToast());
        // The failed load leaves the material group count at n.
        assertEquals(n, db.listItemsBaseMat().size());
    }

    /** "Copy to" into the entry's own section is refused, for jobs and for materials. */
    @Test
    public void copyIntoASectionThatHasTheEntryIsRefused() {
        // The same steps run for the job and the material price lists; each round opens a fresh
        // ListItemsPrice only to give the database a context.
        for (boolean jobs : new boolean[]{true, false}) {
            DBSmeta db = new DBSmeta(Robolectric.setupActivity(ListItemsPrice.class));
            String group = jobs ? db.listItemsBaseJob().get(0) : db.listItemsBaseMat().get(0);
            int n = (jobs ? db.list_text_job(group, "") : db.list_text_mat(group, "")).size();
            ListTextPrice rows = Robolectric.buildActivity(ListTextPrice.class,
                    new Intent().putExtra("item", group).putExtra("price", jobs)).setup().get();
            list(rows).findViewHolderForAdapterPosition(0).itemView.performLongClick();
            // A long press starts the action mode on the first entry; item 2 opens the copy
            // dialog, a DialogFragment tagged "ListTextPrice", which executePendingTransactions
            // commits.
            rows.onActionItemClicked(null, new RoboMenuItem(2));
            rows.getSupportFragmentManager().executePendingTransactions();
            Dialog copy = ((androidx.fragment.app.DialogFragment) rows.getSupportFragmentManager()
                    .findFragmentByTag("ListTextPrice")).getDialog();
            ((EditText) copy.findViewById(R.id.item)).setText(group);
            copy.findViewById(R.id.ok).performClick();
            // Naming the entry's own group as the target is refused with error_item_exists, and
            // the group's entry count stays n.
            assertEquals(rows.getString(R.string.error_item_exists), ShadowToast.getTextOfLatestToast());
            assertEquals(n, (jobs ? db.list_text_job(group, "") : db.list_text_mat(group, "")).size());
        }
    }

    /** An entry edited in the price dialog with its text kept saves its new price. */
    @Test
    public void priceDialogSavesAnEntryWithItsOwnText() {
        DBSmeta db = new DBSmeta(Robolectric.setupActivity(ListItemsPrice.class));
        String group = db.listItemsBaseJob().get(0);
        MDPrice p = db.list_text_job(group, "").get(0);
        // The rows screen gets only the group; the edit is checked against list_text_job.
        ListTextPrice rows = Robolectric.buildActivity(ListTextPrice.class,
                new Intent().putExtra("item", group)).setup().get();
        PriceDialog d = new PriceDialog();
        Bundle args = new Bundle();
        args.putLong("id", p.getID());
        args.putString("item", group);
        args.putString("text", p.getText());
        args.putString("measure", p.getMeasure());
        args.putString("price", p.getPrice());
        d.setArguments(args);
        // The dialog gets the entry's id, group, text, measure and price, and is shown on the rows
        // screen.
        d.show(rows.getSupportFragmentManager(), "ListTextPrice");
        rows.getSupportFragmentManager().executePendingTransactions();
        ((EditText) d.getDialog().findViewById(R.id.price)).setText("12345");
        d.getDialog().findViewById(R.id.ok).performClick();
        // Only the price changed; with the entry's own text kept, the saved price reads back as
        // "12345".
        assertEquals("12345", db.list_text_job(group, "").get(0).getPrice());
    }

    @Test
    public void priceListIsViewedEditedExportedAndImported() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ListItemsPrice groups = Robolectric.buildActivity(ListItemsPrice.class).setup().get();
        DBSmeta db = new DBSmeta(groups);
        // the job price list from assets/price.csv
        int n = db.listItemsBaseJob().size();
        assertTrue(n > 0);
        // The job price list starts filled, and the group list shows one row per group.
        assertEquals(n, list(groups).getAdapter().getItemCount());

        // a new group with its first job
        groups.Add(null);
        // Add first asks for a group name; its ok starts Price to enter the group's first job.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.ET)).setText("ФАСАДНЫЕ РАБОТЫ");
        name.findViewById(R.id.ok).performClick();
        Price add = Robolectric.buildActivity(Price.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.text)).setText("Утепление фасада");
        ((EditText) add.findViewById(R.id.measure)).setText("м2");
        ((EditText) add.findViewById(R.id.price)).setText("900");
        add.ok(null);
        // After ok with a null view the group count is n + 1.
        assertEquals(n + 1, db.listItemsBaseJob().size());

        // the job is opened from its group and its price changed
        ListTextPrice rows = Robolectric.buildActivity(ListTextPrice.class,
                new Intent().putExtra("item", "ФАСАДНЫЕ РАБОТЫ")).setup().get();
        // The new group has one entry, at position 0; tapping it starts Price on that entry.
        list(rows).findViewHolderForAdapterPosition(0).itemView.performClick();
        Price edit = Robolectric.buildActivity(Price.class, shadowOf(rows).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.price)).setText("950");
        edit.ok(null);
        assertEquals("950", db.list_text_job("ФАСАДНЫЕ РАБОТЫ", "").get(0).getPrice());

        // the group is renamed from its long-press menu, in the estimates too
        long est = db.insertName(new MDName(-1, 0, 0, 0, "Дом", "Дом", -1, -1, ""));
        // An estimate row under the group's item lets the rename be checked in the estimates too.
        db.insertJob(new MDSmeta(-1, 1, "Утепление фасада", 1, "м2", 950, 950, "ФАСАДНЫЕ РАБОТЫ", est, 0, 0, 1, 1, "", 0, 0));
        groups = Robolectric.buildActivity(ListItemsPrice.class).setup().get();
        list(groups).findViewHolderForAdapterPosition(db.listItemsBaseJob().indexOf("ФАСАДНЫЕ РАБОТЫ"))
                .itemView.performLongClick();
        // Action item 1 opens the rename dialog; the entries keep their prices under the new name,
        // and the estimate row's item changes as well.
        groups.onActionItemClicked(null, new RoboMenuItem(1));
        name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.ET)).setText("ФАСАД");
        name.findViewById(R.id.ok).performClick();
        assertEquals("950", db.list_text_job("ФАСАД", "").get(0).getPrice());
        assertEquals("ФАСАД", db.out_list_est(est, "Smeta").get(0).getItem());

        // export as CSV (the third format of the export dialog)
        groups.Export(null);
        // executePendingTransactions shows the export dialog so that ShadowDialog returns it.
        groups.getSupportFragmentManager().executePendingTransactions();
        Dialog exp = ShadowDialog.getLatestDialog();
        ((EditText) exp.findViewById(R.id.ET)).setText("Мой прайс");
        // txt picks the CSV format, so the file is the entered name plus .csv.
        exp.findViewById(R.id.txt).performClick();
        exp.findViewById(R.id.ok).performClick();
        // Idling lets the export finish writing before the file is read.
        idle();
        File csv = new File(FileUtil.PathPriceJ, "Мой прайс.csv");
        String text = new String(Files.readAllBytes(csv.toPath()), CP1251);
        // Each entry is a line of group, text, measure and price separated by semicolons; the text
        // doubles as the failure message.
        assertTrue(text, text.contains("ФАСАД;Утепление фасада;м2;950"));

        // choose a price file and import it: it replaces the job price list
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.PathPriceJ, "Кровля.csv"))) {
            // Two entries for one group; the second price has a decimal comma.
            out.write("Кровля;Монтаж кровли;м2;700\nКровля;Водосток;м.п.;350,50\n".getBytes(CP1251));
        }
        // The export is deleted before the chooser is built, so the first row that load taps is
        // expected to be Кровля.csv.
        csv.delete();
        groups.Import(null);
        ChoosePrice1 choose = Robolectric.buildActivity(ChoosePrice1.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        load(choose);
        // The file name without .csv becomes the job price list's name, and the file's single
        // group replaces all groups, stored upper-cased as КРОВЛЯ.
        assertEquals("Кровля", db.Prefs_info().getName_price_job());
        assertEquals(1, db.listItemsBaseJob().size());
        assertEquals("КРОВЛЯ", db.listItemsBaseJob().get(0));
        boolean found = false;
        // Checks that Водосток came in with "350,50" stored as "350.50", the comma turned into a
        // point.
        for (ru.obvador.foreman.smeta.db.MDPrice p : db.list_text_job("КРОВЛЯ", ""))
            found |= p.getText().equals("Водосток") && p.getPrice().equals("350.50");
        assertTrue(found);
    }
}
