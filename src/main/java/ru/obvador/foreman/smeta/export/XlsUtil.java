/*
 * Builds A4 portrait Excel workbooks with the jxl library from estimate, act, price-list and
 * finance data read through DBSmeta and DBFin. Each public export opens a workbook on the given
 * file, creates one sheet and writes rows top to bottom, then finishes with write() and close().
 * The row cursor iRows and the last column index allCol are static and shared by all the exports
 * and by the logo, label, signature and stamp helpers. The estimate-style exports reset them to 0
 * and 9 before their first helper call, so two exports must not run at the same time. Cell styles
 * come from small factory methods, each returning a fresh format built on font().
 */
package ru.obvador.foreman.smeta.export;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.PageOrientation;
import jxl.format.PaperSize;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.finance.MyDataFin;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

/**
 * Holds only static layout state and helpers, plus the instance methods addCaption and
 * countString; every export entry point is static and works through the shared iRows/allCol
 * fields.
 */
public class XlsUtil {
    /**
     * Index of the row being written. addLogo advances it, and addSignature and addStamp anchor
     * their images to it. addLabel and addLabel2 resize only the row whose index equals it, so its
     * value at each call decides where things land and which row may grow.
     */
    static int iRows;
    /**
     * Index of the rightmost column. The estimate-style exports set it to 9, giving a ten-column
     * grid (0..9): full-width merges span 0..allCol and the amount column sits at allCol.
     */
    static int allCol;
    /**
     * Gates for the picture helpers: addLogo, addSignature and addStamp insert their image only
     * when the matching flag is true and the stored picture has more than five bytes.
     */
    static boolean sign, stamp, logo;
    /**
     * Section keys passed to DBSmeta queries (SumEstR, out_list_est, RatioText, out_list_list) to
     * choose the work rows or the material rows of an estimate.
     */
    static final String tab_JOB = "Smeta";
    static final String tab_MAT = "Materials";

    /**
     * Left- and top-aligned, wrapping 9-point style without borders; used for spacer rows, notes,
     * signature lines and the party-info blocks of the acts and lists.
     */
    static WritableCellFormat TITLE() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.LEFT);
        cf.setVerticalAlignment(VerticalAlignment.TOP);
        cf.setWrap(true);
        return cf;
    }

    /**
     * 12-point centred style with no wrap and no border, used for the document heading line across
     * the full grid.
     */
    static WritableCellFormat TITLE1() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(12));
        cf.setAlignment(Alignment.CENTRE);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        return cf;
    }

    /**
     * 9-point centred heading style without wrap, used for the date line under the title and for
     * the finance sub-headings.
     */
    static WritableCellFormat TITLE2() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.CENTRE);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        return cf;
    }

    /**
     * Thin-bordered, centred, wrapping 9-point style for table header cells and for the section
     * caption bands such as work and materials.
     */
    static WritableCellFormat CF1() throws WriteException {
        WritableCellFormat cf1 = new WritableCellFormat(font(9));
        cf1.setAlignment(Alignment.CENTRE);
        cf1.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf1.setWrap(true);
        cf1.setBorder(Border.ALL, BorderLineStyle.THIN);
        return cf1;
    }

    /**
     * Hair-bordered, left-aligned, wrapping style for the name column, so long descriptions and
     * appended notes wrap inside the merged name cell.
     */
    static WritableCellFormat CF2() throws WriteException {
        WritableCellFormat cf2 = new WritableCellFormat(font(9));
        cf2.setAlignment(Alignment.LEFT);
        cf2.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf2.setWrap(true);
        cf2.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        return cf2;
    }

    /**
     * Hair-bordered, centred, wrapping style for ordinary data cells: row numbers, units,
     * quantities, prices, sums and the blank filler cells of group heading rows.
     */
    static WritableCellFormat CF3() throws WriteException {
        WritableCellFormat cf3 = new WritableCellFormat(font(9));
        cf3.setAlignment(Alignment.CENTRE);
        cf3.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf3.setWrap(true);
        cf3.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        return cf3;
    }

    /**
     * Centred style with only a medium top border, placed on the amount cell of each section total
     * line so the totals read as a closing rule under the table.
     */
    static WritableCellFormat CF4() throws WriteException {
        WritableCellFormat cf4 = new WritableCellFormat(font(9));
        cf4.setAlignment(Alignment.CENTRE);
        cf4.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf4.setWrap(true);
        cf4.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
        return cf4;
    }

    /**
     * Right-aligned caption style with the same medium top border as CF4, so the caption and its
     * amount share one line; also used for the finance balance.
     */
    static WritableCellFormat CF5() throws WriteException {
        WritableCellFormat cf5 = new WritableCellFormat(font(9));
        cf5.setAlignment(Alignment.RIGHT);
        cf5.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf5.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
        return cf5;
    }

    /**
     * Same settings as CF3; used for the amount cell of group subtotal rows, so changing it
     * restyles subtotals without touching ordinary data cells.
     */
    static WritableCellFormat CF6() throws WriteException {
        WritableCellFormat cf6 = new WritableCellFormat(font(9));
        cf6.setAlignment(Alignment.CENTRE);
        cf6.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf6.setWrap(true);
        cf6.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        return cf6;
    }

    /**
     * Right-aligned, hair-bordered style without wrap, used for subtotal captions and, in the
     * finance report, for amounts written as text and for the totals.
     */
    static WritableCellFormat CF7() throws WriteException {
        WritableCellFormat cf7 = new WritableCellFormat(font(9));
        cf7.setAlignment(Alignment.RIGHT);
        cf7.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf7.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        return cf7;
    }

    /**
     * Right-aligned borderless style for the summary lines under the tables: estimate or act
     * total, tax texts, received and due amounts.
     */
    static WritableCellFormat CF8() throws WriteException {
        WritableCellFormat cf8 = new WritableCellFormat(font(9));
        cf8.setAlignment(Alignment.RIGHT);
        cf8.setVerticalAlignment(VerticalAlignment.CENTRE);
        return cf8;
    }

    /**
     * 8-point thin-bordered centred wrapping style for the date grid in the act header.
     */
    static WritableCellFormat CF9() throws WriteException {
        WritableCellFormat cf9 = new WritableCellFormat(font(8));
        cf9.setAlignment(Alignment.CENTRE);
        cf9.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf9.setWrap(true);
        cf9.setBorder(Border.ALL, BorderLineStyle.THIN);
        return cf9;
    }

    /**
     * 8-point left-aligned, vertically centred, wrapping style for the act's closing text line.
     */
    static WritableCellFormat CF10() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(8));
        cf.setAlignment(Alignment.LEFT);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setWrap(true);
        return cf;
    }

    /**
     * 8-point left- and top-aligned wrapping style for the three side-by-side header blocks of the
     * estimate, so each block starts at the top of the shared row.
     */
    static WritableCellFormat CF11() throws WriteException {
        WritableCellFormat cf11 = new WritableCellFormat(font(8));
        cf11.setAlignment(Alignment.LEFT);
        cf11.setVerticalAlignment(VerticalAlignment.TOP);
        cf11.setWrap(true);
        return cf11;
    }

    /**
     * Writes a label and sets that column's width to countString(s), the number of non-space
     * characters, so "Sum total" gives a width of 8.
     */
    void addCaption(WritableSheet sheet, int column, int row, String s, WritableCellFormat cf) throws WriteException {
        Label label;
        label = new Label(column, row, s, cf);
        sheet.setColumnView(column, countString(s));
        sheet.addCell(label);
    }

    /**
     * Writes a numeric cell from a boxed Double. A null argument fails at doubleValue() before
     * anything is added to the sheet.
     */
    static void addNumber(WritableSheet sheet, int column, int row,
                          Double d, WritableCellFormat cf) throws WriteException {
        jxl.write.Number number;
        number = new jxl.write.Number(column, row, d.doubleValue(), cf);
        sheet.addCell(number);
    }

    /**
     * Integer overload used for the running row numbers. Because count++ is an int, the call
     * autoboxes to Integer and resolves here rather than to the Double overload.
     */
    static void addNumber(WritableSheet sheet, int column, int row,
                          Integer d, WritableCellFormat cf1) throws WriteException {
        jxl.write.Number number;
        number = new jxl.write.Number(column, row, d.intValue(), cf1);
        sheet.addCell(number);
    }

    /**
     * Writes a text cell. Only when row equals iRows, it raises that row's height to r ×
     * (Divmod.dm(length, 60) + 1), where r is the font's point size × 1.5 × 18 truncated to int;
     * for a 9-point format r is 243. The height is only ever raised, never lowered, so a row
     * holding several cells ends at the largest target. Cells written to any other row leave row
     * heights alone.
     */
    static void addLabel(WritableSheet sheet, int column, int row, String s, WritableCellFormat cf2) throws WriteException {
        Label label;
        label = new Label(column, row, s, cf2);
        int r = (int) (((cf2.getFont().getPointSize() * 1.5) * 18));
        // grow the current row so that wrapped text (about 60 chars per line) fits
        if (iRows == row && sheet.getRowView(iRows).getSize() < (r * (Divmod.dm(label.getContents().length(), 60.0F) + 1))) {
            sheet.setRowView(iRows, (r * (Divmod.dm(label.getContents().length(), 60.0F) + 1)));
        }
        sheet.addCell(label);
    }

    /**
     * Same row-growing scheme as addLabel, but the factor is Divmod.dm(s.length(), 18) with no +1,
     * and it is used for the narrow merged header blocks. For an 8-point format r is 216. If the
     * factor is 0, the target is 0, the size test fails and the row keeps its height.
     */
    static void addLabel2(WritableSheet sheet, int column, int row, String s, WritableCellFormat cf2) throws WriteException {
        Label label;
        label = new Label(column, row, s, cf2);
        int r = (int) (((cf2.getFont().getPointSize() * 1.5) * 18));

        if (iRows == row && sheet.getRowView(iRows).getSize() < (r * Divmod.dm(s.length(), 18.0F)))
            sheet.setRowView(iRows, (r * Divmod.dm(s.length(), 18.0F)));
        sheet.addCell(label);
    }

    /**
     * Counts characters other than code 32 (the space); tabs and line breaks still count. An empty
     * string gives 0, which addCaption then applies as the column width.
     */
    private int countString(String s) {
        int i, n = 0;//возвращаем количество символов без пробелов
        for (i = 0; i < s.length(); i++)
            if (s.charAt(i) != 32)
                n++;
        return n;
    }

    /**
     * Anchors the logo file from FileUtil at column 1, row 0, one column wide and two rows tall.
     * It then merges and sizes two full-width rows starting at iRows with a fixed height of 350
     * and advances iRows by two. The image position is tied to row 0 whatever iRows holds.
     */
    private static void addLogo(WritableSheet sheet) throws WriteException {
        if (FileUtil.logo().exists()) {
            WritableImage image = new WritableImage(1, 0, 1, 2, FileUtil.logo());
            sheet.addImage(image);
            sheet.mergeCells(0, iRows, allCol, iRows);
            sheet.setRowView(iRows, 350);
            iRows += 1;
            sheet.mergeCells(0, iRows, allCol, iRows);
            sheet.setRowView(iRows, 350);
            iRows += 1;
        }
    }

    /**
     * Places the stored logo bytes at column 1 of the current row and reserves space for them by
     * widening column 1 and heightening that row. It then adds a merged full-width spacer row of
     * height 350, leaving iRows two rows further down. Callers must set iRows and allCol first,
     * because the merges span 0..allCol. With no logo or the flag off, nothing changes and iRows
     * stays put.
     */
    static void addLogo(WritableSheet sheet, DBSmeta db) throws WriteException {
        if (db.getLogo().length > 5 & logo) {
            SheetSettings settings = sheet.getSettings();
            WritableImage image = new WritableImage(1, iRows, 1, 1, db.getLogo());
            // h and w are the rounded aspect ratios, each floored at 1 by the integer-division
            // test. A 300 wide by 100 high image gives h = 1 (100/300 is 0) and w = round(3.0) =
            // 3, so the column grows three steps and the row one.
            int h = image.getImageHeight() / image.getImageWidth() == 0 ? 1 :
                    Math.round((float) image.getImageHeight() / (float) image.getImageWidth());
            int w = image.getImageWidth() / image.getImageHeight() == 0 ? 1 :
                    Math.round((float) image.getImageWidth() / (float) image.getImageHeight());
            sheet.addImage(image);
            sheet.mergeCells(0, iRows, allCol, iRows);
            // Column 1 width is logo_size()/6 × w, with the integer division done first; a
            // logo_size of 60 and w = 3 give 10 × 3 = 30.
            sheet.setColumnView(1, PrefsUtil.logo_size() / 6 * w);
            int w1 = settings.getDefaultColumnWidth();
            // Column 2 takes whatever is left of two default column widths, so columns 1 and 2
            // together stay 2 × default. If the logo column is wider than that, column 2 gets
            // width 0.
            sheet.setColumnView(2, Math.max(0, w1 + w1 - PrefsUtil.logo_size() / 6 * w));
            // The logo row height scales as logo_size() × 15 × h, so a logo_size of 60 with h = 1
            // gives 900. A tall image (h > 1) multiplies the row instead of widening the column.
            sheet.setRowView(iRows, PrefsUtil.logo_size() * 15 * h);
            iRows += 1;
            sheet.mergeCells(0, iRows, allCol, iRows);
            sheet.setRowView(iRows, 350);
            iRows += 1;
        }
    }

    /**
     * Floats the signature picture from column 5, slightly into the current row, 2.2 columns wide
     * and 0.4 rows tall, then fixes that row's height at 1920. It does not advance iRows, so the
     * exports place it over the contractor line they just wrote. When present, its height replaces
     * the 650 set for that line.
     */
    static void addSignature(WritableSheet sheet, DBSmeta db) throws RowsExceededException {
        if (db.getSignature().length > 5 & sign) {
            WritableImage image = new WritableImage(5, 0.05 + iRows, 2.2, 0.4, db.getSignature());
            sheet.addImage(image);
            sheet.setRowView(iRows, 1920);
        }
    }

    /**
     * Places the stamp at column 6 of the current row, two columns wide and one row tall,
     * overlapping the signature's span. It sets the same 1920 row height and, like addSignature,
     * leaves iRows unchanged, so both pictures share the contractor row.
     */
    static void addStamp(WritableSheet sheet, DBSmeta db) throws RowsExceededException {
        if (db.getStamp().length > 5 & stamp) {
            sheet.getRowView(iRows - 1).getSize();
            WritableImage image = new WritableImage(6, iRows, 2, 1, db.getStamp());
            sheet.addImage(image);
            sheet.setRowView(iRows, 1920);
        }
    }

    /**
     * Creates the writable workbook on the target file with the settings shared by all exports:
     * output buffered through a temporary file during write, the device's default locale, and
     * formula adjustment enabled. No cell data reaches the file until write() is called on the
     * result.
     */
    public static WritableWorkbook workbook(File file) throws IOException {
        WorkbookSettings wbSettings = new WorkbookSettings();
        wbSettings.setUseTemporaryFileDuringWrite(true);
        wbSettings.setLocale(Locale.getDefault());
        wbSettings.setFormulaAdjust(true);

        return Workbook.createWorkbook(file, wbSettings);
    }

    /**
     * Every style uses bold italic text, since the final boolean is the italic flag. A font
     * preference of exactly "calibri" picks the Arial face; any other value picks Times.
     */
    public static WritableFont font(int point) {
        if (PrefsUtil.Font().equals("calibri"))
            return new WritableFont(WritableFont.ARIAL, point, WritableFont.BOLD, true);
        else
            return new WritableFont(WritableFont.TIMES, point, WritableFont.BOLD, true);
    }

    /**
     * Writes the full estimate: optional logo, title and date, a three-block header (contractor in
     * columns 0-3, object and sums in 4-6, client in 7-9), then the work and materials tables when
     * their flag is set and their list is not empty. Totals, tax lines, an optional prepayment,
     * the note and the signature lines follow. The tax-inclusive total is computed up front from
     * the stored section sums, independently of the rows written below.
     */
    public static void est_xls(Context context, long id, boolean job, boolean mat, Date date, boolean prepay, boolean notes,
                               File file) throws WriteException, IOException {
        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0.0);
        DBSmeta db = new DBSmeta(context);
        String numeration = PrefsUtil.numeration_smeta();
        String currency = db.Cur(id);
        // Section sums start at 0 and are filled only for enabled sections. These stored sums, not
        // the row totals accumulated later, feed TypeTaxes, so a disabled section adds nothing to
        // estimate_summa.
        double sum_mat = 0, sum_job = 0;
        if (job) sum_job = db.SumEstR(tab_JOB, id);
        if (mat) sum_mat = db.SumEstR(tab_MAT, id);
        final double pay = db.sum_prepay(id);
        TypeTaxes typeTaxes = EstUtil.taxes_est(id, sum_job, sum_mat);
        typeTaxes.getNds_sum();
        typeTaxes.getNpd_sum();
        final String nds_txt = typeTaxes.getNds_txt();
        final String npd_txt = typeTaxes.getNpd_txt_job_full();
        // estimate_summa is the tax-inclusive total from TypeTaxes. The header block, the summary
        // line and the amount due (estimate_summa − pay) all reuse this one value.
        final double estimate_summa = typeTaxes.getSum_total();

        // Resets the shared cursor and grid width before any helper runs, since addLogo reads both
        // and every later row index is relative to the cursor.
        iRows = 0;
        allCol = 9;

        addLogo(sheet, db);

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.object_smeta_title), TITLE1());

        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, String.format(" %s %s",
                context.getString(R.string.from),
                PrefsUtil.sdf_d_m_y().format(date)), TITLE2());

        iRows += 1;

        // The header row is split into three merged blocks written with addLabel2. Because
        // resizing only grows, the row ends at the height needed by the longest of the three
        // texts.
        sheet.mergeCells(0, iRows, 3, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, id), CF11());

        sheet.mergeCells(4, iRows, 6, iRows);
        // Prepayment lines are appended to the middle block only when prepay is set. With a
        // prepayment of 300 and estimate_summa of 1000, the second line shows the due amount 700.
        String prepay_text = "";
        if (prepay) prepay_text = String.format("\n%s: %s %s\n%s: %s %s",
                context.getString(R.string.pay), NF.fin(pay), currency,
                context.getString(R.string.all_to_pay), NF.fin(estimate_summa - pay), currency);
        // The middle block joins the object name, the estimate sum and the tax texts into one
        // string, so long tax texts raise the header row through addLabel2's length-based sizing.
        addLabel2(sheet, 4, iRows, String.format("%s: %s\n%s: %s %s",
                        context.getString(R.string.object), db.selectName(id).getName(),
                        context.getString(R.string.estimate_sum), NF.fin(estimate_summa), currency) +
                nds_txt + npd_txt + prepay_text, CF11());

        sheet.mergeCells(7, iRows, allCol, iRows);
        addLabel2(sheet, 7, iRows, EstUtil.client_info(context, id), CF11());

        iRows += 1;

        // sum_total accumulates the row sums of the section being written. It is boxed as Double
        // so it can go straight into the Double addNumber overload, and it is reset before the
        // materials table.
        Double sum_total = 0.0;
        // The work list is queried once for this test and again below for the rows. The
        // non-short-circuit & evaluates both sides, so the query runs even when job is false.
        if (db.out_list_est(id, tab_JOB).size() != 0 & job) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1());
            iRows += 1;

            // Narrows column 0 for row numbers. The header runs: number, name over merged columns
            // 1-5, unit, quantity, price with currency, and sum with currency in column allCol.
            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1());
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1());
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1());
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1());
            addLabel(sheet, allCol, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1());

            iRows += 1;
            ArrayList<MDSmeta> mySmeta = new ArrayList<>(db.out_list_est(id, tab_JOB));
            int count = 1;

            // Each row is dispatched on its tag: "item" writes a group heading across the bordered
            // grid, "element" a numbered line, and "sum" a merged subtotal caption with the group
            // amount. A row with any other tag writes nothing yet still advances the cursor. Every
            // row, whatever its tag, adds its getSum() to sum_total.
            for (int i = 0; i < mySmeta.size(); i++) {

                MDSmeta sm = mySmeta.get(i);

                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 6, iRows, "", CF3());
                        addLabel(sheet, 7, iRows, "", CF3());
                        addLabel(sheet, 8, iRows, "", CF3());
                        addLabel(sheet, allCol, iRows, "", CF3());
                        // With numeration set to "items", the counter restarts at 1 after each
                        // group heading, so two groups of three elements are numbered 1-3 and 1-3.
                        // Any other setting numbers 1-6 straight through the section.
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        // With notes on, the element's note follows its text on a new line inside
                        // the same wrapped cell, and addLabel grows the row for the longer string.
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addLabel(sheet, 6, iRows, sm.getMeasure(), CF3());
                        addNumber(sheet, 7, iRows, BigD.d(sm.getQuantity()), CF3());
                        addNumber(sheet, 8, iRows, BigD.d(sm.getPrice()), CF3());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSum()), CF3());
                        break;

                    case "sum":
                        // The subtotal caption spans columns 0-8, so its amount sits alone in the
                        // sum column, aligned with the element sums above.
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSumItem()), CF6());
                        break;
                }

                iRows += 1;
                sum_total += BigD.d(sm.getSum());
            }
            // With no ratio text, only the plain total line is written. Otherwise three lines
            // follow: the row total, the ratio line showing the stored section sum minus that
            // total, and the stored sum itself. Rows summing to 1000 with SumEstR at 1100 give
            // 1000, 100 and 1100.
            if (db.RatioText(tab_JOB, id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_total, CF4());
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_total, CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioText(tab_JOB, id), CF5());
                addNumber(sheet, allCol, iRows, BigD.d(db.SumEstR(tab_JOB, id)) - sum_total, CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5());
                addNumber(sheet, allCol, iRows, BigD.d(db.SumEstR(tab_JOB, id)), CF4());
            }
            // Moves past the last total line so the next block starts on a fresh row; both
            // branches above leave the cursor on their final line.
            iRows += 1;
        }

        // The materials table repeats the work layout, numbering and totals rules, keyed by
        // tab_MAT and gated by the mat flag.
        if (db.out_list_est(id, tab_MAT).size() != 0 & mat) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1());
            iRows += 1;

            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1());
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1());
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1());
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1());
            addLabel(sheet, allCol, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1());

            iRows += 1;
            ArrayList<MDSmeta> mySmeta = new ArrayList<>(db.out_list_est(id, tab_MAT));
            int count = 1;
            // Restarts the running total so the materials totals do not include the work rows
            // already summed.
            sum_total = 0.0;

            for (int i = 0; i < mySmeta.size(); i++) {

                MDSmeta sm = mySmeta.get(i);

                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 6, iRows, "", CF3());
                        addLabel(sheet, 7, iRows, "", CF3());
                        addLabel(sheet, 8, iRows, "", CF3());
                        addLabel(sheet, allCol, iRows, "", CF3());
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addLabel(sheet, 6, iRows, sm.getMeasure(), CF3());
                        addNumber(sheet, 7, iRows, BigD.d(sm.getQuantity()), CF3());
                        addNumber(sheet, 8, iRows, BigD.d(sm.getPrice()), CF3());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSum()), CF3());
                        break;

                    case "sum":
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSumItem()), CF6());
                        break;
                }
                iRows += 1;
                sum_total += BigD.d(sm.getSum());
            }
            if (db.RatioText(tab_MAT, id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_total, CF4());
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_total, CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioText(tab_MAT, id), CF5());
                addNumber(sheet, allCol, iRows, BigD.d(db.SumEstR(tab_MAT, id)) - sum_total, CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5());
                addNumber(sheet, allCol, iRows, BigD.d(db.SumEstR(tab_MAT, id)), CF4());
            }

            iRows += 1;
        }

        // A spacer, then the tax-inclusive estimate sum across the grid. Each tax line follows
        // only when its text from TypeTaxes is not empty.
        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.estimate_sum) + ": " +
                NF.fin(estimate_summa) + " " + currency, CF8());
        iRows += 1;

        if (!nds_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, nds_txt, CF8());
            iRows += 1;
        }
        if (!npd_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, npd_txt, CF8());
            iRows += 1;
        }

        // When prepay is set, the received amount and the remaining amount due (estimate_summa −
        // pay) are added as two separate lines.
        if (prepay) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, String.format("%s: %s %s", context.getString(R.string.receive), NF.fin(pay), currency), CF8());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, String.format("%s: %s %s", context.getString(R.string.all_to_pay), NF.fin(estimate_summa - pay), currency), CF8());
            iRows += 1;
        }

        // The note block is written only for a non-null, non-empty note and is preceded by two
        // spacer rows; each selectName call queries the database again.
        if (db.selectName(id).getNote() != null && !db.selectName(id).getNote().equals("")) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + db.selectName(id).getNote(), TITLE());
            iRows += 1;
        }

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        // Client signature line, a spacer, then the contractor line at a fixed height of 650. Two
        // leading line breaks push its text toward the bottom of the taller cell.
        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.client) + ":  _______________________________________________________________________", TITLE());
        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        sheet.setRowView(iRows, 650);
        addLabel(sheet, 0, iRows, "\n\n" + context.getString(R.string.contractor) + ":  ______________________________________________________________________", TITLE());

        // Signature and stamp anchor to the contractor row, because iRows was not advanced after
        // it. Each one present resets that row to 1920.
        addSignature(sheet, db);
        addStamp(sheet, db);

        // The database is closed once every value has been copied into cells. write() must come
        // before close() on the workbook, or the sheet data is never written.
        db.close();
        workbook.write();
        workbook.close();
    }

    /**
     * Writes an act for rows recorded between date1 and date2. It lays out client, contractor and
     * object, a date grid (act date, period from/to), the act title, then work and material
     * tables. Taxes, optional payments and the signature lines follow. Unlike est_xls, section
     * totals come from summing the filtered rows, and the ratio amount comes from MoneyCalc rather
     * than from the stored estimate sums.
     */
    public static void akt_xls(Context context, long id, boolean job, boolean mat, Date date, Date date1, Date date2, boolean pay,
                               boolean notes, File file) throws WriteException, IOException {
        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0.0);
        DBSmeta db = new DBSmeta(context);
        String numeration = PrefsUtil.numeration_smeta();
        String currency = db.Cur(id);

        iRows = 0;
        allCol = 9;

        addLogo(sheet, db);

        sheet.mergeCells(0, iRows, allCol, iRows);
        // Client and contractor each get a full-width row here, so addLabel2 sizes each row by its
        // own text alone.
        addLabel2(sheet, 0, iRows, EstUtil.client_info(context, id), TITLE());

        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, id), TITLE());

        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.object) + ": " + db.selectName(id).getName(), TITLE());

        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());

        iRows += 1;

        // Columns 0-6 are blank merged cells. The act-date caption in column 7 is merged down over
        // two rows, and the period caption spans columns 8-9, with its from/to sub-captions in the
        // next row.
        sheet.mergeCells(0, iRows, 6, iRows);
        sheet.mergeCells(7, iRows, 7, iRows + 1);
        addLabel(sheet, 7, iRows, context.getString(R.string.report_date), CF9());
        sheet.mergeCells(8, iRows, allCol, iRows);
        addLabel(sheet, 8, iRows, context.getString(R.string.report_interval), CF9());
        iRows += 1;

        sheet.mergeCells(0, iRows, 6, iRows);
        addLabel(sheet, 8, iRows, context.getString(R.string.with), CF9());
        addLabel(sheet, allCol, iRows, context.getString(R.string.by), CF9());
        iRows += 1;

        sheet.mergeCells(0, iRows, 6, iRows);
        // The third grid row puts the act date under its caption and the period bounds under the
        // from and to sub-captions.
        addLabel(sheet, 7, iRows, PrefsUtil.sdf_d_m_y().format(date), CF9());
        addLabel(sheet, 8, iRows, PrefsUtil.sdf_d_m_y().format(date1), CF9());
        addLabel(sheet, allCol, iRows, PrefsUtil.sdf_d_m_y().format(date2), CF9());
        iRows += 1;

        BigDecimal sum_job = BigDecimal.ZERO;
        BigDecimal sum_mat = BigDecimal.ZERO;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.akt_kc2), TITLE1());
        iRows += 1;

        // Work rows are filtered by the period bounds, passed as epoch milliseconds from date1 and
        // date2, and copied into a new list.
        ArrayList<MDSmeta> mdSmetas = new ArrayList<>(db.akt_list_job(id, date1.getTime(), date2.getTime()));
        if (mdSmetas.size() != 0 & job) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1());
            iRows += 1;
            sheet.setColumnView(0, 4);

            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1());
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1());
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1());
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1());
            addLabel(sheet, allCol, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1());
            iRows += 1;
            int count = 1;

            for (int i = 0; i < mdSmetas.size(); i++) {

                MDSmeta sm = mdSmetas.get(i);

                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 6, iRows, "", CF3());
                        addLabel(sheet, 7, iRows, "", CF3());
                        addLabel(sheet, 8, iRows, "", CF3());
                        addLabel(sheet, allCol, iRows, "", CF3());
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addLabel(sheet, 6, iRows, sm.getMeasure(), CF3());
                        addNumber(sheet, 7, iRows, BigD.d(sm.getQuantity()), CF3());
                        addNumber(sheet, 8, iRows, BigD.d(sm.getPrice()), CF3());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSum()), CF3());
                        break;

                    case "sum":
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSumItem()), CF6());
                        break;
                }

                iRows += 1;
                // sum_job accumulates in BigDecimal; each row's sum is added whatever its tag,
                // including "sum" rows.
                sum_job = sum_job.add(BigD.big(sm.getSum()));
            }
            if (db.RatioText(tab_JOB, id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_job.doubleValue(), CF4());
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_job.doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioText(tab_JOB, id), CF5());
                // The ratio amount comes from MoneyCalc on the filtered sum and the object's job
                // ratio. The all-sum line shows the sum plus that amount, and sum_job becomes that
                // value so taxes and the act total include the ratio. A sum of 1000 with a ratio
                // amount of 100 gives 1000, 100, 1100, and sum_job ends at 1100.
                MoneyCalc mcJob = new MoneyCalc(sum_job, BigD.big(db.selectName(id).getRatio_job()));
                addNumber(sheet, allCol, iRows, mcJob.getPercentageRatio().doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5());
                addNumber(sheet, allCol, iRows, BigD.d(sum_job.add(mcJob.getPercentageRatio()).doubleValue()), CF4());
                sum_job = sum_job.add(mcJob.getPercentageRatio());
            }
            iRows += 1;
        }

        // Material rows for the same period; this list is used as returned, without copying.
        ArrayList<MDSmeta> mdSmetas1 = db.akt_list_mat(id, date1.getTime(), date2.getTime());
        if (mdSmetas1.size() != 0 & mat) {

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1());
            iRows += 1;
            sheet.setColumnView(0, 4);

            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1());
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1());
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1());
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1());
            addLabel(sheet, allCol, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1());
            iRows += 1;
            int count = 1;

            for (int i = 0; i < mdSmetas1.size(); i++) {

                MDSmeta sm = mdSmetas1.get(i);

                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 6, iRows, "", CF3());
                        addLabel(sheet, 7, iRows, "", CF3());
                        addLabel(sheet, 8, iRows, "", CF3());
                        addLabel(sheet, allCol, iRows, "", CF3());
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addLabel(sheet, 6, iRows, sm.getMeasure(), CF3());
                        addNumber(sheet, 7, iRows, BigD.d(sm.getQuantity()), CF3());
                        addNumber(sheet, 8, iRows, BigD.d(sm.getPrice()), CF3());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSum()), CF3());
                        break;

                    case "sum":
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSumItem()), CF6());
                        break;
                }
                iRows += 1;
                sum_mat = sum_mat.add(BigD.big(sm.getSum()));
            }
            if (db.RatioText(tab_MAT, id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_mat.doubleValue(), CF4());
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_mat.doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioText(tab_MAT, id), CF5());
                // Same ratio treatment for materials, using the object's material ratio; sum_mat
                // ends as the row sum plus the MoneyCalc amount.
                MoneyCalc mcMat = new MoneyCalc(sum_mat, BigD.big(db.selectName(id).getRatio_mat()));
                addNumber(sheet, allCol, iRows, mcMat.getPercentageRatio().doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5());
                addNumber(sheet, allCol, iRows, BigD.d(sum_mat.add(mcMat.getPercentageRatio()).doubleValue()), CF4());
                sum_mat = sum_mat.add(mcMat.getPercentageRatio());
            }
            iRows += 1;
        }
        // Taxes are computed only after the tables because they depend on the ratio-adjusted
        // section sums. A disabled or empty section leaves its sum at 0.
        double pay_get = db.sum_prepay(id);
        TypeTaxes typeTaxes = EstUtil.taxes_est(id, sum_job.doubleValue(), sum_mat.doubleValue());
        final double nds_sum = typeTaxes.getNds_sum();
        final double npd_sum = typeTaxes.getNpd_sum();
        final String nds_txt = typeTaxes.getNds_txt();
        final String npd_txt = typeTaxes.getNpd_txt_job_full();
        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());

        iRows += 1;
        // The act total is both sections plus both tax amounts: work 1100, materials 500, nds_sum
        // 0 and npd_sum 0 give 1600.
        double summa_akt = sum_job.add(sum_mat).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();
        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.all_to_akt) + ": " +
                NF.fin(summa_akt) + " " + currency, CF8());
        iRows += 1;

        if (!nds_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, nds_txt, CF8());
            iRows += 1;
        }
        if (!npd_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, npd_txt, CF8());
            iRows += 1;
        }
        // Payment lines appear only when pay is requested and some prepayment exists. The due
        // amount is summa_akt − pay_get, which goes negative when more was paid than the act
        // covers.
        if (pay & pay_get != 0.0) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, String.format("%s: %s %s", context.getString(R.string.receive), NF.fin(pay_get), currency), CF8());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.all_to_pay) + ": " + NF.fin(summa_akt - pay_get) + " " + currency, CF8());
            iRows += 1;
        }
        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        // The fixed closing text of the act, in the smaller wrapping style, on its own full-width
        // row.
        addLabel(sheet, 0, iRows, context.getString(R.string.akt_text), CF10());
        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.client) + ":  _______________________________________________________________________", TITLE());
        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        sheet.setRowView(iRows, 650);
        addLabel(sheet, 0, iRows, "\n\n" + context.getString(R.string.contractor) + ":  _____________________________________________________________________", TITLE());

        // As in est_xls, both pictures attach to the contractor row, since iRows still points at
        // it.
        addSignature(sheet, db);

        addStamp(sheet, db);

        db.close();

        workbook.write();
        workbook.close();
    }

    /**
     * Writes a volume list: a heading from name, the date, the three header blocks, then work and
     * material tables showing only number, name (merged 1-7), unit and quantity. There are no
     * amounts, totals or signature lines. Rows come from out_list_list filtered by what. Rows
     * tagged "sum" match no case, so each leaves an empty row.
     */
    public static void ListVol(Context context, long id, boolean job, boolean mat, Date date, int what, String name,
                               boolean notes, File file) throws WriteException, IOException {

        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0.0);
        DBSmeta db = new DBSmeta(context);
        String numeration = PrefsUtil.numeration_smeta();

        iRows = 0;
        allCol = 9;

        addLogo(sheet, db);

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, name, TITLE1());

        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, String.format(" %s %s",
                context.getString(R.string.from),
                PrefsUtil.sdf_d_m_y().format(date)), TITLE2());

        iRows += 1;

        sheet.mergeCells(0, iRows, 3, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, id), TITLE());

        sheet.mergeCells(4, iRows, 6, iRows);
        addLabel2(sheet, 4, iRows, String.format("%s: %s",
                context.getString(R.string.object), db.selectName(id).getName()), TITLE());

        sheet.mergeCells(7, iRows, allCol, iRows);
        addLabel2(sheet, 7, iRows, EstUtil.client_info(context, id), TITLE());

        iRows += 1;
        // One counter serves both sections; each table sets it back to 1 before its rows.
        int count;

        // The list is queried for the emptiness test and again for the rows, both filtered by
        // what.
        if (db.out_list_list(tab_JOB, id, what).size() != 0 & job) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1());
            iRows += 1;

            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 7, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1());
            addLabel(sheet, 8, iRows, context.getString(R.string.unit_measure), CF1());
            addLabel(sheet, 9, iRows, context.getString(R.string.quant), CF1());
            iRows += 1;
            ArrayList<MDSmeta> mySmeta = new ArrayList<>(db.out_list_list(tab_JOB, id, what));
            count = 1;

            for (int i = 0; i < mySmeta.size(); i++) {

                MDSmeta sm = mySmeta.get(i);

                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 7, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 8, iRows, "", CF3());
                        addLabel(sheet, 9, iRows, "", CF3());
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 7, iRows);
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addLabel(sheet, 8, iRows, sm.getMeasure(), CF3());
                        addNumber(sheet, 9, iRows, BigD.d(sm.getQuantity()), CF3());
                        break;
                }
                iRows += 1;
            }
        }

        if (db.out_list_list(tab_MAT, id, what).size() != 0 & mat) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1());
            iRows += 1;

            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 7, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1());
            addLabel(sheet, 8, iRows, context.getString(R.string.unit_measure), CF1());
            addLabel(sheet, 9, iRows, context.getString(R.string.quant), CF1());
            iRows += 1;
            ArrayList<MDSmeta> mySmeta = new ArrayList<>(db.out_list_list(tab_MAT, id, what));
            count = 1;

            for (int i = 0; i < mySmeta.size(); i++) {

                MDSmeta sm = mySmeta.get(i);

                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 7, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 8, iRows, "", CF3());
                        addLabel(sheet, 9, iRows, "", CF3());
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 7, iRows);
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addLabel(sheet, 8, iRows, sm.getMeasure(), CF3());
                        addNumber(sheet, 9, iRows, BigD.d(sm.getQuantity()), CF3());
                        break;
                }

                iRows += 1;
            }
        }

        // Closing spacer rows around the optional note; here the note has just one spacer before
        // it.
        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        if (db.selectName(id).getNote() != null && !db.selectName(id).getNote().equals("")) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + db.selectName(id).getNote(), TITLE());
            iRows += 1;
        }

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        db.close();
        workbook.write();
        workbook.close();
    }

    /**
     * Writes a sum list: the name spans columns 1-8 and column 9 holds each element's sum, with no
     * unit, quantity or price columns. Section totals follow the act's scheme, adding the
     * MoneyCalc ratio amount into the running sum. The closing line shows sections plus both tax
     * amounts.
     */
    public static void ListSum(Context context, long id, boolean job, boolean mat, Date date, int what, String name,
                               boolean notes, File file) throws WriteException, IOException {

        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0.0);
        DBSmeta db = new DBSmeta(context);
        String numeration = PrefsUtil.numeration_smeta();
        String currency = db.Cur(id);
        BigDecimal sum_job = BigDecimal.ZERO;
        BigDecimal sum_mat = BigDecimal.ZERO;

        iRows = 0;
        allCol = 9;

        addLogo(sheet, db);

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, name, TITLE1());

        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, String.format(" %s %s",
                context.getString(R.string.from),
                PrefsUtil.sdf_d_m_y().format(date)), TITLE2());

        iRows += 1;

        sheet.mergeCells(0, iRows, 3, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, id), TITLE());

        sheet.mergeCells(4, iRows, 6, iRows);
        addLabel2(sheet, 4, iRows, String.format("%s: %s",
                context.getString(R.string.object), db.selectName(id).getName()), TITLE());

        sheet.mergeCells(7, iRows, allCol, iRows);
        addLabel2(sheet, 7, iRows, EstUtil.client_info(context, id), TITLE());

        iRows += 1;
        int count;

        // The work list is fetched once and reused for both the emptiness test and the loop.
        ArrayList<MDSmeta> mySmeta = new ArrayList<>(db.out_list_list(tab_JOB, id, what));
        if (mySmeta.size() != 0 & job) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1());
            iRows += 1;

            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 8, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1());
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1());
            iRows += 1;
            count = 1;

            for (int i = 0; i < mySmeta.size(); i++) {

                MDSmeta sm = mySmeta.get(i);

                // Only "item" and "element" tags are handled here. A "sum" row leaves an empty
                // row, yet its getSum() is still added to the section total below.
                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 8, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 9, iRows, "", CF3());
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 8, iRows);
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addNumber(sheet, 9, iRows, BigD.d(sm.getSum()), CF3());
                        break;
                }

                sum_job = sum_job.add(BigD.big(sm.getSum()));
                iRows += 1;
            }
            if (db.RatioText(tab_JOB, id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_job.doubleValue(), CF4());
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_job.doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioText(tab_JOB, id), CF5());
                // The ratio amount from MoneyCalc is shown on its own line, and sum_job becomes
                // sum plus that amount for the tax and grand-total steps.
                MoneyCalc mcJob = new MoneyCalc(sum_job, BigD.big(db.selectName(id).getRatio_job()));
                addNumber(sheet, allCol, iRows, mcJob.getPercentageRatio().doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5());
                addNumber(sheet, allCol, iRows, sum_job.add(mcJob.getPercentageRatio()).doubleValue(), CF4());
                sum_job = sum_job.add(mcJob.getPercentageRatio());
            }

            iRows += 1;
        }

        ArrayList<MDSmeta> mySmeta1 = new ArrayList<>(db.out_list_list(tab_MAT, id, what));
        if (mySmeta1.size() != 0 & mat) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1());
            iRows += 1;

            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 8, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1());
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1());
            iRows += 1;
            count = 1;

            for (int i = 0; i < mySmeta1.size(); i++) {

                MDSmeta sm = mySmeta1.get(i);

                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 8, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 9, iRows, "", CF3());
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 8, iRows);
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addNumber(sheet, 9, iRows, BigD.d(sm.getSum()), CF3());
                        break;
                }

                sum_mat = sum_mat.add(BigD.big(sm.getSum()));
                iRows += 1;
            }
            if (db.RatioText(tab_MAT, id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_mat.doubleValue(), CF4());
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_mat.doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioText(tab_MAT, id), CF5());
                MoneyCalc mcMat = new MoneyCalc(sum_mat, BigD.big(db.selectName(id).getRatio_mat()));
                addNumber(sheet, allCol, iRows, mcMat.getPercentageRatio().doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ": ", CF5());
                addNumber(sheet, allCol, iRows, sum_mat.add(mcMat.getPercentageRatio()).doubleValue(), CF4());
                sum_mat = sum_mat.add(mcMat.getPercentageRatio());
            }

            iRows += 1;
        }

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;
        // Taxes follow the tables because they use the final, ratio-adjusted section sums.
        TypeTaxes typeTaxes = EstUtil.taxes_est(id, sum_job.doubleValue(), sum_mat.doubleValue());
        final double nds_sum = typeTaxes.getNds_sum();
        final double npd_sum = typeTaxes.getNpd_sum();
        final String nds_txt = typeTaxes.getNds_txt();
        final String npd_txt = typeTaxes.getNpd_txt_job_full();
        sheet.mergeCells(0, iRows, allCol, iRows);
        // The printed total mirrors the act: work 800, materials 200, nds_sum 0 and npd_sum 0 give
        // 1000.
        addLabel(sheet, 0, iRows, context.getString(R.string.estimate_sum) + ": " +
                NF.fin(sum_job.add(sum_mat).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()) + " " +
                currency, CF8());
        iRows += 1;

        if (!nds_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, nds_txt, CF8());
            iRows += 1;
        }
        if (!npd_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, npd_txt, CF8());
            iRows += 1;
        }

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        if (db.selectName(id).getNote() != null && !db.selectName(id).getNote().equals("")) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + db.selectName(id).getNote(), TITLE());
            iRows += 1;
        }

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        db.close();
        workbook.write();
        workbook.close();
    }

    /**
     * Writes the full-column list (number, name over 1-5, unit, quantity, price, sum) for rows
     * selected by what. It includes group subtotals, ratio-adjusted section totals, taxes and the
     * note, but no payment or signature lines. Column 9 is written literally where the other
     * exports use allCol; both are 9 here.
     */
    public static void ListAll(Context context, long id, boolean job, boolean mat, Date date, int what, String name,
                               boolean notes, File file) throws WriteException, IOException {

        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0.0);
        DBSmeta db = new DBSmeta(context);
        String numeration = PrefsUtil.numeration_smeta();
        String currency = db.Cur(id);
        BigDecimal sum_job = BigDecimal.ZERO;
        BigDecimal sum_mat = BigDecimal.ZERO;

        iRows = 0;
        allCol = 9;

        addLogo(sheet, db);

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, name, TITLE1());

        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, String.format(" %s %s",
                context.getString(R.string.from),
                PrefsUtil.sdf_d_m_y().format(date)), TITLE2());

        iRows += 1;

        sheet.mergeCells(0, iRows, 3, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, id), TITLE());

        sheet.mergeCells(4, iRows, 6, iRows);
        addLabel2(sheet, 4, iRows, String.format("%s: %s",
                context.getString(R.string.object), db.selectName(id).getName()), TITLE());

        // The client block is merged over 7..9, the same span the other exports reach through
        // allCol.
        sheet.mergeCells(7, iRows, 9, iRows);
        addLabel2(sheet, 7, iRows, EstUtil.client_info(context, id), TITLE());

        iRows += 1;
        int count;

        ArrayList<MDSmeta> mySmeta = new ArrayList<>(db.out_list_list(tab_JOB, id, what));
        if (mySmeta.size() != 0 & job) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1());
            iRows += 1;

            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1());
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1());
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1());
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1());
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1());
            iRows += 1;
            count = 1;

            for (int i = 0; i < mySmeta.size(); i++) {

                MDSmeta sm = mySmeta.get(i);

                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 6, iRows, "", CF3());
                        addLabel(sheet, 7, iRows, "", CF3());
                        addLabel(sheet, 8, iRows, "", CF3());
                        addLabel(sheet, 9, iRows, "", CF3());
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addLabel(sheet, 6, iRows, sm.getMeasure(), CF3());
                        addNumber(sheet, 7, iRows, BigD.d(sm.getQuantity()), CF3());
                        addNumber(sheet, 8, iRows, BigD.d(sm.getPrice()), CF3());
                        addNumber(sheet, 9, iRows, BigD.d(sm.getSum()), CF3());
                        break;

                    case "sum":
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSumItem()), CF6());
                        break;
                }

                // Each row's sum is added after its cells are written, including "sum" rows,
                // exactly as in ListSum.
                sum_job = sum_job.add(BigD.big(sm.getSum()));
                iRows += 1;
            }
            if (db.RatioText(tab_JOB, id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_job.doubleValue(), CF4());
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_job.doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioText(tab_JOB, id), CF5());
                MoneyCalc mcJob = new MoneyCalc(sum_job, BigD.big(db.selectName(id).getRatio_job()));
                addNumber(sheet, allCol, iRows, mcJob.getPercentageRatio().doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5());
                addNumber(sheet, allCol, iRows, sum_job.add(mcJob.getPercentageRatio()).doubleValue(), CF4());
                sum_job = sum_job.add(mcJob.getPercentageRatio());
            }

            iRows += 1;
        }

        ArrayList<MDSmeta> mySmeta1 = new ArrayList<>(db.out_list_list(tab_MAT, id, what));
        if (mySmeta1.size() != 0 & mat) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1());
            iRows += 1;

            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1());
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1());
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1());
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1());
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1());
            iRows += 1;
            count = 1;

            for (int i = 0; i < mySmeta1.size(); i++) {

                MDSmeta sm = mySmeta1.get(i);

                switch (sm.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getItem(), CF2());
                        addLabel(sheet, 6, iRows, "", CF3());
                        addLabel(sheet, 7, iRows, "", CF3());
                        addLabel(sheet, 8, iRows, "", CF3());
                        addLabel(sheet, 9, iRows, "", CF3());
                        if (numeration.equals("items")) count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, count++, CF3());
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, sm.getText() + (notes ? "\n" + sm.getNote() : ""), CF2());
                        addLabel(sheet, 6, iRows, sm.getMeasure(), CF3());
                        addNumber(sheet, 7, iRows, BigD.d(sm.getQuantity()), CF3());
                        addNumber(sheet, 8, iRows, BigD.d(sm.getPrice()), CF3());
                        addNumber(sheet, 9, iRows, BigD.d(sm.getSum()), CF3());
                        break;

                    case "sum":
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7());
                        addNumber(sheet, allCol, iRows, BigD.d(sm.getSumItem()), CF6());
                        break;
                }

                sum_mat = sum_mat.add(BigD.big(sm.getSum()));
                iRows += 1;
            }
            if (db.RatioText(tab_MAT, id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_mat.doubleValue(), CF4());
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5());
                addNumber(sheet, allCol, iRows, sum_mat.doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioText(tab_MAT, id), CF5());
                MoneyCalc mcMat = new MoneyCalc(sum_mat, BigD.big(db.selectName(id).getRatio_mat()));
                addNumber(sheet, allCol, iRows, mcMat.getPercentageRatio().doubleValue(), CF4());
                iRows += 1;

                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5());
                addNumber(sheet, allCol, iRows, sum_mat.add(mcMat.getPercentageRatio()).doubleValue(), CF4());
                sum_mat = sum_mat.add(mcMat.getPercentageRatio());
            }

            iRows += 1;
        }

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;
        TypeTaxes typeTaxes = EstUtil.taxes_est(id, sum_job.doubleValue(), sum_mat.doubleValue());
        final double nds_sum = typeTaxes.getNds_sum();
        final double npd_sum = typeTaxes.getNpd_sum();
        final String nds_txt = typeTaxes.getNds_txt();
        final String npd_txt = typeTaxes.getNpd_txt_job_full();
        sheet.mergeCells(0, iRows, allCol, iRows);
        // Same formula as ListSum's closing line, but captioned with the "all" string.
        addLabel(sheet, 0, iRows, context.getString(R.string.all) + ": " +
                NF.fin(sum_job.add(sum_mat).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()) + " " + currency, CF8());
        iRows += 1;

        if (!nds_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, nds_txt, CF8());
            iRows += 1;
        }
        if (!npd_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, npd_txt, CF8());
            iRows += 1;
        }

        if (db.selectName(id).getNote() != null && !db.selectName(id).getNote().equals("")) {
            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, "", TITLE());
            iRows += 1;

            sheet.mergeCells(0, iRows, allCol, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + db.selectName(id).getNote(), TITLE());
            iRows += 1;
        }

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        db.close();
        workbook.write();
        workbook.close();
    }

    /**
     * Writes a price list from the given MDPrice rows: a title with today's date, then rows where
     * a non-null getItems() marks a group heading and anything else is a numbered priced line.
     * Currency comes from preferences, not the database. The DBSmeta instance serves only addLogo.
     */
    public static void price_xls(Context context, File file, ArrayList<MDPrice> list) throws WriteException, IOException {
        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0.0);
        DBSmeta db = new DBSmeta(context);
        String currency = PrefsUtil.currency();
        String numeration = PrefsUtil.numeration_smeta();

        iRows = 0;
        allCol = 9;

        addLogo(sheet, db);

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.price), TITLE1());

        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, String.format(" %s %s",
                context.getString(R.string.from),
                PrefsUtil.sdf_d_m_y().format(new Date())), TITLE2());

        iRows += 1;

        sheet.mergeCells(0, iRows, allCol, iRows);
        addLabel(sheet, 0, iRows, "", TITLE());
        iRows += 1;

        // The header is number, name over 1-7, unit, and price with currency in column 9; there
        // are no quantity or sum columns.
        sheet.setColumnView(0, 4);
        addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1());
        sheet.mergeCells(1, iRows, 7, iRows);
        addLabel(sheet, 1, iRows, context.getString(R.string.name_), CF1());
        addLabel(sheet, 8, iRows, context.getString(R.string.unit_measure), CF1());
        addLabel(sheet, 9, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1());
        iRows += 1;

        int count = 1;

        for (int i = 0; i < list.size(); i++) {
            MDPrice mdPrice = list.get(i);
            // Group headings here use the centred CF3 style for the name, where the estimates use
            // the left-aligned CF2.
            if (mdPrice.getItems() != null) {
                addLabel(sheet, 0, iRows, "", CF3());
                sheet.mergeCells(1, iRows, 7, iRows);
                addLabel(sheet, 1, iRows, mdPrice.getItems(), CF3());
                addLabel(sheet, 8, iRows, "", CF3());
                addLabel(sheet, 9, iRows, "", CF3());
                // requireNonNull throws if the numeration preference is null. With "items", the
                // counter restarts after each heading.
                if (Objects.requireNonNull(numeration).equals("items")) count = 1;
            } else {
                addNumber(sheet, 0, iRows, count++, CF3());
                sheet.mergeCells(1, iRows, 7, iRows);
                addLabel(sheet, 1, iRows, mdPrice.getText(), CF2());
                addLabel(sheet, 8, iRows, mdPrice.getMeasure(), CF3());
                // The price is stored as text and parsed here. A non-numeric string throws
                // NumberFormatException, which propagates before write(), so nothing is written to
                // the file.
                addNumber(sheet, 9, iRows, BigD.d(Double.parseDouble(mdPrice.getPrice())), CF3());
            }
            iRows += 1;
        }

        db.close();
        workbook.write();
        workbook.close();
    }

    /**
     * Writes a four-column finance report for one record: title, optional comment line, record
     * name, then the rows from list_out(id, 1) under the profits caption and list_out(id, 0) under
     * expenses, each group followed by its total, and a final balance. Amounts are written as
     * formatted text labels rather than numeric cells.
     */
    public static void finance_xls(Context context, long id, String comments, File file) throws WriteException, IOException {

        DBFin db = new DBFin(context);

        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0.0);

        // rows are counted locally here; the shared iRows/allCol are left untouched
        sheet.mergeCells(0, 0, 3, 0);
        addLabel(sheet, 0, 0, context.getString(R.string.report_on_finances), TITLE1());

        // row starts at 1 and advances only when comments is not empty, so in that case everything
        // below shifts down one row.
        int row = 1;
        if (!comments.isEmpty()) {

            sheet.mergeCells(0, row, 3, row);
            addLabel(sheet, 0, row, context.getString(R.string.object) + ": " + comments, TITLE2());

            row += 1;
        }

        sheet.mergeCells(0, row, 3, row);
        addLabel(sheet, 0, row, db.selectName(id).getName(), TITLE2());

        row += 1;

        sheet.mergeCells(0, row, 3, row);
        addLabel(sheet, 0, row, "", TITLE());
        row += 1;

        // Column widths are set explicitly (3, 16, 56, 12) because this layout does not use the
        // shared ten-column grid.
        sheet.setColumnView(0, 3);
        addLabel(sheet, 0, row, context.getString(R.string.num), CF1());
        sheet.setColumnView(1, 16);
        addLabel(sheet, 1, row, context.getString(R.string.date), CF1());
        sheet.setColumnView(2, 56);
        addLabel(sheet, 2, row, context.getString(R.string.description), CF1());
        sheet.setColumnView(3, 12);
        addLabel(sheet, 3, row, context.getString(R.string.sum), CF1());

        row += 1;

        sheet.mergeCells(0, row, 3, row);
        addLabel(sheet, 0, row, context.getString(R.string.profits), CF1());

        row += 1;
        // count is advanced before its cells are written, so it doubles as the 1-based row number.
        // An empty list writes no rows and goes straight to the total line.
        int count = 0;
        ArrayList<MyDataFin> myDataFin = db.list_out(id, 1);
        while (count < myDataFin.size()) {
            MyDataFin dataFin = myDataFin.get(count);
            count += 1;
            addNumber(sheet, 0, row, count, CF3());
            addLabel(sheet, 1, row, dataFin.getDate(), CF3());
            addLabel(sheet, 2, row, dataFin.getNote(), CF2());
            addLabel(sheet, 3, row, NF.fin(dataFin.getSum()), CF7());
            row += 1;
        }
        sheet.mergeCells(0, row, 2, row);
        addLabel(sheet, 0, row, context.getString(R.string.total_), CF7());
        // The group total comes from the database's SumSort for that type, not from adding up the
        // rows listed above.
        addLabel(sheet, 3, row, NF.fin(db.SumSort(id, 1).doubleValue()), CF7());
        row += 1;

        sheet.mergeCells(0, row, 3, row);
        addLabel(sheet, 0, row, context.getString(R.string.expenses), CF1());

        row += 1;
        count = 0;
        ArrayList<MyDataFin> myDataFin0 = db.list_out(id, 0);
        while (count < myDataFin0.size()) {
            MyDataFin dataFin = myDataFin0.get(count);
            count += 1;
            addNumber(sheet, 0, row, count, CF3());
            addLabel(sheet, 1, row, dataFin.getDate(), CF3());
            addLabel(sheet, 2, row, dataFin.getNote(), CF2());
            addLabel(sheet, 3, row, NF.fin(dataFin.getSum()), CF7());
            row += 1;
        }
        sheet.mergeCells(0, row, 2, row);
        addLabel(sheet, 0, row, context.getString(R.string.total_), CF7());
        addLabel(sheet, 3, row, NF.fin(db.SumSort(id, 0).doubleValue()), CF7());
        row += 1;

        sheet.mergeCells(0, row, 2, row);
        addLabel(sheet, 0, row, context.getString(R.string.balance) + ":", CF5());
        // The balance comes from db.Sum(id), written in the top-ruled right-aligned style as the
        // report's last line.
        addLabel(sheet, 3, row, NF.fin(db.Sum(id)), CF5());

        // The workbook is written and closed before the DBFin connection is closed; write() must
        // still precede workbook.close().
        workbook.write();
        workbook.close();
        db.close();
    }
}
