/*
 * Builds A4 PDF documents with iText from rows read through DBSmeta and DBObjects; five methods
 * (SmetaPdf, AktPdf, ListVol, ListSum, ListAll) each write one complete file. Every one of them
 * opens a Document on the given File, adds a heading block, then walks the ids from
 * ob.ListLocalEst(id_smeta) and emits up to two tables per id, one for job rows and one for
 * material rows, numbered by the same item/element scheme. AktPdf, ListSum and ListAll add the
 * per-id totals into BigDecimal accumulators that feed the closing total and tax lines, while
 * SmetaPdf takes its closing total from EstUtil.taxes_obj. The static flags logo, sign and stamp,
 * shared by all methods, decide whether the image helpers return anything.
 */
package ru.obvador.foreman.objects.export;

import android.content.Context;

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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

/**
 * Static-only helper class: the entry methods share no state except the three image flags, so
 * calls on different files do not interfere with one another except through those flags.
 */
public class PdfUtil {

    /**
     * Table selector passed to DBSmeta and DBObjects queries (out_list_est, out_list_list,
     * RatioText, done_akt) to pick job rows; tab_MAT below picks material rows, and the same
     * boolean arguments tab_job and tab_mat decide whether each kind is printed at all.
     */
    static final String tab_JOB = "Smeta";
    static final String tab_MAT = "Materials";

    /**
     * Gate for img(): while false, img returns null and logo() yields an empty borderless cell. As
     * an unassigned static boolean it starts as false.
     */
    static boolean logo;
    /**
     * Gate for signature(): while false the method returns null before touching the image data, so
     * no signature is drawn.
     */
    static boolean sign;
    /**
     * Gate for stamp(): same rule as sign, checked before any image is decoded.
     */
    static boolean stamp;

    /**
     * Creates an unopened A4 Document bound to a PdfWriter that streams to the file; callers must
     * call open() before adding content and close() at the end to finish the file. ListVol,
     * ListSum and ListAll use it, while SmetaPdf and AktPdf repeat the same three steps inline
     * because they also need the writer to read the vertical position.
     */
    public static Document Doc(File file) throws FileNotFoundException, DocumentException {
        Document document = new Document(PageSize.A4);
        // getInstance links the writer to the document and the output stream; it has to come
        // before open(), otherwise the document would have no listener to write pages into.
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        // The Header page event is registered before open() so it receives page callbacks from the
        // first page onward.
        writer.setPageEvent(new Header());
        return document;
    }

    /**
     * Returns an embedded TrueType font taken from the assets folder, with the name chosen by
     * PrefsUtil.Font(). Every text chunk and cell in this class gets its font from here, so
     * changing the font preference changes all generated documents.
     */
    public static Font font(int size, int style) {
        // Builds a path such as assets/<name>.ttf from the preference value; FontFactory resolves
        // it as a font file path.
        String font = "assets/" + PrefsUtil.Font() + ".ttf";
        // IDENTITY_H together with EMBEDDED makes iText embed the glyphs with Unicode identity
        // encoding, which lets the non-Latin text of the string resources and data render in any
        // viewer.
        return FontFactory.getFont(
                font,
                BaseFont.IDENTITY_H,
                BaseFont.EMBEDDED,
                size,
                style);
    }

    /**
     * Decodes the logo image from sm.getLogo() when the logo flag is set; returns null when the
     * flag is false or decoding fails, so callers must check for null.
     */
    public static Image img(DBSmeta sm) {
        Image image = null;
        try {
            // Without the flag the try body is skipped entirely and image stays null.
            if (logo)
                image = Image.getInstance(sm.getLogo());
        } catch (IOException | BadElementException e) {
            // A decoding failure is recorded through MyCrash instead of being thrown, so a bad
            // logo removes the picture but the document is still produced.
            new MyCrash().setCrash(e);
        }
        return image;
    }

    /**
     * Produces the first cell of each heading table: an image cell scaled to the preferred logo
     * size, or an empty borderless cell when img() returns null, so the single-column heading
     * table always gets its first row.
     */
    public static PdfPCell logo(DBSmeta sm) {
        // The default empty cell keeps the table row count stable when there is no logo.
        PdfPCell logo = new PdfPCell();
        logo.setBorder(Rectangle.NO_BORDER);
        // img() runs twice here, once for the null check and once for the instance that gets
        // scaled, so the logo bytes are decoded twice per call.
        if (img(sm) != null) {
            Image image = img(sm);
            // scaleToFit keeps the aspect ratio: with logo_size 100, a 300x150 logo becomes
            // 100x50, since the width reaches the limit first.
            image.scaleToFit(PrefsUtil.logo_size(), PrefsUtil.logo_size());
            image.setAbsolutePosition(0, 0);
            // The PdfPCell(Image) constructor does not stretch the image to the cell, so the size
            // set by scaleToFit is the size shown; the new cell also needs its own NO_BORDER
            // because it replaces the earlier one.
            logo = new PdfPCell(image);
            logo.setBorder(Rectangle.NO_BORDER);
            logo.setHorizontalAlignment(Element.ALIGN_LEFT);
        }
        return logo;
    }

    /**
     * Returns the signature picture positioned absolutely relative to vertical_pos, the writer's
     * current y after the contractor line, or null when the sign flag is false or decoding fails.
     */
    public static Image signature(DBSmeta sm, float vertical_pos) {
        if(!sign)
            return null;
        Image image = null;
        try {
            image = Image.getInstance(sm.getSignature());
            // The image's lower-left corner goes to x 190 and 12 points below vertical_pos; with
            // vertical_pos 300 that is (190, 288), close to the contractor signature line just
            // written.
            image.setAbsolutePosition(190, vertical_pos - 12);
            // scaleToFit keeps proportions within a 120 by 120 box; it runs after positioning, but
            // the corner stays where it was set.
            image.scaleToFit(120, 120);
        } catch (BadElementException | IOException e) {
            new MyCrash().setCrash(e);
        }
        return image;
    }

    /**
     * Returns the stamp picture positioned relative to vertical_pos, or null when the stamp flag
     * is false or decoding fails; callers add it after the signature, so it is drawn over it.
     */
    public static Image stamp(DBSmeta sm, float vertical_pos) {
        if (!stamp)
            return null;
        Image image = null;
        try {
            image = Image.getInstance(sm.getStamp());
            // scaleAbsolute forces exactly 100 by 100 points regardless of the source aspect
            // ratio, unlike the proportional fit used for the signature and logo.
            image.scaleAbsolute(100, 100);
            // Lower-left corner at x 245 and 55 points below vertical_pos; with vertical_pos 300
            // the stamp spans y 245 to 345, overlapping the signature area at x 190 to 310.
            image.setAbsolutePosition(245, vertical_pos - 55);
        } catch (BadElementException | IOException e) {
            new MyCrash().setCrash(e);
        }
        return image;
    }

    /**
     * Writes the full document for id_smeta: heading, a three-column party/summary block, per-id
     * job and material tables with prices and sums, ratio adjustments, the overall total with
     * nds/npd texts, optional payment lines, the note, signature lines and optional
     * signature/stamp images. tab_job and tab_mat decide which tables appear, notes appends each
     * row's note under its text, and nds_doc adds the paid and remaining amounts.
     */
    public static void SmetaPdf(
            Context context, long id_smeta, boolean tab_job, boolean tab_mat,
            Date d, boolean nds_doc, boolean notes, File file
    ) throws FileNotFoundException, DocumentException {
        // Same setup as Doc(), kept inline because writer is needed at the end for
        // getVerticalPosition.
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        writer.setPageEvent(new Header());
        // open() must precede every document.add call below; adding to an unopened Document fails.
        document.open();
        //Init DB
        DBSmeta sm = new DBSmeta(context);
        // Both helpers are closed at the end of the method, after all queries; an exception thrown
        // earlier leaves them and the document unclosed.
        DBObjects ob = new DBObjects(context);
        //Get ID object
        long id_object = ob.selectMain(id_smeta).getObject_id();
        //Get Fonts
        font(8, Font.NORMAL);
        // Three sizes are used: 9 for table rows and the party block, 10 for headers and total
        // lines, 12 bold for the title.
        Font f_chap = font(9, Font.NORMAL);
        Font f_txt = font(10, Font.NORMAL);
        Font f_head = font(12, Font.BOLD);
        //Currency
        String currency = ob.Cur(id_smeta);
        //НДС
        double pay_total = ob.sum_prepay(id_smeta);
        // Called with the two booleans, so the tax figures cover only the table kinds chosen for
        // this document; the same call is repeated below for getSum_total.
        TypeTaxes taxes = EstUtil.taxes_obj(id_smeta, tab_job, tab_mat);
        //Сумма НДС
        double nds_sum = taxes.getNds_sum();
        //Сумма НПД
        double npd_sum = taxes.getNpd_sum();
        //Текст НДС
        String nds_txt = taxes.getNds_txt();
        // The npd texts for jobs and materials are kept apart so they can be appended to the
        // summary cell with their line breaks and later printed as separate right-aligned lines
        // without them.
        String npd_txt = taxes.getNpd_txt_job_full();
        String npd_mat = taxes.getNpd_txt_mat_full();
        //Заголовок
        PdfPTable table1 = new PdfPTable(1);
        // One-column heading table at full page width; its rows are the logo cell, title, date and
        // name, all centred and borderless.
        table1.setWidthPercentage(100);
        table1.addCell(logo(sm));
        PdfPCell cell;
        // Title is the object_smeta_title resource, then " №" and the number from selectMain;
        // selectMain is queried again for every field read from it in this method.
        Phrase phrase = new Phrase(context.getString(R.string.object_smeta_title)
                + " №" + ob.selectMain(id_smeta).getNum(), f_head);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        // The format puts a space before the "from" label, then the date formatted by
        // PrefsUtil.sdf_d_m_y(), e.g. " <from> 05.03.2024" if that formatter uses day.month.year.
        String date = String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(d));
        phrase = new Phrase(date, f_txt);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        phrase = new Phrase(ob.selectMain(id_smeta).getName(), f_txt);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        document.add(table1);
        //Данные по объекту
        PdfPTable header = new PdfPTable(3);
        // Three equal columns: contractor info on the left, object name with sums in the middle,
        // client info on the right; the 10 point right padding keeps adjacent texts apart.
        header.setWidthPercentage(100);
        // EstUtil builds the whole contractor text; this method only wraps it in a cell.
        String contractor = EstUtil.contractor_obj_info(context, id_smeta);
        phrase = new Phrase(contractor, f_chap);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        String str_real_est;
        String pay;
        // With nds_doc the middle cell gains two lines: the prepaid amount and the remainder,
        // getSum_total minus pay_total. With a total of 100000 and 30000 prepaid the lines show
        // 30000 and 70000; without nds_doc the suffix is empty.
        if (nds_doc)
            pay = String.format("\n%s: %s %s\n%s: %s %s",
                    context.getString(R.string.pay),
                    NF.fin(pay_total), currency,
                    context.getString(R.string.all_to_pay),
                    NF.fin(EstUtil.taxes_obj(id_smeta, tab_job, tab_mat).getSum_total() - pay_total), currency);
        else pay = "";

        // Middle cell text: object name, the estimate sum from taxes_obj, then nds_txt, npd_txt
        // and npd_mat appended as they are, so any line breaks must already be inside those
        // strings, followed by the payment suffix.
        str_real_est = String.format(
                "%s: %s\n" +
                        "%s: %s %s",
                context.getString(R.string.object),
                ob.selectObject(id_object).getName(),
                context.getString(R.string.estimate_sum),
                NF.fin(EstUtil.taxes_obj(id_smeta, tab_job, tab_mat).getSum_total()), currency) +
                nds_txt + //Итого + НДС
                npd_txt + //Итого + НПД
                npd_mat + //Итого + НПД
                pay;
        // The smaller f_chap font is used for all three party cells so long multi-line texts fit
        // the column width.
        phrase = new Phrase(str_real_est, f_chap);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        //---
        String str_cust = EstUtil.client_info_obj(context, id_smeta);
        // Client info goes in the third column, completing the three-cell row; with fewer cells
        // the row would not be complete.
        phrase = new Phrase(str_cust, f_chap);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        //---
        document.add(header);
        Chunk chunk = new Chunk(" ");
        // A paragraph holding a single space works as a blank line; the same pattern separates
        // blocks throughout this class.
        document.add(new Paragraph(chunk));
        //Список эл-в по смете
        for (long id_local : ob.ListLocalEst(id_smeta)) {
            // & binds tighter than |, so this reads (job rows present and tab_job) or (material
            // rows present and tab_mat). The non-short-circuit operators run both out_list_est
            // queries every time, even when a flag is false.
            if (sm.out_list_est(id_local, tab_JOB).size() != 0 & tab_job | sm.out_list_est(id_local, tab_MAT).size() != 0 & tab_mat) {
                // The heading is the item_ label plus the name from selectNameLocal; it is skipped
                // when neither table will be printed, so empty ids leave no trace in the output.
                chunk = new Chunk(context.getString(R.string.item_) + " " + ob.selectNameLocal(id_local).getName(), f_txt);
                Paragraph paragraph = new Paragraph(chunk);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            // Both totals restart at zero for every id, and they stay zero when their table is not
            // printed, so the item total below covers only the printed tables.
            BigDecimal local_sum_job = BigDecimal.ZERO;
            BigDecimal local_sum_mat = BigDecimal.ZERO;
            // Same test as the job half of the heading condition; the list is queried again and
            // then once more for the rows.
            if (sm.out_list_est(id_local, tab_JOB).size() != 0 & tab_job) {
                chunk = new Chunk(" ");
                document.add(new Paragraph(chunk));
                //Table Job
                PdfPTable table2 = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
                // Six relative widths {0.7, 9, 2, 2, 2, 2} add up to 17.7, so the name column
                // takes about 9/17.7, roughly 51 percent of the page width, and each numeric
                // column about 11 percent.
                table2.setWidthPercentage(100);
                PdfPCell cell2;
                //Title
                phrase = new Phrase(context.getString(R.string.jobs), f_txt);
                cell2 = new PdfPCell(phrase);
                // The title spans all six columns to make a full first row; cells fill the table
                // left to right, so each row's spans must add up to six for the next row to start
                // at column one.
                cell2.setColspan(6);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table2.addCell(cell2);
                //
                phrase = new Phrase(context.getString(R.string.num), f_txt);
                cell2 = new PdfPCell(phrase);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table2.addCell(cell2);
                phrase = new Phrase(context.getString(R.string.name_work), f_txt);
                cell2 = new PdfPCell(phrase);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table2.addCell(cell2);
                phrase = new Phrase(context.getString(R.string.unit_measure), f_txt);
                cell2 = new PdfPCell(phrase);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table2.addCell(cell2);
                phrase = new Phrase(context.getString(R.string.quant), f_txt);
                cell2 = new PdfPCell(phrase);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table2.addCell(cell2);
                // The price and sum headers carry the currency from ob.Cur(id_smeta), e.g. "price
                // (RUB)" if Cur returns that code.
                phrase = new Phrase(context.getString(R.string.price_value) + " (" + currency + ")", f_txt);
                cell2 = new PdfPCell(phrase);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table2.addCell(cell2);
                phrase = new Phrase(context.getString(R.string.sum) + " (" + currency + ")", f_txt);
                cell2 = new PdfPCell(phrase);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table2.addCell(cell2);
                //fin
                int item = 1;
                // item is the group number and element the position inside the group; together
                // they print numbers such as 2.3.
                int element = 1;
                ArrayList<MDSmeta> arr = sm.out_list_est(id_local, tab_JOB);
                // The rows are copied into a new list and read by index in order; the order coming
                // from DBSmeta decides the numbering.
                ArrayList<MDSmeta> list_data = new ArrayList<>(arr);
                for (int i = 0; i < list_data.size(); i++) {
                    MDSmeta md = list_data.get(i);
                    // The tag drives the row layout; a tag other than item, element or sum adds no
                    // cells but its getSum still goes into the total below.
                    switch (md.getTag()) {
                        // Group heading: number cell plus a name spanning five columns (1 + 5 =
                        // 6), and element restarts at 1 for the new group.
                        case "item":
                            //Item
                            phrase = new Phrase(String.valueOf(item), f_chap);
                            cell2 = new PdfPCell(phrase);
                            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table2.addCell(cell2);
                            phrase = new Phrase(md.getItem(), f_chap);
                            cell2 = new PdfPCell(phrase);
                            cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cell2.setColspan(5);
                            table2.addCell(cell2);
                            element = 1;
                            break;
                        // Element row of six cells. Tag sequence item, element, element, sum,
                        // item, element prints 1, 1.1, 1.2, a group total, 2, 2.1; element++ is
                        // post-increment, so the first element of a group gets .1.
                        case "element":
                            //Element
                            phrase = new Phrase(String.format("%s.%s", item, element++), f_chap);
                            cell2 = new PdfPCell(phrase);
                            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table2.addCell(cell2);
                            // With notes the row note goes on a second line of the name cell; a
                            // null note would be printed as the text "null".
                            String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                            phrase = new Phrase(text, f_chap);
                            cell2 = new PdfPCell(phrase);
                            table2.addCell(cell2);
                            phrase = new Phrase(md.getMeasure(), f_chap);
                            cell2 = new PdfPCell(phrase);
                            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table2.addCell(cell2);
                            // NF.fin formats the number for display; the same formatter is used
                            // for every amount and quantity in this class.
                            phrase = new Phrase(NF.fin(md.getQuantity()), f_chap);
                            cell2 = new PdfPCell(phrase);
                            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table2.addCell(cell2);
                            phrase = new Phrase(NF.fin(md.getPrice()), f_chap);
                            cell2 = new PdfPCell(phrase);
                            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table2.addCell(cell2);
                            phrase = new Phrase(NF.fin(md.getSum()), f_chap);
                            cell2 = new PdfPCell(phrase);
                            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table2.addCell(cell2);
                            break;
                        // item advances only on a sum row, not on an item row, so a group without
                        // a closing sum row would share its number with the next group.
                        case "sum":
                            item++;
                            //Sum Group
                            phrase = new Phrase(context.getString(R.string.total_group), f_chap);
                            cell2 = new PdfPCell(phrase);
                            cell2.setColspan(5);
                            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            table2.addCell(cell2);
                            // Group total comes from getSumItem, a value separate from getSum; the
                            // label spans five columns and the value fills the sixth.
                            phrase = new Phrase(NF.fin(md.getSumItem()), f_chap);
                            cell2 = new PdfPCell(phrase);
                            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table2.addCell(cell2);
                            break;
                    }
                    // Every row's getSum is added whatever its tag, including item and sum rows;
                    // the table total therefore relies on those rows' getSum values as stored.
                    local_sum_job = local_sum_job.add(BigD.big(md.getSum()));
                }
                //Total
                phrase = new Phrase(context.getString(R.string.total_), f_chap);
                cell2 = new PdfPCell(phrase);
                // Label spans five columns and the next cell holds the value; these total rows
                // have no borders so they read as text under the grid.
                cell2.setColspan(5);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell2.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell2);
                //С учетом коэф-та
                if (ob.RatioText(tab_JOB, id_smeta).equals("")) {
                    phrase = new Phrase(NF.fin(local_sum_job.doubleValue()), f_chap);
                    cell2 = new PdfPCell(phrase);
                    cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                } else {
                    phrase = new Phrase(NF.fin(local_sum_job.doubleValue()), f_chap);
                    cell2 = new PdfPCell(phrase);
                    cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                    //Коэф-та сумма
                    phrase = new Phrase(ob.RatioText(tab_JOB, id_smeta), f_chap);
                    cell2 = new PdfPCell(phrase);
                    cell2.setColspan(5);
                    cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                    //Итог коэф-та сумма
                    BigDecimal ratio = BigD.big(ob.selectMain(id_smeta).getRatio_job());
                    MoneyCalc mc = new MoneyCalc(local_sum_job, ratio);
                    // getPercentageRatio yields the amount added by the ratio; if it returns 1500
                    // for a total of 10000 the rows read 10000, 1500 and 11500.
                    phrase = new Phrase(NF.fin(mc.getPercentageRatio().doubleValue()), f_chap);
                    cell2 = new PdfPCell(phrase);
                    cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                    //Все с учетом коэф-та
                    String all_sum_ratio = context.getString(R.string.all_sum) + ":";
                    phrase = new Phrase(all_sum_ratio, f_chap);
                    cell2 = new PdfPCell(phrase);
                    cell2.setColspan(5);
                    cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                    // The adjusted total is the plain total plus the ratio amount, computed in
                    // BigDecimal and converted to double only for display.
                    phrase = new Phrase(NF.fin(
                            local_sum_job.add(mc.getPercentageRatio()).doubleValue()), f_chap);
                    cell2 = new PdfPCell(phrase);
                    cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                    //---
                    local_sum_job = local_sum_job.add(mc.getPercentageRatio()); //Итог сметы с учетом коэф-та
                }
                //fin
                document.add(table2);
            }
            // Material table, built exactly like the job table above but with the name_mat header,
            // the tab_MAT rows and the material ratio; && here behaves like & above because both
            // sides are plain booleans.
            if (sm.out_list_est(id_local, tab_MAT).size() != 0 && tab_mat) {
                chunk = new Chunk(" ");
                document.add(new Paragraph(chunk));
                //Table Mat
                PdfPTable table3 = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
                // Same six relative widths as the job table, so both tables line up column for
                // column on the page.
                table3.setWidthPercentage(100);
                PdfPCell cell3;
                //Title
                phrase = new Phrase(context.getString(R.string.materials), f_txt);
                cell3 = new PdfPCell(phrase);
                cell3.setColspan(6);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                //
                phrase = new Phrase(context.getString(R.string.num), f_txt);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.name_mat), f_txt);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.unit_measure), f_txt);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.quant), f_txt);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.price_value) + " (" + currency + ")", f_txt);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.sum) + " (" + currency + ")", f_txt);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                //fin
                int item = 1;
                int element = 1;
                ArrayList<MDSmeta> arr = sm.out_list_est(id_local, tab_MAT);
                // Material rows copied into a fresh list, read in stored order.
                ArrayList<MDSmeta> list_data = new ArrayList<>(arr);
                for (int i = 0; i < list_data.size(); i++) {
                    MDSmeta md = list_data.get(i);
                    switch (md.getTag()) {
                        case "item":
                            //Item
                            phrase = new Phrase(String.valueOf(item), f_chap);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            phrase = new Phrase(md.getItem(), f_chap);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cell3.setColspan(5);
                            table3.addCell(cell3);
                            // Group heading resets element so each material group restarts at .1,
                            // independent of the job table's numbering.
                            element = 1;
                            break;
                        case "element":
                            //Element
                            phrase = new Phrase(String.format("%s.%s", item, element++), f_chap);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                            phrase = new Phrase(text, f_chap);
                            cell3 = new PdfPCell(phrase);
                            table3.addCell(cell3);
                            phrase = new Phrase(md.getMeasure(), f_chap);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            phrase = new Phrase(NF.fin(md.getQuantity()), f_chap);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            phrase = new Phrase(NF.fin(md.getPrice()), f_chap);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            phrase = new Phrase(NF.fin(md.getSum()), f_chap);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            break;
                        case "sum":
                            item++;
                            //Sum_group
                            phrase = new Phrase(context.getString(R.string.total_group), f_chap);
                            cell3 = new PdfPCell(phrase);
                            cell3.setColspan(5);
                            cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            table3.addCell(cell3);
                            phrase = new Phrase(NF.fin(md.getSumItem()), f_chap);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            break;
                    }
                    // Every material row's getSum goes into local_sum_mat, which is later combined
                    // with the job total for the item line.
                    local_sum_mat = local_sum_mat.add(BigD.big(md.getSum()));
                }
                //Total
                phrase = new Phrase(context.getString(R.string.total_), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setColspan(5);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell3.setBorder(Rectangle.NO_BORDER);
                table3.addCell(cell3);
                //С учетом коэф-та
                if (ob.RatioText(tab_MAT, id_smeta).equals("")) {
                    phrase = new Phrase(NF.fin(local_sum_mat.doubleValue()), f_chap);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                } else {
                    phrase = new Phrase(NF.fin(local_sum_mat.doubleValue()), f_chap);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //Коэф-та сумма
                    phrase = new Phrase(ob.RatioText(tab_MAT, id_smeta), f_chap);
                    cell3 = new PdfPCell(phrase);
                    cell3.setColspan(5);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //Итог коэф-та сумма
                    BigDecimal ratio = BigD.big(ob.selectMain(id_smeta).getRatio_mat());
                    MoneyCalc mc = new MoneyCalc(local_sum_mat, ratio);
                    phrase = new Phrase(NF.fin(mc.getPercentageRatio().doubleValue()), f_chap);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //Все с учетом коэф-та
                    String all_sum_ratio = context.getString(R.string.all_sum) + ":";
                    phrase = new Phrase(all_sum_ratio, f_chap);
                    cell3 = new PdfPCell(phrase);
                    cell3.setColspan(5);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    phrase = new Phrase(NF.fin(
                            local_sum_mat.add(mc.getPercentageRatio()).doubleValue()), f_chap);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //---
                    local_sum_mat = local_sum_mat.add(mc.getPercentageRatio()); //Итог сметы с учетом коэф-та
                }
                //fin
                document.add(table3);
            }
            // Same condition as the heading; when only one table was printed, the other local sum
            // is still zero, so the total equals the printed table's total.
            if ((sm.out_list_est(id_local, tab_JOB).size() != 0 & tab_job) | (sm.out_list_est(id_local, tab_MAT).size() != 0 & tab_mat)) {
                // Item total is job plus material totals, each including its ratio amount: 11500
                // for jobs and 4000 for materials print as 15500 with the currency.
                String str_local = String.format("%s: %s %s",
                        context.getString(R.string.total_item),
                        NF.fin(local_sum_job.add(local_sum_mat).doubleValue()), currency);
                chunk = new Chunk(str_local, f_txt);
                Paragraph p = new Paragraph(chunk);
                p.setAlignment(Element.ALIGN_RIGHT);
                document.add(p);
            }

        }
        //Итог по смете с учетом коэффициентов
        chunk = new Chunk(" ");
        document.add(new Paragraph(chunk));
        // The closing estimate sum comes from taxes_obj again, not from the item totals
        // accumulated above.
        chunk = new Chunk(String.format("%s: %s %s",
                    context.getString(R.string.estimate_sum),
                NF.fin(EstUtil.taxes_obj(id_smeta, tab_job, tab_mat).getSum_total()), currency), f_txt);
        Paragraph p = new Paragraph(chunk);
        p.setAlignment(Element.ALIGN_RIGHT);
        document.add(p);
        //НДС итого
        if (!nds_txt.isEmpty()) {
            // nds_txt is printed right-aligned on its own line only when EstUtil returned
            // non-empty text.
            chunk = new Chunk(nds_txt, f_txt);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
        }
        //НПД итого
        if (!npd_txt.isEmpty()) {
            // Line breaks are removed because the text carried them for concatenation into the
            // summary cell; as a separate paragraph they would add blank space.
            npd_txt = npd_txt.replace("\n", "");
            chunk = new Chunk(npd_txt, f_txt);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
        }
        //НПД итого (мат)
        if (!npd_mat.isEmpty()) {
            // Same treatment for the material npd text as for the job one.
            npd_mat = npd_mat.replace("\n", "");
            chunk = new Chunk(npd_mat, f_txt);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
        }

        // Payment lines repeat the values from the summary cell: the received amount and the
        // remainder getSum_total minus pay_total.
        if (nds_doc) {
            chunk = new Chunk(String.format("%s: %s %s",
                    context.getString(R.string.receive),
                    NF.fin(pay_total), currency), f_txt);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
            //---
            chunk = new Chunk(String.format("%s: %s %s",
                    context.getString(R.string.all_to_pay),
                    NF.fin(EstUtil.taxes_obj(id_smeta, tab_job, tab_mat).getSum_total() - pay_total), currency), f_txt);
            // Each payment line is its own right-aligned paragraph, matching the total lines
            // above.
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
        }
        //Примечание сметы
        if ((ob.selectMain(id_smeta).getNote() != null) && (!ob.selectMain(id_smeta).getNote().equals(""))) {
            // The note is printed only when not null and not empty; the null check must come
            // first, or equals would throw on a null note.
            chunk = new Chunk(" ");
            document.add(new Paragraph(chunk));
            chunk = new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note),
                    ob.selectMain(id_smeta).getNote()), f_txt);
            document.add(new Paragraph(chunk));
        }
        //Подписи
        chunk = new Chunk(" ");
        // Blank line separating the totals and note from the signature lines.
        document.add(new Paragraph(chunk));
        //
        Paragraph p1 = new Paragraph();
        p1.add(new Chunk(context.getString(R.string.client) + ":  ", f_chap));
        // The client rule has one underscore more than the contractor rule below.
        p1.add("___________________________________________");
        document.add(p1);
        //
        chunk = new Chunk(" ");
        // Two blank lines leave room between the client and contractor lines.
        document.add(new Paragraph(chunk));
        chunk = new Chunk(" ");
        document.add(new Paragraph(chunk));
        //
        Paragraph p2 = new Paragraph();
        p2.add(new Chunk(context.getString(R.string.contractor) + ":  ", f_chap));
        p2.add("__________________________________________");
        document.add(p2);
        //Подпись и печать
        float v_pos = writer.getVerticalPosition(false);
        //
        Logger.L(writer.getPageSize());
        // v_pos is taken right after the contractor line, so the images land next to it;
        // signature() is called twice, once to test and once to add, decoding the image each time.
        if (signature(sm,v_pos) != null)
            document.add(signature(sm, v_pos));
        // Added after the signature so the stamp is drawn on top of it where they overlap.
        if (stamp(sm, v_pos) != null)
            document.add(stamp(sm, v_pos));
        //----
        ob.close();
        // Both database helpers are closed before the document; no queries run after this point.
        sm.close();
        // close() writes the remaining page and PDF structure and closes the FileOutputStream;
        // without it the file is incomplete.
        document.close();
    }

    /**
     * Writes the act document for the period dt_in to dt_out: parties, a dated period table,
     * titles, per-id tables filled from akt_list_job/akt_list_mat for that period, totals with tax
     * figures computed from the printed sums, optional payment lines, the act text, signature
     * lines and images. d is the report date shown in the period table.
     */
    public static void AktPdf(
            Context context, long id_smeta, boolean tab_job, boolean tab_mat,
            Date d, Date dt_in, Date dt_out, boolean nds_doc, boolean notes, File file
    ) throws FileNotFoundException, DocumentException {
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        writer.setPageEvent(new Header());
        // The document is opened here, before the first add.
        document.open();
        //Init DB
        DBSmeta sm = new DBSmeta(context);
        // Same database helpers as SmetaPdf; both are closed before the document at the end.
        DBObjects ob = new DBObjects(context);
        //Get ID object
        long id_object = ob.selectMain(id_smeta).getObject_id();
        //Get Fonts
        Font f_table = font(8, Font.NORMAL);
        Font f_chap = font(9, Font.NORMAL);
        Font f_txt = font(10, Font.NORMAL);
        Font f_head = font(12, Font.BOLD);
        //Currency
        String currency = ob.Cur(id_smeta);
        //Заголовок
        PdfPTable table1 = new PdfPTable(1);
        // Heading table here holds only the logo cell; the titles come later in their own tables.
        table1.setWidthPercentage(100);
        table1.addCell(logo(sm));
        document.add(table1);
        Chunk chunk = Chunk.NEWLINE;
        //Заказчик
        String str_cust = EstUtil.client_info_obj(context, id_smeta);
        // Client, contractor and object are stacked as full-width paragraphs rather than three
        // columns as in the other documents.
        chunk = new Chunk(str_cust, f_txt);
        document.add(new Paragraph(chunk));
        //Подрядчик
        String contractor = EstUtil.contractor_obj_info(context, id_smeta);
        chunk = new Chunk(contractor, f_txt);
        document.add(new Paragraph(chunk));
        //Объект
        String obj = context.getString(R.string.object) + ": " + ob.selectObject(id_object).getName();
        // Object name comes from selectObject with the object id read from selectMain.
        chunk = new Chunk(obj, f_txt);
        document.add(new Paragraph(chunk));
        //Отчетный период
        PdfPTable table_period = new PdfPTable(3);
        // Three-column table at 35 percent width, aligned right, holding the report date and the
        // period.
        table_period.setWidthPercentage(35);
        table_period.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PdfPCell cell_date;
        Phrase phrase;
        //
        String report = String.format("%s", context.getString(R.string.report_date));
        // First cell spans two rows, so it occupies column one of rows one and two.
        phrase = new Phrase(report, f_chap);
        cell_date = new PdfPCell(phrase);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_date.setRowspan(2);
        table_period.addCell(cell_date);
        report = String.format("%s", context.getString(R.string.report_interval));
        phrase = new Phrase(report, f_chap);
        cell_date = new PdfPCell(phrase);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Second cell spans columns two and three of row one, completing that row.
        cell_date.setColspan(2);
        table_period.addCell(cell_date);
        //
        report = String.format("%s", context.getString(R.string.with));
        phrase = new Phrase(report, f_chap);
        cell_date = new PdfPCell(phrase);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        // The "with" and "by" labels fill columns two and three of row two, since column one is
        // taken by the rowspan cell.
        table_period.addCell(cell_date);
        //
        report = String.format("%s", context.getString(R.string.by));
        phrase = new Phrase(report, f_chap);
        cell_date = new PdfPCell(phrase);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_period.addCell(cell_date);
        //
        report = String.format("%s", PrefsUtil.sdf_d_m_y().format(d));
        // Row three: the report date under the report label, then dt_in and dt_out under "with"
        // and "by"; all three use the same sdf_d_m_y formatter.
        phrase = new Phrase(report, f_chap);
        cell_date = new PdfPCell(phrase);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_period.addCell(cell_date);
        //
        report = String.format("%s", PrefsUtil.sdf_d_m_y().format(dt_in));
        phrase = new Phrase(report, f_chap);
        cell_date = new PdfPCell(phrase);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_period.addCell(cell_date);
        //
        report = String.format("%s", PrefsUtil.sdf_d_m_y().format(dt_out));
        phrase = new Phrase(report, f_chap);
        cell_date = new PdfPCell(phrase);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_period.addCell(cell_date);
        //Fin
        document.add(table_period);
        //Акт печати
        PdfPTable table_akt = new PdfPTable(1);
        // Main title in a borderless full-width single-cell table using the bold 12 point font.
        table_akt.setWidthPercentage(100);
        PdfPCell akt_print;
        phrase = new Phrase(context.getString(R.string.akt_kc2), f_head);
        akt_print = new PdfPCell(phrase);
        akt_print.setHorizontalAlignment(Element.ALIGN_CENTER);
        akt_print.setBorder(Rectangle.NO_BORDER);
        table_akt.addCell(akt_print);
        document.add(table_akt);
        PdfPTable table_akt_1 = new PdfPTable(1);
        table_akt_1.setWidthPercentage(100);
        // Subtitle: the akt_to_est label followed by " № " and the number from selectMain.
        String str_num = String.format("%s № %s",
                context.getString(R.string.akt_to_est), ob.selectMain(id_smeta).getNum());
        phrase = new Phrase(str_num, f_txt);
        akt_print = new PdfPCell(phrase);
        akt_print.setHorizontalAlignment(Element.ALIGN_CENTER);
        akt_print.setBorder(Rectangle.NO_BORDER);
        table_akt_1.addCell(akt_print);
        document.add(table_akt_1);
        //Список эл-в по смете
        BigDecimal sum_job = BigDecimal.ZERO;
        // sum_job and sum_mat collect the printed totals across all ids for the tax calculation;
        // sum_all collects both and later gains the tax amounts.
        BigDecimal sum_mat = BigDecimal.ZERO;
        BigDecimal sum_all = BigDecimal.ZERO;
        String str_chapter;
        Paragraph p;
        PdfPCell cell;

        for (long id_element : ob.ListLocalEst(id_smeta)) {
            // Logs each id's name through Logger while the document is being built.
            Logger.L(ob.selectNameLocal(id_element).getName());
            // The period bounds go to DBSmeta as epoch milliseconds from getTime(); the list is
            // non-empty only when rows fall in that period for this id.
            boolean j_job = sm.akt_list_job(id_element, dt_in.getTime(), dt_out.getTime()).size() != 0 & tab_job;
            boolean j_mat = sm.akt_list_mat(id_element, dt_in.getTime(), dt_out.getTime()).size() != 0 & tab_mat;
            // The heading and all totals for an id are skipped when neither kind has rows in the
            // period, so such ids leave the accumulators unchanged.
            if (j_job | j_mat) {//Element
                str_chapter = context.getString(R.string.item_) + " " + ob.selectNameLocal(id_element).getName();
                chunk = new Chunk(str_chapter, f_txt);
                p = new Paragraph(chunk);
                p.setAlignment(Element.ALIGN_CENTER);
                document.add(p);
                //Работы (Смета)
                //Details Sum Job
                BigDecimal local_sum_job = BigDecimal.ZERO;
                // Per-id totals start at zero; each stays zero when its table is skipped.
                BigDecimal local_sum_mat = BigDecimal.ZERO;
                ArrayList<MDSmeta> arr_job = sm.akt_list_job(id_element, dt_in.getTime(), dt_out.getTime());
                // The rows are queried again and copied; the list is used both for the size test
                // and the loop.
                ArrayList<MDSmeta> list_job = new ArrayList<>(arr_job);
                // A third condition beyond SmetaPdf: done_akt for tab_JOB must also hold for the
                // job table to appear. The non-short-circuit & runs done_akt even when the list is
                // empty.
                if (list_job.size() != 0 & tab_job & ob.done_akt(tab_JOB, id_smeta)) {
                    chunk = new Chunk(" ");
                    document.add(new Paragraph(chunk));
                    //Smeta
                    int item = 1, nz = 1;
                    // Six columns with the same widths as SmetaPdf so the act tables match the
                    // other document's layout.
                    PdfPTable table3 = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
                    table3.setWidthPercentage(100);
                    //Header
                    phrase = new Phrase(context.getString(R.string.jobs), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setColspan(6);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table3.addCell(cell);
                    //
                    phrase = new Phrase(context.getString(R.string.num), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table3.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.name_work), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table3.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.unit_measure), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table3.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.quant), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table3.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.price_value) + " (" + currency + ")", f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table3.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.sum) + " (" + currency + ")", f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table3.addCell(cell);
                    //fin
                    for (int i = 0; i < list_job.size(); i++) {
                        // Rows are walked in order; nz is the element counter, reset on each item
                        // row and printed after the group number.
                        MDSmeta md = list_job.get(i);
                        switch (md.getTag()) {
                            case "item":
                                //Item
                                phrase = new Phrase(String.valueOf(item), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table3.addCell(cell);
                                phrase = new Phrase(md.getItem(), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                cell.setColspan(5);
                                table3.addCell(cell);
                                // Reset so the first element after a group heading is numbered .1.
                                nz = 1;
                                break;
                            case "element":
                                //Element
                                phrase = new Phrase(String.format("%s.%s", item, nz++), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table3.addCell(cell);
                                String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                                phrase = new Phrase(text, f_chap);
                                cell = new PdfPCell(phrase);
                                table3.addCell(cell);
                                phrase = new Phrase(md.getMeasure(), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table3.addCell(cell);
                                phrase = new Phrase(NF.fin(md.getQuantity()), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table3.addCell(cell);
                                phrase = new Phrase(NF.fin(md.getPrice()), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table3.addCell(cell);
                                phrase = new Phrase(NF.fin(md.getSum()), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table3.addCell(cell);
                                break;
                            case "sum":
                                item++;
                                phrase = new Phrase(context.getString(R.string.total_group), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setColspan(5);
                                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                table3.addCell(cell);
                                phrase = new Phrase(NF.fin(md.getSumItem()), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table3.addCell(cell);
                                break;
                        }
                        // Every row's getSum goes into local_sum_job, as in SmetaPdf.
                        local_sum_job = local_sum_job.add(BigD.big(md.getSum()));
                    }
                    //Итого
                    phrase = new Phrase(context.getString(R.string.total_), f_chap);
                    cell = new PdfPCell(phrase);
                    cell.setColspan(5);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell);
                    //С учетом коэф-та
                    if (ob.RatioText(tab_JOB, id_smeta).equals("")) {
                        // Without ratio text, one cell with the plain total completes the label
                        // row.
                        phrase = new Phrase(NF.fin(local_sum_job.doubleValue()), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table3.addCell(cell);
                    } else {
                        phrase = new Phrase(NF.fin(local_sum_job.doubleValue()), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table3.addCell(cell);
                        //Коэф-та сумма
                        phrase = new Phrase(ob.RatioText(tab_JOB, id_smeta), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setColspan(5);
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table3.addCell(cell);
                        //Итог коэф-та сумма
                        BigDecimal ratio = BigD.big(ob.selectMain(id_smeta).getRatio_job());
                        // MoneyCalc gets the period's plain total and the job ratio; its
                        // getPercentageRatio result is shown and added to the total.
                        MoneyCalc mc = new MoneyCalc(local_sum_job, ratio);
                        phrase = new Phrase(NF.fin(mc.getPercentageRatio().doubleValue()), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table3.addCell(cell);
                        //Все с учетом коэф-та
                        String all_sum_ratio = context.getString(R.string.all_sum) + ":";
                        phrase = new Phrase(all_sum_ratio, f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setColspan(5);
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table3.addCell(cell);
                        phrase = new Phrase(
                                NF.fin(
                                        local_sum_job.add(mc.getPercentageRatio()).doubleValue()), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table3.addCell(cell);
                        //---
                        local_sum_job = local_sum_job.add(mc.getPercentageRatio()); //Итог сметы с учетом коэф-та
                    }
                    //fin
                    document.add(table3);
                }
                //Материалы
                //Details Sum Mat
                ArrayList<MDSmeta> arr2 = sm.akt_list_mat(id_element, dt_in.getTime(), dt_out.getTime());
                // Material rows for the same period, copied like the job rows.
                ArrayList<MDSmeta> list_mat = new ArrayList<>(arr2);
                // done_akt with tab_MAT gates the material table independently of the job table.
                if (list_mat.size() != 0 & tab_mat & ob.done_akt(tab_MAT, id_smeta)) {
                    chunk = new Chunk(" ");
                    document.add(new Paragraph(chunk));
                    //Materials
                    int item = 1, nz = 1;
                    PdfPTable table4 = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
                    table4.setWidthPercentage(100);
                    //Header
                    phrase = new Phrase(context.getString(R.string.materials), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setColspan(6);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);
                    //
                    phrase = new Phrase(context.getString(R.string.num), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.name_mat), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.unit_measure), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.quant), f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.price_value) + " (" + currency + ")", f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);
                    phrase = new Phrase(context.getString(R.string.sum) + " (" + currency + ")", f_txt);
                    cell = new PdfPCell(phrase);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);
                    //fin
                    for (int i = 0; i < list_mat.size(); i++) {
                        MDSmeta md = list_mat.get(i);
                        switch (md.getTag()) {
                            case "item":
                                //Item
                                phrase = new Phrase(String.valueOf(item), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table4.addCell(cell);
                                phrase = new Phrase(md.getItem(), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                cell.setColspan(5);
                                table4.addCell(cell);
                                nz = 1;
                                break;
                            case "element":
                                //Element
                                phrase = new Phrase(String.format("%s.%s", item, nz++), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table4.addCell(cell);
                                String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                                phrase = new Phrase(text, f_chap);
                                cell = new PdfPCell(phrase);
                                table4.addCell(cell);
                                phrase = new Phrase(md.getMeasure(), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table4.addCell(cell);
                                phrase = new Phrase(NF.fin(md.getQuantity()), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table4.addCell(cell);
                                phrase = new Phrase(NF.fin(md.getPrice()), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table4.addCell(cell);
                                phrase = new Phrase(NF.fin(md.getSum()), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table4.addCell(cell);
                                break;
                            case "sum":
                                item++;
                                phrase = new Phrase(context.getString(R.string.total_group), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setColspan(5);
                                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                table4.addCell(cell);
                                phrase = new Phrase(NF.fin(md.getSumItem()), f_chap);
                                cell = new PdfPCell(phrase);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table4.addCell(cell);
                                break;
                        }
                        // Material row sums accumulate into local_sum_mat across all tags.
                        local_sum_mat = local_sum_mat.add(BigD.big(md.getSum()));
                    }
                    //Total
                    phrase = new Phrase(context.getString(R.string.total_), f_chap);
                    cell = new PdfPCell(phrase);
                    cell.setColspan(5);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell);
                    //С учетом коэф-та
                    if (ob.RatioText(tab_MAT, id_smeta).equals("")) {
                        phrase = new Phrase(NF.fin(local_sum_mat.doubleValue()), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table4.addCell(cell);
                    } else {
                        phrase = new Phrase(NF.fin(local_sum_mat.doubleValue()), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table4.addCell(cell);
                        //Коэф-та сумма
                        phrase = new Phrase(ob.RatioText(tab_MAT, id_smeta), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setColspan(5);
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table4.addCell(cell);
                        //Итог коэф-та сумма
                        BigDecimal ratio = BigD.big(ob.selectMain(id_smeta).getRatio_mat());
                        MoneyCalc mc = new MoneyCalc(local_sum_mat, ratio);
                        phrase = new Phrase(NF.fin(mc.getPercentageRatio().doubleValue()), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table4.addCell(cell);
                        //Все с учетом коэф-та
                        String all_sum_ratio = context.getString(R.string.all_sum) + ":";
                        phrase = new Phrase(all_sum_ratio, f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setColspan(5);
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table4.addCell(cell);
                        phrase = new Phrase(
                                NF.fin(
                                        local_sum_mat.add(mc.getPercentageRatio()).doubleValue()), f_chap);
                        cell = new PdfPCell(phrase);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setBorder(Rectangle.NO_BORDER);
                        table4.addCell(cell);
                        //---
                        local_sum_mat = local_sum_mat.add(mc.getPercentageRatio());
                    }
                    //fin
                    document.add(table4);
                }
                //Итог эл-та
                if (ob.done_akt(tab_JOB, id_smeta) | ob.done_akt(tab_MAT, id_smeta))  {
                    // The item total prints when done_akt holds for either kind, even if the table
                    // for that kind was skipped; in that case the skipped side contributes zero.
                    String str_local = String.format("%s: %s %s",
                            context.getString(R.string.total_item),
                            NF.fin(local_sum_job.add(local_sum_mat).doubleValue()), currency);
                    chunk = new Chunk(str_local, f_txt);
                    p = new Paragraph(chunk);
                    p.setAlignment(Element.ALIGN_RIGHT);
                    document.add(p);
                }
                //+++
                sum_job = sum_job.add(local_sum_job);
                // The adjusted per-id totals, ratio amounts included, feed the document totals.
                sum_mat = sum_mat.add(local_sum_mat);
                // sum_all ends up equal to sum_job plus sum_mat until the tax amounts are added
                // below.
                sum_all = sum_all.add(local_sum_job).add(local_sum_mat);
            }
        }
        //fin
        //Настройка НДС
        //Получаем предоплату
        double pay = ob.sum_prepay(id_smeta);
        //НДС
        TypeTaxes taxes = EstUtil.taxes_obj(id_smeta, sum_job.doubleValue(), sum_mat.doubleValue());
        //Сумма НДС
        double nds_sum = taxes.getNds_sum();
        //Сумма НПД
        double npd_sum = taxes.getNpd_sum();
        //Текст НДС
        String nds_txt = taxes.getNds_txt();
        // Here taxes_obj takes the printed job and material sums as doubles, so the tax figures
        // cover only the period and the tables actually shown.
        String npd_txt = taxes.getNpd_txt_job_full();
        String npd_mat = taxes.getNpd_txt_mat_full();
        // The act total adds nds_sum and npd_sum to the table sums: with 50000 of rows, 10000 nds
        // and 0 npd, the line shows 60000.
        sum_all = sum_all.add(BigD.big(nds_sum)).add(BigD.big(npd_sum));
        //fin
        chunk = new Chunk(" ");
        document.add(new Paragraph(chunk));
        // The all_to_akt label with the amount and currency forms the main total line.
        str_chapter = context.getString(R.string.all_to_akt) + ": "
                + NF.fin(sum_all.doubleValue()) + " " + currency;
        chunk = new Chunk(str_chapter, f_txt);
        p = new Paragraph(chunk);
        p.setAlignment(Element.ALIGN_RIGHT);
        document.add(p);
        // Tax text lines follow the total only when EstUtil returned text for them.
        if (!nds_txt.isEmpty()) {
            chunk = new Chunk(nds_txt, f_txt);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
        }
        //НПД итого
        if (!npd_txt.isEmpty()) {
            // Line breaks are stripped so each npd text prints as one right-aligned line.
            npd_txt = npd_txt.replace("\n", "");
            chunk = new Chunk(npd_txt, f_txt);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
        }
        //НПД итого (мат)
        if (!npd_mat.isEmpty()) {
            npd_mat = npd_mat.replace("\n", "");
            chunk = new Chunk(npd_mat, f_txt);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
        }
        //
        if (nds_doc && pay != 0) {
            // Unlike SmetaPdf, payment lines also need a non-zero prepayment; the remainder is
            // sum_all minus pay, e.g. 60000 minus 20000 prints 40000.
            chunk = new Chunk(String.format("%s: %s %s",
                    context.getString(R.string.receive),
                    NF.fin(pay), currency), f_txt);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
            //---
            chunk = new Chunk(String.format("%s: %s %s",
                    context.getString(R.string.all_to_pay),
                    NF.fin(sum_all.doubleValue() - pay), currency), f_txt);
            // The remainder line uses the act total including taxes, not the estimate total used
            // in SmetaPdf.
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
        }
        chunk = new Chunk(" ");
        document.add(new Paragraph(chunk));
        //Текст акта
        Paragraph p2 = new Paragraph();
        // The act text resource is printed in the smallest font, as a paragraph of its own.
        str_chapter = context.getString(R.string.akt_text);

        p2.add(new Chunk(str_chapter, f_table));
        document.add(p2);
        //
        chunk = new Chunk(" ");
        document.add(new Paragraph(chunk));
        //
        p2 = new Paragraph();
        // Client and contractor signature lines follow, built the same way as in SmetaPdf.
        str_chapter = context.getString(R.string.client) + ":  ";

        p2.add(new Chunk(str_chapter, f_chap));
        p2.add("___________________________________________");
        document.add(p2);
        //
        chunk = new Chunk(" ");
        document.add(new Paragraph(chunk));
        // Two blank paragraphs separate the client and contractor lines.
        chunk = new Chunk(" ");
        document.add(new Paragraph(chunk));
        //
        p2 = new Paragraph();
        str_chapter = context.getString(R.string.contractor) + ":  ";

        p2.add(new Chunk(str_chapter, f_chap));
        p2.add("__________________________________________");
        document.add(p2);
        //Подпись и печать
        float v_pos = writer.getVerticalPosition(false);
        //
        Logger.L(writer.getPageSize());
        // Same signature and stamp placement as SmetaPdf, each helper called twice.
        if (signature(sm,v_pos) != null)
            document.add(signature(sm, v_pos));
        if (stamp(sm, v_pos) != null)
            document.add(stamp(sm, v_pos));
        //----
        ob.close();
        // Helpers are closed before the document is finished.
        sm.close();
        // Finishing the document writes the file; without close() the PDF is unreadable.
        document.close();
    }

    //List Vol
    public static void ListVol(Context context,
                               long id_smeta, boolean tab_job, boolean tab_mat, Date d, int mode, String title, boolean notes, File file
    ) throws FileNotFoundException, DocumentException {
        // ListVol writes a quantity-only list: heading with the given title, party block, then per
        // id a four-column table of number, name, unit and quantity, and finally the note; there
        // are no prices, totals or tax lines. mode is passed through to out_list_list to choose
        // the rows.
        Document doc = Doc(file);
        // Doc() returns an unopened document, so open() must come before the first add.
        doc.open();
        //init data
        DBSmeta sm = new DBSmeta(context);
        DBObjects ob = new DBObjects(context);
        // The object id is needed for the object name in the party block.
        long ID_OBJ = ob.selectMain(id_smeta).getObject_id();
        // The ids are read once and reused for the loop.
        List<Long> id_local = ob.ListLocalEst(id_smeta);
        //Init
        Phrase phrase;
        // Sizes are one step up from SmetaPdf: 9 for rows and party cells, 10 for headers and
        // chapter lines, 12 bold for the title.
        Font f_table = font(9, Font.NORMAL);
        Font f_chap = font(10, Font.NORMAL);
        Font f_head = font(12, Font.BOLD);
        //Заголовок
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        table1.addCell(logo(sm));
        PdfPCell cell;
        // The title comes from the caller rather than a resource, so the same method serves
        // differently named lists.
        phrase = new Phrase(title, f_head);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        String date = String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(d));
        phrase = new Phrase(date, f_chap);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        phrase = new Phrase(ob.selectMain(id_smeta).getName(), f_chap);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        doc.add(table1);
        //Данные по объекту
        PdfPTable header = new PdfPTable(3);
        // Three equal columns: contractor, object name, client; unlike SmetaPdf the middle cell
        // has no sums.
        header.setWidthPercentage(100);
        String str = EstUtil.contractor_obj_info(context,id_smeta);
        phrase = new Phrase(str, f_table);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        // Only the object name goes in the middle cell, since this list shows no amounts.
        str = context.getString(R.string.object) + ": " + ob.selectObject(ID_OBJ).getName();
        phrase = new Phrase(str, f_table);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        //---
        str = EstUtil.client_info_obj(context,id_smeta);
        phrase = new Phrase(str, f_table);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        //---
        doc.add(header);
        Chunk chunk;
        chunk = new Chunk(" ");
        doc.add(new Paragraph(chunk));
        //
        for (long idl : id_local) {
            // Same precedence as in SmetaPdf: (job rows and tab_job) or (material rows and
            // tab_mat); both out_list_list queries always run.
            if (sm.out_list_list(tab_JOB, idl, mode).size() != 0 & tab_job | sm.out_list_list(tab_MAT, idl, mode).size() != 0 & tab_mat) {
                chunk = new Chunk(context.getString(R.string.item_) + " " + ob.selectNameLocal(idl).getName(), f_chap);
                Paragraph paragraph = new Paragraph(chunk);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                doc.add(paragraph);
            }
            ArrayList<MDSmeta> arr_job = sm.out_list_list(tab_JOB, idl, mode);
            // The rows for this id and mode are copied into a new list.
            ArrayList<MDSmeta> arr = new ArrayList<>(arr_job);
            // The job table appears only when the list is non-empty and tab_job is set; nothing is
            // accumulated here.
            if (arr.size() != 0 & tab_job) {
                chunk = new Chunk(" ");
                doc.add(new Paragraph(chunk));
                //Smeta
                int item = 1, nz = 1;
                PdfPTable table3;
                PdfPCell cell3;
                // Four relative widths {0.7, 9, 2, 2} add up to 13.7, so the name column takes
                // about 66 percent of the width.
                table3 = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f,});
                table3.setWidthPercentage(100);
                //Header
                phrase = new Phrase(context.getString(R.string.jobs), f_chap);
                cell3 = new PdfPCell(phrase);
                // The title spans all four columns to complete the first row.
                cell3.setColspan(4);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                //
                phrase = new Phrase(context.getString(R.string.num), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.name_work), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.unit_measure), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.quant), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                //fin
                for (int i = 0; i < arr.size(); i++) {
                    // Rows are processed in stored order with the same item.nz numbering as the
                    // priced tables.
                    MDSmeta md = arr.get(i);
                    switch (md.getTag()) {
                        case "item":
                            //Item
                            phrase = new Phrase(String.valueOf(item), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            phrase = new Phrase(md.getItem(), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                            // Group heading: number cell plus name spanning three columns,
                            // completing the four-column row.
                            cell3.setColspan(3);
                            table3.addCell(cell3);
                            nz = 1;
                            break;
                        case "element":
                            //Element
                            phrase = new Phrase(String.format("%s.%s", item, nz++), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                            phrase = new Phrase(text, f_table);
                            cell3 = new PdfPCell(phrase);
                            table3.addCell(cell3);
                            phrase = new Phrase(md.getMeasure(), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            phrase = new Phrase(NF.fin(md.getQuantity()), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            break;
                        case "sum":
                            // Sum rows only advance the group number here and add no cells, since
                            // this table has no amounts.
                            item++;
                            break;
                    }
                }
                // The finished job table goes into the document before the material rows are
                // queried.
                doc.add(table3);
            }
            ArrayList<MDSmeta> arr_mat = sm.out_list_list(tab_MAT, idl, mode);
            // Material rows for the same id and mode, copied like the job rows.
            ArrayList<MDSmeta> arr2 = new ArrayList<>(arr_mat);
            if (arr2.size() != 0 & tab_mat) {
                chunk = new Chunk(" ");
                doc.add(new Paragraph(chunk));
                //Materials
                int item = 1, nz = 1;
                PdfPTable table4;
                PdfPCell cell4;
                // Same four widths as the job table.
                table4 = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f,});
                table4.setWidthPercentage(100);
                //Header
                phrase = new Phrase(context.getString(R.string.materials), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setColspan(4);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                //
                phrase = new Phrase(context.getString(R.string.num), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.name_mat), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.unit_measure), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.quant), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                //fin
                for (int i = 0; i < arr2.size(); i++) {
                    MDSmeta md = arr2.get(i);
                    switch (md.getTag()) {
                        case "item":
                            //Item
                            phrase = new Phrase(String.valueOf(item), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            phrase = new Phrase(md.getItem(), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cell4.setColspan(3);
                            table4.addCell(cell4);
                            nz = 1;
                            break;
                        case "element":
                            //Element
                            phrase = new Phrase(String.format("%s.%s", item, nz++), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                            phrase = new Phrase(text, f_table);
                            cell4 = new PdfPCell(phrase);
                            table4.addCell(cell4);
                            phrase = new Phrase(md.getMeasure(), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            phrase = new Phrase(NF.fin(md.getQuantity()), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            break;
                        // As in the job table, a sum row only advances item and adds no cells.
                        case "sum":
                            //Sum_group
                            item++;
                            break;
                    }
                }
                doc.add(table4);
            }
        }
        //Примечание сметы
        if ((ob.selectMain(id_smeta).getNote() != null) && (!ob.selectMain(id_smeta).getNote().equals(""))) {
            // The note, when present, ends the list; there are no signature lines in this
            // document.
            chunk = new Chunk(" ");
            doc.add(new Paragraph(chunk));
            chunk = new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note),
                    ob.selectMain(id_smeta).getNote()), f_chap);
            doc.add(new Paragraph(chunk));
        }
        //fin
        ob.close();
        // Helpers are closed, then the document is finished.
        sm.close();
        // close() completes and writes the PDF.
        doc.close();
    }

    //List Sum
    public static void ListSum(
            Context context, long id_smeta, boolean tab_job, boolean tab_mat, Date d,
            int mode, String title, boolean notes, File file
    ) throws FileNotFoundException, DocumentException {
        // ListSum writes a sums-only list: per id, number, name and sum columns with group totals
        // and ratio rows, then a closing total that adds nds_sum and npd_sum, the tax texts and
        // the note. Quantities and prices are not shown.
        Document doc = Doc(file);
        doc.open();
        //init data
        DBSmeta sm = new DBSmeta(context);
        DBObjects ob = new DBObjects(context);
        // Object id for the middle party cell.
        long ID_OBJ = ob.selectMain(id_smeta).getObject_id();
        // Ids read once and walked in order below.
        List<Long> id_local = ob.ListLocalEst(id_smeta);
        //Init
        Font f_table = font(9, Font.NORMAL);
        Font f_chap = font(10, Font.NORMAL);
        Font f_head = font(12, Font.BOLD);
        Phrase phrase;
        //Currency
        String currency = ob.Cur(id_smeta);
        //Заголовок
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        table1.addCell(logo(sm));
        PdfPCell cell;
        phrase = new Phrase(title, f_head);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        String date = String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(d));
        phrase = new Phrase(date, f_chap);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        phrase = new Phrase(ob.selectMain(id_smeta).getName(), f_chap);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        doc.add(table1);
        //Данные по объекту
        PdfPTable header = new PdfPTable(3);
        header.setWidthPercentage(100);
        String str = EstUtil.contractor_obj_info(context, id_smeta);
        phrase = new Phrase(str, f_table);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        // Middle party cell: object label and name joined with ": ".
        str = String.format("%s: %s", context.getString(R.string.object), ob.selectObject(ID_OBJ).getName());
        phrase = new Phrase(str, f_table);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        //---
        str = EstUtil.client_info_obj(context,id_smeta);
        phrase = new Phrase(str, f_table);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        //---
        doc.add(header);
        Chunk chunk;
        chunk = Chunk.NEWLINE;
        chunk = new Chunk(" ");
        doc.add(new Paragraph(chunk));
        //
        BigDecimal sum_job = BigDecimal.ZERO;
        // The accumulators collect each id's printed totals for the tax call and the closing line.
        BigDecimal sum_mat = BigDecimal.ZERO;
        // sum_all grows with every id and later gets the tax amounts on top.
        BigDecimal sum_all = BigDecimal.ZERO;
        //
        for (long id_element : id_local) {
            //Element
            if (sm.out_list_list(tab_JOB, id_element, mode).size() != 0 & tab_job |
                    sm.out_list_list(tab_MAT, id_element, mode).size() != 0 & tab_mat) {
                // Chapter heading is printed only when at least one table for this id will follow.
                String st = context.getString(R.string.item_) + " " + ob.selectNameLocal(id_element).getName();
                chunk = new Chunk(st, f_chap);
                Paragraph paragraph = new Paragraph(chunk);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                doc.add(paragraph);
            }
            //Работы
            //Details Sum Job
            BigDecimal local_sum_job = BigDecimal.ZERO;
            // Job rows for this id and mode, copied for indexed reading.
            ArrayList<MDSmeta> arr_job = sm.out_list_list(tab_JOB, id_element, mode);
            ArrayList<MDSmeta> arr = new ArrayList<>(arr_job);
            if (arr.size() != 0 & tab_job) {
                chunk = new Chunk(" ");
                doc.add(new Paragraph(chunk));
                //Smeta
                int item = 1, nz = 1;
                PdfPTable table3;
                PdfPCell cell3;
                // Three relative widths {0.7, 9, 2} add up to 11.7: number, name (about 77
                // percent) and sum.
                table3 = new PdfPTable(new float[]{0.7f, 9f, 2f});
                table3.setWidthPercentage(100);
                //Header
                phrase = new Phrase(context.getString(R.string.jobs), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setColspan(4);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                //
                phrase = new Phrase(context.getString(R.string.num), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.name_work), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                // The sum header carries the currency code from ob.Cur.
                phrase = new Phrase(context.getString(R.string.sum) + " (" + currency + ")", f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                //fin
                for (int i = 0; i < arr.size(); i++) {
                    MDSmeta md = arr.get(i);
                    switch (md.getTag()) {
                        case "item":
                            //Item
                            phrase = new Phrase(String.valueOf(item), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            phrase = new Phrase(md.getItem(), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                            // Group heading: number plus name spanning two columns fills the
                            // three-column row.
                            cell3.setColspan(2);
                            table3.addCell(cell3);
                            //
                            nz = 1;
                            break;
                        case "element":
                            //Element
                            phrase = new Phrase(String.format("%s.%s", item, nz++), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                            phrase = new Phrase(text, f_table);
                            cell3 = new PdfPCell(phrase);
                            table3.addCell(cell3);
                            // Element row of three cells: number, text with optional note, and the
                            // row sum.
                            phrase = new Phrase(NF.fin(md.getSum()), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            break;
                        case "sum":
                            //Сумма группы
                            item++;
                            //Sum_group
                            phrase = new Phrase(context.getString(R.string.total_group), f_table);
                            // Group total: label across two columns, value from getSumItem in the
                            // third.
                            cell3 = new PdfPCell(phrase);
                            cell3.setColspan(2);
                            cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            table3.addCell(cell3);
                            phrase = new Phrase(NF.fin(md.getSumItem()), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            break;
                    }
                    // Every row's getSum, whatever its tag, goes into the job total.
                    local_sum_job = local_sum_job.add(BigD.big(md.getSum()));
                }
                //Итого
                phrase = new Phrase(context.getString(R.string.total_), f_table);
                cell3 = new PdfPCell(phrase);
                // Total label across two columns, value in the third, no borders.
                cell3.setColspan(2);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell3.setBorder(Rectangle.NO_BORDER);
                table3.addCell(cell3);
                //С учетом коэф-та
                if (ob.RatioText(tab_JOB, id_smeta).equals("")) {
                    // Without ratio text only the plain total appears.
                    phrase = new Phrase(NF.fin(local_sum_job.doubleValue()), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                } else {
                    phrase = new Phrase(NF.fin(local_sum_job.doubleValue()), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //Коэф-та сумма
                    phrase = new Phrase(ob.RatioText(tab_JOB, id_smeta), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setColspan(2);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //Итог коэф-та сумма
                    BigDecimal ratio = BigD.big(ob.selectMain(id_smeta).getRatio_job());
                    // With a ratio, MoneyCalc's getPercentageRatio amount is shown and added, e.g.
                    // 8000 plus 800 prints 8800 as the adjusted total.
                    MoneyCalc mc = new MoneyCalc(local_sum_job, ratio);
                    phrase = new Phrase(NF.fin(mc.getPercentageRatio().doubleValue()), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //Все с учетом коэф-та
                    String all_sum_ratio = context.getString(R.string.all_sum) + ":";
                    phrase = new Phrase(all_sum_ratio, f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setColspan(2);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    phrase = new Phrase(
                            NF.fin(
                                    local_sum_job.add(mc.getPercentageRatio()).doubleValue()), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //---
                    local_sum_job = local_sum_job.add(mc.getPercentageRatio()); //Итог сметы с учетом коэф-та
                }
                //fin
                doc.add(table3);
            }
            //Материалы
            BigDecimal local_sum_mat = BigDecimal.ZERO;
            // The material total is declared just above and starts at zero for every id.
            ArrayList<MDSmeta> arr_mat = sm.out_list_list(tab_MAT, id_element, mode);
            ArrayList<MDSmeta> arr2 = new ArrayList<>(arr_mat);
            if (arr2.size() != 0 & tab_mat) {
                chunk = new Chunk(" ");
                doc.add(new Paragraph(chunk));
                //Materials
                int item = 1, nz = 1;
                PdfPTable table4;
                PdfPCell cell4;
                // Same three widths as the job table.
                table4 = new PdfPTable(new float[]{0.7f, 9f, 2f});
                table4.setWidthPercentage(100);
                //Header
                phrase = new Phrase(context.getString(R.string.materials), f_chap);
                cell4 = new PdfPCell(phrase);
                // The material title spans the three columns, completing the first row.
                cell4.setColspan(3);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                //
                phrase = new Phrase(context.getString(R.string.num), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.name_mat), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.sum) + " (" + currency + ")", f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                //fin
                for (int i = 0; i < arr2.size(); i++) {
                    MDSmeta md = arr2.get(i);
                    switch (md.getTag()) {
                        case "item":
                            //Item
                            phrase = new Phrase(String.valueOf(item), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            phrase = new Phrase(md.getItem(), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cell4.setColspan(2);
                            table4.addCell(cell4);
                            nz = 1;
                            break;
                        case "element":
                            //Element
                            phrase = new Phrase(String.format("%s.%s", item, nz++), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                            phrase = new Phrase(text, f_table);
                            cell4 = new PdfPCell(phrase);
                            table4.addCell(cell4);
                            phrase = new Phrase(NF.fin(md.getSum()), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            break;
                        case "sum":
                            //Sum_group
                            item++;
                            phrase = new Phrase(context.getString(R.string.total_group), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setColspan(2);
                            cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            table4.addCell(cell4);
                            phrase = new Phrase(NF.fin(md.getSumItem()), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            break;
                    }
                    // Material row sums accumulate across all tags, as in the job table.
                    local_sum_mat = local_sum_mat.add(BigD.big(md.getSum()));
                }
                //Itog
                phrase = new Phrase(context.getString(R.string.total_), f_table);
                cell4 = new PdfPCell(phrase);
                cell4.setColspan(2);
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell4.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell4);
                //С учетом коэф-та
                if (ob.RatioText(tab_MAT, id_smeta).equals("")) {
                    phrase = new Phrase(NF.fin(local_sum_mat.doubleValue()), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                } else {
                    phrase = new Phrase(NF.fin(local_sum_mat.doubleValue()), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    //Коэф-та сумма
                    phrase = new Phrase(ob.RatioText(tab_MAT, id_smeta), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setColspan(2);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    //Итог коэф-та сумма
                    BigDecimal ratio = BigD.big(ob.selectMain(id_smeta).getRatio_mat());
                    MoneyCalc mc = new MoneyCalc(local_sum_mat, ratio);
                    phrase = new Phrase(NF.fin(mc.getPercentageRatio().doubleValue()), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    //Все с учетом коэф-та
                    String all_sum_ratio = context.getString(R.string.all_sum) + ":";
                    phrase = new Phrase(all_sum_ratio, f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setColspan(2);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    phrase = new Phrase(
                            NF.fin(
                                    local_sum_mat.add(mc.getPercentageRatio()).doubleValue()), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    //---
                    local_sum_mat = local_sum_mat.add(mc.getPercentageRatio()); //Итог сметы с учетом коэф-та
                }
                //fin
                doc.add(table4);
            }
            //Итого элемента
            if (sm.out_list_list(tab_JOB, id_element, mode).size() != 0 & tab_job |
                    sm.out_list_list(tab_MAT, id_element, mode).size() != 0 & tab_mat) {
                // The item total combines the adjusted job and material totals; a skipped table
                // contributes zero.
                String str_local = String.format("%s: %s %s",
                        context.getString(R.string.total_item),
                        NF.fin(local_sum_job.add(local_sum_mat).doubleValue()), currency);
                chunk = new Chunk(str_local, f_chap);
                Paragraph pp = new Paragraph(chunk);
                pp.setAlignment(Element.ALIGN_RIGHT);
                doc.add(pp);
            }
            // The per-id totals, ratio amounts included, feed the document-wide sums.
            sum_job = sum_job.add(local_sum_job);
            sum_mat = sum_mat.add(local_sum_mat);
            sum_all = sum_all.add(local_sum_job).add(local_sum_mat);
        }
        //fin
        //Настройка НДС
        //НДС
        TypeTaxes taxes = EstUtil.taxes_obj(id_smeta, sum_job.doubleValue(), sum_mat.doubleValue());
        //Сумма НДС
        double nds_sum = taxes.getNds_sum();
        //Сумма НПД
        double npd_sum = taxes.getNpd_sum();
        //Текст НДС
        String nds_txt = taxes.getNds_txt();
        // Tax figures come from taxes_obj with the summed job and material amounts, as in AktPdf.
        String npd_txt = taxes.getNpd_txt_job_full();
        String npd_mat = taxes.getNpd_txt_mat_full();
        //fin
        chunk = new Chunk(" ");
        doc.add(new Paragraph(chunk));
        // The closing line adds nds_sum and npd_sum to sum_all: with 80000 jobs, 20000 materials,
        // 20000 nds and 0 npd it shows 120000.
        str = String.format("%s: %s %s",
                context.getString(R.string.all),
                NF.fin(sum_all.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()), currency);
        chunk = new Chunk(str, f_chap);
        Paragraph p = new Paragraph(chunk);
        p.setAlignment(Element.ALIGN_RIGHT);
        doc.add(p);
        //НДС итог
        if (!nds_txt.isEmpty()) {
            chunk = new Chunk(nds_txt, f_chap);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            doc.add(p);
        }
        //НПД итого
        if (!npd_txt.isEmpty()) {
            // Line breaks are removed so the npd text prints on one right-aligned line.
            npd_txt = npd_txt.replace("\n", "");
            chunk = new Chunk(npd_txt, f_chap);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            doc.add(p);
        }
        //НПД итого(мат)
        if (!npd_mat.isEmpty()) {
            npd_mat = npd_mat.replace("\n", "");
            chunk = new Chunk(npd_mat, f_chap);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            doc.add(p);
        }
        //Примечание сметы
        if ((ob.selectMain(id_smeta).getNote() != null) && (!ob.selectMain(id_smeta).getNote().equals(""))) {
            // The note, when present, ends the document; there are no signature lines or images
            // here.
            chunk = new Chunk(" ");
            doc.add(new Paragraph(chunk));
            str = String.format("%s: %s", context.getString(R.string.smeta_note),
                    ob.selectMain(id_smeta).getNote());
            chunk = new Chunk(str, f_chap);
            doc.add(new Paragraph(chunk));
        }
        //fin
        ob.close();
        // Helpers are closed, then close() writes the finished PDF.
        sm.close();
        doc.close();
    }

    //List ALL
    public static void ListAll(
            Context context, long id_smeta, boolean tab_job, boolean tab_mat, Date d, int mode,
            String title, boolean notes, File file
    ) throws FileNotFoundException, DocumentException {
        // ListAll writes the complete list for the given mode: the ListSum structure, but with the
        // six-column tables of number, name, unit, quantity, price and sum, ratio rows, a closing
        // total including nds_sum and npd_sum, tax texts and the note.
        Document doc = Doc(file);
        doc.open();
        //init data
        DBSmeta sm = new DBSmeta(context);
        DBObjects ob = new DBObjects(context);
        // Object id for the party block.
        long ID_OBJ = ob.selectMain(id_smeta).getObject_id();
        // Ids read once and walked below.
        List<Long> id_local = ob.ListLocalEst(id_smeta);
        //Init
        Font f_table = font(9, Font.NORMAL);
        Font f_chap = font(10, Font.NORMAL);
        Font f_head = font(12, Font.BOLD);
        Phrase phrase;
        //Currency
        String currency = ob.Cur(id_smeta);
        //Заголовок
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        table1.addCell(logo(sm));
        PdfPCell cell;
        phrase = new Phrase(title, f_head);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        String date = String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(d));
        phrase = new Phrase(date, f_chap);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        phrase = new Phrase(ob.selectMain(id_smeta).getName(), f_chap);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(cell);
        doc.add(table1);
        //Данные по объекту
        PdfPTable header = new PdfPTable(3);
        header.setWidthPercentage(100);
        // The party block matches ListSum: contractor, object name, client.
        String str = EstUtil.contractor_obj_info(context,id_smeta);
        phrase = new Phrase(str, f_table);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        str = String.format("%s: %s", context.getString(R.string.object), ob.selectObject(ID_OBJ).getName());
        phrase = new Phrase(str, f_table);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        //---
        str = EstUtil.client_info_obj(context,id_smeta);
        phrase = new Phrase(str, f_table);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingRight(10f);
        header.addCell(cell);
        //---
        doc.add(header);
        Chunk chunk;
        chunk = Chunk.NEWLINE;
        // Blank line between the party block and the first chapter.
        chunk = new Chunk(" ");
        doc.add(new Paragraph(chunk));
        //
        BigDecimal sum_job = BigDecimal.ZERO;
        // Accumulators for the tax call and the closing total, as in ListSum.
        BigDecimal sum_mat = BigDecimal.ZERO;
        BigDecimal sum_all = BigDecimal.ZERO;
        //
        for (long id_element : id_local) {
            //Element
            if (sm.out_list_list(tab_JOB, id_element, mode).size() != 0 & tab_job |
                    sm.out_list_list(tab_MAT, id_element, mode).size() != 0 & tab_mat) {
                // The chapter heading appears only when at least one table for this id will
                // follow.
                String st = context.getString(R.string.item_) + " " + ob.selectNameLocal(id_element).getName();
                chunk = new Chunk(st, f_chap);
                Paragraph paragraph = new Paragraph(chunk);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                doc.add(paragraph);
            }
            //Работы
            //Details Sum Job
            BigDecimal local_sum_job = BigDecimal.ZERO;
            // Job rows for this id and mode come from out_list_list, not out_list_est as in
            // SmetaPdf.
            ArrayList<MDSmeta> arr_job = sm.out_list_list(tab_JOB, id_element, mode);
            ArrayList<MDSmeta> arr = new ArrayList<>(arr_job);
            if (arr.size() != 0 & tab_job) {
                chunk = new Chunk(" ");
                doc.add(new Paragraph(chunk));
                //Smeta
                int item = 1, nz = 1;
                PdfPTable table3;
                PdfPCell cell3;
                // Six relative widths as in SmetaPdf, so the name column gets about 51 percent of
                // the width.
                table3 = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
                table3.setWidthPercentage(100);
                //Header
                phrase = new Phrase(context.getString(R.string.jobs), f_chap);
                cell3 = new PdfPCell(phrase);
                // The title spans all six columns.
                cell3.setColspan(6);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                //
                phrase = new Phrase(context.getString(R.string.num), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.name_work), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.unit_measure), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.quant), f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.price_value) + " (" + currency + ")", f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                phrase = new Phrase(context.getString(R.string.sum) + " (" + currency + ")", f_chap);
                cell3 = new PdfPCell(phrase);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.addCell(cell3);
                //fin
                for (int i = 0; i < arr.size(); i++) {
                    // Same item.nz numbering as the other tables: item advances on sum rows, nz
                    // resets on item rows.
                    MDSmeta md = arr.get(i);
                    switch (md.getTag()) {
                        case "item":
                            //Item
                            phrase = new Phrase(String.valueOf(item), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            phrase = new Phrase(md.getItem(), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cell3.setColspan(5);
                            table3.addCell(cell3);
                            //
                            nz = 1;
                            break;
                        case "element":
                            //Element
                            phrase = new Phrase(String.format("%s.%s", item, nz++), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                            phrase = new Phrase(text, f_table);
                            cell3 = new PdfPCell(phrase);
                            table3.addCell(cell3);
                            phrase = new Phrase(md.getMeasure(), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            //
                            phrase = new Phrase(NF.fin(md.getQuantity()), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            //
                            phrase = new Phrase(NF.fin(md.getPrice()), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            //
                            phrase = new Phrase(NF.fin(md.getSum()), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            break;
                        // Sum row: advance the group number, then a five-column label and the
                        // getSumItem value.
                        case "sum":
                            //Sum_group
                            item++;
                            phrase = new Phrase(context.getString(R.string.total_group), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setColspan(5);
                            cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            table3.addCell(cell3);
                            phrase = new Phrase(NF.fin(md.getSumItem()), f_table);
                            cell3 = new PdfPCell(phrase);
                            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table3.addCell(cell3);
                            break;
                    }
                    // Every row's getSum goes into the job total.
                    local_sum_job = local_sum_job.add(BigD.big(md.getSum()));
                }
                //Итого
                phrase = new Phrase(context.getString(R.string.total_), f_table);
                cell3 = new PdfPCell(phrase);
                cell3.setColspan(5);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell3.setBorder(Rectangle.NO_BORDER);
                table3.addCell(cell3);
                //С учетом коэф-та
                if (ob.RatioText(tab_JOB, id_smeta).equals("")) {
                    // A single total cell when no ratio text exists for jobs.
                    phrase = new Phrase(NF.fin(local_sum_job.doubleValue()), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                } else {
                    phrase = new Phrase(NF.fin(local_sum_job.doubleValue()), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //Коэф-та сумма
                    phrase = new Phrase(ob.RatioText(tab_JOB, id_smeta), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setColspan(5);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //Итог коэф-та сумма
                    BigDecimal ratio = BigD.big(ob.selectMain(id_smeta).getRatio_job());
                    // With a ratio, the amount from MoneyCalc is shown, then the total plus that
                    // amount, which also replaces local_sum_job.
                    MoneyCalc mc = new MoneyCalc(local_sum_job, ratio);
                    phrase = new Phrase(NF.fin(mc.getPercentageRatio().doubleValue()), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //Все с учетом коэф-та
                    String all_sum_ratio = context.getString(R.string.all_sum) + ":";
                    phrase = new Phrase(all_sum_ratio, f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setColspan(5);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    phrase = new Phrase(
                            NF.fin(
                                    local_sum_job.add(mc.getPercentageRatio()).doubleValue()), f_table);
                    cell3 = new PdfPCell(phrase);
                    cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    table3.addCell(cell3);
                    //---
                    local_sum_job = local_sum_job.add(mc.getPercentageRatio()); //Итог сметы с учетом коэф-та
                }
                //fin
                doc.add(table3);
            }
            //Материалы
            BigDecimal local_sum_mat = BigDecimal.ZERO;
            // Material rows for this id and mode, copied for indexed reading.
            ArrayList<MDSmeta> arr_mat = sm.out_list_list(tab_MAT, id_element, mode);
            ArrayList<MDSmeta> arr2 = new ArrayList<>(arr_mat);
            if (arr2.size() != 0 & tab_mat) {
                chunk = new Chunk(" ");
                doc.add(new Paragraph(chunk));
                //Materials
                int item = 1, nz = 1;
                PdfPTable table4;
                PdfPCell cell4;
                // Same six widths as the job table so both tables line up.
                table4 = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
                table4.setWidthPercentage(100);
                //Header
                phrase = new Phrase(context.getString(R.string.materials), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setColspan(6);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                //
                phrase = new Phrase(context.getString(R.string.num), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.name_mat), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.unit_measure), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.quant), f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.price_value) + " (" + currency + ")", f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                phrase = new Phrase(context.getString(R.string.sum) + " (" + currency + ")", f_chap);
                cell4 = new PdfPCell(phrase);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell4);
                //fin
                for (int i = 0; i < arr2.size(); i++) {
                    MDSmeta md = arr2.get(i);
                    switch (md.getTag()) {
                        case "item":
                            //Item
                            phrase = new Phrase(String.valueOf(item), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            phrase = new Phrase(md.getItem(), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cell4.setColspan(5);
                            table4.addCell(cell4);
                            nz = 1;
                            break;
                        case "element":
                            //Element
                            phrase = new Phrase(String.format("%s.%s", item, nz++), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            String text = md.getText() + (notes ? "\n" + md.getNote() : "");
                            phrase = new Phrase(text, f_table);
                            cell4 = new PdfPCell(phrase);
                            table4.addCell(cell4);
                            phrase = new Phrase(md.getMeasure(), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            //
                            phrase = new Phrase(NF.fin(md.getQuantity()), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            //
                            phrase = new Phrase(NF.fin(md.getPrice()), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            //
                            phrase = new Phrase(NF.fin(md.getSum()), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            break;
                        case "sum":
                            //Sum_group
                            item++;
                            phrase = new Phrase(context.getString(R.string.total_group), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setColspan(5);
                            cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            table4.addCell(cell4);
                            phrase = new Phrase(NF.fin(md.getSumItem()), f_table);
                            cell4 = new PdfPCell(phrase);
                            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(cell4);
                            break;
                    }
                    // Material row sums accumulate across all tags.
                    local_sum_mat = local_sum_mat.add(BigD.big(md.getSum()));
                }
                //Itog
                phrase = new Phrase(context.getString(R.string.total_), f_table);
                cell4 = new PdfPCell(phrase);
                cell4.setColspan(5);
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell4.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell4);
                //С учетом коэф-та
                if (ob.RatioText(tab_MAT, id_smeta).equals("")) {
                    // A single total cell when no material ratio text exists.
                    phrase = new Phrase(NF.fin(local_sum_mat.doubleValue()), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                } else {
                    phrase = new Phrase(NF.fin(local_sum_mat.doubleValue()), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    //Коэф-та сумма
                    phrase = new Phrase(ob.RatioText(tab_MAT, id_smeta), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setColspan(5);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    //Итог коэф-та сумма
                    BigDecimal ratio = BigD.big(ob.selectMain(id_smeta).getRatio_mat());
                    // The material ratio is applied the same way as the job ratio, via MoneyCalc
                    // on the plain material total.
                    MoneyCalc mc = new MoneyCalc(local_sum_mat, ratio);
                    phrase = new Phrase(NF.fin(mc.getPercentageRatio().doubleValue()), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    //Все с учетом коэф-та
                    String all_sum_ratio = context.getString(R.string.all_sum) + ":";
                    phrase = new Phrase(all_sum_ratio, f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setColspan(5);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    phrase = new Phrase(
                            NF.fin(
                                    local_sum_mat.add(mc.getPercentageRatio()).doubleValue()), f_table);
                    cell4 = new PdfPCell(phrase);
                    cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell4.setBorder(Rectangle.NO_BORDER);
                    table4.addCell(cell4);
                    //---
                    local_sum_mat = local_sum_mat.add(mc.getPercentageRatio()); //Итог сметы с учетом коэф-та
                }
                //fin
                doc.add(table4);
            }
            //Итого элемента
            if (sm.out_list_list(tab_JOB, id_element, mode).size() != 0 & tab_job |
                    sm.out_list_list(tab_MAT, id_element, mode).size() != 0 & tab_mat) {
                // The item total prints under the same condition as the chapter heading, combining
                // both adjusted totals.
                String str_local = String.format("%s: %s %s",
                        context.getString(R.string.total_item),
                        NF.fin(local_sum_job.add(local_sum_mat).doubleValue()), currency);
                chunk = new Chunk(str_local, f_chap);
                Paragraph pp = new Paragraph(chunk);
                pp.setAlignment(Element.ALIGN_RIGHT);
                doc.add(pp);
            }
            // Accumulating the per-id totals; ids without printed tables add zero.
            sum_job = sum_job.add(local_sum_job);
            sum_mat = sum_mat.add(local_sum_mat);
            sum_all = sum_all.add(local_sum_job).add(local_sum_mat);
        }
        //fin
        //Настройка НДС
        //НДС
        TypeTaxes taxes = EstUtil.taxes_obj(id_smeta, sum_job.doubleValue(), sum_mat.doubleValue());
        //Сумма НДС
        double nds_sum = taxes.getNds_sum();
        //Сумма НПД
        double npd_sum = taxes.getNpd_sum();
        //Текст НДС
        String nds_txt = taxes.getNds_txt();
        // The npd texts come from the same TypeTaxes object as nds_txt and are printed separately
        // below.
        String npd_txt = taxes.getNpd_txt_job_full();
        String npd_mat = taxes.getNpd_txt_mat_full();
        //fin
        chunk = new Chunk(" ");
        doc.add(new Paragraph(chunk));
        // The closing total equals sum_all plus nds_sum and npd_sum, formatted with NF.fin and the
        // currency.
        str = String.format("%s: %s %s",
                context.getString(R.string.all),
                NF.fin(sum_all.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()), currency);
        chunk = new Chunk(str, f_chap);
        Paragraph p = new Paragraph(chunk);
        p.setAlignment(Element.ALIGN_RIGHT);
        doc.add(p);
        //НДС итог
        if (!nds_txt.isEmpty()) {
            chunk = new Chunk(nds_txt, f_chap);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            doc.add(p);
        }
        //НПД итого
        if (!npd_txt.isEmpty()) {
            // Line breaks are stripped so the npd text forms a single right-aligned line.
            npd_txt = npd_txt.replace("\n", "");
            chunk = new Chunk(npd_txt, f_chap);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            doc.add(p);
        }
        //НПД итого(мат)
        if (!npd_mat.isEmpty()) {
            // Same stripping for the material npd text.
            npd_mat = npd_mat.replace("\n", "");
            chunk = new Chunk(npd_mat, f_chap);
            p = new Paragraph(chunk);
            p.setAlignment(Element.ALIGN_RIGHT);
            doc.add(p);
        }
        //Примечание сметы
        if ((ob.selectMain(id_smeta).getNote() != null) && (!ob.selectMain(id_smeta).getNote().equals(""))) {
            // The note, when non-null and non-empty, is the last block.
            chunk = new Chunk(" ");
            doc.add(new Paragraph(chunk));
            str = String.format("%s: %s", context.getString(R.string.smeta_note),
                    ob.selectMain(id_smeta).getNote());
            chunk = new Chunk(str, f_chap);
            doc.add(new Paragraph(chunk));
        }
        //fin
        ob.close();
        // Helpers are closed before the document is finished.
        sm.close();
        // close() writes the final page and closes the output file.
        doc.close();
    }


}
