/*
 * Builds printable A4 portrait Excel sheets with the jxl library: a full estimate, a period act,
 * three list variants (quantities only, sums only, full), a price list and a finance report. Each
 * public export opens a workbook through workbook, creates one sheet and writes rows from top to
 * bottom. It returns 0 when the file is written, or 1 after an IOException or WriteException has
 * been passed to MyCrash. Every export except finance_xls resets the static row cursor iRows and
 * the right-edge column allRows. addLabel, addLabel2 and addLogo read those two fields, so they
 * depend on the order in which the exports call them, and two exports must not run at the same
 * time. Cell styles come from the TITLE and CF factory methods, and each one wraps a bold italic
 * font that a preference selects.
 */
package ru.obvador.foreman.smeta.export;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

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
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.finance.MyDataFin;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.MediaStoreUtil;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

/**
 * The exports and the format factories are static; addCaption and countString are the only
 * instance methods.
 */
public class XlsUtilTest {
    /**
     * Table key passed to DBSmeta to select the work rows; tab_MAT is the matching key for
     * materials.
     */
    static final String tab_JOB = "Smeta";

    /**
     * A 9-point format, aligned left and top, with wrapping and no border. It is used for the
     * party info blocks, notes, blank spacer rows and signature lines. Each call builds a new
     * format object.
     */
    static WritableCellFormat TITLE() throws WriteException {
        WritableCellFormat format = new WritableCellFormat(font(9));
        format.setAlignment(Alignment.LEFT);
        format.setVerticalAlignment(VerticalAlignment.TOP);
        format.setWrap(true);
        return format;
    }

    /**
     * A 12-point centred heading with no wrap and no border, used for the document title row.
     */
    static WritableCellFormat TITLE1() throws WriteException {
        WritableCellFormat format = new WritableCellFormat(font(12));
        format.setAlignment(Alignment.CENTRE);
        format.setVerticalAlignment(VerticalAlignment.CENTRE);
        return format;
    }

    /**
     * A 9-point centred line with no wrap, used for the date line under the title and for the
     * object and record lines of the finance report.
     */
    static WritableCellFormat TITLE2() throws WriteException {
        WritableCellFormat format = new WritableCellFormat(font(9));
        format.setAlignment(Alignment.CENTRE);
        format.setVerticalAlignment(VerticalAlignment.CENTRE);
        return format;
    }

    /**
     * Table header style: centred, wrapping, with a thin border on all four sides. It also styles
     * the section caption rows for work, materials, profits and expenses.
     */
    static WritableCellFormat CF1() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.CENTRE);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setWrap(true);
        cf.setBorder(Border.ALL, BorderLineStyle.THIN);
        return cf;
    }

    /**
     * A left-aligned wrapping cell with a black hairline on every side, used for the names of
     * items and elements so that long text reads from the left edge.
     */
    static WritableCellFormat CF2() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.LEFT);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setWrap(true);
        cf.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        return cf;
    }

    /**
     * The centred form of CF2, used for row numbers, units, quantities, prices and the empty
     * filler cells that complete a bordered row.
     */
    static WritableCellFormat CF3() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.CENTRE);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setWrap(true);
        cf.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        return cf;
    }

    /**
     * A centred number with only a medium black line along the top, used for the value cells of
     * the total rows that close a section.
     */
    static WritableCellFormat CF4() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.CENTRE);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setWrap(true);
        cf.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
        return cf;
    }

    /**
     * A right-aligned caption with the same medium top line as CF4, so a total's caption and its
     * value share one rule across the row.
     */
    static WritableCellFormat CF5() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.RIGHT);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
        return cf;
    }

    /**
     * Same settings as CF3; the exports use it for the value cell of a 'sum' subtotal row.
     */
    static WritableCellFormat CF6() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.CENTRE);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setWrap(true);
        cf.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        return cf;
    }

    /**
     * Right-aligned with hairline borders and no wrap. It styles subtotal captions and the finance
     * report's amounts, which are written as text.
     */
    static WritableCellFormat CF7() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.RIGHT);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        return cf;
    }

    /**
     * Right-aligned with no border, for the summary lines below the tables: grand total, tax texts
     * and payment lines.
     */
    static WritableCellFormat CF8() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.RIGHT);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        return cf;
    }

    /**
     * The 8-point form of CF1, used only for the date block of the act.
     */
    static WritableCellFormat CF9() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(8));
        cf.setAlignment(Alignment.CENTRE);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setWrap(true);
        cf.setBorder(Border.ALL, BorderLineStyle.THIN);
        return cf;
    }

    /**
     * Left-aligned and wrapping, with a thin border on all sides.
     */
    static WritableCellFormat CF10() throws WriteException {
        WritableCellFormat cf = new WritableCellFormat(font(9));
        cf.setAlignment(Alignment.LEFT);
        cf.setVerticalAlignment(VerticalAlignment.CENTRE);
        cf.setWrap(true);
        cf.setBorder(Border.ALL, BorderLineStyle.THIN);
        return cf;
    }

    /**
     * iRows is the row the next write goes to. Each export that relies on it sets it to 0 first
     * and increments it after each finished row. allRows holds the index of the rightmost column:
     * 9 for the ten-column sheets and 5 in akt_xls. It is the end column of full-width merges and
     * the column that holds section totals. Both fields are static and shared by every call, so
     * one export must finish before another starts.
     */
    static int iRows, allRows;
    /**
     * Table key for the material rows, passed to DBSmeta alongside tab_JOB.
     */
    static final String tab_MAT = "Materials";

    /**
     * Writes a label and sets its column width, in characters, to the label's count of non-space
     * characters; for example, 'Unit price' gives a width of 9. A later setColumnView on the same
     * column overrides this width.
     */
    private void addCaption(WritableSheet s, int col, int row, String label, WritableCellFormat format) throws WriteException {
        Label l = new Label(col, row, label, format);
        int colW = countString(label);
        s.setColumnView(col, colW);
        s.addCell(l);
    }

    /**
     * The Double and Integer overloads both build a jxl Number cell, which stores a double. A null
     * argument fails on unboxing with a NullPointerException.
     */
    private static void addNumber(WritableSheet s, int col, int row, Double value, WritableCellFormat format)
            throws WriteException {
        s.addCell(new jxl.write.Number(col, row, value, format));
    }

    /**
     * Takes the running row number r1 and the finance row counter; the int is widened to a double
     * in the cell.
     */
    private static void addNumber(WritableSheet s, int col, int row, Integer value, WritableCellFormat format)
            throws WriteException {
        s.addCell(new jxl.write.Number(col, row, value, format));
    }

    // Raises the height of the current row so that the wrapped text fits
    private static void addLabel(WritableSheet s, int col, int row, String label, WritableCellFormat format) throws WriteException {
        // rowDef is the height of one text line: point size × 1.5 × 18, truncated. A 9-point font
        // gives 243, a 12-point font 324 and an 8-point font 216, in jxl's row-height units of
        // twentieths of a point.
        Label l = new Label(col, row, label, format);
        int rowDef = (int) ((double) format.getFont().getPointSize() * 1.5 * 18.0);
        // The row only ever grows. It is resized only when it is the cursor row iRows and its
        // current height is below rowDef × (Divmod.dm of the text length and 60, plus one). Labels
        // written to any other row, or labels needing less height than the row already has, leave
        // it unchanged, so the tallest demand among a row's cells decides its height.
        if (iRows == row && s.getRowView(iRows).getSize() < (Divmod.dm(l.getContents().length(), 60f) + 1) * rowDef) {
            s.setRowView(iRows, rowDef * (Divmod.dm(l.getContents().length(), 60f) + 1));
        }
        s.addCell(l);
    }

    /**
     * Uses the same row-growing rule as addLabel, but with 18 in place of 60 and without the added
     * line. It serves the narrow merged info blocks of the header rows.
     */
    private static void addLabel2(WritableSheet s, int col, int row, String label, WritableCellFormat format) throws WriteException {
        Label l = new Label(col, row, label, format);
        int rowDef = (int) ((double) format.getFont().getPointSize() * 1.5 * 18.0);
        if (iRows == row && s.getRowView(iRows).getSize() < (Divmod.dm(label.length(), 18f)) * rowDef) {
            s.setRowView(iRows, rowDef * Divmod.dm(label.length(), 18f));
        }
        s.addCell(l);
    }

    /**
     * Counts every character except the plain space, so tabs and line breaks still count. An empty
     * string gives 0, and a null string throws a NullPointerException.
     */
    private int countString(String text) {
        int kol = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') kol++;
        }
        return kol;
    }

    /**
     * Draws the logo only when its file exists. The image is anchored at column 1, row 0, one
     * column wide and two rows high, so the call expects iRows to be 0. The two rows under the
     * image are merged across to allRows, each set to height 350 (17.5 points), and used up by
     * advancing iRows by two. With no logo file, no rows are used and the title starts at row 0.
     * allRows must be set before the call.
     */
    private static void addLogo(WritableSheet sheet) throws WriteException {
        if (FileUtil.logo().exists()) {
            WritableImage logo = new WritableImage(1, 0, 1, 2, FileUtil.logo());
            sheet.addImage(logo);
            sheet.mergeCells(0, iRows, allRows, iRows);
            sheet.setRowView(iRows, 350);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            sheet.setRowView(iRows, 350);
            iRows++;
        }
    }

    /**
     * Has jxl write through a temporary file, use the device's default locale and adjust formulas.
     * Below Android Q the output stream opens the file path directly. From Q on, the stream comes
     * from MediaStoreUtil.FindOverwriteFile with the application context. Stream errors reach the
     * caller as an IOException.
     */
    public static WritableWorkbook workbook(File file) throws IOException {
        WorkbookSettings wb = new WorkbookSettings();
        wb.setUseTemporaryFileDuringWrite(true);
        wb.setLocale(Locale.getDefault());
        wb.setFormulaAdjust(true);
        return Workbook.createWorkbook(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                new FileOutputStream(file) : MediaStoreUtil.FindOverwriteFile(ForemanApp.ctx, file), wb);
    }

    /**
     * Both branches return a bold italic font of the requested size: the 'calibri' preference
     * selects the Arial face, and any other value selects Times. The choice is logged on every
     * call, and every format factory calls this method, so one export logs it many times.
     * PrefsUtil.Font() must not return null, because equals is called on it.
     */
    public static WritableFont font(int size) {
        WritableFont font;
        if (PrefsUtil.Font().equals("calibri")) {
            Logger.L("Calibri");
            font = new WritableFont(WritableFont.ARIAL, size, WritableFont.BOLD, true);
        } else {
            Logger.L("Times");
            font = new WritableFont(WritableFont.TIMES, size, WritableFont.BOLD, true);
        }
        return font;
    }

    /**
     * Writes the full estimate for db_id: a header, optional work and material tables with item
     * subtotals and ratio rows, then totals, tax lines, payment lines, the note and signature
     * lines. job_print and mat_print decide both which tables are printed and which table sums
     * feed the tax calculation. payed adds the prepayment lines.
     */
    public static int est_xls(Context context, long db_id, boolean job_print, boolean mat_print, Date date, boolean payed, File file) {
        try {
            WritableWorkbook workbook = workbook(file);
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
            // Portrait A4 with zero header and footer margins.
            sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBSmeta dbSmeta = new DBSmeta(context);
            String numeration = PrefsUtil.numeration_smeta();
            String cur = dbSmeta.Cur(db_id);
            // A table that is not printed also drops out of the totals. Its sum is 0 here, so
            // taxes_est and getSum_total cover only the printed tables. SumEstR is the stored
            // table total that the ratio rows below print as the table's all-sum.
            double s0_all = job_print ? dbSmeta.SumEstR(XlsUtilTest.tab_JOB, db_id) : 0;
            double s1_all = mat_print ? dbSmeta.SumEstR(XlsUtilTest.tab_MAT, db_id) : 0;
            // The prepayment total; it is used only for the payment text and lines when payed is
            // true.
            double pay = dbSmeta.sum_prepay(db_id);
            TypeTaxes taxes = EstUtil.taxes_est(db_id, s0_all, s1_all);

            taxes.getNds_sum();
            taxes.getNpd_sum();
            // These tax texts are used twice: inside the header summary block and as separate rows
            // at the bottom when they are not empty.
            String nds_txt = taxes.getNds_txt();
            String npd_txt = taxes.getNpd_txt_job_full();

            // Ten columns, numbered 0 to 9, with allRows as the last.
            iRows = 0;
            allRows = 9;

            // addLogo may advance iRows by two, so every later position is taken relative to iRows
            // rather than fixed rows.
            addLogo(sheet);
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.object_smeta_title), XlsUtilTest.TITLE1());
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, " " + context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(date), XlsUtilTest.TITLE2());
            iRows++;
            // The party row is split into three merged blocks: contractor in columns 0–3, object
            // summary in 4–6 and client in 7–9. All three go through addLabel2 on the same row, so
            // the row grows to the largest height any of them needs.
            sheet.mergeCells(0, iRows, 3, iRows);
            addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, db_id), XlsUtilTest.TITLE());
            sheet.mergeCells(4, iRows, 6, iRows);
            // Empty unless payed is set; then it adds the prepayment and the remaining amount. For
            // example, a total of 1500 and a prepayment of 400 give a remainder of 1100.
            String pay_txt = payed ? "\n" + context.getString(R.string.pay) + ": " + NF.fin(pay) + " " + cur + "\n" + context.getString(R.string.all_to_pay) + ": " + NF.fin(taxes.getSum_total() - pay) + " " + cur : "";
            addLabel2(sheet, 4, iRows, context.getString(R.string.object) + ": " + dbSmeta.selectName(db_id).getName()
                            + "\n" + context.getString(R.string.estimate_sum) + ": " + NF.fin(taxes.getSum_total()) + " " + cur + nds_txt + npd_txt + pay_txt,
                    XlsUtilTest.TITLE());

            sheet.mergeCells(7, iRows, 9, iRows);
            addLabel2(sheet, 7, iRows, EstUtil.client_info(context, db_id), XlsUtilTest.TITLE());
            iRows++;
            // r1 is the running element number, shared by both tables. sum collects each table's
            // plain total in double precision.
            int r1 = 1;
            double sum;

            // & does not short-circuit, so the list is queried even when job_print is false. The
            // table appears only when the list is non-empty and job_print is set.
            if (dbSmeta.out_list_est(db_id, XlsUtilTest.tab_JOB).size() != 0 & job_print) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows++;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.work), XlsUtilTest.CF1());
                iRows++;
                // Column 0 is fixed at 4 characters wide for the row numbers.
                sheet.setColumnView(0, 4);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                // The header follows the data-row layout: number, name merged over columns 1–5,
                // unit, quantity, then price and sum, both headed with the currency.
                sheet.mergeCells(1, iRows, 5, iRows);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_work), XlsUtilTest.CF1());
                addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), XlsUtilTest.CF1());
                addLabel(sheet, 7, iRows, context.getString(R.string.quant), XlsUtilTest.CF1());
                addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + cur + ")", XlsUtilTest.CF1());
                addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", XlsUtilTest.CF1());
                iRows++;
                // out_list_est is called a second time here, after the emptiness check, and its
                // result is copied into a new list.
                ArrayList<MDSmeta> list0 = new ArrayList<>(dbSmeta.out_list_est(db_id, XlsUtilTest.tab_JOB));
                sum = 0;
                for (int i = 0; i < list0.size(); i++) {

                    MDSmeta mdSmeta = list0.get(i);
                    // Rows are typed by their tag: 'item' starts a section, 'element' is a priced
                    // line and 'sum' is a section subtotal. Any other tag writes nothing but still
                    // takes a row and adds to sum. A null tag throws a NullPointerException in the
                    // switch.
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 5, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 6, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 7, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 8, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 9, iRows, "", XlsUtilTest.CF3());
                            // With the 'items' numeration, numbering restarts at 1 in each
                            // section. Any other value numbers the elements straight through the
                            // whole table.
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            // Post-increment: the element gets the current number and then r1
                            // moves on, so three elements after a reset show 1, 2 and 3.
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 5, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addLabel(sheet, 6, iRows, mdSmeta.getMeasure(), XlsUtilTest.CF3());
                            addNumber(sheet, 7, iRows, BigD.d(mdSmeta.getQuantity()), XlsUtilTest.CF3());
                            addNumber(sheet, 8, iRows, BigD.d(mdSmeta.getPrice()), XlsUtilTest.CF3());
                            addNumber(sheet, 9, iRows, BigD.d(mdSmeta.getSum()), XlsUtilTest.CF3());
                            break;
                        case "sum":
                            // The subtotal caption spans columns 0–8, and its value goes in column
                            // allRows (9).
                            sheet.mergeCells(0, iRows, 8, iRows);
                            addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", XlsUtilTest.CF7());
                            addNumber(sheet, allRows, iRows, BigD.d(mdSmeta.getSumItem()), XlsUtilTest.CF6());
                            break;
                    }
                    // Adds getSum of every row, whatever its tag. For example, two element rows of
                    // 100 and 250, with no other non-zero sums, give 350.
                    sum += BigD.d(mdSmeta.getSum());
                    iRows++;
                }
                // With no ratio text, one total row closes the table. With ratio text, three rows
                // follow: the plain total, the ratio amount (SumEstR minus the plain total) and
                // SumEstR itself as the all-sum. For example, a plain total of 1000 and a SumEstR
                // of 1150 print 1000, 150 and 1150.
                if (dbSmeta.RatioText(XlsUtilTest.tab_JOB, db_id).equals("")) {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum, XlsUtilTest.CF4());

                } else {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum, XlsUtilTest.CF4());
                    iRows++;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, dbSmeta.RatioText(XlsUtilTest.tab_JOB, db_id), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, BigD.d(dbSmeta.SumEstR(XlsUtilTest.tab_JOB, db_id)) - sum, XlsUtilTest.CF4());
                    iRows++;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, BigD.d(dbSmeta.SumEstR(XlsUtilTest.tab_JOB, db_id)), XlsUtilTest.CF4());
                }
                // Moves the cursor below the last total row written.
                iRows = iRows + 1;
            }
            // The materials table uses the same layout and rules as the work table. r1 restarts at
            // 1, so materials are numbered from 1 whatever number the work table reached.
            if (dbSmeta.out_list_est(db_id, XlsUtilTest.tab_MAT).size() != 0 & mat_print) {

                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows = iRows + 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.materials), XlsUtilTest.CF1());
                iRows = iRows + 1;
                sheet.setColumnView(0, 4);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                sheet.mergeCells(1, iRows, 5, iRows);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), XlsUtilTest.CF1());
                addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), XlsUtilTest.CF1());
                addLabel(sheet, 7, iRows, context.getString(R.string.quant), XlsUtilTest.CF1());
                addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + cur + ")", XlsUtilTest.CF1());
                addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", XlsUtilTest.CF1());
                iRows = iRows + 1;
                ArrayList<MDSmeta> list1 = new ArrayList<>(dbSmeta.out_list_est(db_id, XlsUtilTest.tab_MAT));
                r1 = 1;
                sum = 0;
                for (int i = 0; i < list1.size(); i++) {
                    MDSmeta mdSmeta = list1.get(i);
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 5, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 6, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 7, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 8, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 9, iRows, "", XlsUtilTest.CF3());
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 5, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addLabel(sheet, 6, iRows, mdSmeta.getMeasure(), XlsUtilTest.CF3());
                            addNumber(sheet, 7, iRows, BigD.d(mdSmeta.getQuantity()), XlsUtilTest.CF3());
                            addNumber(sheet, 8, iRows, BigD.d(mdSmeta.getPrice()), XlsUtilTest.CF3());
                            addNumber(sheet, 9, iRows, BigD.d(mdSmeta.getSum()), XlsUtilTest.CF3());
                            break;
                        case "sum":
                            sheet.mergeCells(0, iRows, 8, iRows);
                            addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", XlsUtilTest.CF7());
                            addNumber(sheet, allRows, iRows, BigD.d(mdSmeta.getSumItem()), XlsUtilTest.CF6());
                            break;
                    }
                    iRows++;
                    sum += BigD.d(mdSmeta.getSum());
                }
                // Same ratio rule as for work, using the materials SumEstR.
                if (dbSmeta.RatioText(XlsUtilTest.tab_MAT, db_id).equals("")) {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum, XlsUtilTest.CF4());
                } else {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum, XlsUtilTest.CF4());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, dbSmeta.RatioText(XlsUtilTest.tab_MAT, db_id), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, BigD.d(dbSmeta.SumEstR(XlsUtilTest.tab_MAT, db_id)) - sum, XlsUtilTest.CF4());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, BigD.d(dbSmeta.SumEstR(XlsUtilTest.tab_MAT, db_id)), XlsUtilTest.CF4());
                }
                iRows = iRows + 1;
            }

            // Summary block: a spacer, the grand total from taxes.getSum_total, then each tax line
            // only when its text is not empty.
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.estimate_sum) + ": "
                            + NF.fin(taxes.getSum_total()) + " " + cur, XlsUtilTest.CF8());
            iRows = iRows + 1;
            if (!nds_txt.isEmpty()) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, nds_txt, XlsUtilTest.CF8());
                iRows = iRows + 1;
            }
            if (!npd_txt.isEmpty()) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, npd_txt, XlsUtilTest.CF8());
                iRows = iRows + 1;
            }
            // The payment lines give the amount received and the remainder, getSum_total minus
            // pay. The remainder is negative when pay exceeds the total.
            if (payed) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.receive) + ": " + NF.fin(pay) + " " + cur, XlsUtilTest.CF8());
                iRows = iRows + 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_to_pay) + ": " + NF.fin(taxes.getSum_total() - pay) + " " + cur, XlsUtilTest.CF8());
                iRows = iRows + 1;
            }
            // The note block is written only for a note that is neither null nor empty. selectName
            // is called again for each check and for the text.
            if (dbSmeta.selectName(db_id).getNote() != null)
                if (!dbSmeta.selectName(db_id).getNote().equals("")) {
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + dbSmeta.selectName(db_id).getNote(), XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                }
            // Two spacer rows, then the client and contractor signature lines with one spacer
            // between them.
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.from_client) + ":  _______________________________________________________________________", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.from_contractor) + ":  ______________________________________________________________________", XlsUtilTest.TITLE());

            // The database is closed before the workbook is written. write() sends all cells to
            // the stream, and close() finishes the file.
            dbSmeta.close();
            workbook.write();
            workbook.close();
        } catch (IOException | WriteException e) {
            // Any IOException or WriteException thrown during the export ends up here: MyCrash
            // receives it and 1 reports failure. Runtime exceptions are not caught and reach the
            // caller.
            new MyCrash().setCrash(e);
            return 1;
        }

        return 0;
    }

    /**
     * Writes the act for the period from..to. It contains client, contractor and object lines, a
     * date block, and the work and material rows that akt_list_job and akt_list_mat return for the
     * two dates in epoch milliseconds. The sheet has six columns (allRows is 5) with explicit
     * widths and no logo. Taxes are computed after the tables from the printed, ratio-inclusive
     * sums, and the grand total adds the tax sums to those sums.
     */
    public static int akt_xls(Context context, long db_id, boolean job_print, boolean mat_print, Date current_date, Date from, Date to, boolean payed, File file) {
        try {
            WritableWorkbook workbook = workbook(file);
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
            sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBSmeta dbSmeta = new DBSmeta(context);
            String numeration = PrefsUtil.numeration_smeta();
            String cur = dbSmeta.Cur(db_id);

            iRows = 0;
            allRows = 5;

            // Uses the literal row 0, which equals iRows right after the reset.
            sheet.mergeCells(0, 0, 5, 0);
            // Client first and contractor second, each on its own row spanning all six columns.
            addLabel2(sheet, 0, iRows, EstUtil.client_info(context, db_id), XlsUtilTest.TITLE());
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, db_id), XlsUtilTest.TITLE());
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.object) + ": " + dbSmeta.selectName(db_id).getName(), XlsUtilTest.TITLE());
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows++;
            // The date block covers three rows, with columns 0–2 merged blank on each. The
            // report-date caption spans two rows in column 3 and the interval caption spans
            // columns 4–5. The 'with' and 'by' captions come next, then the three formatted dates
            // under them.
            sheet.mergeCells(0, iRows, 2, iRows);
            sheet.mergeCells(3, iRows, 3, iRows + 1);
            addLabel(sheet, 3, iRows, context.getString(R.string.report_date), XlsUtilTest.CF9());
            sheet.mergeCells(4, iRows, 5, iRows);
            addLabel(sheet, 4, iRows, context.getString(R.string.report_interval), XlsUtilTest.CF9());
            iRows++;
            sheet.mergeCells(0, iRows, 2, iRows);
            addLabel(sheet, 4, iRows, context.getString(R.string.with), XlsUtilTest.CF9());
            addLabel(sheet, 5, iRows, context.getString(R.string.by), XlsUtilTest.CF9());
            iRows++;
            sheet.mergeCells(0, iRows, 2, iRows);
            addLabel(sheet, 3, iRows, PrefsUtil.sdf_d_m_y().format(current_date), XlsUtilTest.CF9());
            addLabel(sheet, 4, iRows, PrefsUtil.sdf_d_m_y().format(from), XlsUtilTest.CF9());
            addLabel(sheet, 5, iRows, PrefsUtil.sdf_d_m_y().format(to), XlsUtilTest.CF9());
            iRows++;
            int r1 = 1;
            // BigDecimal sums add the row amounts exactly. A table that is not printed keeps its
            // sum at zero, which leaves it out of the taxes and the grand total.
            BigDecimal sum0 = BigDecimal.ZERO;
            BigDecimal sum1 = BigDecimal.ZERO;

            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.akt_kc2), XlsUtilTest.TITLE1());
            iRows += 1;
            ArrayList<MDSmeta> list = new ArrayList<>(dbSmeta.akt_list_job(db_id, from.getTime(), to.getTime()));

            // & evaluates both sides; the list has already been fetched above whatever job_print
            // is.
            if (list.size() != 0 & job_print) {

                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows++;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.work), XlsUtilTest.CF1());
                iRows++;
                // Unlike the ten-column sheets, every column here gets an explicit width in
                // characters: 3, 43, 10, 11, 10 and 10 for number, name, unit, quantity, price and
                // sum.
                sheet.setColumnView(0, 3);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                sheet.setColumnView(1, 43);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_work), XlsUtilTest.CF1());
                sheet.setColumnView(2, 10);
                addLabel(sheet, 2, iRows, context.getString(R.string.unit_measure), XlsUtilTest.CF1());
                sheet.setColumnView(3, 11);
                addLabel(sheet, 3, iRows, context.getString(R.string.quant), XlsUtilTest.CF1());
                sheet.setColumnView(4, 10);
                addLabel(sheet, 4, iRows, context.getString(R.string.price_value) + " (" + cur + ")", XlsUtilTest.CF1());
                sheet.setColumnView(5, 10);
                addLabel(sheet, 5, iRows, context.getString(R.string.sum) + " (" + cur + ")", XlsUtilTest.CF1());
                iRows++;
                r1 = 1;
                for (int i = 0; i < list.size(); i++) {

                    MDSmeta mdSmeta = list.get(i);
                    // Tags are handled as in est_xls, but the name sits in the single column 1,
                    // and subtotal captions span columns 0–4 with the value in column 5.
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 2, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 3, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 4, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 5, iRows, "", XlsUtilTest.CF3());
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addLabel(sheet, 2, iRows, mdSmeta.getMeasure(), XlsUtilTest.CF3());
                            addNumber(sheet, 3, iRows, BigD.d(mdSmeta.getQuantity()), XlsUtilTest.CF3());
                            addNumber(sheet, 4, iRows, BigD.d(mdSmeta.getPrice()), XlsUtilTest.CF3());
                            addNumber(sheet, 5, iRows, BigD.d(mdSmeta.getSum()), XlsUtilTest.CF3());
                            break;
                        case "sum":
                            sheet.mergeCells(0, iRows, 4, iRows);
                            addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", XlsUtilTest.CF7());
                            addNumber(sheet, 5, iRows, BigD.d(mdSmeta.getSumItem()), XlsUtilTest.CF6());
                            break;
                    }
                    // BigD.big converts each row's sum before the exact addition; every tag
                    // contributes.
                    sum0 = sum0.add(BigD.big(mdSmeta.getSum()));
                    iRows++;
                }
                // Here the ratio amount comes from MoneyCalc, applied to the plain total and the
                // object's job ratio, not from a stored total. The all-sum row is the total plus
                // that amount, and sum0 is replaced by it so that the tax call and grand total
                // below include the ratio. For example, if getPercentageRatio yields 100 for a
                // sum0 of 1000, the rows show 1000, 100 and 1100, and sum0 becomes 1100.
                if (dbSmeta.RatioText(XlsUtilTest.tab_JOB, db_id).equals("")) {
                    sheet.mergeCells(0, iRows, 4, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, 5, iRows, sum0.doubleValue(), XlsUtilTest.CF4());
                } else {
                    sheet.mergeCells(0, iRows, 4, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, 5, iRows, sum0.doubleValue(), XlsUtilTest.CF4());
                    iRows++;
                    sheet.mergeCells(0, iRows, 4, iRows);
                    addLabel(sheet, 0, iRows, dbSmeta.RatioText(XlsUtilTest.tab_JOB, db_id), XlsUtilTest.CF5());

                    MoneyCalc moneyCalc = new MoneyCalc(sum0, BigD.big(dbSmeta.selectName(db_id).getRatio_job()));
                    addNumber(sheet, 5, iRows, moneyCalc.getPercentageRatio().doubleValue(), XlsUtilTest.CF4());

                    iRows++;
                    sheet.mergeCells(0, iRows, 4, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", XlsUtilTest.CF5());
                    addNumber(sheet, 5, iRows, BigD.d(sum0.add(moneyCalc.getPercentageRatio()).doubleValue()), XlsUtilTest.CF4());
                    sum0 = sum0.add(moneyCalc.getPercentageRatio());
                }
                iRows = iRows + 1;
            }

            // The list from akt_list_mat is used as returned, without the copy the job list gets.
            ArrayList<MDSmeta> list1 = dbSmeta.akt_list_mat(db_id, from.getTime(), to.getTime());
            if (list1.size() != 0 & mat_print) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows += 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.materials), XlsUtilTest.CF1());
                iRows += 1;
                sheet.setColumnView(0, 3);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                sheet.setColumnView(1, 43);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), XlsUtilTest.CF1());
                sheet.setColumnView(2, 10);
                addLabel(sheet, 2, iRows, context.getString(R.string.unit_measure), XlsUtilTest.CF1());
                sheet.setColumnView(3, 11);
                addLabel(sheet, 3, iRows, context.getString(R.string.quant), XlsUtilTest.CF1());
                sheet.setColumnView(4, 10);
                addLabel(sheet, 4, iRows, context.getString(R.string.price_value) + " (" + cur + ")", XlsUtilTest.CF1());
                sheet.setColumnView(5, 10);
                addLabel(sheet, 5, iRows, context.getString(R.string.sum) + " (" + cur + ")", XlsUtilTest.CF1());
                iRows += 1;
                r1 = 1;
                for (int i = 0; i < list1.size(); i++) {
                    MDSmeta mdSmeta = list1.get(i);
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 2, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 3, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 4, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 5, iRows, "", XlsUtilTest.CF3());
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addLabel(sheet, 2, iRows, mdSmeta.getMeasure(), XlsUtilTest.CF3());
                            addNumber(sheet, 3, iRows, BigD.d(mdSmeta.getQuantity()), XlsUtilTest.CF3());
                            addNumber(sheet, 4, iRows, BigD.d(mdSmeta.getPrice()), XlsUtilTest.CF3());
                            addNumber(sheet, 5, iRows, BigD.d(mdSmeta.getSum()), XlsUtilTest.CF3());
                            break;
                        case "sum":
                            sheet.mergeCells(0, iRows, 4, iRows);
                            addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", XlsUtilTest.CF7());
                            addNumber(sheet, 5, iRows, BigD.d(mdSmeta.getSumItem()), XlsUtilTest.CF6());
                            break;
                    }
                    iRows++;
                    sum1 = sum1.add(BigD.big(mdSmeta.getSum()));
                }

                if (dbSmeta.RatioText(XlsUtilTest.tab_MAT, db_id).equals("")) {
                    sheet.mergeCells(0, iRows, 4, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, 5, iRows, sum1.doubleValue(), XlsUtilTest.CF4());
                } else {
                    sheet.mergeCells(0, iRows, 4, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, 5, iRows, sum1.doubleValue(), XlsUtilTest.CF4());
                    iRows++;
                    sheet.mergeCells(0, iRows, 4, iRows);
                    addLabel(sheet, 0, iRows, dbSmeta.RatioText(XlsUtilTest.tab_MAT, db_id), XlsUtilTest.CF5());

                    // Same MoneyCalc rule with the materials ratio; sum1 also ends up
                    // ratio-inclusive.
                    MoneyCalc moneyCalc = new MoneyCalc(sum1, BigD.big(dbSmeta.selectName(db_id).getRatio_mat()));
                    addNumber(sheet, 5, iRows, moneyCalc.getPercentageRatio().doubleValue(), XlsUtilTest.CF4());

                    iRows++;
                    sheet.mergeCells(0, iRows, 4, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", XlsUtilTest.CF5());
                    addNumber(sheet, 5, iRows, BigD.d(sum1.add(moneyCalc.getPercentageRatio()).doubleValue()), XlsUtilTest.CF4());
                    sum1 = sum1.add(moneyCalc.getPercentageRatio());
                }
                iRows = iRows + 1;
            }
            // Taxes are computed only here, because sum0 and sum1 are final only after both
            // tables.
            double pay = dbSmeta.sum_prepay(db_id);
            TypeTaxes taxes = EstUtil.taxes_est(db_id, sum0.doubleValue(), sum1.doubleValue());

            double nds = taxes.getNds_sum();
            double npd = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt = taxes.getNpd_txt_job_full();

            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows += 1;
            // The grand total adds the nds and npd tax sums to both table totals. For example,
            // 1100 + 500 + 0 + 0 gives 1550.
            double sum = sum0.add(sum1).add(BigD.big(nds)).add(BigD.big(npd)).doubleValue();
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.all_to_akt) + ": " + NF.fin(sum) + " " + cur, XlsUtilTest.CF8());
            iRows += 1;
            if (!nds_txt.isEmpty()) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, nds_txt, XlsUtilTest.CF8());
                iRows += 1;
            }
            if (!npd_txt.isEmpty()) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, npd_txt, XlsUtilTest.CF8());
                iRows += 1;
            }
            // The payment lines appear only when payed is set and the prepayment is non-zero;
            // est_xls checks payed alone. The remainder is the total minus pay, for example 1550 −
            // 300 = 1250.
            if (payed & pay != 0.0) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.receive) + ": " + NF.fin(pay) + " " + cur, XlsUtilTest.CF8());
                iRows = iRows + 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_to_pay) + ": " + NF.fin(sum - pay) + " " + cur, XlsUtilTest.CF8());
                iRows = iRows + 1;
            }

            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            // Signature lines for the issuing and accepting sides, separated by one spacer.
            addLabel(sheet, 0, iRows, context.getString(R.string.issue) + ":  _______________________________________________________________________", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.accept) + ":  _____________________________________________________________________", XlsUtilTest.TITLE());

            dbSmeta.close();
            workbook.write();
            workbook.close();
        } catch (IOException | WriteException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
        return 0;
    }

    /**
     * Writes a quantity list for type, with the same header as the estimate. The work and material
     * tables show only number, name (merged over columns 1–7), unit and quantity. No prices,
     * totals, taxes or payments are written. Only 'item' and 'element' tags produce cells; rows
     * with other tags stay blank but still take a line.
     */
    public static int ListVol(Context context, long smeta_bd, boolean job_print, boolean mat_print, Date current_date, int type, String title, File file) {
        try {
            WritableWorkbook workbook = workbook(file);
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
            sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBSmeta dbSmeta = new DBSmeta(context);
            String numeration = PrefsUtil.numeration_smeta();
            iRows = 0;
            allRows = 9;

            addLogo(sheet);
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, title, XlsUtilTest.TITLE1());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, " " + context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(current_date), XlsUtilTest.TITLE2());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, 3, iRows);
            addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, smeta_bd), XlsUtilTest.TITLE());
            sheet.mergeCells(4, iRows, 6, iRows);
            addLabel2(sheet, 4, iRows, context.getString(R.string.object) + ": " + dbSmeta.selectName(smeta_bd).getName(), XlsUtilTest.TITLE());
            sheet.mergeCells(7, iRows, allRows, iRows);
            addLabel2(sheet, 7, iRows, EstUtil.client_info(context, smeta_bd), XlsUtilTest.TITLE());
            iRows = iRows + 1;
            int r1 = 1;

            // out_list_list takes the table key, the estimate id and type. It is called once for
            // the check and again for the copy.
            if (dbSmeta.out_list_list(XlsUtilTest.tab_JOB, smeta_bd, type).size() != 0 & job_print) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows = iRows + 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.work), XlsUtilTest.CF1());
                iRows = iRows + 1;
                sheet.setColumnView(0, 4);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                // The name is merged over columns 1–7 because there are no price or sum columns.
                sheet.mergeCells(1, iRows, 7, iRows);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_work), XlsUtilTest.CF1());
                addLabel(sheet, 8, iRows, context.getString(R.string.unit_measure), XlsUtilTest.CF1());
                addLabel(sheet, 9, iRows, context.getString(R.string.quant), XlsUtilTest.CF1());
                iRows = iRows + 1;
                ArrayList<MDSmeta> list0 = new ArrayList<>(dbSmeta.out_list_list(XlsUtilTest.tab_JOB, smeta_bd, type));
                r1 = 1;
                for (int i = 0; i < list0.size(); i++) {
                    MDSmeta mdSmeta = list0.get(i);
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 7, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 8, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 9, iRows, "", XlsUtilTest.CF3());
                            // With the 'items' numeration, each section numbers its elements from
                            // 1.
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 7, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addLabel(sheet, 8, iRows, mdSmeta.getMeasure(), XlsUtilTest.CF3());
                            addNumber(sheet, 9, iRows, BigD.d(mdSmeta.getQuantity()), XlsUtilTest.CF3());
                            break;
                    }
                    iRows++;
                }
            }

            if (dbSmeta.out_list_list(XlsUtilTest.tab_MAT, smeta_bd, type).size() != 0 & mat_print) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows = iRows + 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.materials), XlsUtilTest.CF1());
                iRows = iRows + 1;
                sheet.setColumnView(0, 4);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                sheet.mergeCells(1, iRows, 7, iRows);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), XlsUtilTest.CF1());
                addLabel(sheet, 8, iRows, context.getString(R.string.unit_measure), XlsUtilTest.CF1());
                addLabel(sheet, 9, iRows, context.getString(R.string.quant), XlsUtilTest.CF1());
                iRows = iRows + 1;
                ArrayList<MDSmeta> list1 = new ArrayList<>(dbSmeta.out_list_list(XlsUtilTest.tab_MAT, smeta_bd, type));
                // Material numbering restarts at 1.
                r1 = 1;
                for (int i = 0; i < list1.size(); i++) {
                    MDSmeta mdSmeta = list1.get(i);
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 7, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 8, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 9, iRows, "", XlsUtilTest.CF3());
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 7, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addLabel(sheet, 8, iRows, mdSmeta.getMeasure(), XlsUtilTest.CF3());
                            addNumber(sheet, 9, iRows, BigD.d(mdSmeta.getQuantity()), XlsUtilTest.CF3());
                            break;
                    }
                    iRows++;
                }
            }

            // A spacer, then the optional note, which gets one spacer of its own before its text.
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            if (dbSmeta.selectName(smeta_bd).getNote() != null)
                if (!dbSmeta.selectName(smeta_bd).getNote().equals("")) {
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + dbSmeta.selectName(smeta_bd).getNote(), XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                }
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;

            dbSmeta.close();
            workbook.write();
            workbook.close();
        } catch (IOException | WriteException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
        return 0;
    }

    /**
     * Writes a sum list for type. Each table shows number, name (merged over columns 1–8) and sum
     * in column 9, with ratio rows from MoneyCalc as in akt_xls. Quantities and prices are left
     * out, and 'sum' rows write no cells. Taxes are computed from the printed, ratio-inclusive
     * totals, and the grand total with the tax sums appears under the estimate-sum caption.
     */
    public static int ListSum(Context context, long smeta_bd, boolean job_print, boolean mat_print, Date current_date, int type, String title, File file) {
        try {

            WritableWorkbook workbook = workbook(file);
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
            sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBSmeta dbSmeta = new DBSmeta(context);
            String numeration = PrefsUtil.numeration_smeta();
            String cur = dbSmeta.Cur(smeta_bd);
            BigDecimal sum0 = BigDecimal.ZERO;
            BigDecimal sum1 = BigDecimal.ZERO;
            iRows = 0;
            allRows = 9;

            addLogo(sheet);
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, title, XlsUtilTest.TITLE1());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, " " + context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(current_date), XlsUtilTest.TITLE2());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, 3, iRows);
            addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, smeta_bd), XlsUtilTest.TITLE());
            sheet.mergeCells(4, iRows, 6, iRows);
            addLabel2(sheet, 4, iRows, context.getString(R.string.object) + ": " + dbSmeta.selectName(smeta_bd).getName(), XlsUtilTest.TITLE());
            sheet.mergeCells(7, iRows, allRows, iRows);
            addLabel2(sheet, 7, iRows, EstUtil.client_info(context, smeta_bd), XlsUtilTest.TITLE());
            iRows = iRows + 1;
            int r1 = 1;

            // The list is fetched once and copied; the check and the loop use the same copy.
            ArrayList<MDSmeta> list0 = new ArrayList<>(dbSmeta.out_list_list(XlsUtilTest.tab_JOB, smeta_bd, type));
            if (list0.size() != 0 & job_print) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows = iRows + 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.work), XlsUtilTest.CF1());
                iRows = iRows + 1;
                sheet.setColumnView(0, 4);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                sheet.mergeCells(1, iRows, 8, iRows);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_work), XlsUtilTest.CF1());
                addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", XlsUtilTest.CF1());
                iRows = iRows + 1;
                r1 = 1;
                for (int i = 0; i < list0.size(); i++) {
                    MDSmeta mdSmeta = list0.get(i);
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 8, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 9, iRows, "", XlsUtilTest.CF3());
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 8, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addNumber(sheet, 9, iRows, BigD.d(mdSmeta.getSum()), XlsUtilTest.CF3());
                            break;
                    }
                    // Every row's getSum is added, whatever its tag, including rows that write no
                    // cells.
                    sum0 = sum0.add(BigD.big(mdSmeta.getSum()));
                    iRows++;
                }
                // Ratio rows follow the akt_xls rule: the plain total, the MoneyCalc amount from
                // the job ratio, and their sum. sum0 then holds the ratio-inclusive value.
                if (dbSmeta.RatioText(XlsUtilTest.tab_JOB, smeta_bd).equals("")) {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum0.doubleValue(), XlsUtilTest.CF4());
                } else {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum0.doubleValue(), XlsUtilTest.CF4());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, dbSmeta.RatioText(XlsUtilTest.tab_JOB, smeta_bd), XlsUtilTest.CF5());

                    MoneyCalc moneyCalc = new MoneyCalc(sum0, BigD.big(dbSmeta.selectName(smeta_bd).getRatio_job()));
                    addNumber(sheet, allRows, iRows, moneyCalc.getPercentageRatio().doubleValue(), XlsUtilTest.CF4());

                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum0.add(moneyCalc.getPercentageRatio()).doubleValue(), XlsUtilTest.CF4());
                    sum0 = sum0.add(moneyCalc.getPercentageRatio());
                }

                iRows = iRows + 1;

            }
            ArrayList<MDSmeta> list1 = new ArrayList<>(dbSmeta.out_list_list(XlsUtilTest.tab_MAT, smeta_bd, type));
            if (list1.size() != 0 & mat_print) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows = iRows + 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.materials), XlsUtilTest.CF1());
                iRows = iRows + 1;
                sheet.setColumnView(0, 4);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                sheet.mergeCells(1, iRows, 8, iRows);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), XlsUtilTest.CF1());
                addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", XlsUtilTest.CF1());
                iRows = iRows + 1;

                r1 = 1;
                for (int i = 0; i < list1.size(); i++) {
                    MDSmeta mdSmeta = list1.get(i);
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 8, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 9, iRows, "", XlsUtilTest.CF3());
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 8, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addNumber(sheet, 9, iRows, BigD.d(mdSmeta.getSum()), XlsUtilTest.CF3());
                            break;
                    }
                    sum1 = sum1.add(BigD.big(mdSmeta.getSum()));
                    iRows++;
                }
                if (dbSmeta.RatioText(XlsUtilTest.tab_MAT, smeta_bd).equals("")) {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum1.doubleValue(), XlsUtilTest.CF4());
                } else {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum1.doubleValue(), XlsUtilTest.CF4());

                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, dbSmeta.RatioText(XlsUtilTest.tab_MAT, smeta_bd), XlsUtilTest.CF5());

                    // Same rule for materials, with the materials ratio.
                    MoneyCalc moneyCalc = new MoneyCalc(sum1, BigD.big(dbSmeta.selectName(smeta_bd).getRatio_mat()));
                    addNumber(sheet, allRows, iRows, moneyCalc.getPercentageRatio().doubleValue(), XlsUtilTest.CF4());

                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ": ", XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum1.add(moneyCalc.getPercentageRatio()).doubleValue(), XlsUtilTest.CF4());
                    sum1 = sum1.add(moneyCalc.getPercentageRatio());
                }
                iRows = iRows + 1;
            }
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;

            // Taxes come after both tables so that they see the final sums; a table that is not
            // printed contributes 0.
            TypeTaxes taxes = EstUtil.taxes_est(smeta_bd, sum0.doubleValue(), sum1.doubleValue());
            double nds = taxes.getNds_sum();
            double npd = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt = taxes.getNpd_txt_job_full();

            sheet.mergeCells(0, iRows, allRows, iRows);
            // Grand total = sum0 + sum1 + the nds sum + the npd sum, formatted by NF.fin; for
            // example, 1100 + 500 + 30 + 0 gives 1630.
            addLabel(sheet, 0, iRows, context.getString(R.string.estimate_sum) + ": " + NF.fin(sum0.add(sum1).add(BigD.big(nds)).add(BigD.big(npd)).doubleValue()) + " " + cur, XlsUtilTest.CF8());
            iRows = iRows + 1;
            if (!nds_txt.isEmpty()) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, nds_txt, XlsUtilTest.CF8());
                iRows = iRows + 1;
            }
            if (!npd_txt.isEmpty()) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, npd_txt, XlsUtilTest.CF8());
                iRows = iRows + 1;
            }
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            // The note block is written only for a note that is neither null nor empty, with one
            // spacer before the text.
            if (dbSmeta.selectName(smeta_bd).getNote() != null)
                if (!dbSmeta.selectName(smeta_bd).getNote().equals("")) {
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + dbSmeta.selectName(smeta_bd).getNote(), XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                }
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;

            dbSmeta.close();
            workbook.write();
            workbook.close();
        } catch (IOException | WriteException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
        return 0;
    }

    /**
     * Writes the full list for type in the ten-column estimate layout: number, name over columns
     * 1–5, unit, quantity, price and sum, with 'item', 'element' and 'sum' rows. Sums accumulate
     * as BigDecimal and the ratio amounts come from MoneyCalc, so the totals derive from the
     * listed rows and not from SumEstR as in est_xls. The grand total includes the tax sums and
     * uses the R.string.all caption; no payment or signature lines are written.
     */
    public static int ListAll(Context context, long smeta_bd, boolean job_print, boolean mat_print, Date current_date, int type, String title, File file) {
        try {
            WritableWorkbook workbook = workbook(file);
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
            sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBSmeta dbSmeta = new DBSmeta(context);
            String numeration = PrefsUtil.numeration_smeta();
            String cur = dbSmeta.Cur(smeta_bd);
            BigDecimal sum0 = BigDecimal.ZERO;
            BigDecimal sum1 = BigDecimal.ZERO;
            iRows = 0;
            allRows = 9;

            addLogo(sheet);
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, title, XlsUtilTest.TITLE1());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, " " + context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(current_date), XlsUtilTest.TITLE2());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, 3, iRows);
            addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, smeta_bd), XlsUtilTest.TITLE());
            sheet.mergeCells(4, iRows, 6, iRows);
            addLabel2(sheet, 4, iRows, context.getString(R.string.object) + ": " + dbSmeta.selectName(smeta_bd).getName(), XlsUtilTest.TITLE());
            sheet.mergeCells(7, iRows, allRows, iRows);
            addLabel2(sheet, 7, iRows, EstUtil.client_info(context, smeta_bd), XlsUtilTest.TITLE());
            iRows = iRows + 1;
            int r1 = 1;

            ArrayList<MDSmeta> list0 = new ArrayList<>(dbSmeta.out_list_list(XlsUtilTest.tab_JOB, smeta_bd, type));
            if (list0.size() != 0 & job_print) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows = iRows + 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.work), XlsUtilTest.CF1());
                iRows = iRows + 1;
                sheet.setColumnView(0, 4);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                sheet.mergeCells(1, iRows, 5, iRows);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_work), XlsUtilTest.CF1());
                addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), XlsUtilTest.CF1());
                addLabel(sheet, 7, iRows, context.getString(R.string.quant), XlsUtilTest.CF1());
                addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + cur + ")", XlsUtilTest.CF1());
                addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", XlsUtilTest.CF1());
                iRows = iRows + 1;
                r1 = 1;
                for (int i = 0; i < list0.size(); i++) {
                    MDSmeta mdSmeta = list0.get(i);
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 5, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 6, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 7, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 8, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 9, iRows, "", XlsUtilTest.CF3());
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 5, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addLabel(sheet, 6, iRows, mdSmeta.getMeasure(), XlsUtilTest.CF3());
                            addNumber(sheet, 7, iRows, BigD.d(mdSmeta.getQuantity()), XlsUtilTest.CF3());
                            addNumber(sheet, 8, iRows, BigD.d(mdSmeta.getPrice()), XlsUtilTest.CF3());
                            addNumber(sheet, 9, iRows, BigD.d(mdSmeta.getSum()), XlsUtilTest.CF3());
                            break;
                        case "sum":
                            sheet.mergeCells(0, iRows, 8, iRows);
                            addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", XlsUtilTest.CF7());
                            addNumber(sheet, allRows, iRows, BigD.d(mdSmeta.getSumItem()), XlsUtilTest.CF6());
                            break;
                    }
                    // Adds each row's getSum, whatever its tag, before the cursor moves.
                    sum0 = sum0.add(BigD.big(mdSmeta.getSum()));
                    iRows++;
                }
                // Ratio rows: the plain total, the MoneyCalc amount for the job ratio, then their
                // sum, which also replaces sum0 for the tax call.
                if (dbSmeta.RatioText(XlsUtilTest.tab_JOB, smeta_bd).equals("")) {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum0.doubleValue(), XlsUtilTest.CF4());
                } else {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum0.doubleValue(), XlsUtilTest.CF4());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, dbSmeta.RatioText(XlsUtilTest.tab_JOB, smeta_bd), XlsUtilTest.CF5());

                    MoneyCalc moneyCalc = new MoneyCalc(sum0, BigD.big(dbSmeta.selectName(smeta_bd).getRatio_job()));
                    addNumber(sheet, allRows, iRows, moneyCalc.getPercentageRatio().doubleValue(), XlsUtilTest.CF4());

                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum0.add(moneyCalc.getPercentageRatio()).doubleValue(), XlsUtilTest.CF4());
                    sum0 = sum0.add(moneyCalc.getPercentageRatio());
                }
                iRows = iRows + 1;
            }
            ArrayList<MDSmeta> list1 = new ArrayList<>(dbSmeta.out_list_list(XlsUtilTest.tab_MAT, smeta_bd, type));
            if (list1.size() != 0 & mat_print) {

                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                iRows = iRows + 1;
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.materials), XlsUtilTest.CF1());
                iRows = iRows + 1;
                sheet.setColumnView(0, 4);
                addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
                sheet.mergeCells(1, iRows, 5, iRows);
                addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), XlsUtilTest.CF1());
                addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), XlsUtilTest.CF1());
                addLabel(sheet, 7, iRows, context.getString(R.string.quant), XlsUtilTest.CF1());
                addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + cur + ")", XlsUtilTest.CF1());
                addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", XlsUtilTest.CF1());
                iRows = iRows + 1;
                r1 = 1;
                for (int i = 0; i < list1.size(); i++) {
                    MDSmeta mdSmeta = list1.get(i);
                    switch (mdSmeta.getTag()) {
                        case "item":
                            addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 5, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getItem(), XlsUtilTest.CF2());
                            addLabel(sheet, 6, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 7, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 8, iRows, "", XlsUtilTest.CF3());
                            addLabel(sheet, 9, iRows, "", XlsUtilTest.CF3());
                            if (numeration.equals("items")) r1 = 1;
                            break;
                        case "element":
                            addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                            sheet.mergeCells(1, iRows, 5, iRows);
                            addLabel(sheet, 1, iRows, mdSmeta.getText(), XlsUtilTest.CF2());
                            addLabel(sheet, 6, iRows, mdSmeta.getMeasure(), XlsUtilTest.CF3());
                            addNumber(sheet, 7, iRows, BigD.d(mdSmeta.getQuantity()), XlsUtilTest.CF3());
                            addNumber(sheet, 8, iRows, BigD.d(mdSmeta.getPrice()), XlsUtilTest.CF3());
                            addNumber(sheet, 9, iRows, BigD.d(mdSmeta.getSum()), XlsUtilTest.CF3());
                            break;
                        case "sum":
                            sheet.mergeCells(0, iRows, 8, iRows);
                            addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", XlsUtilTest.CF7());
                            addNumber(sheet, allRows, iRows, BigD.d(mdSmeta.getSumItem()), XlsUtilTest.CF6());
                            break;
                    }
                    iRows++;
                    sum1 = sum1.add(BigD.big(mdSmeta.getSum()));
                }
                if (dbSmeta.RatioText(XlsUtilTest.tab_MAT, smeta_bd).equals("")) {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum1.doubleValue(), XlsUtilTest.CF4());
                } else {
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.total_), XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum1.doubleValue(), XlsUtilTest.CF4());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, dbSmeta.RatioText(XlsUtilTest.tab_MAT, smeta_bd), XlsUtilTest.CF5());

                    // Materials ratio by the same rule; sum1 becomes ratio-inclusive.
                    MoneyCalc moneyCalc = new MoneyCalc(sum1, BigD.big(dbSmeta.selectName(smeta_bd).getRatio_mat()));
                    addNumber(sheet, allRows, iRows, moneyCalc.getPercentageRatio().doubleValue(), XlsUtilTest.CF4());

                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, 8, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", XlsUtilTest.CF5());
                    addNumber(sheet, allRows, iRows, sum1.add(moneyCalc.getPercentageRatio()).doubleValue(), XlsUtilTest.CF4());
                    sum1 = sum1.add(moneyCalc.getPercentageRatio());
                }
                iRows = iRows + 1;
            }
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;
            // Taxes are computed once both tables are final; a table that is not printed
            // contributes 0.
            TypeTaxes taxes = EstUtil.taxes_est(smeta_bd, sum0.doubleValue(), sum1.doubleValue());
            double nds = taxes.getNds_sum();
            double npd = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt = taxes.getNpd_txt_job_full();

            sheet.mergeCells(0, iRows, allRows, iRows);
            // The grand total adds the nds and npd sums to both table totals before NF.fin formats
            // it.
            addLabel(sheet, 0, iRows, context.getString(R.string.all) + ": " + NF.fin(sum0.add(sum1).add(BigD.big(nds)).add(BigD.big(npd)).doubleValue()) + " " + cur, XlsUtilTest.CF8());
            iRows = iRows + 1;
            if (!nds_txt.isEmpty()) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, nds_txt, XlsUtilTest.CF8());
                iRows = iRows + 1;
            }
            if (!npd_txt.isEmpty()) {
                sheet.mergeCells(0, iRows, allRows, iRows);
                addLabel(sheet, 0, iRows, npd_txt, XlsUtilTest.CF8());
                iRows = iRows + 1;
            }

            // Two spacers, then the note text, written only for a note that is neither null nor
            // empty.
            if (dbSmeta.selectName(smeta_bd).getNote() != null)
                if (!dbSmeta.selectName(smeta_bd).getNote().equals("")) {
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                    sheet.mergeCells(0, iRows, allRows, iRows);
                    addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + dbSmeta.selectName(smeta_bd).getNote(), XlsUtilTest.TITLE());
                    iRows = iRows + 1;
                }
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;

            dbSmeta.close();
            workbook.write();
            workbook.close();
        } catch (IOException | WriteException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
        return 0;
    }

    /**
     * Writes a price list from the given itemsList rather than from the database. It has a title
     * with today's date, then columns for number, name (over columns 1–7), unit and price in the
     * currency set in preferences. An entry whose getItems is non-null is a section heading; any
     * other entry is a numbered price line. No totals are written.
     */
    public static int price_xls(Context context, File file, ArrayList<MDPrice> itemsList) {
        try {
            WritableWorkbook workbook = workbook(file);
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
            sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            // The currency comes from preferences, because there is no estimate to read it from.
            String cur = PrefsUtil.currency();
            String numeration = PrefsUtil.numeration_smeta();

            iRows = 0;
            allRows = 9;

            addLogo(sheet);
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.price), XlsUtilTest.TITLE1());
            iRows = iRows + 1;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, " " + context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(new Date()), XlsUtilTest.TITLE2());
            iRows = iRows + 1;

            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", XlsUtilTest.TITLE());
            iRows = iRows + 1;

            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), XlsUtilTest.CF1());
            sheet.mergeCells(1, iRows, 7, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_), XlsUtilTest.CF1());
            addLabel(sheet, 8, iRows, context.getString(R.string.unit_measure), XlsUtilTest.CF1());
            addLabel(sheet, 9, iRows, context.getString(R.string.price_value) + " (" + cur + ")", XlsUtilTest.CF1());
            iRows = iRows + 1;

            int r1 = 1;
            for (int i = 0; i < itemsList.size(); i++) {
                MDPrice item = itemsList.get(i);
                // Section headings set their text in the centred CF3, while price lines use the
                // left-aligned CF2 for names.
                if (item.getItems() != null) {
                    addLabel(sheet, 0, iRows, "", XlsUtilTest.CF3());
                    sheet.mergeCells(1, iRows, 7, iRows);
                    addLabel(sheet, 1, iRows, item.getItems(), XlsUtilTest.CF3());
                    addLabel(sheet, 8, iRows, "", XlsUtilTest.CF3());
                    addLabel(sheet, 9, iRows, "", XlsUtilTest.CF3());
                    // requireNonNull throws a NullPointerException if the numeration preference is
                    // null. The 'items' value restarts the numbering in each section.
                    if (Objects.requireNonNull(numeration).equals("items")) r1 = 1;
                } else {
                    addNumber(sheet, 0, iRows, r1++, XlsUtilTest.CF3());
                    sheet.mergeCells(1, iRows, 7, iRows);
                    addLabel(sheet, 1, iRows, item.getText(), XlsUtilTest.CF2());
                    addLabel(sheet, 8, iRows, item.getMeasure(), XlsUtilTest.CF3());
                    // The price is stored as text and parsed here. A non-numeric value throws a
                    // NumberFormatException and a null one a NullPointerException; neither is
                    // caught in this method, so both reach the caller.
                    addNumber(sheet, 9, iRows, BigD.d(Double.parseDouble(item.getPrice())), XlsUtilTest.CF3());
                }
                iRows = iRows + 1;
            }

            workbook.write();
            workbook.close();
        } catch (IOException | RowsExceededException e) {
            new MyCrash().setCrash(e);
            return 1;
        } catch (WriteException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
        return 0;
    }

    /**
     * Writes the finance report for db_id: a title, an optional object line, the record's name,
     * then a profits table and an expenses table of date, description and amount, each with a
     * total, and finally the balance. Rows are tracked in the local n rather than iRows. Amounts
     * are written as text formatted by NF.fin, not as numeric cells.
     */
    public static int finance_xls(Context c, long db_id, String objName, File file) {
        try {
            DBFin dbFin = new DBFin(c);
            WritableWorkbook workbook = workbook(file);
            WritableSheet sheet = workbook.createSheet(c.getString(R.string.sheet), 1);
            sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);

            // n starts at 0; leaving out the object row moves every later row up by one.
            int n = 0;

            sheet.mergeCells(0, n, 3, n);
            addLabel(sheet, 0, n, c.getString(R.string.report_on_finances), XlsUtilTest.TITLE1());
            n++;
            // objName must not be null, because isEmpty is called on it.
            if (!objName.isEmpty()) {
                sheet.mergeCells(0, n, 3, n);
                addLabel(sheet, 0, n, c.getString(R.string.object) + ": " + objName, XlsUtilTest.TITLE2());
                n++;
            }

            sheet.mergeCells(0, n, 3, n);
            addLabel(sheet, 0, n, dbFin.selectName(db_id).getName(), XlsUtilTest.TITLE2());
            n = n + 1;
            sheet.mergeCells(0, n, 3, n);
            addLabel(sheet, 0, n, "", XlsUtilTest.TITLE());
            n = n + 1;
            // Four columns with widths of 3, 16, 56 and 12 characters: number, date, description
            // and amount.
            sheet.setColumnView(0, 3);
            addLabel(sheet, 0, n, c.getString(R.string.num), XlsUtilTest.CF1());
            sheet.setColumnView(1, 16);
            addLabel(sheet, 1, n, c.getString(R.string.date), XlsUtilTest.CF1());
            sheet.setColumnView(2, 56);
            addLabel(sheet, 2, n, c.getString(R.string.description), XlsUtilTest.CF1());
            sheet.setColumnView(3, 12);
            addLabel(sheet, 3, n, c.getString(R.string.sum), XlsUtilTest.CF1());
            n = n + 1;
            sheet.mergeCells(0, n, 3, n);
            addLabel(sheet, 0, n, c.getString(R.string.profits), XlsUtilTest.CF1());
            n = n + 1;
            int i = 0;
            // list_out with 1 gives the rows written under the profits caption, and with 0 the
            // rows written under the expenses caption.
            ArrayList<MyDataFin> list = dbFin.list_out(db_id, 1);
            // i is incremented before the write, so the first row shows 1. An empty list writes
            // only its caption and total row.
            while (i < list.size()) {
                MyDataFin myData = list.get(i);
                i++;
                addNumber(sheet, 0, n, i, XlsUtilTest.CF3());
                addLabel(sheet, 1, n, myData.getDate(), XlsUtilTest.CF3());
                addLabel(sheet, 2, n, myData.getNote(), XlsUtilTest.CF2());
                addLabel(sheet, 3, n, NF.fin(myData.getSum()), XlsUtilTest.CF7());
                n = n + 1;
            }
            sheet.mergeCells(0, n, 2, n);
            addLabel(sheet, 0, n, c.getString(R.string.total_), XlsUtilTest.CF7());
            // The total comes from SumSort for the same kind (1), not from adding up the listed
            // rows.
            addLabel(sheet, 3, n, NF.fin(dbFin.SumSort(db_id, 1).doubleValue()), XlsUtilTest.CF7());
            n = n + 1;
            sheet.mergeCells(0, n, 3, n);
            addLabel(sheet, 0, n, c.getString(R.string.expenses), XlsUtilTest.CF1());
            n = n + 1;
            i = 0;
            // The same counter and list variable are reused for the expense rows, with i set back
            // to 0 so numbering starts at 1 again.
            list = dbFin.list_out(db_id, 0);

            while (i < list.size()) {
                MyDataFin myData = list.get(i);
                i++;
                addNumber(sheet, 0, n, i, XlsUtilTest.CF3());
                addLabel(sheet, 1, n, myData.getDate(), XlsUtilTest.CF3());
                addLabel(sheet, 2, n, myData.getNote(), XlsUtilTest.CF2());
                addLabel(sheet, 3, n, NF.fin(myData.getSum()), XlsUtilTest.CF7());
                n = n + 1;
            }
            sheet.mergeCells(0, n, 2, n);
            addLabel(sheet, 0, n, c.getString(R.string.total_), XlsUtilTest.CF7());
            // Expense total from SumSort with kind 0.
            addLabel(sheet, 3, n, NF.fin(dbFin.SumSort(db_id, 0).doubleValue()), XlsUtilTest.CF7());
            n = n + 1;
            sheet.mergeCells(0, n, 2, n);
            addLabel(sheet, 0, n, c.getString(R.string.balance) + ":", XlsUtilTest.CF5());
            // The balance is dbFin.Sum for the record, styled with CF5's top rule for both the
            // caption and the value.
            addLabel(sheet, 3, n, NF.fin(dbFin.Sum(db_id)), XlsUtilTest.CF5());

            workbook.write();
            workbook.close();
            // dbFin is closed after the workbook has been written and closed.
            dbFin.close();
        } catch (IOException | RowsExceededException e) {
            new MyCrash().setCrash(e);
            return 1;
        } catch (WriteException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
        return 0;
    }
}
