/*
 * Builds PDF files with iText for an estimating app: an object estimate, a completed-work act for
 * a date range, three list layouts for one estimate, a price list and a finance report. Every
 * public builder follows the same order. Doc creates an A4 document bound to a writer with the
 * Header page event, and the builder opens it. font loads the preferred embedded font, tables and
 * paragraphs are added from top to bottom, then the database helper and the document are closed.
 * The estimate-style tables walk rows tagged "item", "element" or "sum", keep a running row number
 * and add row sums into BigDecimal totals that feed the ratio and tax lines. Each builder returns
 * 0 after closing the document and 1 after passing a caught exception to MyCrash.
 */
package ru.obvador.foreman.smeta.export;

import android.content.Context;
import android.os.Build;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.finance.MyDataFin;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.MediaStoreUtil;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

import static com.itextpdf.text.Element.ALIGN_CENTER;
import static com.itextpdf.text.Element.ALIGN_RIGHT;

public class PdfUtilTest {

    /**
     * Key passed to the DBSmeta list queries and to RatioText to select the work rows of an
     * object; it must match the key the database code uses, or the work tables come back empty and
     * are skipped.
     */
    static final String tab_JOB = "Smeta";
    /**
     * Key for the material rows, used in the same places as tab_JOB; both the list queries and
     * RatioText receive it, so the material table and its ratio lines always refer to the same set
     * of rows.
     */
    static final String tab_MAT = "Materials";

    /**
     * Creates an A4 Document and registers a PdfWriter on it that streams to the given file. The
     * writer is not returned because iText keeps it attached to the document; the caller must call
     * open() before adding content and close() afterwards to write the file. Throws
     * FileNotFoundException when the stream cannot be created and DocumentException from
     * PdfWriter.getInstance, and every builder catches both.
     */
    public static Document Doc(Context context, File file) throws FileNotFoundException, DocumentException {

        Document document = new Document(PageSize.A4);

        OutputStream pdf_stream;
        // On Android Q and later the output stream comes from MediaStoreUtil.FindOverwriteFile
        // rather than from a plain FileOutputStream; on older versions the File path is opened
        // directly and any existing file at that path is truncated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pdf_stream = MediaStoreUtil.FindOverwriteFile(context, file);
            Logger.L("out");
        } else {
            pdf_stream = new FileOutputStream(file);
        }

        // Binding the writer here is what lets document.add produce PDF content; the document
        // needs no further reference to the writer, and closing the document finishes the output
        // this writer produces.
        PdfWriter writer = PdfWriter.getInstance(document, pdf_stream);

        // The Header instance gets iText page-event callbacks for every page of this document, so
        // whatever it does runs again on each page break of the long tables below.
        writer.setPageEvent(new Header());

        return document;
    }

    /**
     * Builds the path from the font preference as "assets/" plus that name plus ".ttf", so the
     * preference must hold a bare file name without an extension. IDENTITY_H addresses glyphs by
     * Unicode, which lets the Cyrillic resource strings render, and EMBEDDED puts the glyphs into
     * the PDF so the reader needs no installed copy. The int parameter named Font is the style,
     * such as Font.NORMAL or Font.BOLD, and hides the class name only inside this method.
     */
    public static Font font(int size, int Font) {
        String Font_style = "assets/" + PrefsUtil.Font() + ".ttf";
      return FontFactory.getFont(Font_style,
                BaseFont.IDENTITY_H, BaseFont.EMBEDDED, size, Font);
    }

    // Логотип фирмы
    public static PdfPTable logo() {
        // One full-width, single-column table whose first row is the logo. The builders keep
        // adding the title and date cells to this same table, so it serves as the whole page
        // heading block. When the logo file cannot be read or decoded, the stack trace is printed
        // and the table is returned with no rows; the heading cells then become its first rows and
        // the document still builds.
        PdfPTable logo = new PdfPTable(1);
        logo.setWidthPercentage(100);
        try {
            Image logoImg = Image.getInstance(FileUtil.logo().getAbsolutePath());
            // scaleToFit keeps the aspect ratio inside a square of logo_size on each side. For
            // example, with a size of 100, a 400 by 200 image becomes 100 by 50, and a 150 by 300
            // image becomes 50 by 100.
            logoImg.scaleToFit(PrefsUtil.logo_size(), PrefsUtil.logo_size());
            logoImg.setAbsolutePosition(0, 0);
            PdfPCell c = new PdfPCell(logoImg);
            c.setHorizontalAlignment(Element.ALIGN_LEFT);
            c.setBorder(Rectangle.NO_BORDER);
            logo.addCell(c);
        } catch (IOException | BadElementException e) {
            e.printStackTrace();
        }
        return logo;
    }

    // Подпись
    public static PdfPCell signature() {
        // Starts from an empty cell so that a blank, bordered cell is returned when sign.jpg under
        // FileUtil.AppPath cannot be loaded. On success the image is scaled to fit 75 by 75,
        // right-aligned and borderless. Failures go to MyCrash instead of being printed.
        PdfPCell signimg = new PdfPCell();
        try {
            Image logoSign = Image.getInstance(FileUtil.AppPath + "sign.jpg");
            logoSign.scaleToFit(75, 75);
            logoSign.setAbsolutePosition(0, 0);
            signimg = new PdfPCell(logoSign);
            signimg.setHorizontalAlignment(Element.ALIGN_RIGHT);
            signimg.setBorder(Rectangle.NO_BORDER);

        } catch (IOException | BadElementException e) {
            new MyCrash().setCrash(e);
        }
        return signimg;
    }

    // Формирование PDF сметы
    public static int SmetaPdf(Context context, long Obj_id, boolean job, boolean mat, Date date, boolean pay, File smeta_pdf) {
        // Builds the full estimate: a heading with logo, title and date; a three-column header of
        // contractor, object summary and client; the work and material tables when their flag is
        // set and rows exist; then the closing total, the tax texts, optional prepayment lines,
        // the note and two signature lines. The closing figures come from EstUtil.taxes_est for
        // the whole object, not from the table sums built here. Returns 0 when the file is closed
        // and 1 when one of the caught exceptions occurred.
        try {
            Document document = Doc(context, smeta_pdf);

            // Opening must come before any add call; iText rejects content added to a document
            // that is not open yet.
            document.open();

            // Database helper for the estimate rows, object fields, currency and prepayment; it
            // stays open for the whole build and is closed just before the document.
            DBSmeta dbSmeta = new DBSmeta(context);

            // When this preference equals "items", the row counter restarts at 1 after every
            // section header, so each section numbers from 1. Any other value numbers elements
            // continuously through a table. The counter is still reset to 1 before the material
            // table in both modes.
            String numeration = PrefsUtil.numeration_smeta();

            // Three fonts are loaded once and reused: size 9 for table cells and header text, size
            // 10 for headings and summary paragraphs, and size 12 bold for the document title.
            Font FONT = font(9, Font.NORMAL);

            Font NORMAL10 = font(10, Font.NORMAL);

            Font BOLD12 = font(12, Font.BOLD);

            // Currency text for this object, shown in the header sum, in the price and sum column
            // headings and in the closing lines.
            String cur = dbSmeta.Cur(Obj_id);

            // This overload takes the job and mat flags, so a hidden table is left out of the tax
            // calculation. The total and the two texts are fixed here before any table is drawn
            // and do not change with the JOB_SUM and MAT_SUM values accumulated later.
            TypeTaxes taxes = EstUtil.taxes_est(Obj_id, job, mat);
            double total = taxes.getSum_total();
            double nds_sum = taxes.getNds_sum();
            double npd_sum = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt_job_full = taxes.getNpd_txt_job_full();


            // The logo table becomes the heading container: the title and date cells go into it as
            // extra rows under the logo, and the whole block is added to the document once.
            PdfPTable page_title = logo();

            // Заголовок ОБЪЕКТНАЯ СМЕТА
            PdfPCell smeta_title = new PdfPCell(new Phrase(context.getString(R.string.object_smeta_title), BOLD12));
            smeta_title.setHorizontalAlignment(ALIGN_CENTER);
            smeta_title.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(smeta_title);

            // The date line is the "from" resource, a space and the date formatted by the
            // sdf_d_m_y preference formatter; the date comes from the caller, not from the clock.
            String from_date = context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(date);
            // Текущая дата
            PdfPCell smeta_date = new PdfPCell(new Phrase(from_date, NORMAL10));
            smeta_date.setHorizontalAlignment(ALIGN_CENTER);
            smeta_date.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(smeta_date);

            document.add(page_title);

            // The prepayment sum is read once and used both in the object cell of the header and
            // in the closing lines, so both places always show the same figure.
            double pay_double = dbSmeta.sum_prepay(Obj_id);
//          Таблица с шапкой сметы
            PdfPTable title_table= new PdfPTable(3);
            // Three columns of equal width, because the table is built from a column count, not a
            // width array. Cells are added left to right as contractor, object summary and client,
            // and right padding of 10 keeps neighbouring texts apart.
            title_table.setWidthPercentage(100);

            PdfPCell smf = new PdfPCell(new Phrase(EstUtil.contractor_info(context, Obj_id), FONT));
            smf.setHorizontalAlignment(Element.ALIGN_LEFT);
            smf.setBorder(Rectangle.NO_BORDER);
            smf.setPaddingRight(10);
            title_table.addCell(smf);

            // Prepayment block for the header cell. With a total of 10000 and a prepayment of
            // 3000, the second line gets 10000 - 3000 = 7000 before NF.fin is applied. The leading
            // line break puts the block on its own lines below the tax texts.
            String all_to_pay = "\n" + context.getString(R.string.pay) + ": " + NF.fin(pay_double) + " " + cur + "\n" + context.getString(R.string.all_to_pay) + ": " + NF.fin(total - pay_double) + " " + cur;
           // When pay is false the block becomes empty, so the header cell ends after the estimate
           // sum and the tax texts.
           if (!pay) all_to_pay = "";
            // Адрес объекта и сумма
            PdfPCell smo = new PdfPCell(new Phrase(String.format("%s: %s\n%s: %s %s", context.getString(R.string.object), dbSmeta.selectName(Obj_id).getName(), context.getString(R.string.estimate_sum), NF.fin(total), cur)+nds_txt+npd_txt_job_full+all_to_pay, FONT));
            // The object cell just built stacks the object name and the estimate sum with
            // currency, then appends nds_txt, npd_txt_job_full and all_to_pay with no separator.
            // Any line break between these parts must come from the strings themselves, as the
            // newline at the start of all_to_pay provides.
            smo.setHorizontalAlignment(Element.ALIGN_LEFT);
            smo.setBorder(Rectangle.NO_BORDER);
            smo.setPaddingRight(10);
            title_table.addCell(smo);

            PdfPCell smz = new PdfPCell(new Phrase(EstUtil.client_info(context, Obj_id), FONT));
            smz.setHorizontalAlignment(Element.ALIGN_LEFT);
            smz.setBorder(Rectangle.NO_BORDER);
            smz.setPaddingRight(10);
            title_table.addCell(smz);

            document.add(title_table);
            //---Таблица работ

            int count = 1;

            // BigDecimal accumulators for the table totals; each row adds its sum through
            // BigD.big, and the ratio rows use them as the base amount.
            BigDecimal JOB_SUM = BigDecimal.ZERO;
            BigDecimal MAT_SUM = BigDecimal.ZERO;

            // The single & evaluates both sides, so the list query runs even when job is false.
            // The work table is drawn only when the object has at least one work row and job is
            // true. The same list is queried again for the loop below.
            if(dbSmeta.out_list_est(Obj_id,tab_JOB).size()!=0&job) {
                // A paragraph holding a single space leaves an empty line between the header table
                // and the work table.
                document.add(new Paragraph(new Chunk(" ")));

                // Relative widths: 0.7 + 9 + 2 + 2 + 2 + 2 = 17.7, so the name column gets about 9
                // / 17.7 ≈ 51% of the width, the number column about 4% and each of the four
                // numeric columns about 11%.
                float[] columnWidths = {0.7f, 9, 2, 2, 2, 2};
                PdfPTable work = new PdfPTable(columnWidths);
                work.setWidthPercentage(100);

                // ----------------------------ЗАГОЛОВОК--------------------------------
                PdfPCell work_msg = new PdfPCell(new Phrase(context.getString(R.string.work), NORMAL10));
                // Spanning all six columns makes the "work" caption a full row of its own; the
                // next six cells then form the column heading row.
                work_msg.setColspan(6);
                work_msg.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_msg);

                PdfPCell work_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                work_num.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_num);

                PdfPCell work_job = new PdfPCell(new Phrase(context.getString(R.string.name_work), NORMAL10));
                work_job.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_job);

                PdfPCell work_unit = new PdfPCell(new Phrase(context.getString(R.string.unit_measure), NORMAL10));
                work_unit.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_unit);

                PdfPCell work_quant = new PdfPCell(new Phrase(context.getString(R.string.quant), NORMAL10));
                work_quant.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_quant);

                // Price and sum headings carry the currency in parentheses, so the numeric cells
                // below show bare numbers.
                PdfPCell work_value = new PdfPCell(new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", NORMAL10));
                work_value.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_value);

                PdfPCell work_sum = new PdfPCell(new Phrase(context.getString(R.string.sum) + " (" + cur + ")", NORMAL10));
                work_sum.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_sum);

                // ---------Сами работы
                ArrayList<MDSmeta> list_tab_job = new ArrayList<>(dbSmeta.out_list_est(Obj_id, tab_JOB));
                // Each row must add cells that span exactly six columns, or iText shifts every
                // later row: "item" adds 1 + 5, "element" adds 6, and "sum" adds 5 + 1. A tag
                // other than these three adds no cells, so that row does not appear in the table.
                for (int i = 0; i < list_tab_job.size(); i++) {
                    MDSmeta row = list_tab_job.get(i);
                    switch (row.getTag()) {
                        case "item":
                            // The empty cell fills the number column, so the section name starts
                            // in the name column and spans the other five.
                            PdfPCell zero = new PdfPCell(new Phrase(""));
                            work.addCell(zero);

                            PdfPCell wi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            wi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            wi.setColspan(5);
                            work.addCell(wi);

                            // Resets the counter only in "items" mode. For example, sections A
                            // with two elements and B with one give 1, 2 then 1 in that mode, and
                            // 1, 2, 3 otherwise.
                            if (numeration.equals("items"))
                                count = 1;
                            break;
                        case "element":

                            // The current counter value numbers the element and is incremented
                            // after the row, so the first element after a reset shows 1.
                            PdfPCell wn = new PdfPCell(new Phrase(String.valueOf(count), FONT));
                            wn.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wn);

                            PdfPCell wt = new PdfPCell(new Phrase(row.getText(), FONT));
                            work.addCell(wt);

                            PdfPCell wm = new PdfPCell(new Phrase(row.getMeasure(), FONT));
                            wm.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wm);

                            PdfPCell wq = new PdfPCell(new Phrase(NF.fin(row.getQuantity()), FONT));
                            wq.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wq);

                            PdfPCell wp = new PdfPCell(new Phrase(NF.fin(row.getPrice()), FONT));
                            wp.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wp);

                            PdfPCell ws = new PdfPCell(new Phrase(NF.fin(row.getSum()), FONT));
                            ws.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(ws);

                            count++;
                            break;
                        case "sum":
                            // Section subtotal row: the label spans five columns and the sixth
                            // holds getSumItem, the section amount the data layer supplies.
                            PdfPCell item_sum_msg = new PdfPCell(new Phrase(context.getString(R.string.total_item) + ":", FONT));
                            item_sum_msg.setColspan(5);
                            item_sum_msg.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            work.addCell(item_sum_msg);

                            PdfPCell item_sum = new PdfPCell(new Phrase(NF.fin(row.getSumItem()), FONT));
                            work.addCell(item_sum).setHorizontalAlignment(ALIGN_CENTER);
                            break;
                    }
                    // Runs after the switch for every row whatever its tag, so JOB_SUM is the sum
                    // of getSum over all rows of the list, including section and subtotal rows.
                    JOB_SUM = JOB_SUM.add(BigD.big(row.getSum()));
                }
                // -------ИТОГО ПО РАБОТАМ-----------------

                PdfPCell total_job = new PdfPCell(new Phrase(context.getString(R.string.total_), FONT));
                // Borderless total row: the label spans five columns and the amount fills the
                // sixth.
                total_job.setColspan(5);
                total_job.setHorizontalAlignment(Element.ALIGN_RIGHT);
                total_job.setBorder(Rectangle.NO_BORDER);
                work.addCell(total_job);

                // An empty RatioText means the object has no work ratio, and only the plain total
                // row is added. Otherwise three rows follow: the same plain total, the ratio text
                // with the ratio amount, and the overall sum.
                if (dbSmeta.RatioText(tab_JOB, Obj_id).equals("")) {
                    PdfPCell total_job_sum = new PdfPCell(new Phrase(NF.fin(JOB_SUM.doubleValue()), FONT));
                    total_job_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_job_sum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(total_job_sum);
                }else {
                    // Both branches begin with the same total cell, so the plain total is shown
                    // whether or not ratio rows follow.
                    PdfPCell total_job_sum = new PdfPCell(new Phrase(NF.fin(JOB_SUM.doubleValue()), FONT));
                    total_job_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_job_sum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(total_job_sum);
                    // надбавка
                    PdfPCell job_ratio = new PdfPCell(new Phrase(dbSmeta.RatioText(tab_JOB, Obj_id), FONT));
                    job_ratio.setColspan(5);
                    job_ratio.setHorizontalAlignment(ALIGN_RIGHT);
                    job_ratio.setBorder(Rectangle.NO_BORDER);
                    work.addCell(job_ratio);

                    // MoneyCalc receives JOB_SUM and the object's stored work ratio, and
                    // getPercentageRatio gives the amount shown on the ratio row. The overall row
                    // adds that amount to JOB_SUM. For example, with JOB_SUM 1000 and a returned
                    // amount of 150, the rows read 1000, 150 and 1150.
                    MoneyCalc job_ratio_sum = new MoneyCalc(JOB_SUM, BigD.big(dbSmeta.selectName(Obj_id).getRatio_job()));
                    PdfPCell d =  new PdfPCell(new Phrase(NF.fin(job_ratio_sum.getPercentageRatio().doubleValue()), FONT));
                    d.setHorizontalAlignment(ALIGN_CENTER);
                    d.setBorder(Rectangle.NO_BORDER);
                    work.addCell(d);

                    PdfPCell allsum = new PdfPCell(new Phrase(context.getString(R.string.all_sum) + ":", FONT));
                    allsum.setColspan(5);
                    allsum.setHorizontalAlignment(ALIGN_RIGHT);
                    allsum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(allsum);

                    PdfPCell z = new PdfPCell(new Phrase(NF.fin(JOB_SUM.add(job_ratio_sum.getPercentageRatio()).doubleValue()), FONT));
                    z.setHorizontalAlignment(ALIGN_CENTER);
                    z.setBorder(Rectangle.NO_BORDER);
                    work.addCell(z);

                    JOB_SUM.add(job_ratio_sum.getPercentageRatio());
                }
                // The table is added only after all rows are in place. No header rows are
                // declared, so when iText splits the table across pages the column headings are
                // not repeated.
                document.add(work);

            }
            // материалы
            if(dbSmeta.out_list_est(Obj_id,tab_MAT).size() != 0&mat){
                document.add(new Paragraph(new Chunk(" ")));

                float[] columnWidths = {0.7f, 9, 2, 2, 2, 2};
                PdfPTable ma = new PdfPTable(columnWidths);
                ma.setWidthPercentage(100);

                PdfPCell ma_msg = new PdfPCell(new Phrase(context.getString(R.string.materials), NORMAL10));
                ma_msg.setColspan(6);
                ma_msg.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(ma_msg);

                PdfPCell mat_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                mat_num.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_num);

                PdfPCell mat_mat = new PdfPCell(new Phrase(context.getString(R.string.name_mat), NORMAL10));
                mat_mat.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_mat);

                PdfPCell mat_unit = new PdfPCell(new Phrase(context.getString(R.string.unit_measure), NORMAL10));
                mat_unit.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_unit);

                PdfPCell mat_quant = new PdfPCell(new Phrase(context.getString(R.string.quant), NORMAL10));
                mat_quant.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_quant);

                PdfPCell mat_value = new PdfPCell(new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", NORMAL10));
                mat_value.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_value);

                PdfPCell mat_sum = new PdfPCell(new Phrase(context.getString(R.string.sum) + " (" + cur + ")", NORMAL10));
                mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_sum);
                // ---------МАтериалы
                count = 1;
                ArrayList<MDSmeta> list_tab_mat = new ArrayList<>(dbSmeta.out_list_est(Obj_id, tab_MAT));
                // Same six-column rules as the work rows: "item" gives 1 + 5 cells, "element" 6
                // and "sum" 5 + 1; other tags add nothing.
                for (int k = 0; k < list_tab_mat.size(); k++) {
                    MDSmeta row = list_tab_mat.get(k);
                    switch (row.getTag()) {
                        case "item":
                            PdfPCell zeroo = new PdfPCell(new Phrase(""));
                            ma.addCell(zeroo);

                            PdfPCell mi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            mi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            mi.setColspan(5);
                            ma.addCell(mi);

                            if (numeration.equals("items"))
                                count = 1;
                            break;
                        case "element":

                            PdfPCell mn = new PdfPCell(new Phrase(String.valueOf(count), FONT));
                            mn.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(mn);

                            PdfPCell mt = new PdfPCell(new Phrase(row.getText(), FONT));
                            ma.addCell(mt);

                            PdfPCell mm = new PdfPCell(new Phrase(row.getMeasure(), FONT));
                            mm.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(mm);

                            PdfPCell mq = new PdfPCell(new Phrase(NF.fin(row.getQuantity()), FONT));
                            mq.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(mq);

                            PdfPCell mp = new PdfPCell(new Phrase(NF.fin(row.getPrice()), FONT));
                            mp.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(mp);

                            PdfPCell ms = new PdfPCell(new Phrase(NF.fin(row.getSum()), FONT));
                            ms.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(ms);

                            count++;
                            break;
                        case "sum":
                            PdfPCell item_sum_msg = new PdfPCell(new Phrase(context.getString(R.string.total_item) + ":", FONT));
                            item_sum_msg.setColspan(5);
                            item_sum_msg.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            ma.addCell(item_sum_msg);

                            PdfPCell item_sum = new PdfPCell(new Phrase(NF.fin(row.getSumItem()), FONT));
                            ma.addCell(item_sum).setHorizontalAlignment(ALIGN_CENTER);
                            break;
                    }
                    // As with the work rows, every row's getSum is added after the switch,
                    // whatever its tag.
                    MAT_SUM = MAT_SUM.add(BigD.big(row.getSum()));
                }

                // -------ИТОГО ПО МАТЕРИАЛАМ-----------------

                PdfPCell total_mat = new PdfPCell(new Phrase(context.getString(R.string.total_), FONT));
                total_mat.setColspan(5);
                total_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                total_mat.setBorder(Rectangle.NO_BORDER);
                ma.addCell(total_mat);

                // An empty RatioText for the materials means only the plain total row; otherwise
                // the total, the ratio row and the overall sum row follow, as in the work table.
                if (dbSmeta.RatioText(tab_MAT, Obj_id).equals("")) {
                    PdfPCell total_mat_sum = new PdfPCell(new Phrase(NF.fin(MAT_SUM.doubleValue()), FONT));
                    total_mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_mat_sum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(total_mat_sum);
                }else {

                    PdfPCell total_mat_sum = new PdfPCell(new Phrase(NF.fin(MAT_SUM.doubleValue()), FONT));
                    total_mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_mat_sum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(total_mat_sum);
                    // надбавка
                    PdfPCell mat_ratio = new PdfPCell(new Phrase(dbSmeta.RatioText(tab_MAT, Obj_id), FONT));
                    mat_ratio.setColspan(5);
                    mat_ratio.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    mat_ratio.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(mat_ratio);

                    // The material ratio uses the object's getRatio_mat value against MAT_SUM; the
                    // shown amount and the overall sum MAT_SUM plus that amount are built the same
                    // way as for the work ratio.
                    MoneyCalc ps = new MoneyCalc(MAT_SUM, BigD.big(dbSmeta.selectName(Obj_id).getRatio_mat()));
                    PdfPCell l =  new PdfPCell(new Phrase(NF.fin(ps.getPercentageRatio().doubleValue()), FONT));
                    l.setHorizontalAlignment(ALIGN_CENTER);
                    l.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(l);

                    PdfPCell allsum = new PdfPCell(new Phrase(context.getString(R.string.all_sum) + ":", FONT));
                    allsum.setColspan(5);
                    allsum.setHorizontalAlignment(ALIGN_RIGHT);
                    allsum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(allsum);

                    PdfPCell f = new PdfPCell(new Phrase(NF.fin(MAT_SUM.add(ps.getPercentageRatio()).doubleValue()), FONT));
                    f.setHorizontalAlignment(ALIGN_CENTER);
                    f.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(f);

                    MAT_SUM.add(ps.getPercentageRatio());
                }
                document.add(ma);
            }
            // Общая сумма
            Paragraph Total = new Paragraph(new Chunk(String.format("%s: %s %s", context.getString(R.string.estimate_sum), NF.fin(total), cur), NORMAL10));
            // The closing total is the taxes_est total computed at the start, so it can differ
            // from the table totals shown above, for instance when the tables include ratio
            // amounts that taxes_est treats differently.
            Total.setAlignment(Element.ALIGN_RIGHT);
            document.add(Total);
            // Ндс в смете
              if(!nds_txt.isEmpty()) {
                  Paragraph nds = new Paragraph(new Chunk(nds_txt, NORMAL10));
                  nds.setAlignment(Element.ALIGN_RIGHT);
                  document.add(nds);
              }
            // НПД в смете
            if(!npd_txt_job_full.isEmpty()) {
                Paragraph npd = new Paragraph(new Chunk(npd_txt_job_full, NORMAL10));
                npd.setAlignment(Element.ALIGN_RIGHT);
                document.add(npd);
            }
            // Возьмет
            if (pay) {
                Paragraph paid = new Paragraph(new Chunk(String.format("%s: %s %s", context.getString(R.string.receive), NF.fin(pay_double), cur), NORMAL10));
                paid.setAlignment(Element.ALIGN_RIGHT);
                document.add(paid);

                Paragraph all_to_pay_text = new Paragraph(new Chunk(String.format("%s: %s %s", context.getString(R.string.all_to_pay), NF.fin(total - pay_double), cur), NORMAL10));
                all_to_pay_text.setAlignment(Element.ALIGN_RIGHT);
                document.add(all_to_pay_text);
            }
            // The note is shown only when it is neither null nor empty, with a blank line above it
            // and the smeta_note resource as its label.
            if(dbSmeta.selectName(Obj_id).getNote() != null && !dbSmeta.selectName(Obj_id).getNote().equals("")) {
                document.add(new Paragraph(new Chunk(" ")));
                Paragraph note = new Paragraph(new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note), dbSmeta.selectName(Obj_id).getNote()), NORMAL10));
                document.add(note);
            }

            // Blank paragraphs space out the two signature lines; the underscores give each party
            // a line to sign on.
            document.add(new Paragraph(new Chunk(" ")));
            Paragraph zakazchik = new Paragraph(new Chunk(context.getString(R.string.from_client) +":"+ "  _________________________________________________________________________________", NORMAL10));
            document.add(zakazchik);
            document.add(new Paragraph(new Chunk(" ")));
            Paragraph podradchik = new Paragraph(new Chunk(context.getString(R.string.from_contractor) +":"+ "  ________________________________________________________________________________", NORMAL10));
            document.add(podradchik);
            // The database helper is released first, then closing the document writes the rest of
            // the PDF and ends the output before 0 is returned.
            dbSmeta.close();
            document.close();
            return 0;
        } catch (FileNotFoundException | DocumentException | NullPointerException e) {
            // Only FileNotFoundException, DocumentException and NullPointerException are caught; a
            // NullPointerException from a null field read from the database ends up here. Any
            // other runtime exception reaches the caller. The return value 1 tells the caller the
            // file was not completed.
            new MyCrash().setCrash(e);
            return 1;
        }
    }

    // Формирование акта выполненных работ
    public static int AktPdf(Context context, long Obj_id, boolean job, boolean mat, Date date, Date from, Date to, boolean pay, File AktPdf) {
        // Builds the act of completed work for the period from..to: client and contractor details,
        // the object name, a small table with the act date and the period, the act title, the work
        // and material tables filtered by the period, then totals computed from the table sums and
        // the tax amounts, optional payment lines and two signature lines. Returns 0 when finished
        // and 1 after a caught exception.
        try {
            Document document = Doc(context, AktPdf);

            document.open();

            DBSmeta dbSmeta = new DBSmeta(context);

            Font FONT = font(9, Font.NORMAL);

            Font NORMAL10 = font(10, Font.NORMAL);

            Font BOLD12 = font(12, Font.BOLD);

            String cur = dbSmeta.Cur(Obj_id);

            // Реквизиты заказчика и подрядчика
            document.add(new Paragraph(new Chunk(EstUtil.client_info(context, Obj_id), FONT)));
            // Client details come first and contractor details second, each as its own paragraph,
            // unlike the estimate header, which puts them side by side in a table.
            document.add(new Paragraph(new Chunk(EstUtil.contractor_info(context,Obj_id), FONT)));
            // Объект
            document.add(new Paragraph(new Chunk(context.getString(R.string.object) + ": " + dbSmeta.selectName(Obj_id).getName(), NORMAL10)));

            // Таблица отчетный период
            PdfPTable report = new PdfPTable(3);
            // A three-column table at 35% of the width, pushed to the right margin. It builds
            // three rows: the report-date caption spanning two rows next to the period caption
            // spanning two columns; then "with" and "by" under the period caption; then the act
            // date, the start date and the end date.
            report.setWidthPercentage(35);
            report.setHorizontalAlignment(Element.ALIGN_RIGHT);

            PdfPCell sa = new PdfPCell(new Phrase(context.getString(R.string.report_date), FONT));
            sa.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Rowspan 2 makes the first caption occupy column one of the first two rows, so only
            // two cells ("with" and "by") are needed to complete the second row.
            sa.setRowspan(2);
            report.addCell(sa);

            PdfPCell b = new PdfPCell(new Phrase(context.getString(R.string.report_interval), FONT));
            b.setHorizontalAlignment(Element.ALIGN_CENTER);
            b.setColspan(2);
            report.addCell(b);

            PdfPCell c = new PdfPCell(new Phrase(context.getString(R.string.with), FONT));
            c.setHorizontalAlignment(Element.ALIGN_CENTER);
            report.addCell(c);

            PdfPCell d = new PdfPCell(new Phrase(context.getString(R.string.by), FONT));
            d.setHorizontalAlignment(Element.ALIGN_CENTER);
            report.addCell(d);

            // All three dates use the sdf_d_m_y preference formatter, so the act date and the
            // period match the format used in the other documents.
            PdfPCell akt_date = new PdfPCell(new Phrase(PrefsUtil.sdf_d_m_y().format(date), FONT));
            akt_date.setHorizontalAlignment(Element.ALIGN_CENTER);
            report.addCell(akt_date);

            PdfPCell from_date = new PdfPCell(new Phrase(PrefsUtil.sdf_d_m_y().format(from), FONT));
            from_date.setHorizontalAlignment(Element.ALIGN_CENTER);
            report.addCell(from_date);

            PdfPCell to_date = new PdfPCell(new Phrase(PrefsUtil.sdf_d_m_y().format(to), FONT));
            to_date.setHorizontalAlignment(Element.ALIGN_CENTER);
            report.addCell(to_date);

            document.add(report);


            //---Таблица работ

            BigDecimal JOB_SUM = BigDecimal.ZERO;
            BigDecimal MAT_SUM = BigDecimal.ZERO;

            // заголовок акта выполненных работ

            PdfPTable akt_title = new PdfPTable(1);
            // A single-column full-width table centres the act title across the page; border 0 is
            // the same as Rectangle.NO_BORDER.
            akt_title.setWidthPercentage(100);

            PdfPCell akt_title_name = new PdfPCell(new Phrase(context.getString(R.string.akt_kc2), BOLD12));
            akt_title_name.setHorizontalAlignment(ALIGN_CENTER);
            akt_title_name.setBorder(0);

            akt_title.addCell(akt_title_name);
            document.add(akt_title);

            // сами работы
            int count = 1;
            // The period bounds are passed as epoch milliseconds from the two dates. The list is
            // fetched before the job flag is checked, so the query runs even when the work table
            // is not drawn.
            ArrayList<MDSmeta> list_tab_job = new ArrayList<>(dbSmeta.akt_list_job(Obj_id,from.getTime(),to.getTime()));
            // The work table is drawn only when the period has work rows and job is true;
            // otherwise JOB_SUM stays zero and the tax calculation sees no work.
            if(list_tab_job.size()!=0&job) {

                document.add(new Paragraph(new Chunk(" ")));

                // Same relative widths as the estimate table, 17.7 in all, so the act and the
                // estimate line up column for column.
                float[] columnWidths = {0.7f, 9, 2, 2, 2, 2};
                PdfPTable work = new PdfPTable(columnWidths);
                work.setWidthPercentage(100);

                PdfPCell work_msg = new PdfPCell(new Phrase(context.getString(R.string.work), NORMAL10));
                work_msg.setColspan(6);
                work_msg.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_msg);

                PdfPCell work_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                work_num.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_num);

                PdfPCell work_job = new PdfPCell(new Phrase(context.getString(R.string.name_work), NORMAL10));
                work_job.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_job);

                PdfPCell work_unit = new PdfPCell(new Phrase(context.getString(R.string.unit_measure), NORMAL10));
                work_unit.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_unit);

                PdfPCell work_quant = new PdfPCell(new Phrase(context.getString(R.string.quant), NORMAL10));
                work_quant.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_quant);

                PdfPCell work_value = new PdfPCell(new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", NORMAL10));
                work_value.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_value);

                PdfPCell work_sum = new PdfPCell(new Phrase(context.getString(R.string.sum) + " (" + cur + ")", NORMAL10));
                work_sum.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_sum);
                // ---------Сами работы
                for (int i = 0; i<list_tab_job.size(); i++) {
                    MDSmeta row = list_tab_job.get(i);
                    switch (row.getTag()) {
                        // Unlike the estimate, a section header here never resets the counter, so
                        // work rows are numbered continuously through the whole table whatever the
                        // numeration preference says.
                        case "item":
                            PdfPCell zero = new PdfPCell(new Phrase(""));
                            work.addCell(zero);

                            PdfPCell wi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            wi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            wi.setColspan(5);
                            work.addCell(wi);

                            break;
                        case "element":

                            PdfPCell wn = new PdfPCell(new Phrase(String.valueOf(count), FONT));
                            wn.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wn);

                            PdfPCell wt = new PdfPCell(new Phrase(row.getText(), FONT));
                            work.addCell(wt);

                            PdfPCell wm = new PdfPCell(new Phrase(row.getMeasure(), FONT));
                            wm.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wm);

                            PdfPCell wq = new PdfPCell(new Phrase(NF.fin(row.getQuantity()), FONT));
                            wq.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wq);

                            PdfPCell wp = new PdfPCell(new Phrase(NF.fin(row.getPrice()), FONT));
                            wp.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wp);

                            PdfPCell ws = new PdfPCell(new Phrase(NF.fin(row.getSum()), FONT));
                            ws.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(ws);

                            count++;
                            break;
                        case "sum":
                            PdfPCell item_sum_msg = new PdfPCell(new Phrase(context.getString(R.string.total_item) + ":", FONT));
                            item_sum_msg.setColspan(5);
                            item_sum_msg.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            work.addCell(item_sum_msg);

                            PdfPCell item_sum = new PdfPCell(new Phrase(NF.fin(row.getSumItem()), FONT));
                            work.addCell(item_sum).setHorizontalAlignment(ALIGN_CENTER);
                            break;
                    }
                    // Every row's getSum is added after the switch whatever its tag, so JOB_SUM
                    // covers all rows returned for the period.
                    JOB_SUM = JOB_SUM.add(BigD.big(row.getSum()));
                }

                // -------ИТОГО ПО РАБОТАМ-----------------
                PdfPCell total_job = new PdfPCell(new Phrase(context.getString(R.string.total_), FONT));
                total_job.setColspan(5);
                total_job.setHorizontalAlignment(Element.ALIGN_RIGHT);
                total_job.setBorder(Rectangle.NO_BORDER);
                work.addCell(total_job);

                if (dbSmeta.RatioText(tab_JOB, Obj_id).equals("")) {
                    PdfPCell total_job_sum = new PdfPCell(new Phrase(NF.fin(JOB_SUM.doubleValue()), FONT));
                    total_job_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_job_sum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(total_job_sum);
                }else {
                    PdfPCell total_job_sum = new PdfPCell(new Phrase(NF.fin(JOB_SUM.doubleValue()), FONT));
                    total_job_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_job_sum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(total_job_sum);
                    // надбавка
                    PdfPCell job_ratio = new PdfPCell(new Phrase(dbSmeta.RatioText(tab_JOB, Obj_id), FONT));
                    job_ratio.setColspan(5);
                    job_ratio.setHorizontalAlignment(ALIGN_RIGHT);
                    job_ratio.setBorder(Rectangle.NO_BORDER);

                    work.addCell(job_ratio);
                    // The ratio amount comes from MoneyCalc with the period's JOB_SUM and the
                    // object's work ratio, so it scales with the work done in the period rather
                    // than with the whole estimate.
                    MoneyCalc job_ratio_sum = new MoneyCalc(JOB_SUM, BigD.big(dbSmeta.selectName(Obj_id).getRatio_job()));
                    PdfPCell m =  new PdfPCell(new Phrase(NF.fin(job_ratio_sum.getPercentageRatio().doubleValue()), FONT));
                    m.setHorizontalAlignment(ALIGN_CENTER);
                    m.setBorder(Rectangle.NO_BORDER);
                    work.addCell(m);

                    PdfPCell allsum = new PdfPCell(new Phrase(context.getString(R.string.all_sum) + ":", FONT));
                    allsum.setColspan(5);
                    allsum.setHorizontalAlignment(ALIGN_RIGHT);
                    allsum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(allsum);

                    PdfPCell y = new PdfPCell(new Phrase(NF.fin(JOB_SUM.add(job_ratio_sum.getPercentageRatio()).doubleValue()), FONT));
                    y.setHorizontalAlignment(ALIGN_CENTER);
                    y.setBorder(Rectangle.NO_BORDER);
                    work.addCell(y);

                    // Here the ratio amount is added back into JOB_SUM, so the taxes and the
                    // closing total below include it.
                    JOB_SUM = JOB_SUM.add(job_ratio_sum.getPercentageRatio());
                }
                document.add(work);
            }
             // материалы

            ArrayList<MDSmeta> list_tab_mat = dbSmeta.akt_list_mat(Obj_id,from.getTime(),to.getTime());
            if(list_tab_mat.size() != 0&mat){
                document.add(new Paragraph(new Chunk(" ")));

                float[] columnWidths = {0.7f, 9, 2, 2, 2, 2};
                PdfPTable ma = new PdfPTable(columnWidths);
                ma.setWidthPercentage(100);

                PdfPCell ma_msg = new PdfPCell(new Phrase(context.getString(R.string.materials), NORMAL10));
                ma_msg.setColspan(6);
                ma_msg.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(ma_msg);

                PdfPCell mat_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                mat_num.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_num);

                PdfPCell mat_mat = new PdfPCell(new Phrase(context.getString(R.string.name_mat), NORMAL10));
                mat_mat.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_mat);

                PdfPCell mat_unit = new PdfPCell(new Phrase(context.getString(R.string.unit_measure), NORMAL10));
                mat_unit.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_unit);

                PdfPCell mat_quant = new PdfPCell(new Phrase(context.getString(R.string.quant), NORMAL10));
                mat_quant.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_quant);

                PdfPCell mat_value = new PdfPCell(new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", NORMAL10));
                mat_value.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_value);

                PdfPCell mat_sum = new PdfPCell(new Phrase(context.getString(R.string.sum) + " (" + cur + ")", NORMAL10));
                mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_sum);
                // ---------Сами  материалы
                count = 1;
                // The counter was reset to 1 just above, so material numbering starts afresh; as
                // with the work rows in this method, section headers do not reset it.
                for (int k = 0; k<list_tab_mat.size(); k++){
                    MDSmeta row = list_tab_mat.get(k);
                    switch (row.getTag()) {
                        case "item":
                            PdfPCell zeroo = new PdfPCell(new Phrase(""));
                            ma.addCell(zeroo);

                            PdfPCell mi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            mi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            mi.setColspan(5);
                            ma.addCell(mi);

                            break;
                        case "element":

                            PdfPCell mn = new PdfPCell(new Phrase(String.valueOf(count), FONT));
                            mn.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(mn);

                            PdfPCell mt = new PdfPCell(new Phrase(row.getText(), FONT));
                            ma.addCell(mt);

                            PdfPCell mm = new PdfPCell(new Phrase(row.getMeasure(), FONT));
                            mm.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(mm);

                            PdfPCell mq = new PdfPCell(new Phrase(NF.fin(row.getQuantity()), FONT));
                            mq.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(mq);

                            PdfPCell mp = new PdfPCell(new Phrase(NF.fin(row.getPrice()), FONT));
                            mp.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(mp);

                            PdfPCell ms = new PdfPCell(new Phrase(NF.fin(row.getSum()), FONT));
                            ms.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(ms);

                            count++;
                            break;
                        case "sum":
                            PdfPCell item_sum_msg = new PdfPCell(new Phrase(context.getString(R.string.total_item) + ":", FONT));
                            item_sum_msg.setColspan(5);
                            item_sum_msg.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            ma.addCell(item_sum_msg);

                            PdfPCell item_sum = new PdfPCell(new Phrase(NF.fin(row.getSumItem()), FONT));
                            ma.addCell(item_sum).setHorizontalAlignment(ALIGN_CENTER);
                            break;
                    }
                    // Same accumulation rule as for the work rows: every material row's getSum is
                    // added whatever its tag.
                    MAT_SUM = MAT_SUM.add(BigD.big(row.getSum()));
                }

                // -------ИТОГО ПО МАТЕРИАЛАМ-----------------

                PdfPCell total_mat = new PdfPCell(new Phrase(context.getString(R.string.total_), FONT));
                total_mat.setColspan(5);
                total_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                total_mat.setBorder(Rectangle.NO_BORDER);
                ma.addCell(total_mat);

                if (dbSmeta.RatioText(tab_MAT, Obj_id).equals("")) {
                    PdfPCell total_mat_sum = new PdfPCell(new Phrase(NF.fin(MAT_SUM.doubleValue()), FONT));
                    total_mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_mat_sum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(total_mat_sum);
                }else {

                    PdfPCell total_mat_sum = new PdfPCell(new Phrase(NF.fin(MAT_SUM.doubleValue()), FONT));
                    total_mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_mat_sum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(total_mat_sum);
                    //надбавка
                    PdfPCell mat_ratio = new PdfPCell(new Phrase(dbSmeta.RatioText(tab_MAT, Obj_id), FONT));
                    mat_ratio.setColspan(5);
                    mat_ratio.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    mat_ratio.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(mat_ratio);

                    MoneyCalc ps = new MoneyCalc(MAT_SUM, BigD.big(dbSmeta.selectName(Obj_id).getRatio_mat()));
                    PdfPCell l =  new PdfPCell(new Phrase(NF.fin(ps.getPercentageRatio().doubleValue()), FONT));
                    l.setHorizontalAlignment(ALIGN_CENTER);
                    l.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(l);

                    PdfPCell allsum = new PdfPCell(new Phrase(context.getString(R.string.all_sum) + ":", FONT));
                    allsum.setColspan(5);
                    allsum.setHorizontalAlignment(ALIGN_RIGHT);
                    allsum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(allsum);

                    PdfPCell f = new PdfPCell(new Phrase(NF.fin(MAT_SUM.add(ps.getPercentageRatio()).doubleValue()), FONT));
                    f.setHorizontalAlignment(ALIGN_CENTER);
                    f.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(f);

                    // The material ratio amount is added into MAT_SUM here, so it reaches the tax
                    // calculation and the closing total.
                    MAT_SUM = MAT_SUM.add(ps.getPercentageRatio());
                }

                document.add(ma);
            }
            // НДС и НПД

            TypeTaxes taxes = EstUtil.taxes_est(Obj_id, JOB_SUM.doubleValue(), MAT_SUM.doubleValue());
            // This overload of taxes_est takes the two computed sums, so the taxes follow the
            // period's tables. A skipped table contributes zero: with job false and materials of
            // 500, only 500 is passed as the material sum and 0 as the work sum.
            double nds_sum = taxes.getNds_sum();
            double npd_sum = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt_job_full = taxes.getNpd_txt_job_full();

            // The prepayment is the object's whole prepayment sum, not one limited to the period.
            double sum_prepay = dbSmeta.sum_prepay(Obj_id);
             // Итоговые строки

            double total = JOB_SUM.add(MAT_SUM).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();

            // The act total is JOB_SUM + MAT_SUM + nds_sum + npd_sum in BigDecimal before
            // conversion. For example, work 1000, materials 500, nds_sum 300 and npd_sum 0 give
            // 1800.
            document.add(new Paragraph(new Chunk(" ")));
            Paragraph Total = new Paragraph(new Chunk(context.getString(R.string.all_to_akt) + ": "+NF.fin(total)+" " + cur, NORMAL10));
            Total.setAlignment(Element.ALIGN_RIGHT);
            document.add(Total);

            if(!nds_txt.isEmpty()) {
                Paragraph nds = new Paragraph(new Chunk(nds_txt, NORMAL10));
                nds.setAlignment(Element.ALIGN_RIGHT);
                document.add(nds);
            }
            // НПД в смете
            if(!npd_txt_job_full.isEmpty()) {
                Paragraph npd = new Paragraph(new Chunk(npd_txt_job_full, NORMAL10));
                npd.setAlignment(Element.ALIGN_RIGHT);
                document.add(npd);
            }

            // Оплачено
            if (pay&&(sum_prepay!=0)) {
                // Payment lines appear only when pay is set and the prepayment is not zero, unlike
                // SmetaPdf, which needs only pay. With a total of 1800 and a prepayment of 500,
                // the second line shows 1800 - 500 = 1300.
                Paragraph paid = new Paragraph(new Chunk(String.format("%s: %s %s",context.getString(R.string.receive),NF.fin(sum_prepay), cur), NORMAL10));
                paid.setAlignment(Element.ALIGN_RIGHT);
                document.add(paid);

                Paragraph to_pay = new Paragraph(new Chunk("Всего к оплате: "+NF.fin(total - sum_prepay)+" " + cur, NORMAL10));
                to_pay.setAlignment(Element.ALIGN_RIGHT);
                document.add(to_pay);
            }

            // Выдал
            document.add(new Paragraph(new Chunk(" ")));
            // Issued and accepted signature lines; the extra blank paragraph before the second
            // line leaves more room for a handwritten signature.
            Paragraph Work = new Paragraph(new Chunk(context.getString(R.string.issue)+":" + "  _________________________________________________________________________________", NORMAL10));
            document.add(Work);

            document.add(new Paragraph(new Chunk(" ")));
            document.add(new Paragraph(new Chunk(" ")));
            Paragraph Accept = new Paragraph(new Chunk(context.getString(R.string.accept)+":" + "  _______________________________________________________________________________", NORMAL10));
            document.add(Accept);

            // The database helper is released before the document is closed; 0 is returned only
            // after both steps.
            dbSmeta.close();
            document.close();
            return 0;
        } catch (FileNotFoundException | DocumentException | NullPointerException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
    }
    // Формирование списка смет
    public static int ListVol(Context context, long Obj_id, boolean job, boolean mat, Date date, int smeta_id, String obj_name, File file) {
        // Builds a quantities-only list for one estimate of an object, chosen by smeta_id: a
        // heading with logo, the caller's obj_name and a date, the contractor/object/client
        // header, then four-column work and material tables with number, name, unit and quantity,
        // and finally the note. No sums, ratios or taxes are computed. Returns 0 when finished and
        // 1 after a caught exception.
        try {
            Document document = Doc(context, file);

            document.open();

            DBSmeta dbSmeta = new DBSmeta(context);

            Font FONT = font(9, Font.NORMAL);

            Font NORMAL10 = font(10, Font.NORMAL);

            Font BOLD12 = font(12, Font.BOLD);

            String numeration = PrefsUtil.numeration_smeta();

            // The logo table again serves as the heading block, but its title is the obj_name
            // string from the caller rather than a resource string.
            PdfPTable page_title = logo();

            // Заголовок СПИСОК СМЕТ
            PdfPCell smeta_title = new PdfPCell(new Phrase(obj_name, BOLD12));
            smeta_title.setHorizontalAlignment(ALIGN_CENTER);
            smeta_title.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(smeta_title);

            // Unlike SmetaPdf, the date line here starts with a space before the "from" resource.
            String from_date = " " + context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(date);
            // Текущая дата
            PdfPCell smetaDate = new PdfPCell(new Phrase(from_date, NORMAL10));
            smetaDate.setHorizontalAlignment(ALIGN_CENTER);
            smetaDate.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(smetaDate);

            document.add(page_title);
            //          Таблица с шапкой сметы
            PdfPTable title_table= new PdfPTable(3);
            title_table.setWidthPercentage(100);

            PdfPCell smf = new PdfPCell(new Phrase(EstUtil.contractor_info(context, Obj_id), FONT));
            smf.setHorizontalAlignment(Element.ALIGN_LEFT);
            smf.setBorder(Rectangle.NO_BORDER);
            smf.setPaddingRight(10);
            title_table.addCell(smf);

            // Адрес объекта
            PdfPCell smo = new PdfPCell(new Phrase(context.getString(R.string.object) + ": " + dbSmeta.selectName(Obj_id).getName(), FONT));
            smo.setHorizontalAlignment(Element.ALIGN_LEFT);
            smo.setBorder(Rectangle.NO_BORDER);
            smo.setPaddingRight(10);
            title_table.addCell(smo);

            PdfPCell smz = new PdfPCell(new Phrase(EstUtil.client_info(context, Obj_id), FONT));
            smz.setHorizontalAlignment(Element.ALIGN_LEFT);
            smz.setBorder(Rectangle.NO_BORDER);
            smz.setPaddingRight(10);
            title_table.addCell(smz);

            document.add(title_table);
            // Работы
            int count = 1;

            // Вывод списка работ
            ArrayList<MDSmeta> list_tab_job = new ArrayList<>(dbSmeta.out_list_list(tab_JOB,Obj_id,smeta_id));
            // out_list_list takes the table key, the object id and smeta_id, so only rows of the
            // chosen estimate are listed. As elsewhere, the single & lets the query run even when
            // job is false.
            if(list_tab_job.size()!=0&job) {
                document.add(new Paragraph(new Chunk(" ")));

                // Four relative widths adding to 13.7, so the name column gets about 9 / 13.7 ≈
                // 66% of the width.
                float[] columnWidths = {0.7f, 9, 2, 2};
                PdfPTable work = new PdfPTable(columnWidths);
                work.setWidthPercentage(100);

                // ----------------------------ЗАГОЛОВОК--------------------------------
                PdfPCell work_msg = new PdfPCell(new Phrase(context.getString(R.string.jobs), NORMAL10));
                // The caption spans all four columns; the four heading cells that follow fill the
                // next row.
                work_msg.setColspan(4);
                work_msg.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_msg);

                PdfPCell work_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                work_num.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_num);

                PdfPCell work_job = new PdfPCell(new Phrase(context.getString(R.string.name_work), NORMAL10));
                work_job.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_job);

                PdfPCell work_unit = new PdfPCell(new Phrase(context.getString(R.string.unit_measure), NORMAL10));
                work_unit.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_unit);

                PdfPCell work_quant = new PdfPCell(new Phrase(context.getString(R.string.quant), NORMAL10));
                work_quant.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_quant);

                // ---------Сами работы
                for (int i = 0; i<list_tab_job.size(); i++) {
                    MDSmeta row = list_tab_job.get(i);
                    switch (row.getTag()) {
                        // Only "item" and "element" produce cells here; a "sum" row adds nothing,
                        // so section subtotals never appear in this layout. Section rows use 1 + 3
                        // cells and elements use 4.
                        case "item":
                            PdfPCell zero = new PdfPCell(new Phrase(""));
                            work.addCell(zero);

                            PdfPCell wi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            wi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            wi.setColspan(3);
                            work.addCell(wi);

                            // In "items" mode the counter restarts at 1 after each section header;
                            // otherwise numbering runs on.
                            if (numeration.equals("items"))
                                count = 1;
                            break;
                        case "element":

                            PdfPCell wn = new PdfPCell(new Phrase(String.valueOf(count), FONT));
                            wn.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wn);

                            PdfPCell wt = new PdfPCell(new Phrase(row.getText(), FONT));
                            work.addCell(wt);

                            PdfPCell wm = new PdfPCell(new Phrase(row.getMeasure(), FONT));
                            wm.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wm);

                            PdfPCell wq = new PdfPCell(new Phrase(NF.fin(row.getQuantity()), FONT));
                            wq.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wq);

                            count++;
                            break;
                    }

                }
                document.add(work);
            }
            // материалы
            int Count = 1;

            // A separate counter named Count, starting at 1, numbers the materials, so material
            // numbering never continues from the work table.
            ArrayList<MDSmeta> list_tab_mat = new ArrayList<>(dbSmeta.out_list_list(tab_MAT,Obj_id,smeta_id));
            // The material table is drawn only for a non-empty list with mat set; both sides of
            // the single & are evaluated.
            if(list_tab_mat.size()!=0&mat) {
                document.add(new Paragraph(new Chunk(" ")));

                float[] columnWidths = {0.7f, 9, 2, 2};
                PdfPTable ma = new PdfPTable(columnWidths);
                ma.setWidthPercentage(100);

                PdfPCell ma_msg = new PdfPCell(new Phrase(context.getString(R.string.materials), NORMAL10));
                ma_msg.setColspan(4);
                ma_msg.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(ma_msg);

                PdfPCell mat_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                mat_num.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_num);

                PdfPCell mat_mat = new PdfPCell(new Phrase(context.getString(R.string.name_mat), NORMAL10));
                mat_mat.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_mat);

                PdfPCell mat_unit = new PdfPCell(new Phrase(context.getString(R.string.unit_measure), NORMAL10));
                mat_unit.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_unit);

                PdfPCell mat_quant = new PdfPCell(new Phrase(context.getString(R.string.quant), NORMAL10));
                mat_quant.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_quant);

                //---------Сами материалы
                for (int k = 0; k<list_tab_mat.size(); k++) {
                    MDSmeta row = list_tab_mat.get(k);
                    switch (row.getTag()) {
                        case "item":
                            PdfPCell zero = new PdfPCell(new Phrase(""));
                            ma.addCell(zero);

                            PdfPCell wi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            wi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            wi.setColspan(3);
                            ma.addCell(wi);

                            // The material counter follows the same numeration rule as the work
                            // counter.
                            if (numeration.equals("items"))
                                Count = 1;
                            break;
                        case "element":

                            PdfPCell wn = new PdfPCell(new Phrase(String.valueOf(Count), FONT));
                            wn.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(wn);

                            PdfPCell wt = new PdfPCell(new Phrase(row.getText(), FONT));
                            ma.addCell(wt);

                            PdfPCell wm = new PdfPCell(new Phrase(row.getMeasure(), FONT));
                            wm.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(wm);

                            PdfPCell wq = new PdfPCell(new Phrase(NF.fin(row.getQuantity()), FONT));
                            wq.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(wq);

                            Count++;
                            break;

                    }

                }
                document.add(ma);
            }
            // Заметки к смете
            if(dbSmeta.selectName(Obj_id).getNote() != null && !dbSmeta.selectName(Obj_id).getNote().isEmpty()) {
                // The note is added only when it is neither null nor empty, with a blank line
                // before it.
                document.add(new Paragraph(new Chunk(" ")));
                Paragraph note = new Paragraph(new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note), dbSmeta.selectName(Obj_id).getNote()), NORMAL10));
                document.add(note);
            }

            // The database helper is released before the document is closed and 0 is returned.
            dbSmeta.close();
            document.close();
            return 0;
        } catch (FileNotFoundException | DocumentException | NullPointerException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
    }

    // Формирование выборочных сумм
    public static int ListSum(Context context, long Obj_id, boolean job, boolean mat, Date date, int smeta_id, String obj_name, File file) {
        // Builds a sums-only list for one estimate: the same heading and header as ListVol, then
        // three-column work and material tables with number, name and sum, subtotal and optional
        // ratio rows, and closing lines with the total, tax texts and note. The total is computed
        // from the table sums plus the tax amounts from taxes_est. Returns 0 when finished and 1
        // after a caught exception.
        try {
            Document document = Doc(context, file);

            document.open();

            DBSmeta dbSmeta = new DBSmeta(context);

            Font FONT = font(9, Font.NORMAL);

            Font NORMAL10 = font(10, Font.NORMAL);

            Font BOLD12 = font(12, Font.BOLD);

            String numeration = PrefsUtil.numeration_smeta();

            // Currency of the object, used in the sum column headings and in the closing total
            // line.
            String cur = dbSmeta.Cur(Obj_id);

            PdfPTable page_title = logo();

            // Заголовок СПИСОК СМЕТ
            PdfPCell smeta_title = new PdfPCell(new Phrase(obj_name, BOLD12));
            smeta_title.setHorizontalAlignment(ALIGN_CENTER);
            smeta_title.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(smeta_title);

            String from_date = " " + context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(date);
            // Текущая дата
            PdfPCell smetaDate = new PdfPCell(new Phrase(from_date, NORMAL10));
            smetaDate.setHorizontalAlignment(ALIGN_CENTER);
            smetaDate.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(smetaDate);

            document.add(page_title);
            //          Таблица с шапкой сметы
            PdfPTable title_table= new PdfPTable(3);
            title_table.setWidthPercentage(100);

            PdfPCell smf = new PdfPCell(new Phrase(EstUtil.contractor_info(context, Obj_id), FONT));
            smf.setHorizontalAlignment(Element.ALIGN_LEFT);
            smf.setBorder(Rectangle.NO_BORDER);
            smf.setPaddingRight(10);
            title_table.addCell(smf);

            // Адрес объекта
            PdfPCell smo = new PdfPCell(new Phrase(String.format("%s: %s", context.getString(R.string.object), dbSmeta.selectName(Obj_id).getName()), FONT));
            smo.setHorizontalAlignment(Element.ALIGN_LEFT);
            smo.setBorder(Rectangle.NO_BORDER);
            smo.setPaddingRight(10);
            title_table.addCell(smo);

            PdfPCell smz = new PdfPCell(new Phrase(EstUtil.client_info(context, Obj_id), FONT));
            smz.setHorizontalAlignment(Element.ALIGN_LEFT);
            smz.setBorder(Rectangle.NO_BORDER);
            smz.setPaddingRight(10);
            title_table.addCell(smz);

            document.add(title_table);

            BigDecimal JOB_SUM = BigDecimal.ZERO;
            BigDecimal MAT_SUM = BigDecimal.ZERO;

            // Работы
            int count = 1;

            // Вывод списка работ
            ArrayList<MDSmeta> list_tab_job = new ArrayList<>(dbSmeta.out_list_list(tab_JOB,Obj_id,smeta_id));
            // Rows are limited to the chosen estimate by smeta_id; the table is drawn only when
            // rows exist and job is true.
            if(list_tab_job.size()!=0&job) {
                document.add(new Paragraph(new Chunk(" ")));

                // Three relative widths adding to 11.7, so the name column takes about 9 / 11.7 ≈
                // 77% of the width.
                float[] columnWidths = {0.7f, 9, 2};
                PdfPTable work = new PdfPTable(columnWidths);
                work.setWidthPercentage(100);

                // ----------------------------ЗАГОЛОВОК--------------------------------
                PdfPCell work_msg = new PdfPCell(new Phrase(context.getString(R.string.jobs), NORMAL10));
                work_msg.setColspan(3);
                work_msg.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_msg);

                PdfPCell work_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                work_num.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_num);

                PdfPCell work_job = new PdfPCell(new Phrase(context.getString(R.string.name_work), NORMAL10));
                work_job.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_job);

                PdfPCell work_sum = new PdfPCell(new Phrase(context.getString(R.string.sum) + " (" + cur + ")", NORMAL10));
                work_sum.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_sum);

                // ---------Сами работы
                for (int i = 0; i<list_tab_job.size(); i++) {
                    MDSmeta row = list_tab_job.get(i);
                    // Each row must fill three columns: a section header adds 1 + 2 cells and an
                    // element 3. "sum" rows produce no cells in this layout, but their getSum is
                    // still added below.
                    switch (row.getTag()) {
                        case "item":
                            PdfPCell zero = new PdfPCell(new Phrase(""));
                            work.addCell(zero);

                            PdfPCell wi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            wi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            wi.setColspan(2);
                            work.addCell(wi);

                            // In "items" mode section headers restart the numbering at 1.
                            if (numeration.equals("items"))
                                count = 1;
                            break;
                        case "element":

                            PdfPCell wn = new PdfPCell(new Phrase(String.valueOf(count), FONT));
                            wn.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wn);

                            PdfPCell wt = new PdfPCell(new Phrase(row.getText(), FONT));
                            work.addCell(wt);

                            PdfPCell ws = new PdfPCell(new Phrase(NF.fin(row.getSum()), FONT));
                            ws.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(ws);

                            count++;
                            break;
                    }
                    // JOB_SUM takes every row's getSum after the switch, including rows that
                    // produced no cells.
                    JOB_SUM = JOB_SUM.add(BigD.big(row.getSum()));
                }

                // -------ИТОГО ПО РАБОТАМ-----------------
                PdfPCell total_job = new PdfPCell(new Phrase(context.getString(R.string.total_), FONT));
                // The total label spans two columns, so with the amount the row fills all three.
                total_job.setColspan(2);
                total_job.setHorizontalAlignment(Element.ALIGN_RIGHT);
                total_job.setBorder(Rectangle.NO_BORDER);
                work.addCell(total_job);

                // With an empty RatioText only the total row is added; otherwise the ratio row and
                // the overall sum follow, each as a two-column label plus the amount.
                if (dbSmeta.RatioText(tab_JOB, Obj_id).equals("")) {
                    PdfPCell total_job_sum = new PdfPCell(new Phrase(NF.fin(JOB_SUM.doubleValue()), FONT));
                    total_job_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_job_sum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(total_job_sum);
                }else {
                    PdfPCell total_job_sum = new PdfPCell(new Phrase(NF.fin(JOB_SUM.doubleValue()), FONT));
                    total_job_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_job_sum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(total_job_sum);
                    // надбавка
                    PdfPCell job_ratio = new PdfPCell(new Phrase(dbSmeta.RatioText(tab_JOB, Obj_id), FONT));
                    job_ratio.setColspan(2);
                    job_ratio.setHorizontalAlignment(ALIGN_RIGHT);
                    job_ratio.setBorder(Rectangle.NO_BORDER);

                    work.addCell(job_ratio);
                    // The ratio amount comes from MoneyCalc on JOB_SUM and the object's work
                    // ratio, and is added into JOB_SUM below so the taxes see it.
                    MoneyCalc job_ratio_sum = new MoneyCalc(JOB_SUM, BigD.big(dbSmeta.selectName(Obj_id).getRatio_job()));
                    PdfPCell m = new PdfPCell(new Phrase(NF.fin(job_ratio_sum.getPercentageRatio().doubleValue()), FONT));
                    m.setHorizontalAlignment(ALIGN_CENTER);
                    m.setBorder(Rectangle.NO_BORDER);
                    work.addCell(m);

                    PdfPCell allsum = new PdfPCell(new Phrase(context.getString(R.string.all_sum) + ":", FONT));
                    allsum.setColspan(2);
                    allsum.setHorizontalAlignment(ALIGN_RIGHT);
                    allsum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(allsum);

                    PdfPCell y = new PdfPCell(new Phrase(NF.fin(JOB_SUM.add(job_ratio_sum.getPercentageRatio()).doubleValue()), FONT));
                    y.setHorizontalAlignment(ALIGN_CENTER);
                    y.setBorder(Rectangle.NO_BORDER);
                    work.addCell(y);

                    JOB_SUM = JOB_SUM.add(job_ratio_sum.getPercentageRatio());
                }
                document.add(work);
            }
            // материалы

            ArrayList<MDSmeta> list_tab_mat = new ArrayList<>(dbSmeta.out_list_list(tab_MAT,Obj_id,smeta_id));
            // The material table needs a non-empty list for this estimate and the mat flag.
            if(list_tab_mat.size()!=0&mat) {
                document.add(new Paragraph(new Chunk(" ")));

                float[] columnWidths = {0.7f, 9, 2};
                PdfPTable ma = new PdfPTable(columnWidths);
                ma.setWidthPercentage(100);

                PdfPCell ma_msg = new PdfPCell(new Phrase(context.getString(R.string.materials), NORMAL10));
                ma_msg.setColspan(3);
                ma_msg.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(ma_msg);

                PdfPCell mat_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                mat_num.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_num);

                PdfPCell mat_mat = new PdfPCell(new Phrase(context.getString(R.string.name_mat), NORMAL10));
                mat_mat.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_mat);

                PdfPCell mat_sum = new PdfPCell(new Phrase(context.getString(R.string.sum) + " (" + cur + ")", NORMAL10));
                mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_sum);

                //---------Сами материалы
                int Count = 1;
                for (int k = 0; k<list_tab_mat.size(); k++) {
                    MDSmeta row = list_tab_mat.get(k);
                    switch (row.getTag()) {
                        case "item":
                            PdfPCell zero = new PdfPCell(new Phrase(""));
                            ma.addCell(zero);

                            PdfPCell wi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            wi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            wi.setColspan(2);
                            ma.addCell(wi);

                            if (numeration.equals("items"))
                                Count = 1;
                            break;
                        case "element":

                            PdfPCell wn = new PdfPCell(new Phrase(String.valueOf(Count), FONT));
                            wn.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(wn);

                            PdfPCell wt = new PdfPCell(new Phrase(row.getText(), FONT));
                            ma.addCell(wt);

                            PdfPCell ws = new PdfPCell(new Phrase(NF.fin(row.getSum()), FONT));
                            ws.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(ws);

                            Count++;
                            break;

                    }
                    // Every material row's getSum is added into MAT_SUM whatever its tag.
                    MAT_SUM = MAT_SUM.add(BigD.big(row.getSum()));
                }

                // -------ИТОГО ПО МАТЕРИАЛАМ-----------------

                PdfPCell total_mat = new PdfPCell(new Phrase(context.getString(R.string.total_), FONT));
                total_mat.setColspan(2);
                total_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                total_mat.setBorder(Rectangle.NO_BORDER);
                ma.addCell(total_mat);

                if (dbSmeta.RatioText(tab_MAT, Obj_id).equals("")) {
                    PdfPCell total_mat_sum = new PdfPCell(new Phrase(NF.fin(MAT_SUM.doubleValue()), FONT));
                    total_mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_mat_sum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(total_mat_sum);
                } else {

                    PdfPCell total_mat_sum = new PdfPCell(new Phrase(NF.fin(MAT_SUM.doubleValue()), FONT));
                    total_mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_mat_sum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(total_mat_sum);
                    //надбавка
                    PdfPCell mat_ratio = new PdfPCell(new Phrase(dbSmeta.RatioText(tab_MAT, Obj_id), FONT));
                    mat_ratio.setColspan(2);
                    mat_ratio.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    mat_ratio.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(mat_ratio);

                    MoneyCalc ps = new MoneyCalc(MAT_SUM, BigD.big(dbSmeta.selectName(Obj_id).getRatio_mat()));
                    PdfPCell l = new PdfPCell(new Phrase(NF.fin(ps.getPercentageRatio().doubleValue()), FONT));
                    l.setHorizontalAlignment(ALIGN_CENTER);
                    l.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(l);

                    PdfPCell allsum = new PdfPCell(new Phrase(context.getString(R.string.all_sum) + ":", FONT));
                    allsum.setColspan(2);
                    allsum.setHorizontalAlignment(ALIGN_RIGHT);
                    allsum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(allsum);

                    PdfPCell f = new PdfPCell(new Phrase(NF.fin(MAT_SUM.add(ps.getPercentageRatio()).doubleValue()), FONT));
                    f.setHorizontalAlignment(ALIGN_CENTER);
                    f.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(f);

                    // Adding the ratio amount into MAT_SUM carries it into the tax calculation and
                    // the total.
                    MAT_SUM = MAT_SUM.add(ps.getPercentageRatio());
                }

                document.add(ma);
            }
            // НДС и НПД

            TypeTaxes taxes = EstUtil.taxes_est(Obj_id, JOB_SUM.doubleValue(), MAT_SUM.doubleValue());
            // Taxes are computed from the final table sums, ratios included; a skipped table
            // passes zero.
            double nds_sum = taxes.getNds_sum();
            double npd_sum = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt_job_full = taxes.getNpd_txt_job_full();

            // Итоговые строки

            double total = JOB_SUM.add(MAT_SUM).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();

            // Total line: for example, work 2000 with ratio, materials 800, nds_sum 560 and
            // npd_sum 0 give 2000 + 800 + 560 = 3360 before NF.fin.
            Paragraph Total = new Paragraph(new Chunk(String.format("%s: %s %s",context.getString(R.string.all),NF.fin(total), cur), NORMAL10));
            Total.setAlignment(Element.ALIGN_RIGHT);
            document.add(Total);

            // The tax texts follow the total only when they are not empty.
            if(!nds_txt.isEmpty()) {
                Paragraph nds = new Paragraph(new Chunk(nds_txt, NORMAL10));
                nds.setAlignment(Element.ALIGN_RIGHT);
                document.add(nds);
            }
            // НПД в смете
            if(!npd_txt_job_full.isEmpty()) {
                Paragraph npd = new Paragraph(new Chunk(npd_txt_job_full, NORMAL10));
                npd.setAlignment(Element.ALIGN_RIGHT);
                document.add(npd);
            }

            // Заметки к смете
            if(dbSmeta.selectName(Obj_id).getNote() != null && !dbSmeta.selectName(Obj_id).getNote().isEmpty()) {
                // The note closes the document when it is neither null nor empty.
                document.add(new Paragraph(new Chunk(" ")));
                Paragraph note = new Paragraph(new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note), dbSmeta.selectName(Obj_id).getNote()), NORMAL10));
                document.add(note);
            }

            // The database helper is released before the document is closed.
            dbSmeta.close();
            document.close();
            return 0;
        } catch (FileNotFoundException | DocumentException | NullPointerException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
    }

    // Формирование списка и итогом сметы
    public static int ListAll(Context context, long Obj_id, boolean job, boolean mat, Date date, int smeta_id, String obj_name, File file) {
        // Builds the most detailed list for one estimate: the same heading and header as ListVol,
        // then six-column work and material tables with number, name, unit, quantity, price and
        // sum, subtotal and ratio rows, and the computed total, tax texts and note. The total
        // comes from the table sums, including ratio amounts, plus the tax amounts. Returns 0 when
        // finished and 1 after a caught exception.
        try {
            Document document = Doc(context, file);

            document.open();

            DBSmeta dbSmeta = new DBSmeta(context);

            String numeration = PrefsUtil.numeration_smeta();

            Font FONT = font(9, Font.NORMAL);

            Font NORMAL10 = font(10, Font.NORMAL);

            Font BOLD12 = font(12, Font.BOLD);

            String cur = dbSmeta.Cur(Obj_id);

            PdfPTable page_title = logo();

            // Заголовок СПИСОК СМЕТ
            PdfPCell smeta_title = new PdfPCell(new Phrase(obj_name, BOLD12));
            smeta_title.setHorizontalAlignment(ALIGN_CENTER);
            smeta_title.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(smeta_title);

            String from_date = " " + context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(date);
            // Текущая дата
            PdfPCell smetaDate = new PdfPCell(new Phrase(from_date, NORMAL10));
            smetaDate.setHorizontalAlignment(ALIGN_CENTER);
            smetaDate.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(smetaDate);

            document.add(page_title);
            //          Таблица с шапкой сметы
            PdfPTable title_table= new PdfPTable(3);
            title_table.setWidthPercentage(100);

            PdfPCell smf = new PdfPCell(new Phrase(EstUtil.contractor_info(context, Obj_id), FONT));
            smf.setHorizontalAlignment(Element.ALIGN_LEFT);
            smf.setBorder(Rectangle.NO_BORDER);
            smf.setPaddingRight(10);
            title_table.addCell(smf);

            // Адрес объекта
            PdfPCell smo = new PdfPCell(new Phrase(String.format("%s: %s", context.getString(R.string.object), dbSmeta.selectName(Obj_id).getName()), FONT));
            smo.setHorizontalAlignment(Element.ALIGN_LEFT);
            smo.setBorder(Rectangle.NO_BORDER);
            smo.setPaddingRight(10);
            title_table.addCell(smo);

            PdfPCell smz = new PdfPCell(new Phrase(EstUtil.client_info(context, Obj_id), FONT));
            smz.setHorizontalAlignment(Element.ALIGN_LEFT);
            smz.setBorder(Rectangle.NO_BORDER);
            smz.setPaddingRight(10);
            title_table.addCell(smz);

            document.add(title_table);

            BigDecimal JOB_SUM = BigDecimal.ZERO;
            BigDecimal MAT_SUM = BigDecimal.ZERO;

            // Работы
            int count = 1;

            // Вывод списка работ
            ArrayList<MDSmeta> list_tab_job = new ArrayList<>(dbSmeta.out_list_list(tab_JOB,Obj_id,smeta_id));
            // Rows are limited to the estimate given by smeta_id; the table is drawn only when
            // rows exist and job is true.
            if(list_tab_job.size()!=0&job) {
                document.add(new Paragraph(new Chunk(" ")));

                // Same six relative widths as the estimate table, 17.7 in all.
                float[] columnWidths = {0.7f, 9, 2, 2, 2, 2};
                PdfPTable work = new PdfPTable(columnWidths);
                work.setWidthPercentage(100);

                // ----------------------------ЗАГОЛОВОК--------------------------------
                PdfPCell work_msg = new PdfPCell(new Phrase(context.getString(R.string.work), NORMAL10));
                work_msg.setColspan(6);
                work_msg.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_msg);

                PdfPCell work_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                work_num.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_num);

                PdfPCell work_job = new PdfPCell(new Phrase(context.getString(R.string.name_work), NORMAL10));
                work_job.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_job);

                PdfPCell work_unit = new PdfPCell(new Phrase(context.getString(R.string.unit_measure), NORMAL10));
                work_unit.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_unit);

                PdfPCell work_quant = new PdfPCell(new Phrase(context.getString(R.string.quant), NORMAL10));
                work_quant.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_quant);

                PdfPCell work_value = new PdfPCell(new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", NORMAL10));
                work_value.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_value);

                PdfPCell work_sum = new PdfPCell(new Phrase(context.getString(R.string.sum) + " (" + cur + ")", NORMAL10));
                work_sum.setHorizontalAlignment(ALIGN_CENTER);
                work.addCell(work_sum);

                // ---------Сами работы
                for (int i = 0; i<list_tab_job.size(); i++) {
                    MDSmeta row = list_tab_job.get(i);
                    // Section headers fill 1 + 5 columns and elements 6; "sum" rows have no case
                    // here, so they add no cells and no subtotal line appears.
                    switch (row.getTag()) {
                        case "item":
                            PdfPCell zero = new PdfPCell(new Phrase(""));
                            work.addCell(zero);

                            PdfPCell wi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            wi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            wi.setColspan(5);
                            work.addCell(wi);

                            // In "items" mode each section header restarts the numbering at 1.
                            if (numeration.equals("items"))
                                count = 1;
                            break;
                        case "element":

                            PdfPCell wn = new PdfPCell(new Phrase(String.valueOf(count), FONT));
                            wn.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wn);

                            PdfPCell wt = new PdfPCell(new Phrase(row.getText(), FONT));
                            work.addCell(wt);

                            PdfPCell wm = new PdfPCell(new Phrase(row.getMeasure(), FONT));
                            wm.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wm);

                            PdfPCell wq = new PdfPCell(new Phrase(NF.fin(row.getQuantity()), FONT));
                            wq.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wq);

                            PdfPCell wp = new PdfPCell(new Phrase(NF.fin(row.getPrice()), FONT));
                            wp.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(wp);

                            PdfPCell ws = new PdfPCell(new Phrase(NF.fin(row.getSum()), FONT));
                            ws.setHorizontalAlignment(ALIGN_CENTER);
                            work.addCell(ws);

                            count++;
                            break;
                    }
                    // Every row's getSum goes into JOB_SUM after the switch, including rows that
                    // add no cells.
                    JOB_SUM = JOB_SUM.add(BigD.big(row.getSum()));
                }

                // -------ИТОГО ПО РАБОТАМ-----------------
                PdfPCell total_job = new PdfPCell(new Phrase(context.getString(R.string.total_), FONT));
                total_job.setColspan(5);
                total_job.setHorizontalAlignment(Element.ALIGN_RIGHT);
                total_job.setBorder(Rectangle.NO_BORDER);
                work.addCell(total_job);

                // No ratio text gives only the total row; otherwise the ratio and overall sum rows
                // are added, each as a five-column label plus the amount.
                if (dbSmeta.RatioText(tab_JOB, Obj_id).equals("")) {
                    PdfPCell total_job_sum = new PdfPCell(new Phrase(NF.fin(JOB_SUM.doubleValue()), FONT));
                    total_job_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_job_sum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(total_job_sum);
                }else {
                    PdfPCell total_job_sum = new PdfPCell(new Phrase(NF.fin(JOB_SUM.doubleValue()), FONT));
                    total_job_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_job_sum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(total_job_sum);
                    // надбавка
                    PdfPCell job_ratio = new PdfPCell(new Phrase(dbSmeta.RatioText(tab_JOB, Obj_id), FONT));
                    job_ratio.setColspan(5);
                    job_ratio.setHorizontalAlignment(ALIGN_RIGHT);
                    job_ratio.setBorder(Rectangle.NO_BORDER);

                    work.addCell(job_ratio);
                    MoneyCalc job_ratio_sum = new MoneyCalc(JOB_SUM, BigD.big(dbSmeta.selectName(Obj_id).getRatio_job()));
                    PdfPCell m = new PdfPCell(new Phrase(NF.fin(job_ratio_sum.getPercentageRatio().doubleValue()), FONT));
                    m.setHorizontalAlignment(ALIGN_CENTER);
                    m.setBorder(Rectangle.NO_BORDER);
                    work.addCell(m);

                    PdfPCell allsum = new PdfPCell(new Phrase(context.getString(R.string.all_sum) + ":", FONT));
                    allsum.setColspan(5);
                    allsum.setHorizontalAlignment(ALIGN_RIGHT);
                    allsum.setBorder(Rectangle.NO_BORDER);
                    work.addCell(allsum);

                    PdfPCell y = new PdfPCell(new Phrase(NF.fin(JOB_SUM.add(job_ratio_sum.getPercentageRatio()).doubleValue()), FONT));
                    y.setHorizontalAlignment(ALIGN_CENTER);
                    y.setBorder(Rectangle.NO_BORDER);
                    work.addCell(y);

                    // The ratio amount becomes part of JOB_SUM and so of the taxes and the total.
                    JOB_SUM = JOB_SUM.add(job_ratio_sum.getPercentageRatio());
                }
                document.add(work);
            }
            // материалы

            ArrayList<MDSmeta> list_tab_mat = new ArrayList<>(dbSmeta.out_list_list(tab_MAT,Obj_id,smeta_id));
            // The material table needs a non-empty list for this estimate and the mat flag.
            if(list_tab_mat.size()!=0&mat) {
                document.add(new Paragraph(new Chunk(" ")));

                float[] columnWidths = {0.7f, 9, 2, 2, 2, 2};
                PdfPTable ma = new PdfPTable(columnWidths);
                ma.setWidthPercentage(100);

                PdfPCell ma_msg = new PdfPCell(new Phrase(context.getString(R.string.materials), NORMAL10));
                ma_msg.setColspan(6);
                ma_msg.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(ma_msg);

                PdfPCell mat_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
                mat_num.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_num);

                PdfPCell mat_mat = new PdfPCell(new Phrase(context.getString(R.string.name_mat), NORMAL10));
                mat_mat.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_mat);

                PdfPCell mat_unit = new PdfPCell(new Phrase(context.getString(R.string.unit_measure), NORMAL10));
                mat_unit.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_unit);

                PdfPCell mat_quant = new PdfPCell(new Phrase(context.getString(R.string.quant), NORMAL10));
                mat_quant.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_quant);

                PdfPCell mat_value = new PdfPCell(new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", NORMAL10));
                mat_value.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_value);

                PdfPCell mat_sum = new PdfPCell(new Phrase(context.getString(R.string.sum) + " (" + cur + ")", NORMAL10));
                mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                ma.addCell(mat_sum);

                //---------Сами материалы
                int Count = 1;
                for (int k = 0; k<list_tab_mat.size(); k++) {
                    MDSmeta row = list_tab_mat.get(k);
                    switch (row.getTag()) {
                        case "item":
                            PdfPCell zero = new PdfPCell(new Phrase(""));
                            ma.addCell(zero);

                            PdfPCell wi = new PdfPCell(new Phrase(row.getItem(), FONT));
                            wi.setHorizontalAlignment(Element.ALIGN_LEFT);
                            wi.setColspan(5);
                            ma.addCell(wi);

                            if (numeration.equals("items"))
                                Count = 1;
                            break;
                        case "element":

                            PdfPCell wn = new PdfPCell(new Phrase(String.valueOf(Count), FONT));
                            wn.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(wn);

                            PdfPCell wt = new PdfPCell(new Phrase(row.getText(), FONT));
                            ma.addCell(wt);

                            PdfPCell wm = new PdfPCell(new Phrase(row.getMeasure(), FONT));
                            wm.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(wm);

                            PdfPCell wq = new PdfPCell(new Phrase(NF.fin(row.getQuantity()), FONT));
                            wq.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(wq);

                            PdfPCell wp = new PdfPCell(new Phrase(NF.fin(row.getPrice()), FONT));
                            wp.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(wp);

                            PdfPCell ws = new PdfPCell(new Phrase(NF.fin(row.getSum()), FONT));
                            ws.setHorizontalAlignment(ALIGN_CENTER);
                            ma.addCell(ws);

                            Count++;
                            break;

                    }
                    // Every material row's getSum is added whatever its tag.
                    MAT_SUM = MAT_SUM.add(BigD.big(row.getSum()));
                }

                // -------ИТОГО ПО МАТЕРИАЛАМ-----------------

                PdfPCell total_mat = new PdfPCell(new Phrase(context.getString(R.string.total_), FONT));
                total_mat.setColspan(5);
                total_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                total_mat.setBorder(Rectangle.NO_BORDER);
                ma.addCell(total_mat);

                if (dbSmeta.RatioText(tab_MAT, Obj_id).equals("")) {
                    PdfPCell total_mat_sum = new PdfPCell(new Phrase(NF.fin(MAT_SUM.doubleValue()), FONT));
                    total_mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_mat_sum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(total_mat_sum);
                } else {

                    PdfPCell total_mat_sum = new PdfPCell(new Phrase(NF.fin(MAT_SUM.doubleValue()), FONT));
                    total_mat_sum.setHorizontalAlignment(ALIGN_CENTER);
                    total_mat_sum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(total_mat_sum);
                    //надбавка
                    PdfPCell mat_ratio = new PdfPCell(new Phrase(dbSmeta.RatioText(tab_MAT, Obj_id), FONT));
                    mat_ratio.setColspan(5);
                    mat_ratio.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    mat_ratio.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(mat_ratio);

                    MoneyCalc ps = new MoneyCalc(MAT_SUM, BigD.big(dbSmeta.selectName(Obj_id).getRatio_mat()));
                    PdfPCell l = new PdfPCell(new Phrase(NF.fin(ps.getPercentageRatio().doubleValue()), FONT));
                    l.setHorizontalAlignment(ALIGN_CENTER);
                    l.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(l);

                    PdfPCell allsum = new PdfPCell(new Phrase(context.getString(R.string.all_sum) + ":", FONT));
                    allsum.setColspan(5);
                    allsum.setHorizontalAlignment(ALIGN_RIGHT);
                    allsum.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(allsum);

                    PdfPCell f = new PdfPCell(new Phrase(NF.fin(MAT_SUM.add(ps.getPercentageRatio()).doubleValue()), FONT));
                    f.setHorizontalAlignment(ALIGN_CENTER);
                    f.setBorder(Rectangle.NO_BORDER);
                    ma.addCell(f);

                    // The material ratio amount is added into MAT_SUM for the taxes and the total.
                    MAT_SUM = MAT_SUM.add(ps.getPercentageRatio());
                }

                document.add(ma);
            }
            // НДС и НПД

            TypeTaxes taxes = EstUtil.taxes_est(Obj_id, JOB_SUM.doubleValue(), MAT_SUM.doubleValue());
            // Taxes come from the final table sums; with mat false, MAT_SUM stays zero and only
            // the work sum is taxed.
            double nds_sum = taxes.getNds_sum();
            double npd_sum = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt_job_full = taxes.getNpd_txt_job_full();

            // Итоговые строки

            double total = JOB_SUM.add(MAT_SUM).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();

            // Total = JOB_SUM + MAT_SUM + nds_sum + npd_sum; for example 1500 + 0 + 0 + 75 = 1575
            // when only a npd amount applies.
            Paragraph Total = new Paragraph(new Chunk(String.format("%s: %s %s",context.getString(R.string.all),NF.fin(total), cur), NORMAL10));
            Total.setAlignment(Element.ALIGN_RIGHT);
            document.add(Total);

            if(!nds_txt.isEmpty()) {
                Paragraph nds = new Paragraph(new Chunk(nds_txt, NORMAL10));
                nds.setAlignment(Element.ALIGN_RIGHT);
                document.add(nds);
            }
            // НПД в смете
            if(!npd_txt_job_full.isEmpty()) {
                Paragraph npd = new Paragraph(new Chunk(npd_txt_job_full, NORMAL10));
                npd.setAlignment(Element.ALIGN_RIGHT);
                document.add(npd);
            }

            // Заметки к смете
            if(dbSmeta.selectName(Obj_id).getNote() != null && !dbSmeta.selectName(Obj_id).getNote().equals("")) {
                document.add(new Paragraph(new Chunk(" ")));
                Paragraph note = new Paragraph(new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note), dbSmeta.selectName(Obj_id).getNote()), NORMAL10));
                document.add(note);
            }

            // The database helper is released before the document is closed and 0 is returned.
            dbSmeta.close();
            document.close();
            return 0;
        } catch (FileNotFoundException | DocumentException | NullPointerException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
    }

    // Формирование PDF прайса
    public static int PricePdf(Context context, File PricePdf, ArrayList<MDPrice> list) {
        // Writes the caller's price rows into a four-column table of number, name, unit and price
        // under a heading of logo, price title and today's date. It uses no database helper: rows
        // come from the list argument and the currency from preferences. Returns 0 when finished
        // and 1 after a caught exception.
        try {
            Document document = Doc(context, PricePdf);

            document.open();

            Font FONT = font(9, Font.NORMAL);

            Font NORMAL10 = font(10, Font.NORMAL);

            Font BOLD12 = font(12, Font.BOLD);

            String numeration = PrefsUtil.numeration_smeta();

            // The currency comes from preferences because a price list belongs to no object.
            String cur = PrefsUtil.currency();

            PdfPTable page_title = logo();

            // Заголовок РАСЦЕНКИ
            PdfPCell price_title = new PdfPCell(new Phrase(context.getString(R.string.price), BOLD12));
            price_title.setHorizontalAlignment(ALIGN_CENTER);
            price_title.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(price_title);

            // The date line uses the current date at the moment of the call.
            String from_date = context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(new Date());
            // Текущая дата
            PdfPCell priceDate = new PdfPCell(new Phrase(from_date, NORMAL10));
            priceDate.setHorizontalAlignment(ALIGN_CENTER);
            priceDate.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(priceDate);

            document.add(page_title);
            document.add(new Paragraph(new Chunk(" ")));

            // Relative widths add to 18.7, so the name column takes about 14 / 18.7 ≈ 75% of the
            // width. There is no caption row; the first row holds the column headings.
            float[] columnWidths = {0.7f, 14, 2, 2};
            PdfPTable price = new PdfPTable(columnWidths);
            price.setWidthPercentage(100);

            // ----------------------------ЗАГОЛОВОК--------------------------------

            PdfPCell work_num = new PdfPCell(new Phrase(context.getString(R.string.num), NORMAL10));
            work_num.setHorizontalAlignment(ALIGN_CENTER);
            price.addCell(work_num);

            PdfPCell work_job = new PdfPCell(new Phrase(context.getString(R.string.name_), NORMAL10));
            work_job.setHorizontalAlignment(ALIGN_CENTER);
            price.addCell(work_job);

            PdfPCell work_unit = new PdfPCell(new Phrase(context.getString(R.string.unit_measure), NORMAL10));
            work_unit.setHorizontalAlignment(ALIGN_CENTER);
            price.addCell(work_unit);

            PdfPCell work_value = new PdfPCell(new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", NORMAL10));
            work_value.setHorizontalAlignment(ALIGN_CENTER);
            price.addCell(work_value);

            // ---------Строки прайса
            int count = 1;
            for (int i = 0; i<list.size(); i++) {
                MDPrice row = list.get(i);

                Logger.L(row.getItems()+";"+ row.getText());
                // Если есть раздел - пишем его
                if (row.getItems() != null) {
                    // A non-null getItems marks a section row, so even an empty section name
                    // produces a section row and, in "items" mode, a counter reset.
                    PdfPCell zero = new PdfPCell(new Phrase(""));
                    price.addCell(zero);

                    PdfPCell wi = new PdfPCell(new Phrase(row.getItems(), NORMAL10));
                    wi.setHorizontalAlignment(Element.ALIGN_LEFT);
                    wi.setColspan(3);
                    price.addCell(wi);

                    // In "items" mode the counter restarts at 1 under each section; otherwise
                    // lines are numbered through the whole list.
                    if (numeration.equals("items"))
                        count = 1;
                } else {
                    // нет раздела
                    PdfPCell wn = new PdfPCell(new Phrase(String.valueOf(count), FONT));
                    wn.setHorizontalAlignment(ALIGN_CENTER);
                    price.addCell(wn);

                    PdfPCell wt = new PdfPCell(new Phrase(row.getText(), FONT));
                    price.addCell(wt);

                    PdfPCell wm = new PdfPCell(new Phrase(row.getMeasure(), FONT));
                    wm.setHorizontalAlignment(ALIGN_CENTER);
                    price.addCell(wm);

                    // The price is placed as the row stores it, with no NF.fin applied as in the
                    // estimate tables.
                    PdfPCell wq = new PdfPCell(new Phrase(row.getPrice(), FONT));
                    wq.setHorizontalAlignment(ALIGN_CENTER);
                    price.addCell(wq);

                    count++;
                }
            }

            // The table is added after all rows; closing the document then finishes the file, and
            // there is no database helper to release.
            document.add(price);

            document.close();
            return 0;
        } catch (FileNotFoundException | DocumentException | NullPointerException e) {
            new MyCrash().setCrash(e);
            return 1;
        }
    }

    // Формирование PDF для финансового журнала
    public static int FinancePdf(Context context, long Obj_id, String obj_name, File FinPdf) {
        // Writes a finance report for one record: a title block, then one four-column table with
        // number, date, description and sum, holding a profits section, an expenses section, their
        // totals and the balance. Most cells are added through the table's default cell, so its
        // colspan and alignment act as shared state that must be set before each addCell. Returns
        // 0 when finished and 1 after a caught exception.
        try {
            DBFin dbFin = new DBFin(context);

            Document document = Doc(context, FinPdf);

            document.open();

            Font FONT = font(9, Font.NORMAL);

            Font NORMAL10 = font(10, Font.NORMAL);

            Font BOLD12 = font(12, Font.BOLD);

            // A heading table without a logo: the report title, an optional object line and the
            // record name.
            PdfPTable page_title = new PdfPTable(1);
            page_title.setWidthPercentage(100);
            // Заголовок ФИНАНСОВЫЙ ОТЧЕТ
            PdfPCell fin_title = new PdfPCell(new Phrase(context.getString(R.string.report_on_finances), BOLD12));
            fin_title.setHorizontalAlignment(ALIGN_CENTER);
            fin_title.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(fin_title);

            // The object line appears only for a non-empty obj_name; a null obj_name throws a
            // NullPointerException here, which is caught below and gives 1.
            if(!obj_name.isEmpty()){
            PdfPCell smety_name = new PdfPCell(new Phrase(context.getString(R.string.object)+": "+obj_name, FONT));
            smety_name.setHorizontalAlignment(ALIGN_CENTER);
            smety_name.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(smety_name);
            }

            // Имя отчета
            PdfPCell fin_name = new PdfPCell(new Phrase(dbFin.selectName(Obj_id).getName(), FONT));
            // The record name comes from dbFin.selectName for the same Obj_id that selects the
            // rows below.
            fin_name.setHorizontalAlignment(ALIGN_CENTER);
            fin_name.setBorder(Rectangle.NO_BORDER);
            page_title.addCell(fin_name);

            document.add(page_title);
            document.add(new Paragraph(new Chunk(" ")));

            // Four columns with relative widths 0.6, 3, 8 and 2, adding to 13.6, so the
            // description takes about 8 / 13.6 ≈ 59% of the width.
            PdfPTable fin = new PdfPTable(4);
            fin.setWidths(new float[]{(float) 0.6, 3, 8, 2});
            fin.setWidthPercentage(100);

            // Заголовок таблицы
            fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            // addCell with a Phrase creates a cell from the default cell's current settings, so
            // these four headings come out centred with colspan 1.
            fin.addCell(new Phrase(context.getString(R.string.num), NORMAL10));
            fin.addCell(new Phrase(context.getString(R.string.date), NORMAL10));
            fin.addCell(new Phrase(context.getString(R.string.description), NORMAL10));
            fin.addCell(new Phrase(context.getString(R.string.sum), NORMAL10));
            // Доходы
            PdfPCell Profit = new PdfPCell(new Phrase(context.getString(R.string.profits), NORMAL10));
            // Section rows are explicit cells spanning all four columns with a fixed height of 20
            // points, so they ignore the default-cell settings.
            Profit.setFixedHeight(20);
            Profit.setColspan(4);
            Profit.setHorizontalAlignment(Element.ALIGN_CENTER);
            fin.addCell(Profit);

            // Colspan is set back to 1 before the data rows, because the total rows change it to
            // 3; without this reset a row would fill the wrong columns.
            fin.getDefaultCell().setColspan(1);
            // Flag 1 selects the profit entries; numbering uses i + 1, so it starts at 1 in each
            // section.
            ArrayList<MyDataFin> list_profit = dbFin.list_out(Obj_id, 1);
            for (int i = 0; i < list_profit.size(); i++) {
                MyDataFin row = list_profit.get(i);

                // Alignment is set on the default cell before every addCell, since each new cell
                // takes whatever the default cell holds at that moment: centred number and date,
                // left-aligned description, right-aligned sum.
                fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                fin.addCell(new Phrase(String.valueOf(i + 1), FONT));

                fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                fin.addCell(new Phrase(row.getDate(), FONT));

                fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                fin.addCell(new Phrase(row.getNote(), FONT));

                fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                fin.addCell(new Phrase(NF.fin(row.getSum()), FONT));
            }
            // Итог по доходам
            fin.getDefaultCell().setColspan(3);
            // Total row: the label takes three columns through the default cell and the amount,
            // after the colspan is set back to 1, takes the fourth.
            fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            fin.addCell(new Phrase(context.getString(R.string.total_), FONT));

            fin.getDefaultCell().setColspan(1);
            // The profit total is read with SumSort for flag 1 rather than summed from the loop
            // above.
            fin.addCell(new Phrase(NF.fin(dbFin.SumSort(Obj_id, 1).doubleValue()), FONT));
            // Расходы
            PdfPCell Expense = new PdfPCell(new Phrase(context.getString(R.string.expenses), NORMAL10));
            // The expenses section row mirrors the profits row: four columns, fixed height 20,
            // centred.
            Expense.setFixedHeight(20);
            Expense.setColspan(4);
            Expense.setHorizontalAlignment(Element.ALIGN_CENTER);
            fin.addCell(Expense);

            // The default colspan must be 1 again before the expense rows, so each value occupies
            // one column.
            fin.getDefaultCell().setColspan(1);
            // Flag 0 selects the expense entries; their numbering restarts at 1.
            ArrayList<MyDataFin> list_expense = dbFin.list_out(Obj_id, 0);
            for (int i = 0; i < list_expense.size(); i++) {
                MyDataFin row = list_expense.get(i);

                fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                fin.addCell(new Phrase(String.valueOf(i + 1), FONT));

                fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                fin.addCell(new Phrase(row.getDate(), FONT));

                fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                fin.addCell(new Phrase(row.getNote(), FONT));

                fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                fin.addCell(new Phrase(NF.fin(row.getSum()), FONT));
            }
            // Итог по расходам
            fin.getDefaultCell().setColspan(3);
            // The expense total uses the same three-column label plus one value cell, with the
            // amount from SumSort for flag 0.
            fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            fin.addCell(new Phrase(context.getString(R.string.total_), FONT));

            fin.getDefaultCell().setColspan(1);
            fin.addCell(new Phrase(NF.fin(dbFin.SumSort(Obj_id, 0).doubleValue()), FONT));
            // Баланс
            fin.getDefaultCell().setColspan(3);
            // Minimum height 20 and bottom alignment stay on the default cell, so both the balance
            // label and its amount get them.
            fin.getDefaultCell().setMinimumHeight(20);
            fin.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            fin.getDefaultCell().setVerticalAlignment(Element.ALIGN_BOTTOM);
            fin.addCell(new Phrase(context.getString(R.string.balance)+":", FONT));

            fin.getDefaultCell().setColspan(1);
            // The balance figure comes from dbFin.Sum for the record and is placed in the fourth
            // column.
            fin.addCell(new Phrase(NF.fin(dbFin.Sum(Obj_id)), FONT));

            // The finance table is added as a whole once all sections are in; then the helper is
            // released and the document closed.
            document.add(fin);
            dbFin.close();
            document.close();
            return 0;
        } catch (FileNotFoundException | DocumentException | NullPointerException e) {
            // As in the other builders, only the three listed exception types are caught, reported
            // to MyCrash and turned into a return value of 1.
            new MyCrash().setCrash(e);
            return 1;
        }
    }
}
