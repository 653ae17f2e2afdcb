/*
 * Exports an object's estimate to files and text from ListMain and checks what ends up in them:
 * the estimate as PDF and Excel, the act of finished work with a stamp, and a text list of sums
 * that is sent out. export() walks the chooser dialog and then the document's own options dialog.
 * pdf() and xls() flatten a file's text so it can be matched as plain substrings. The data is
 * built to give known totals, and deleting the estimate at the end must remove its export folder
 * as well.
 */
package ru.obvador.foreman.objects.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import jxl.Workbook;
import ru.obvador.foreman.R;
import ru.obvador.foreman.app.SubAct;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.est.ListMain;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** Picks a document in the export chooser of ListMain's selected estimate, then presses OK in its dialog. */
    private static View row(ListMain a) {
        RecyclerView rv = a.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        // Laid out first so row 0 has a view holder; the text of its done_job field is read from
        // this row as well.
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    private static void select(ListMain a) {
        row(a).performLongClick();
    }

    /**
     * doc is the button in the chooser (est, akt or list), and choices are the options ticked in
     * the dialog that follows before OK is pressed.
     */
    private static void export(ListMain a, int doc, int... choices) {
        select(a);
        a.onActionItemClicked(null, new RoboMenuItem(R.id.export));
        a.getSupportFragmentManager().executePendingTransactions();
        // The chooser is a DialogFragment tagged "ListMain", and it exists only after the pending
        // transactions have run.
        Dialog choose = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ListMain")).getDialog();
        choose.findViewById(doc).performClick();
        // Idling lets the chooser's click show the document's own dialog, which the loop below
        // finds among the fragments.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = null;
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogExpObjEst || f instanceof DialogExpObjAkt || f instanceof DialogExpObjList)
                d = ((DialogFragment) f).getDialog();
        // With AsyncTask work run inline, idling after OK leaves the file written or the send
        // intent started.
        for (int choice : choices) ru.obvador.foreman.smeta.export.ExportTest.tap(d, choice);
        d.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pdf(File f) throws Exception {
        PdfReader r = new PdfReader(f.getPath());
        StringBuilder s = new StringBuilder();
        // iText numbers pages from 1, so the loop runs from 1 to the page count inclusive.
        for (int i = 1; i <= r.getNumberOfPages(); i++) s.append(PdfTextExtractor.getTextFromPage(r, i));
        r.close();
        return s.toString();
    }

    private static String xls(File f) throws Exception {
        Workbook w = Workbook.getWorkbook(f);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < w.getSheet(0).getRows(); i++)
            for (jxl.Cell c : w.getSheet(0).getRow(i)) s.append(c.getContents()).append('|');
        w.close();
        return s.toString();
    }

    @Test
    public void estimateAndActAreExportedToPdfAndExcel() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DBObjects db = new DBObjects(Robolectric.setupActivity(Activity.class));
        long now = System.currentTimeMillis();
        long object = db.insertObject(new MDObject(-1, now, "Дом"));
        long main = db.insertMain(new MDMain(-1, now, now, now, 1, "", -1, -1, "", object));
        DBSmeta sm = new DBSmeta(Robolectric.setupActivity(Activity.class));
        // an estimate outside the object, converted to dollars, with the id of the object's estimate
        long other = sm.insertName(new MDName(-1, now, now, now, "ДРУГАЯ", "", -1, -1, ""));
        // The dollar rate is set on an estimate that is not part of the object, and the act below
        // must still show rubles.
        sm.currency_update(new MDName(other, 1, 75.6f, 1));
        long name = db.insertNameLocal(new MDNameLocal(-1, 1, now, "КУХНЯ", "КУХНЯ", -1, "", main, object));
        sm.insertJob(new MDSmeta(-1, 1, "Укладка плитки", 10, "м2", 500, 5000, "ПОЛ", name, 0, 0, 1, 1, "", main, object));
        // Jobs come to 5000 + 1200 = 6200; with the 4 × 450 = 1800 material below, the estimate
        // comes to 8000.
        sm.insertJob(new MDSmeta(-1, 2, "Затирка швов", 10, "м2", 120, 1200, "ПОЛ", name, 0, 0, 1, 1, "", main, object));
        long tiles = db.list_est(name, "Smeta").get(0).get(0).getID();
        sm.done_setCheck(tiles, "Smeta", true);
        // Only Укладка плитки is done, which makes the row read 50 % and keeps Затирка out of the
        // act.
        sm.updateDateDone(tiles, "Smeta", now);
        sm.insertMat(new MDSmeta(-1, 1, "Клей плиточный", 4, "меш.", 450, 1800, "ПОЛ", name, 0, 0, 1, 1, "", main, object));
        // a second local estimate, still empty
        db.insertNameLocal(new MDNameLocal(-1, 2, now, "ВАННАЯ", "ВАННАЯ", -1, "", main, object));
        // Exports go under the object's name, then Сметы, then the estimate's number, here 1.
        File dir = new File(FileUtil.AppPathObj + "/Дом/Сметы/Смета №1");

        ListMain a = Robolectric.buildActivity(ListMain.class, new Intent().putExtra("object_id", object)).setup().get();
        // the estimate's row: one of its two jobs done
        String done = ((TextView) row(a).findViewById(R.id.done_job)).getText().toString();
        // The message argument shows the whole text when the assertion fails.
        assertTrue(done, done.contains(": " + NF.num(50.0) + " %"));
        export(a, R.id.est, R.id.pdf);
        // rows (number, quantity, price, sum), the jobs' and materials' totals and the estimate's
        String text = pdf(new File(dir, "Смета №1.pdf"));
        assertTrue(text, text.contains("1.1 Укладка плитки м2 10 500 " + NF.fin(5000.0)) && text.contains("1.2 Затирка швов м2 10 120 " + NF.fin(1200.0)));
        assertTrue(text, text.contains("1.1 Клей плиточный меш. 4 450 " + NF.fin(1800.0)));
        assertTrue(text, text.contains(NF.fin(6200.0)) && text.contains(NF.fin(8000.0)));

        export(a, R.id.est, R.id.xls);
        String sheet = xls(new File(dir, "Смета №1.xls"));
        assertTrue(sheet, sheet.contains("Укладка плитки") && sheet.contains("Затирка швов") && sheet.contains("Клей плиточный"));
        // one section total, the filled local estimate's: the empty one gets neither title nor total
        String total = a.getString(R.string.total_item) + ": ";
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one counts how
        // often total appears: exactly 1.
        assertEquals(sheet, 1, sheet.split(total, -1).length - 1);
        assertTrue(sheet, sheet.contains(total + NF.fin(8000.0)));

        // the act holds only the finished job; paid, with the stamp
        // bought on the billing stand-in, which a test alone lets succeed
        PurchasesUseCase.setPaidForTest(true);
        // The paid flag is on only while sub_button is pressed and is switched off at once, so the
        // stamped act that follows depends on what that press recorded.
        Robolectric.buildActivity(SubAct.class).setup().get().findViewById(R.id.sub_button).performClick();
        PurchasesUseCase.setPaidForTest(false);
        export(a, R.id.akt, R.id.pdf, R.id.stamp);
        // PdfUtil.stamp is a static flag that the stamped act export sets.
        assertTrue(PdfUtil.stamp);
        // The act's file name is not fixed, so it is found as the PDF in the folder that is not
        // the estimate.
        File[] acts = dir.listFiles((d, n) -> n.endsWith(".pdf") && !n.startsWith("Смета"));
        String act = pdf(acts[0]);
        assertTrue(act, act.contains("10 500 " + NF.fin(5000.0)));
        assertTrue(act, act.contains(a.getString(R.string.item_) + " КУХНЯ"));
        // "10 120" would be the unfinished Затирка row's quantity and price.
        assertFalse(act, act.contains("10 120"));
        // and in Excel, with its total in the object's currency
        export(a, R.id.akt, R.id.xls);
        String actSheet = xls(dir.listFiles((d, n) -> n.endsWith(".xls") && !n.startsWith("Смета"))[0]);
        assertTrue(actSheet, actSheet.contains("Укладка плитки") && !actSheet.contains("Затирка швов"));
        assertTrue(actSheet, actSheet.contains(NF.fin(5000.0) + " р.") && !actSheet.contains("$"));

        // the list of sums of the rows not done, sent as text: each row with its sum
        shadowOf(a).clearNextStartedActivities();
        export(a, R.id.list, R.id.send, R.id.txt, R.id.sum, R.id.no_done);
        String list = ((Intent) shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        // Rows not done are Затирка and the material; each is numbered 1.1 within its own list.
        assertTrue(list, list.contains("1.1 Затирка швов - " + NF.fin(1200.0) + " р.")
                && list.contains("1.1 Клей плиточный - " + NF.fin(1800.0) + " р.") && !list.contains("Укладка плитки"));

        // deleting the estimate takes its folder of exports with it
        select(a);
        a.onActionItemClicked(null, new RoboMenuItem(R.id.del));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dir.exists());
    }
}
