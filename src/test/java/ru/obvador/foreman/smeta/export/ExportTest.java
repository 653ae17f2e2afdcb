/*
 * Exports an estimate, its act, its lists and the price list through the app's export dialogs,
 * then opens the files produced to check their content. open drives the chooser from ListEst's
 * menu and ticks sending, so each file lands in the cache folder inside a chooser intent that sent
 * unpacks. PDFs are read with iText and Excel files with JXL. Each test first overrides the paused
 * AsyncTask executor so export work runs in place, and the main looper is idled after each click
 * so posted work finishes before the asserts.
 */
package ru.obvador.foreman.smeta.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Date;

import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import ru.obvador.foreman.R;
import ru.obvador.foreman.app.SubAct;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.est.ListEst;
import ru.obvador.foreman.smeta.html.SaveToHtml;
import ru.obvador.foreman.smeta.price.ListItemsPrice;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the dialog out on a 320 px wide phone and taps the choice where it is drawn, as a user
     * does: it must be shown with room to tap, get checked, and show its new state.
     */
    public static void tap(Dialog d, int id) {
        View root = d.getWindow().getDecorView();
        // The width is fixed at exactly 320 and the height left unspecified (spec 0), so the
        // dialog takes the height it needs and the button gets a real position.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        root.layout(0, 0, 320, root.getMeasuredHeight());
        CompoundButton b = d.findViewById(id);
        // The choice must be visible with a non-zero size, or a real tap could not reach it.
        assertTrue(b.isShown() && b.getWidth() > 0 && b.getHeight() > 0);
        boolean was = b.isChecked();
        // The drawable shown now is kept to check that the picture changes, not just the flag.
        Drawable shown = b.getButtonDrawable().getCurrent();
        int[] at = new int[2];
        b.getLocationInWindow(at);
        // A down and an up at the button's centre, in window coordinates, are sent through the
        // decor view, so a view covering the button would take the tap instead.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + b.getWidth() / 2f, at[1] + b.getHeight() / 2f, 0));
        idle();
        assertTrue(b.isChecked());
        // Only a box that was unchecked must change its picture; one already checked stays checked
        // and may keep the same drawable.
        if (!was) assertNotSame(shown, b.getButtonDrawable().getCurrent());
    }

    /**
     * Opens the export chooser from the estimate's menu, then one of its documents, to be sent: the
     * file is written into the cache folder and handed to a mail or messenger app.
     */
    private static Dialog open(ListEst est, int doc) {
        est.onOptionsItemSelected(new RoboMenuItem(R.id.export));
        idle();
        // doc picks the document in the chooser (estimate, act or lists), which opens that
        // document's options dialog.
        ShadowDialog.getLatestDialog().findViewById(doc).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d, R.id.send);
        return d;
    }

    /** The file handed to the app that sends it. */
    private static File sent(ListEst est) {
        // The started intent is a chooser; the real send intent is its EXTRA_INTENT, and the last
        // segment of its stream uri is the file's name in the cache folder.
        Intent send = shadowOf(est).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(est.getCacheDir(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    private static String cells(File xls) throws Exception {
        StringBuilder sb = new StringBuilder();
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        for (int r = 0; r < sheet.getRows(); r++)
            for (int c = 0; c < sheet.getColumns(); c++)
                sb.append(sheet.getCell(c, r).getContents()).append('|');
        return sb.toString();
    }

    /** The last columns of the merged ranges that start in column col of the rows whose cell there begins with text. */
    private static String merges(Sheet sheet, int col, String text) {
        StringBuilder sb = new StringBuilder();
        for (Range m : sheet.getMergedCells())
            if (m.getTopLeft().getColumn() == col && m.getTopLeft().getContents().startsWith(text))
                sb.append(m.getBottomRight().getColumn()).append(' ');
        return sb.toString();
    }

    @Test
    public void estimateAndActAreExportedWithRowsAndTotals() throws Exception {
        // Export tasks run on the calling thread, so their files exist by the time the test reads
        // them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DBSmeta db = new DBSmeta(Robolectric.setupActivity(ru.obvador.foreman.smeta.est.ListName.class));
        long id = db.insertName(new MDName(-1, new Date().getTime(), 0, 0, "Склад", "Склад", -1, -1, ""));
        db.insertJob(new MDSmeta(-1, 1, "Кладка блоков", 12, "м3", 2500, 30000, "КЛАДКА", id, 0, 0, 1, 1, "", 0, 0));
        db.insertMat(new MDSmeta(-1, 1, "Газоблок", 12, "м3", 5000, 60000, "БЛОКИ", id, 0, 0, 1, 1, "", 0, 0));
        long job = db.out_list_est(id, "Smeta").get(1).getID();
        // The job is marked done with a date, so the act below, which holds done work, has it and
        // not the material.
        db.done_setCheck(job, "Smeta", true);
        db.updateDateDone(job, "Smeta", new Date().getTime());
        ListEst est = Robolectric.buildActivity(ListEst.class, new Intent().putExtra("name_id", id)).setup().get();

        // PDF of the estimate; the premium extras stay hidden and off while unpaid
        Dialog d = open(est, R.id.est);
        assertEquals(View.GONE, d.findViewById(R.id.premium).getVisibility());
        ((CheckBox) d.findViewById(R.id.logo)).setChecked(true);
        d.findViewById(R.id.ok).performClick();
        idle();
        // While unpaid, ticking logo by hand still leaves PdfUtil.logo off.
        assertFalse(PdfUtil.logo);
        File file = sent(est);
        assertEquals("Склад.pdf", file.getName());
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(file.getPath()), 1);
        // 30000 for the job + 60000 for the material = 90000, the whole estimate, in NF.fin's
        // format.
        assertTrue(pdf, pdf.contains(NF.fin(90000.0)));
        // the footer counts the pages: the first of one
        assertTrue(pdf, pdf.contains("1 / 1"));
        // paid, the extras are shown and taken
        // bought on the billing stand-in, which a test alone lets succeed
        PurchasesUseCase.setPaidForTest(true);
        Robolectric.buildActivity(SubAct.class).setup().get().findViewById(R.id.sub_button).performClick();
        // The flag is cleared right after the purchase, so later billing calls see unpaid again.
        PurchasesUseCase.setPaidForTest(false);
        d = open(est, R.id.est);
        // Reopened after the purchase, the dialog lets sign be tapped, and PdfUtil.sign ends up
        // set.
        tap(d, R.id.sign);
        d.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(PdfUtil.sign);
        assertEquals("Склад.pdf", sent(est).getName());

        // Excel of the estimate: its rows and the total
        d = open(est, R.id.est);
        tap(d, R.id.all);
        tap(d, R.id.xls);
        d.findViewById(R.id.ok).performClick();
        idle();
        String xls = cells(sent(est));
        assertTrue(xls, xls.contains("Кладка блоков") && xls.contains("Газоблок"));
        assertTrue(xls, xls.contains(NF.fin(90000.0)));

        // the act holds the done job only
        d = open(est, R.id.akt);
        tap(d, R.id.all);
        tap(d, R.id.xls);
        d.findViewById(R.id.ok).performClick();
        idle();
        String akt = cells(sent(est));
        // Only the job was marked done, so the act has it and not the material.
        assertTrue(akt, akt.contains("Кладка блоков") && !akt.contains("Газоблок"));

        // text: sent as a message, with the payment that covers it all
        db.insertPay(id, "[{\"note\":\"\",\"date\":1,\"value\":\"90000\",\"currency\":\"р.\"}]");
        d = open(est, R.id.est);
        tap(d, R.id.txt);
        tap(d, R.id.payments);
        d.findViewById(R.id.ok).performClick();
        Intent sent = shadowOf(est).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Кладка блоков") && text.contains(NF.fin(90000.0)));
        assertTrue(text, text.contains(est.getString(R.string.all_to_pay) + ": " + NF.fin(0.0)));

        // HTML of the jobs
        est.onOptionsItemSelected(new RoboMenuItem(R.id.html));
        SaveToHtml html = Robolectric.buildActivity(SaveToHtml.class, shadowOf(est).getNextStartedActivity()).setup().get();
        // SaveToHtml shows the page in a WebView; its shadow returns the data last loaded with a
        // base URL.
        String page = shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Кладка блоков"));
    }

    /** The lists in Excel lay the materials table out like the jobs table. */
    @Test
    public void listsInExcelLayMaterialsOutLikeJobs() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DBSmeta db = new DBSmeta(Robolectric.setupActivity(ru.obvador.foreman.smeta.est.ListName.class));
        long id = db.insertName(new MDName(-1, new Date().getTime(), 0, 0, "Склад", "Склад", -1, -1, ""));
        db.insertJob(new MDSmeta(-1, 1, "Кладка блоков", 12, "м3", 2500, 30000, "СТЕНЫ", id, 0, 0, 1, 1, "", 0, 0));
        db.insertMat(new MDSmeta(-1, 1, "Газоблок", 12, "м3", 5000, 60000, "СТЕНЫ", id, 0, 0, 1, 1, "", 0, 0));
        db.ratio_job_update(id, 1.1);
        db.ratio_mat_update(id, 1.1);
        ListEst est = Robolectric.buildActivity(ListEst.class, new Intent().putExtra("name_id", id)).setup().get();
        // One sheet each for the volumes, sum and all_list kinds, all exported the same way.
        Sheet[] lists = new Sheet[3];
        int[] kinds = {R.id.volumes, R.id.sum, R.id.all_list};
        for (int i = 0; i < 3; i++) {
            Dialog d = open(est, R.id.list);
            tap(d, R.id.xls);
            tap(d, kinds[i]);
            // nothing is done yet: the undone rows are all rows
            tap(d, R.id.no_done);
            tap(d, R.id.all);
            d.findViewById(R.id.ok).performClick();
            idle();
            lists[i] = Workbook.getWorkbook(sent(est)).getSheet(0);
        }
        // the group headings span the name columns in both tables
        assertEquals("7 7 ", merges(lists[0], 1, "СТЕНЫ"));
        // In the sum list they end one column further, at 8.
        assertEquals("8 8 ", merges(lists[1], 1, "СТЕНЫ"));
        // the ratio rows span all columns before the amount
        assertEquals("8 8 ", merges(lists[2], 0, db.RatioText("Materials", id)));
    }

    /** The price list is sent in Excel. */
    @Test
    public void priceListIsSentInExcel() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ListItemsPrice price = Robolectric.buildActivity(ListItemsPrice.class).setup().get();
        // Export(null) opens the price list's export dialog, which is taken as the latest dialog
        // below.
        price.Export(null);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d, R.id.send);
        tap(d, R.id.xls);
        d.findViewById(R.id.ok).performClick();
        idle();
        Intent send = shadowOf(price).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String name = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        // Unlike estimate files, the price file is read from FileUtil.PathPriceJ, under the name
        // carried in the stream uri.
        String xls = cells(new File(FileUtil.PathPriceJ, name));
        // The first job group name in the price base must appear somewhere in the sheet.
        assertTrue(xls, name.endsWith(".xls") && xls.contains(new DBSmeta(price).listItemsBaseJob().get(0)));
    }
}
