/*
 * Writes A4 PDF reports with iText from rows read through DBSmeta, plus one finance report read
 * through DBFin. Each report method opens a Document and fills it from top to bottom: header
 * tables, item tables, section totals, tax lines, notes and signature lines. It then closes its
 * database helper and the document. Item tables are driven by each row's tag: 'element' rows
 * become numbered entries, 'item' rows group headings and 'sum' rows subtotals. Shared helpers
 * supply the document, fonts and logo cell. The static flags logo, sign and stamp decide whether
 * img, signature and stamp load images, and signature and stamp are placed from the writer's last
 * vertical position.
 */
package ru.obvador.foreman.smeta.export;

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
import java.util.Iterator;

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
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

/**
 * Holds only static members. Apart from the three image flags, each call builds its own Document,
 * fonts and database helper, so nothing else carries over from one report to the next.
 */
public class PdfUtil {

    /**
     * Table key passed to DBSmeta.out_list_est, out_list_list and RatioText to select the rows
     * shown under the work heading and that section's ratio label.
     */
    static final String tab_JOB = "Smeta";
    /**
     * Table key for the material rows, used in the same calls as tab_JOB.
     */
    static final String tab_MAT = "Materials";
    /**
     * Switch read by img. While it is false no logo is loaded and logo() yields an empty
     * borderless cell. It is static, so one setting applies to every report built afterwards.
     */
    static boolean logo;
    /**
     * Switch read by signature(). When it is false the method returns null before touching the
     * database, so no signature image is added.
     */
    static boolean sign;
    /**
     * Switch read by stamp(). That method refers to it as PdfUtil.stamp because its local variable
     * named stamp hides the field.
     */
    static boolean stamp;

    /**
     * Creates an A4 Document bound to a PdfWriter that streams into the given file, with a Header
     * page event attached so its callbacks run as pages are produced. The caller must open() the
     * document before adding content and close() it to finish the file. The writer is not
     * returned, so SmetaPdf and AktPdf, which need getVerticalPosition, build their own. A missing
     * or unwritable path surfaces as FileNotFoundException from the FileOutputStream.
     */
    public static Document Doc(File file) throws FileNotFoundException, DocumentException {
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        writer.setPageEvent(new Header());
        return document;
    }

    /**
     * Loads the font file named by the PrefsUtil.Font preference from assets: a preference value X
     * gives the path assets/X.ttf. i is the size in points and j the style, such as Font.BOLD.
     * IDENTITY_H with embedding on stores the glyphs in the PDF, so Unicode text renders without
     * the font installed where the file is opened.
     */
    public static Font font(int i, int j) {
        return FontFactory.getFont("assets/" + PrefsUtil.Font() + ".ttf", BaseFont.IDENTITY_H, true, i, j);
    }

    /**
     * Returns the logo image from DBSmeta.getLogo, or null when the logo flag is off or loading
     * throws. IOException and BadElementException are reported through MyCrash and swallowed, so
     * an unreadable logo does not stop a report; it only leaves the logo out.
     */
    public static Image img(DBSmeta dbSmeta) {
        Image logo = null;
        try {
            if (PdfUtil.logo) {
                logo = Image.getInstance(dbSmeta.getLogo());
            }
        } catch (IOException | BadElementException e) {
            new MyCrash().setCrash(e);
        }
        return logo;
    }


    /**
     * Builds the first cell of each report header. The cell starts empty and borderless, so when
     * img yields null the header still gets a blank row. With an image, the logo is scaled to fit
     * a square of PrefsUtil.logo_size points per side while keeping its aspect ratio; for example,
     * a 400x200 image in a 100 box becomes 100x50. It is then wrapped in a new left-aligned
     * borderless cell that replaces the empty one.
     */
    public static PdfPCell logo(DBSmeta dbSmeta) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        if (img(dbSmeta) != null) {
            Image logo = img(dbSmeta);
            logo.scaleToFit(PrefsUtil.logo_size(), PrefsUtil.logo_size());
            logo.setAbsolutePosition(0, 0);
            cell = new PdfPCell(logo);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        }
        return cell;
    }

    /**
     * Loads the signature image for absolute placement at x 190 points from the left edge and y 12
     * points below pointY, the writer position passed in. scaleToFit keeps the aspect ratio inside
     * 120x120, so 300x150 becomes 120x60. The position is set first, and scaling does not move the
     * lower-left corner. Returns null when the sign flag is off, or when loading throws, in which
     * case the failure goes to MyCrash.
     */
    public static Image signature(DBSmeta dbSmeta, float pointY) {
        Image signature = null;
        if (!sign)
            return null;
        try {
            signature = Image.getInstance(dbSmeta.getSignature());
            signature.setAbsolutePosition(190, (pointY - 12));
            signature.scaleToFit(120, 120);
        } catch (BadElementException | IOException e) {
            new MyCrash().setCrash(e);
        }
        return signature;
    }

    /**
     * Same pattern as signature, but scaleAbsolute forces exactly 100x100, stretching non-square
     * images. The lower-left corner sits at x 245, 55 points below pointY. Example: with pointY
     * 300 the signature corner is at (190, 288) and the stamp's at (245, 245), so the stamp spans
     * y 245 to 345 and overlaps the signature area.
     */
    public static Image stamp(DBSmeta dbSmeta, float pointY) {
        Image stamp = null;
        if (!PdfUtil.stamp)
            return null;
        try {
            stamp = Image.getInstance(dbSmeta.getStamp());
            stamp.scaleAbsolute(100, 100);
            stamp.setAbsolutePosition(245, (pointY - 55));
        } catch (BadElementException | IOException e) {
            new MyCrash().setCrash(e);
        }
        return stamp;
    }

    /**
     * Returns the factor that shrinks an image to fit the page area left after margins, without
     * ever enlarging it. The width and height factors are computed separately and the smaller one
     * wins, so both dimensions fit. Example: for an area 523 wide and 770 tall, a 1046x500 image
     * gives 0.5 and 1.54, so 0.5. Non-positive image dimensions skip the calculation and return 1,
     * which also avoids dividing by zero.
     */
    public static float calculateScaleRatio(Document document, Image image) {
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();
        float scaleRatio = 1;

        if (imageWidth > 0 && imageHeight > 0) {
            Rectangle pageSize = document.getPageSize();
            float maxWidth = pageSize.getWidth() - document.leftMargin() - document.rightMargin();
            float maxHeight = pageSize.getHeight() - document.topMargin() - document.bottomMargin();

            float widthScale = maxWidth / imageWidth;
            float heightScale = maxHeight / imageHeight;

            scaleRatio = Math.min(widthScale, heightScale);

            // Caps the factor at 1, so a 100x100 image, whose factors would be 5.23 and 7.7 in the
            // area above, keeps its natural size instead of growing.
            if (scaleRatio > 1) {
                scaleRatio = 1;
            }
        }

        return scaleRatio;
    }

    /**
     * Builds the full priced report for one estimate id. It writes a header with logo, title and
     * date, then a three-column block of contractor data, summary and client data. Next come the
     * work and material tables when requested and non-empty, the tax lines, grand total, optional
     * prepayment lines, note and signature lines. Last, the signature and stamp images are placed
     * relative to where the text ended. details appends each row's note under its text. Checked
     * exceptions from opening the file or adding content propagate to the caller.
     */
    public static void SmetaPdf(Context context, long id_est, boolean with_job, boolean with_mat, Date date,
                                boolean with_prepay, boolean details, File file) throws FileNotFoundException, DocumentException {
        Document document = new Document(PageSize.A4);
        // Kept as a local, unlike in Doc, because its getVerticalPosition is read after the last
        // signature line to place the signature and stamp images.
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        writer.setPageEvent(new Header());
        // The document must be opened before any add call; iText rejects content added to a
        // document that is not open.
        document.open();
        DBSmeta dbSmeta = new DBSmeta(context);
        // Numbering mode is read once. The value items makes each group heading restart the row
        // numbers at 1; any other value numbers straight through a section.
        String numeration = PrefsUtil.numeration_smeta();
        // Sizes in points: font6 is 8, font8 is 9, font10 is 10 and font12 is 12 bold. Check the
        // size argument rather than the name when restyling.
        Font font6 = font(8, Font.NORMAL);
        Font font8 = font(9, Font.NORMAL);
        Font font10 = font(10, Font.NORMAL);
        Font font12 = font(12, Font.BOLD);
        // Currency label for this estimate, appended in parentheses to the price and sum column
        // headings and after each amount in the summary and closing lines.
        String cur = dbSmeta.Cur(id_est);
        // Tax breakdown chosen by which sections are included. The header summary uses this
        // result, while the grand total near the end calls the taxes_est overload that takes the
        // section sums computed while drawing the tables.
        TypeTaxes taxes = EstUtil.taxes_est(id_est, with_job, with_mat);
        String nds_txt = taxes.getNds_txt();
        String npd_txt_job = taxes.getNpd_txt_job_full();
        String npd_txt_mat = taxes.getNpd_txt_mat_full();
        //Создаем заголовок
        PdfPTable table0 = new PdfPTable(1);
        table0.setWidthPercentage(100);
        table0.addCell(logo(dbSmeta));
        // Title text comes from object_smeta_title in 12-point bold, centered, with no border.
        Phrase title = new Phrase(context.getString(R.string.object_smeta_title), font12);
        PdfPCell cell_title = new PdfPCell(title);
        cell_title.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_title.setBorder(Rectangle.NO_BORDER);
        table0.addCell(cell_title);
        // The caller's date is formatted by the PrefsUtil day-month-year formatter and prefixed by
        // the localized from label and a space.
        Phrase date00 = new Phrase(context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(date), font10);
        PdfPCell cell_date = new PdfPCell(date00);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_date.setBorder(Rectangle.NO_BORDER);
        table0.addCell(cell_date);
        document.add(table0);

        // Read once here, then used both in the header summary and in the prepayment lines at the
        // end.
        double prepay = dbSmeta.sum_prepay(id_est);
        //Создаем таблицу заголовков
        PdfPTable table00 = new PdfPTable(3);
        table00.setWidthPercentage(100);

        // Contractor text arrives fully formatted from EstUtil.contractor_info; the third cell
        // gets client text from EstUtil.client_info the same way.
        Phrase date000 = new Phrase(EstUtil.contractor_info(context, id_est), font8);
        PdfPCell cell_date000 = new PdfPCell(date000);
        cell_date000.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_date000.setBorder(Rectangle.NO_BORDER);
        cell_date000.setPaddingRight(10);
        table00.addCell(cell_date000);


        // Empty unless with_prepay is set. Otherwise it adds two lines, each starting with a line
        // break: the amount paid and the total minus that amount. Example: a total of 5000 and
        // prepay of 1200 give 1200 paid and 3800 to pay, each formatted by NF.fin and followed by
        // the currency.
        String pay = with_prepay ? String.format("\n%s: %s %s\n%s: %s %s", context.getString(R.string.pay), NF.fin(prepay), cur, context.getString(R.string.all_to_pay), NF.fin(taxes.getSum_total() - prepay), cur) : "";
        // Summary text: object name, then the estimate sum from the tax result, then nds_txt,
        // npd_txt_job, npd_txt_mat and the prepayment lines appended directly. Nothing is inserted
        // between those parts, so any line breaks between them come from the texts themselves.
        Phrase date001 = new Phrase(String.format("%s: %s\n%s: %s %s", context.getString(R.string.object), dbSmeta.selectName(id_est).getName(), context.getString(R.string.estimate_sum), NF.fin(taxes.getSum_total()), cur) + nds_txt + npd_txt_job + npd_txt_mat + pay, font8);
        PdfPCell cell_date001 = new PdfPCell(date001);
        cell_date001.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_date001.setBorder(Rectangle.NO_BORDER);
        cell_date001.setPaddingRight(10);
        table00.addCell(cell_date001);

        Phrase date002 = new Phrase(EstUtil.client_info(context, id_est), font8);
        PdfPCell cell_date002 = new PdfPCell(date002);
        cell_date002.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_date002.setBorder(Rectangle.NO_BORDER);
        cell_date002.setPaddingRight(10);
        table00.addCell(cell_date002);

        // The header block is added before any item table, so it appears even when both sections
        // are skipped.
        document.add(table00);

        //Расценки
        BigDecimal sum_job = BigDecimal.ZERO;
        BigDecimal sum_mat = BigDecimal.ZERO;
        // The work section is drawn only when the query returns rows and with_job is set. Because
        // the single & evaluates both operands, the query runs either way.
        if (dbSmeta.out_list_est(id_est, tab_JOB).size() != 0 & with_job) {
            // A paragraph holding one space acts as a blank line before the table.
            Chunk space = new Chunk(" ");
            Paragraph paragraph0 = new Paragraph(space);
            document.add(paragraph0);
            // Relative widths 0.7, 9, 2, 2, 2, 2 sum to 17.7, so the name column takes about 51%
            // of the width and each numeric column about 11%. Every row below must fill exactly
            // six cells, counting colspans, or later cells shift into the wrong columns.
            PdfPTable table = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
            table.setWidthPercentage(100);
            // The first row is the section title spanning all six columns; the six column headings
            // follow.
            Phrase p = new Phrase(context.getString(R.string.work), font10);
            PdfPCell cell = new PdfPCell(p);
            cell.setColspan(6);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
            Phrase p1 = new Phrase(context.getString(R.string.num), font10);
            PdfPCell cell1 = new PdfPCell(p1);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell1);
            Phrase p2 = new Phrase(context.getString(R.string.name_work), font10);
            PdfPCell cell2 = new PdfPCell(p2);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell2);
            Phrase p3 = new Phrase(context.getString(R.string.unit_measure), font10);
            PdfPCell cell3 = new PdfPCell(p3);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell3);
            Phrase p4 = new Phrase(context.getString(R.string.quant), font10);
            PdfPCell cell4 = new PdfPCell(p4);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell4);
            // Price and sum headings carry the currency label in parentheses, so a currency X
            // gives headings ending in (X).
            Phrase p5 = new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", font10);
            PdfPCell cell6 = new PdfPCell(p5);
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell6);
            Phrase p6 = new Phrase(context.getString(R.string.sum) + " (" + cur + ")", font10);
            PdfPCell cell7 = new PdfPCell(p6);
            cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell7);
            // The rows are queried again here and copied into a typed list so the loop can read
            // MDSmeta without casts.
            ArrayList job = dbSmeta.out_list_est(id_est, tab_JOB);
            ArrayList<MDSmeta> list1 = new ArrayList<>(job);
            // i is the printed row number and counts only element rows.
            int i = 1;
            // Walks the rows in query order. After the switch, each row's getSum is added to
            // sum_job whatever its tag. The section total is therefore the sum of getSum over all
            // returned rows, each converted through BigD.big.
            for (int j = 0; j < list1.size(); j++) {
                MDSmeta mdj = list1.get(j);
                 // The tag decides the row shape: element is a six-cell entry, item a group
                 // heading and sum a group subtotal. Any other tag draws nothing but still reaches
                 // the running total.
                 switch (mdj.getTag()) {
                    case "element":
                        // Post-increment prints the current number and then advances. addCell
                        // returns the cell stored in the table, so the alignment is set on that
                        // stored cell.
                        Phrase a = new Phrase(String.valueOf(i++), font8);
                        PdfPCell cel = new PdfPCell(a);
                        table.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                        // With details on, the row's note goes on a second line inside the name
                        // cell. A null note would be concatenated as the text null.
                        Phrase b = new Phrase(mdj.getText() + (details ? "\n" + mdj.getNote() : ""), font8);
                        PdfPCell cel1 = new PdfPCell(b);
                        table.addCell(cel1);
                        Phrase b1 = new Phrase(mdj.getMeasure(), font8);
                        PdfPCell cel11 = new PdfPCell(b1);
                        table.addCell(cel11).setHorizontalAlignment(Element.ALIGN_CENTER);
                        // Quantity, price and row sum all go through NF.fin, the formatter used
                        // for every amount in these reports.
                        Phrase b2 = new Phrase(NF.fin(mdj.getQuantity()), font8);
                        PdfPCell cel2 = new PdfPCell(b2);
                        table.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b3 = new Phrase(NF.fin(mdj.getPrice()), font8);
                        PdfPCell cel3 = new PdfPCell(b3);
                        table.addCell(cel3).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b4 = new Phrase(NF.fin(mdj.getSum()), font8);
                        PdfPCell cel4 = new PdfPCell(b4);
                        table.addCell(cel4).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                    case "item":
                        // The empty phrase leaves the number column blank for group headings, so
                        // the heading text starts in the name column.
                        Phrase empty = new Phrase("");
                        table.addCell(new PdfPCell(empty));
                        Phrase c = new Phrase(mdj.getItem(), font8);
                        PdfPCell cell5 = new PdfPCell(c);
                        cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell5.setColspan(5);
                        table.addCell(cell5);
                        // Restarts numbering per group in items mode. Example: group A with two
                        // entries and group B with one print 1, 2, 1 in items mode and 1, 2, 3
                        // otherwise.
                        if (numeration.equals("items"))
                            i = 1;
                        break;
                    case "sum":
                        // The subtotal label spans five columns, right-aligned, so it sits next to
                        // the amount in the sum column.
                        Phrase all = new Phrase(context.getString(R.string.total_item) + ":", font8);
                        PdfPCell all_cell = new PdfPCell(all);
                        all_cell.setColspan(5);
                        all_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table.addCell(all_cell);
                        // The subtotal comes from the row's own getSumItem, not from sum_job, so
                        // it shows whatever the row stores.
                        Phrase sum = new Phrase(NF.fin(mdj.getSumItem()), font8);
                        PdfPCell sum_cell = new PdfPCell(sum);
                        table.addCell(sum_cell).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                } sum_job = sum_job.add(BigD.big(mdj.getSum()));
            }
            // Footer rows have no borders: a right-aligned label spans five columns and the amount
            // sits in the sixth.
            Phrase all = new Phrase(context.getString(R.string.total_), font8);
            PdfPCell all_cell = new PdfPCell(all);
            all_cell.setColspan(5);
            all_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            all_cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(all_cell);

            // An empty ratio text means only the plain total row is added. Otherwise three footer
            // rows follow: the total, the ratio text with its extra amount, and the raised section
            // sum.
            if (dbSmeta.RatioText(tab_JOB, id_est).equals("")) {
                Phrase sum = new Phrase(NF.fin(sum_job.doubleValue()), font8);
                PdfPCell sum_cell = new PdfPCell(sum);
                sum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(sum_cell);
            } else {
                Phrase sum = new Phrase(NF.fin(sum_job.doubleValue()), font8);
                PdfPCell sum_cell = new PdfPCell(sum);
                sum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(sum_cell);

                // The ratio label is fetched again from RatioText after the emptiness check above.
                Phrase c1 = new Phrase(dbSmeta.RatioText(tab_JOB, id_est), font8);
                PdfPCell cell5 = new PdfPCell(c1);
                cell5.setColspan(5);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell5.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell5);

                // The stored work ratio of this estimate, converted to BigDecimal. MoneyCalc
                // combines it with the section total, and getPercentageRatio yields the extra
                // amount shown in the ratio row.
                BigDecimal bigDecimal1 = BigD.big(dbSmeta.selectName(id_est).getRatio_job());

                MoneyCalc moneyCalc = new MoneyCalc(sum_job, bigDecimal1);
                Phrase sum1 = new Phrase(NF.fin(moneyCalc.getPercentageRatio().doubleValue()), font8);
                PdfPCell sum_cell1 = new PdfPCell(sum1);
                sum_cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell1.setBorder(Rectangle.NO_BORDER);
                table.addCell(sum_cell1);

                Phrase allsum = new Phrase(context.getString(R.string.all_sum) + ":", font8);
                PdfPCell all_cellsum = new PdfPCell(allsum);
                all_cellsum.setColspan(5);
                all_cellsum.setHorizontalAlignment(Element.ALIGN_RIGHT);
                all_cellsum.setBorder(Rectangle.NO_BORDER);
                table.addCell(all_cellsum);

                // The displayed section sum is the total plus the ratio amount: a total of 10000
                // and an extra amount of 1500 show 11500.
                Phrase sumsumsum = new Phrase(NF.fin(sum_job.add(moneyCalc.getPercentageRatio()).doubleValue()), font8);
                PdfPCell sumsumsum_cell = new PdfPCell(sumsumsum);
                sumsumsum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sumsumsum_cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(sumsumsum_cell);
                // sum_job now includes the ratio amount, so the grand total at the end is computed
                // from the raised figure.
                sum_job = sum_job.add(moneyCalc.getPercentageRatio());
            }
            // The table is added only inside the branch, so an empty or excluded section leaves
            // nothing, not even the blank line.
            document.add(table);
        }
        //Материалы
        if (dbSmeta.out_list_est(id_est, tab_MAT).size() != 0 & with_mat) {//Показываем смету если есть данные
            // The material section follows the same layout and rules as the work section, reading
            // tab_MAT rows and the material ratio; keep both blocks in step when changing columns
            // or totals.
            Chunk space = new Chunk(" ");
            Paragraph paragraph0 = new Paragraph(space);
            document.add(paragraph0);
            // Same six relative widths as the work table, so the columns of the two tables line up
            // vertically.
            PdfPTable table = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
            table.setWidthPercentage(100);
            // Section title from materials; the headings match the work table except name_mat for
            // the name column.
            Phrase p = new Phrase(context.getString(R.string.materials), font10);
            PdfPCell cell = new PdfPCell(p);
            cell.setColspan(6);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
            Phrase p1 = new Phrase(context.getString(R.string.num), font10);
            PdfPCell cell1 = new PdfPCell(p1);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell1);
            Phrase p2 = new Phrase(context.getString(R.string.name_mat), font10);
            PdfPCell cell2 = new PdfPCell(p2);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell2);
            Phrase p3 = new Phrase(context.getString(R.string.unit_measure), font10);
            PdfPCell cell3 = new PdfPCell(p3);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell3);
            Phrase p4 = new Phrase(context.getString(R.string.quant), font10);
            PdfPCell cell4 = new PdfPCell(p4);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell4);
            Phrase p5 = new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", font10);
            PdfPCell cell6 = new PdfPCell(p5);
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell6);
            Phrase p6 = new Phrase(context.getString(R.string.sum) + " (" + cur + ")", font10);
            PdfPCell cell7 = new PdfPCell(p6);
            cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell7);
            ArrayList job = dbSmeta.out_list_est(id_est, tab_MAT);
            ArrayList<MDSmeta> list1 = new ArrayList<>(job);
            int i = 1;
            for (int j = 0; j < list1.size(); j++) {
                MDSmeta mdj = list1.get(j);
                switch (mdj.getTag()) {
                    case "element":
                        Phrase a = new Phrase(String.valueOf(i++), font8);
                        PdfPCell cel = new PdfPCell(a);
                        table.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                        // With details on, the row note goes on a second line, as in the work
                        // table.
                        Phrase b = new Phrase(mdj.getText() + (details ? "\n" + mdj.getNote() : ""), font8);
                        PdfPCell cel1 = new PdfPCell(b);
                        table.addCell(cel1);
                        Phrase b1 = new Phrase(mdj.getMeasure(), font8);
                        PdfPCell cel11 = new PdfPCell(b1);
                        table.addCell(cel11).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b2 = new Phrase(NF.fin(mdj.getQuantity()), font8);
                        PdfPCell cel2 = new PdfPCell(b2);
                        table.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b3 = new Phrase(NF.fin(mdj.getPrice()), font8);
                        PdfPCell cel3 = new PdfPCell(b3);
                        table.addCell(cel3).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b4 = new Phrase(NF.fin(mdj.getSum()), font8);
                        PdfPCell cel4 = new PdfPCell(b4);
                        table.addCell(cel4).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                    case "item":
                        Phrase empty = new Phrase("");
                        table.addCell(new PdfPCell(empty));
                        Phrase c = new Phrase(mdj.getItem(), font8);
                        PdfPCell cell5 = new PdfPCell(c);
                        cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell5.setColspan(5);
                        table.addCell(cell5);
                        // Same per-group restart as the work table. Numbering is independent per
                        // section because i starts at 1 again.
                        if (numeration.equals("items"))
                            i = 1;
                        break;
                    case "sum":
                        Phrase all = new Phrase(context.getString(R.string.total_item) + ":", font8);
                        PdfPCell all_cell = new PdfPCell(all);
                        all_cell.setColspan(5);
                        all_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table.addCell(all_cell);
                        Phrase sum = new Phrase(NF.fin(mdj.getSumItem()), font8);
                        PdfPCell sum_cell = new PdfPCell(sum);
                        table.addCell(sum_cell).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                }
                // The material running total includes getSum of every row, including heading and
                // subtotal rows.
                sum_mat = sum_mat.add(BigD.big(mdj.getSum()));
            }

            Phrase all = new Phrase(context.getString(R.string.total_), font8);
            PdfPCell all_cell = new PdfPCell(all);
            all_cell.setColspan(5);
            all_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            all_cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(all_cell);

            // The material footer uses RatioText for tab_MAT and, when that is set, getRatio_mat
            // for the extra amount.
            if (dbSmeta.RatioText(tab_MAT, id_est).equals("")) {
                Phrase sum = new Phrase(NF.fin(sum_mat.doubleValue()), font8);
                PdfPCell sum_cell = new PdfPCell(sum);
                sum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(sum_cell);
            } else {
                Phrase sum = new Phrase(NF.fin(sum_mat.doubleValue()), font8);
                PdfPCell sum_cell = new PdfPCell(sum);
                sum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(sum_cell);

                Phrase c1 = new Phrase(dbSmeta.RatioText(tab_MAT, id_est), font8);
                PdfPCell cell5 = new PdfPCell(c1);
                cell5.setColspan(5);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell5.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell5);

                BigDecimal bigDecimal1 = BigD.big(dbSmeta.selectName(id_est).getRatio_mat());

                MoneyCalc moneyCalc = new MoneyCalc(sum_mat, bigDecimal1);
                Phrase sum1 = new Phrase(NF.fin(
                        moneyCalc.getPercentageRatio().doubleValue()), font8);
                PdfPCell sum_cell1 = new PdfPCell(sum1);
                sum_cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell1.setBorder(Rectangle.NO_BORDER);
                table.addCell(sum_cell1);

                Phrase allsum = new Phrase(context.getString(R.string.all_sum) + ":", font8);
                PdfPCell all_cellsum = new PdfPCell(allsum);
                all_cellsum.setColspan(5);
                all_cellsum.setHorizontalAlignment(Element.ALIGN_RIGHT);
                all_cellsum.setBorder(Rectangle.NO_BORDER);
                table.addCell(all_cellsum);

                Phrase sumsumsum =
                        new Phrase(NF.fin(
                                sum_mat.add(moneyCalc.getPercentageRatio()).doubleValue()), font8);
                PdfPCell sumsumsum_cell = new PdfPCell(sumsumsum);
                sumsumsum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sumsumsum_cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(sumsumsum_cell);
                // sum_mat includes the material ratio amount from here on, and that raised value
                // feeds the grand total.
                sum_mat = sum_mat.add(moneyCalc.getPercentageRatio());
            }
            document.add(table);
        }
        //НДС
        if (!nds_txt.isEmpty()) {
            // nds_txt is shown as it is, right-aligned, only when non-empty.
            Chunk chunk_nds = new Chunk(nds_txt, font10);
            Paragraph paragraph_nds = new Paragraph(chunk_nds);
            paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph_nds);
        }
        if (!npd_txt_job.isEmpty()) {
            Chunk chunk_npd_job = new Chunk(Chunk.NEWLINE);
            // Line breaks are stripped so the npd text prints as one right-aligned line. The
            // unchanged text is what went into the summary cell above.
            Chunk chunk_npd = new Chunk(npd_txt_job.replace("\n", ""), font10);
            Paragraph paragraph_nds = new Paragraph(chunk_npd);
            paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph_nds);
        }
        // The material npd text follows the work one, each in its own right-aligned paragraph.
        if (!npd_txt_mat.isEmpty()) {
            Chunk chunk_npd_job = new Chunk(Chunk.NEWLINE);
            Chunk chunk_npd = new Chunk(npd_txt_mat.replace("\n", ""), font10);
            Paragraph paragraph_nds = new Paragraph(chunk_npd);
            paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph_nds);
        }
        //Всего по смете
        Chunk chunk9 = new Chunk(Chunk.NEWLINE);
        // The grand total is recomputed through the taxes_est overload taking section sums that
        // already include the ratio amounts. Example: work 11500 and materials 5000 go in as
        // 11500.0 and 5000.0, and getSum_total gives the figure printed after the estimate_sum
        // label.
        chunk9 = new Chunk(String.format("%s: %s %s", context.getString(R.string.estimate_sum), NF.fin(EstUtil.taxes_est(id_est, sum_job.doubleValue(), sum_mat.doubleValue()).getSum_total()), cur), font10);
        Paragraph paragraph10 = new Paragraph(chunk9);
        paragraph10.setAlignment(Element.ALIGN_RIGHT);
        document.add(paragraph10);

        // Printed whenever with_prepay is set, even for a zero prepayment. The remaining amount
        // calls taxes_est again with the same sums and subtracts prepay: a total of 16500 and
        // prepay of 2000 print 2000 received and 14500 to pay.
        if (with_prepay) {
            Chunk receive = new Chunk(String.format("%s: %s %s", context.getString(R.string.receive), NF.fin(prepay), cur), font10);
            Paragraph receive0 = new Paragraph(receive);
            receive0.setAlignment(Element.ALIGN_RIGHT);
            document.add(receive0);

            Chunk payment = new Chunk(String.format("%s: %s %s", context.getString(R.string.all_to_pay), NF.fin(EstUtil.taxes_est(id_est, sum_job.doubleValue(), sum_mat.doubleValue()).getSum_total() - prepay), cur), font10);
            Paragraph payment0 = new Paragraph(payment);
            payment0.setAlignment(Element.ALIGN_RIGHT);
            document.add(payment0);
        }

        //Примечание
        if (dbSmeta.selectName(id_est).getNote() != null && !dbSmeta.selectName(id_est).getNote().equals("")) {
            // The note block is drawn only for a non-null, non-empty note; a blank line precedes
            // it and the label comes from smeta_note.
            Chunk p = new Chunk(" ");
            document.add(new Paragraph(p));
            Chunk chunk0 = new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note), dbSmeta.selectName(id_est).getNote()), font10);
            document.add(new Paragraph(chunk0));
        }

        // Blank line, then the client signature line; two more blank lines separate it from the
        // contractor line.
        Chunk zam = new Chunk(" ");
        document.add(new Paragraph(zam));

        // A 9-point label followed by a fixed run of underscores in the paragraph's default font,
        // leaving a line to sign on.
        Paragraph podpis = new Paragraph();
        Chunk chunk = new Chunk(context.getString(R.string.client) + ":  ", font8);
        podpis.add(chunk);
        podpis.add("___________________________________________");
        document.add(podpis);

        Chunk zam1 = new Chunk(" ");
        document.add(new Paragraph(zam1));
        Chunk zam2 = new Chunk(" ");
        document.add(new Paragraph(zam2));

        Paragraph podpis0 = new Paragraph();
        Chunk chunk0 = new Chunk(context.getString(R.string.contractor) + ":  ", font8);
        podpis0.add(chunk0);
        podpis0.add("__________________________________________");
        document.add(podpis0);

        // Y coordinate of the writing position after the contractor line; false asks for it
        // without first moving to a new line. The signature and stamp offsets of 12 and 55 points
        // are measured down from this value, on the page where the text ended.
        float verticalPosition = writer.getVerticalPosition(false);
        // Logs the page size of the writer.
        Logger.L(writer.getPageSize());
        // Each helper returns null when its flag is off or loading failed, so only available
        // images are added. Their absolute positions mean they are drawn at the computed
        // coordinates instead of flowing after the text.
        if (signature(dbSmeta, verticalPosition) != null)
            document.add(signature(dbSmeta, verticalPosition));
        if (stamp(dbSmeta, verticalPosition) != null)
            document.add(stamp(dbSmeta, verticalPosition));
        // The database helper is closed first; closing the document then writes the remaining
        // content and ends the file, after which nothing can be added.
        dbSmeta.close();
        document.close();
    }

    /**
     * Builds a report for rows selected by a start and stop date. It writes the logo, client and
     * contractor blocks, object name, a small date table and a bold title, then work and material
     * tables in SmetaPdf's six-column layout. Taxes are derived from the drawn section sums, and
     * the grand total is summed here rather than taken from getSum_total. Unlike SmetaPdf,
     * numbering never restarts at group headings and prepayment lines need a nonzero prepayment.
     */
    public static void AktPdf(Context context, long id_est, boolean with_job, boolean with_mat, Date date,
                              Date date_start, Date date_stop, boolean with_prepay, boolean details, File file) throws FileNotFoundException, DocumentException {
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        writer.setPageEvent(new Header());
        document.open();
        DBSmeta dbSmeta = new DBSmeta(context);
        // fontsl is 8 points and carries the closing text; font6 is 9 points and carries the body;
        // font10 and font12 are 10 and 12 bold.
        Font fontsl = font(8, Font.NORMAL);
        Font font6 = font(9, Font.NORMAL);
        Font font10 = font(10, Font.NORMAL);
        Font font12 = font(12, Font.BOLD);
        String cur = dbSmeta.Cur(id_est);
        //Логотип
        PdfPTable table0 = new PdfPTable(1);
        table0.setWidthPercentage(100);
        table0.addCell(logo(dbSmeta));
        document.add(table0);
        //Создаем шапку
        Chunk chunk1 = new Chunk(EstUtil.client_info(context, id_est), font6);
        document.add(new Paragraph(chunk1));
        Chunk chunk11 = new Chunk(EstUtil.contractor_info(context, id_est), font6);
        document.add(new Paragraph(chunk11));
        // The object line is in the 10-point font.
        Chunk chunk111 = new Chunk(context.getString(R.string.object) + ": " + dbSmeta.selectName(id_est).getName(), font10);
        document.add(new Paragraph(chunk111));

        // Date block with three columns at 35% of the page width, pushed to the right margin. Row
        // one has the report date heading spanning two rows and the interval heading spanning two
        // columns. Row two fills the two remaining slots with the with and by labels, and row
        // three holds the report date, start date and stop date. The spans and cell count must
        // stay consistent or later cells shift.
        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(35);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        Phrase date00 = new Phrase(context.getString(R.string.report_date), font6);
        PdfPCell cell_date = new PdfPCell(date00);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_date.setRowspan(2);
        table.addCell(cell_date);
        Phrase date01 = new Phrase(context.getString(R.string.report_interval), font6);
        PdfPCell cell_date01 = new PdfPCell(date01);
        cell_date01.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_date01.setColspan(2);
        table.addCell(cell_date01);
        Phrase date002 = new Phrase(context.getString(R.string.with), font6);
        PdfPCell cell_date2 = new PdfPCell(date002);
        cell_date2.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_date2);
        Phrase date003 = new Phrase(context.getString(R.string.by), font6);
        PdfPCell cell_date3 = new PdfPCell(date003);
        cell_date3.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_date3);
        // The report date, start and stop use the same PrefsUtil day-month-year formatter as the
        // other reports.
        Phrase date0 = new Phrase(PrefsUtil.sdf_d_m_y().format(date), font6);
        PdfPCell cell_date00 = new PdfPCell(date0);
        cell_date00.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_date00);
        Phrase date01_start = new Phrase(PrefsUtil.sdf_d_m_y().format(date_start), font6);
        PdfPCell cell_date01_start = new PdfPCell(date01_start);
        cell_date01_start.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_date01_start);
        Phrase date01_stop = new Phrase(PrefsUtil.sdf_d_m_y().format(date_stop), font6);
        PdfPCell cell_date01_stop = new PdfPCell(date01_stop);
        cell_date01_stop.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_date01_stop);
        document.add(table);
        //Расценки
        BigDecimal sum_job = BigDecimal.ZERO;
        BigDecimal sum_mat = BigDecimal.ZERO;
        PdfPTable table2 = new PdfPTable(1);
        table2.setWidthPercentage(100);
        // Title from akt_kc2 in 12-point bold, centered in a borderless full-width table.
        Phrase p_title = new Phrase(context.getString(R.string.akt_kc2), font12);
        PdfPCell cell_title = new PdfPCell(p_title);
        cell_title.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_title.setBorder(Rectangle.NO_BORDER);
        table2.addCell(cell_title);
        document.add(table2);
        // Rows come from akt_list_job with the start and stop times as epoch milliseconds; DBSmeta
        // decides how the bounds are applied.
        ArrayList<MDSmeta> list1 = new ArrayList<>(dbSmeta.akt_list_job(id_est, date_start.getTime(), date_stop.getTime()));
        // The work section is drawn only when the window holds rows and with_job is set.
        if (list1.size() != 0 & with_job) {
            Chunk chunk_space = new Chunk(" ");
            document.add(new Paragraph(chunk_space));

            // Same six columns and relative widths as SmetaPdf's tables.
            PdfPTable table_job = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
            table_job.setWidthPercentage(100);
            Phrase p = new Phrase(context.getString(R.string.work), font10);
            PdfPCell cell = new PdfPCell(p);
            cell.setColspan(6);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell);
            Phrase p1 = new Phrase(context.getString(R.string.num), font10);
            PdfPCell cell1 = new PdfPCell(p1);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell1);
            Phrase p2 = new Phrase(context.getString(R.string.name_work), font10);
            PdfPCell cell2 = new PdfPCell(p2);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell2);
            Phrase p3 = new Phrase(context.getString(R.string.unit_measure), font10);
            PdfPCell cell3 = new PdfPCell(p3);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell3);
            Phrase p4 = new Phrase(context.getString(R.string.quant), font10);
            PdfPCell cell4 = new PdfPCell(p4);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell4);
            Phrase p5 = new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", font10);
            PdfPCell cell6 = new PdfPCell(p5);
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell6);
            Phrase p6 = new Phrase(context.getString(R.string.sum) + " (" + cur + ")", font10);
            PdfPCell cell7 = new PdfPCell(p6);
            cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell7);
            // Numbering runs through the whole section because the item case below has no reset;
            // the numeration preference does not affect this report.
            int i = 1;
            // Each row adds its getSum to sum_job after the switch, whatever its tag.
            for (int j = 0; j < list1.size(); j++) {
                MDSmeta mdj = list1.get(j);
                switch (mdj.getTag()) {
                    case "element":
                        Phrase a = new Phrase(String.valueOf(i++), font6);
                        PdfPCell cel = new PdfPCell(a);
                        table_job.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b = new Phrase(mdj.getText() + (details ? "\n" + mdj.getNote() : ""), font6);
                        PdfPCell cel1 = new PdfPCell(b);
                        table_job.addCell(cel1);
                        Phrase b1 = new Phrase(mdj.getMeasure(), font6);
                        PdfPCell cel11 = new PdfPCell(b1);
                        table_job.addCell(cel11).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b2 = new Phrase(NF.fin(mdj.getQuantity()), font6);
                        PdfPCell cel2 = new PdfPCell(b2);
                        table_job.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b3 = new Phrase(NF.fin(mdj.getPrice()), font6);
                        PdfPCell cel3 = new PdfPCell(b3);
                        table_job.addCell(cel3).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b4 = new Phrase(NF.fin(mdj.getSum()), font6);
                        PdfPCell cel4 = new PdfPCell(b4);
                        table_job.addCell(cel4).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                    case "item":
                        Phrase empty = new Phrase("");
                        table_job.addCell(new PdfPCell(empty));
                        Phrase c = new Phrase(mdj.getItem(), font6);
                        PdfPCell cell5 = new PdfPCell(c);
                        cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell5.setColspan(5);
                        table_job.addCell(cell5);
                        break;
                    case "sum":
                        Phrase all = new Phrase(context.getString(R.string.total_item) + ":", font6);
                        PdfPCell all_cell = new PdfPCell(all);
                        all_cell.setColspan(5);
                        all_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table_job.addCell(all_cell);
                        Phrase sum = new Phrase(NF.fin(mdj.getSumItem()), font6);
                        PdfPCell sum_cell = new PdfPCell(sum);
                        table_job.addCell(sum_cell).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                } sum_job = sum_job.add(BigD.big(mdj.getSum()));
            }
            Phrase all = new Phrase(context.getString(R.string.total_), font6);
            PdfPCell all_cell = new PdfPCell(all);
            all_cell.setColspan(5);
            all_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            all_cell.setBorder(Rectangle.NO_BORDER);
            table_job.addCell(all_cell);

            // The ratio footer works as in SmetaPdf: with a ratio text, the MoneyCalc amount is
            // shown and added into sum_job.
            if (dbSmeta.RatioText(tab_JOB, id_est).equals("")) {
                Phrase sum = new Phrase(NF.fin(sum_job.doubleValue()), font6);
                PdfPCell sum_cell = new PdfPCell(sum);
                sum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum_cell);
            } else {
                Phrase sum = new Phrase(NF.fin(sum_job.doubleValue()), font6);
                PdfPCell sum_cell = new PdfPCell(sum);
                sum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum_cell);

                Phrase c1 = new Phrase(dbSmeta.RatioText(tab_JOB, id_est), font6);
                PdfPCell cell5 = new PdfPCell(c1);
                cell5.setColspan(5);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell5.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(cell5);

                // The stored work ratio is applied to sum_job, which here holds only the rows
                // inside the date window.
                MoneyCalc moneyCalc = new MoneyCalc(sum_job, BigD.big(dbSmeta.selectName(id_est).getRatio_job()));
                Phrase sum1 = new Phrase(NF.fin(moneyCalc.getPercentageRatio().doubleValue()), font6);
                PdfPCell sum_cell1 = new PdfPCell(sum1);
                sum_cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell1.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum_cell1);

                Phrase allsum = new Phrase(context.getString(R.string.all_sum) + ":", font6);
                PdfPCell all_cellsum = new PdfPCell(allsum);
                all_cellsum.setColspan(5);
                all_cellsum.setHorizontalAlignment(Element.ALIGN_RIGHT);
                all_cellsum.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(all_cellsum);

                Phrase sumsumsum = new Phrase(NF.fin(sum_job.add(moneyCalc.getPercentageRatio()).doubleValue()), font6);
                PdfPCell sumsumsum_cell = new PdfPCell(sumsumsum);
                sumsumsum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sumsumsum_cell.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sumsumsum_cell);
                sum_job = sum_job.add(moneyCalc.getPercentageRatio());
            }
            document.add(table_job);
        }
        //Материалы
        ArrayList<MDSmeta> list2 = new ArrayList<>(dbSmeta.akt_list_mat(id_est, date_start.getTime(), date_stop.getTime()));
        // Material rows come from akt_list_mat over the same time window; the section is skipped
        // when it is empty or with_mat is off.
        if (list2.size() != 0 & with_mat) {

            Chunk chunk_space = new Chunk(" ");
            document.add(new Paragraph(chunk_space));
            // Same six-column layout as the work table.
            PdfPTable table_job = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
            table_job.setWidthPercentage(100);
            Phrase p = new Phrase(context.getString(R.string.materials), font10);
            PdfPCell cell = new PdfPCell(p);
            cell.setColspan(6);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell);
            Phrase p1 = new Phrase(context.getString(R.string.num), font10);
            PdfPCell cell1 = new PdfPCell(p1);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell1);
            Phrase p2 = new Phrase(context.getString(R.string.name_mat), font10);
            PdfPCell cell2 = new PdfPCell(p2);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell2);
            Phrase p3 = new Phrase(context.getString(R.string.unit_measure), font10);
            PdfPCell cell3 = new PdfPCell(p3);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell3);
            Phrase p4 = new Phrase(context.getString(R.string.quant), font10);
            PdfPCell cell4 = new PdfPCell(p4);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell4);
            Phrase p5 = new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", font10);
            PdfPCell cell6 = new PdfPCell(p5);
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell6);
            Phrase p6 = new Phrase(context.getString(R.string.sum) + " (" + cur + ")", font10);
            PdfPCell cell7 = new PdfPCell(p6);
            cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell7);

            // Material numbering also starts at 1 and never restarts.
            int i = 1;
            // Each material row adds its getSum to sum_mat after the switch, whatever its tag.
            for (int j = 0; j < list2.size(); j++) {
                MDSmeta mdj = list2.get(j);
                switch (mdj.getTag()) {
                    case "element":
                        Phrase a = new Phrase(String.valueOf(i++), font6);
                        PdfPCell cel = new PdfPCell(a);
                        table_job.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b = new Phrase(mdj.getText() + (details ? "\n" + mdj.getNote() : ""), font6);
                        PdfPCell cel1 = new PdfPCell(b);
                        table_job.addCell(cel1);
                        Phrase b1 = new Phrase(mdj.getMeasure(), font6);
                        PdfPCell cel11 = new PdfPCell(b1);
                        table_job.addCell(cel11).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b2 = new Phrase(NF.fin(mdj.getQuantity()), font6);
                        PdfPCell cel2 = new PdfPCell(b2);
                        table_job.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b3 = new Phrase(NF.fin(mdj.getPrice()), font6);
                        PdfPCell cel3 = new PdfPCell(b3);
                        table_job.addCell(cel3).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b4 = new Phrase(NF.fin(mdj.getSum()), font6);
                        PdfPCell cel4 = new PdfPCell(b4);
                        table_job.addCell(cel4).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                    case "item":
                        Phrase empty = new Phrase("");
                        table_job.addCell(new PdfPCell(empty));
                        Phrase c = new Phrase(mdj.getItem(), font6);
                        PdfPCell cell5 = new PdfPCell(c);
                        cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell5.setColspan(5);
                        table_job.addCell(cell5);
                        break;
                    case "sum":
                        Phrase all = new Phrase(context.getString(R.string.total_item) + ":", font6);
                        PdfPCell all_cell = new PdfPCell(all);
                        all_cell.setColspan(5);
                        all_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table_job.addCell(all_cell);
                        Phrase sum = new Phrase(NF.fin(mdj.getSumItem()), font6);
                        PdfPCell sum_cell = new PdfPCell(sum);
                        table_job.addCell(sum_cell).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                } sum_mat = sum_mat.add(BigD.big(mdj.getSum()));
            }
            Phrase all = new Phrase(context.getString(R.string.total_), font6);
            PdfPCell all_cell = new PdfPCell(all);
            all_cell.setColspan(5);
            all_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            all_cell.setBorder(Rectangle.NO_BORDER);
            table_job.addCell(all_cell);

            if (dbSmeta.RatioText(tab_MAT, id_est).equals("")) {
                Phrase sum = new Phrase(NF.fin(sum_mat.doubleValue()), font6);
                PdfPCell sum_cell = new PdfPCell(sum);
                sum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum_cell);
            } else {
                Phrase sum = new Phrase(NF.fin(sum_mat.doubleValue()), font6);
                PdfPCell sum_cell = new PdfPCell(sum);
                sum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum_cell);

                Phrase c1 = new Phrase(dbSmeta.RatioText(tab_MAT, id_est), font6);
                PdfPCell cell5 = new PdfPCell(c1);
                cell5.setColspan(5);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell5.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(cell5);

                // The extra material amount is computed from the stored material ratio and the
                // window's material total.
                MoneyCalc moneyCalc = new MoneyCalc(sum_mat, BigD.big(dbSmeta.selectName(id_est).getRatio_mat()));
                Phrase sum1 = new Phrase(NF.fin(moneyCalc.getPercentageRatio().doubleValue()), font6);
                PdfPCell sum_cell1 = new PdfPCell(sum1);
                sum_cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell1.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum_cell1);

                Phrase allsum = new Phrase(context.getString(R.string.all_sum) + ":", font6);
                PdfPCell all_cellsum = new PdfPCell(allsum);
                all_cellsum.setColspan(5);
                all_cellsum.setHorizontalAlignment(Element.ALIGN_RIGHT);
                all_cellsum.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(all_cellsum);

                Phrase sumsumsum = new Phrase(NF.fin(
                        sum_mat.add(moneyCalc.getPercentageRatio()).doubleValue()), font6);
                PdfPCell sumsumsum_cell = new PdfPCell(sumsumsum);
                sumsumsum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sumsumsum_cell.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sumsumsum_cell);
                sum_mat = sum_mat.add(moneyCalc.getPercentageRatio());
            }
            document.add(table_job);
        }

        // Taxes are computed from the section sums as drawn, ratio amounts included, so the tax
        // lines match the tables above.
        TypeTaxes taxes = EstUtil.taxes_est(id_est, sum_job.doubleValue(), sum_mat.doubleValue());
        double nds_sum = taxes.getNds_sum();
        double npd_sum = taxes.getNpd_sum();
        String nds_txt = taxes.getNds_txt();

        String npd_txt_job = taxes.getNpd_txt_job_full();
        String npd_txt_mat = taxes.getNpd_txt_mat_full();
        // The prepayment is read here because it is needed only for the closing lines.
        double prepay = dbSmeta.sum_prepay(id_est);

        // The grand total is assembled directly: section sums plus the nds and npd amounts.
        // Example: work 11500, materials 5000, nds 3300 and npd 0 give 19800.
        double sum_all = sum_job.add(sum_mat).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();
        Chunk chunk9_1 = new Chunk(" ");
        document.add(new Paragraph(chunk9_1));
        // all_to_akt label, grand total and currency. This report prints it before the tax texts,
        // while SmetaPdf prints the tax texts first.
        Chunk chunk9 = new Chunk(context.getString(R.string.all_to_akt) + ": " + NF.fin(sum_all) + " "
                + cur, font10);
        Paragraph paragraph10 = new Paragraph(chunk9);
        paragraph10.setAlignment(Element.ALIGN_RIGHT);
        document.add(paragraph10);
        //НДС
        if (!nds_txt.isEmpty()) {
            // The tax texts come from the same taxes_est result as sum_all.
            Chunk chunk_nds = new Chunk(nds_txt, font10);
            Paragraph paragraph_nds = new Paragraph(chunk_nds);
            paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph_nds);
        }
        if (!npd_txt_job.isEmpty()) {
            // Line breaks are removed so each npd text prints as one right-aligned line.
            Chunk chunk_npd = new Chunk(npd_txt_job.replace("\n", ""), font10);
            Paragraph paragraph_nds = new Paragraph(chunk_npd);
            paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph_nds);
        }
        if (!npd_txt_mat.isEmpty()) {
            Chunk chunk_npd = new Chunk(npd_txt_mat.replace("\n", ""), font10);
            Paragraph paragraph_nds = new Paragraph(chunk_npd);
            paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph_nds);
        }

        // Prepayment lines appear only when with_prepay is set and the prepayment is nonzero. The
        // remaining amount is sum_all minus prepay, so 19800 minus 5000 prints 14800.
        if (with_prepay & prepay != 0) {
            Chunk receive = new Chunk(String.format("%s: %s %s", context.getString(R.string.receive),
                    NF.fin(prepay), cur), font10);
            Paragraph receive0 = new Paragraph(receive);
            receive0.setAlignment(Element.ALIGN_RIGHT);
            document.add(receive0);

            Chunk payment = new Chunk(String.format("%s: %s %s", context.getString(R.string.all_to_pay),
                    NF.fin(sum_all - prepay), cur), font10);
            Paragraph payment0 = new Paragraph(payment);
            payment0.setAlignment(Element.ALIGN_RIGHT);
            document.add(payment0);
        }

        Chunk zam0 = new Chunk(" ");
        document.add(new Paragraph(zam0));

        // Closing statement from akt_text in the 8-point font, followed by the signature lines.
        Paragraph podpis_n = new Paragraph();
        podpis_n.add(new Chunk(context.getString(R.string.akt_text), fontsl));
        document.add(podpis_n);

        Chunk zam1 = new Chunk(" ");
        document.add(new Paragraph(zam1));
        //Подпись
        Paragraph podpis = new Paragraph();
        // The signature labels use the 9-point font in this report.
        Chunk chunk = new Chunk(context.getString(R.string.client) + ":  ", font6);
        podpis.add(chunk);
        podpis.add("___________________________________________");
        document.add(podpis);

        Chunk zam2 = new Chunk(" ");
        document.add(new Paragraph(zam2));
        Chunk zam3 = new Chunk(" ");
        document.add(new Paragraph(zam3));

        Paragraph podpis0 = new Paragraph();
        Chunk chunk0 = new Chunk(context.getString(R.string.contractor) + ":  ", font6);
        podpis0.add(chunk0);
        podpis0.add("__________________________________________");
        document.add(podpis0);

        // The position is logged twice and then stored. getVerticalPosition(false) does not move
        // the cursor, so all three reads give the same value.
        Logger.L(writer.getVerticalPosition(false));
        float verticalPosition = writer.getVerticalPosition(false);
        Logger.L(verticalPosition);
        // The signature and stamp are placed from this position with the same offsets as in
        // SmetaPdf.
        if (signature(dbSmeta, verticalPosition) != null)
            document.add(signature(dbSmeta, verticalPosition));
        if (stamp(dbSmeta, verticalPosition) != null)
            document.add(stamp(dbSmeta, verticalPosition));
        // Database helper closed, then the document is closed to finish the file.
        dbSmeta.close();
        document.close();
    }

    /**
     * Builds a quantities-only list. It writes a header with logo, the caller's title hid and the
     * date, then contractor, object name and client in a three-column block. Work and material
     * tables follow with number, name, unit and quantity, then the estimate note. No prices, sums,
     * taxes or signatures are produced. sort is passed to out_list_list to order the rows, and
     * details adds each row's note under its name.
     */
    public static void ListVol(Context context, long id_est, boolean with_job, boolean with_mat, Date date, int sort,
                               String hid, boolean details, File file) throws FileNotFoundException, DocumentException {
        // Uses Doc because no writer position is needed for placing images in this report.
        Document document = Doc(file);
        document.open();
        DBSmeta dbSmeta = new DBSmeta(context);
        Font font6 = font(9, Font.NORMAL);
        Font font10 = font(10, Font.NORMAL);
        Font font12 = font(12, Font.BOLD);
        String numeration = PrefsUtil.numeration_smeta();
        //Создаем таблицу заголовков
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.addCell(logo(dbSmeta));

        // The title is the caller's hid text, unchanged.
        Phrase title = new Phrase(hid, font12);
        PdfPCell cell_title = new PdfPCell(title);
        cell_title.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_title.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell_title);

        // The leading space in the format string makes this line start with a blank before the
        // from label.
        Phrase date00 = new Phrase(String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(date)), font10);
        PdfPCell cell_date = new PdfPCell(date00);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_date.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell_date);
        document.add(table);

        PdfPTable table00 = new PdfPTable(3);
        table00.setWidthPercentage(100);

        Phrase date000 = new Phrase(EstUtil.contractor_info(context, id_est), font6);
        PdfPCell cell_date000 = new PdfPCell(date000);
        cell_date000.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_date000.setBorder(Rectangle.NO_BORDER);
        cell_date000.setPaddingRight(10);
        table00.addCell(cell_date000);

        // The middle block holds only the object name, since this report shows no sums.
        Phrase date001 = new Phrase(context.getString(R.string.object) + ": " + dbSmeta.selectName(id_est).getName(), font6);
        PdfPCell cell_date001 = new PdfPCell(date001);
        cell_date001.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_date001.setBorder(Rectangle.NO_BORDER);
        cell_date001.setPaddingRight(10);
        table00.addCell(cell_date001);

        Phrase date002 = new Phrase(EstUtil.client_info(context, id_est), font6);
        PdfPCell cell_date002 = new PdfPCell(date002);
        cell_date002.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_date002.setBorder(Rectangle.NO_BORDER);
        cell_date002.setPaddingRight(10);
        table00.addCell(cell_date002);

        document.add(table00);

        //Расценки
        ArrayList<MDSmeta> list = new ArrayList<>(dbSmeta.out_list_list(tab_JOB, id_est, sort));
        // Rows are fetched with out_list_list for tab_JOB and the chosen sort; the section appears
        // only when rows exist and with_job is set.
        if (list.size() != 0 & with_job) {
            Chunk chunk = new Chunk(" ");
            document.add(new Paragraph(chunk));

            // Four columns with relative widths 0.7, 9, 2, 2 (total 13.7), so the name column
            // takes about 66% of the width; every row must fill four cells.
            PdfPTable table_job = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f});
            table_job.setWidthPercentage(100);
            Phrase p = new Phrase(context.getString(R.string.jobs), font10);
            PdfPCell cell = new PdfPCell(p);
            cell.setColspan(4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell);
            Phrase p1 = new Phrase(context.getString(R.string.num), font10);
            PdfPCell cell1 = new PdfPCell(p1);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell1);
            Phrase p2 = new Phrase(context.getString(R.string.name_work), font10);
            PdfPCell cell2 = new PdfPCell(p2);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell2);
            Phrase p3 = new Phrase(context.getString(R.string.unit_measure), font10);
            PdfPCell cell3 = new PdfPCell(p3);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell3);
            Phrase p4 = new Phrase(context.getString(R.string.quant), font10);
            PdfPCell cell4 = new PdfPCell(p4);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell4);

            int i = 1;
            for (int j = 0; j < list.size(); j++) {
                MDSmeta mdj = list.get(j);
                // Only element and item tags produce cells here. Rows tagged sum or anything else
                // add nothing, so they leave no partial row in the grid.
                switch (mdj.getTag()) {
                    case "element":
                        Phrase a = new Phrase(String.valueOf(i++), font6);
                        PdfPCell cel = new PdfPCell(a);
                        table_job.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b = new Phrase(mdj.getText() + (details ? "\n" + mdj.getNote() : ""), font6);
                        PdfPCell cel1 = new PdfPCell(b);
                        table_job.addCell(cel1);
                        Phrase b1 = new Phrase(mdj.getMeasure(), font6);
                        PdfPCell cel11 = new PdfPCell(b1);
                        table_job.addCell(cel11).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b2 = new Phrase(NF.fin(mdj.getQuantity()), font6);
                        PdfPCell cel2 = new PdfPCell(b2);
                        table_job.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                    // Group heading: an empty number cell plus a title spanning three columns
                    // fills all four cells.
                    case "item":
                        Phrase empty = new Phrase("");
                        table_job.addCell(new PdfPCell(empty));
                        Phrase c = new Phrase(mdj.getItem(), font6);
                        PdfPCell cell5 = new PdfPCell(c);
                        cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell5.setColspan(3);
                        table_job.addCell(cell5);
                        // In items mode each group heading restarts the entry numbers at 1.
                        if (numeration.equals("items"))
                            i = 1;
                        break;
                }
            }
            document.add(table_job);
        }
        //Материалы
        ArrayList<MDSmeta> list1 = new ArrayList<>(dbSmeta.out_list_list(tab_MAT, id_est, sort));
        // The material section mirrors the work section, reading tab_MAT with the same sort.
        if (list1.size() != 0 & with_mat) { //Показываем смету если есть данные
            Chunk chunk = new Chunk(" ");
            document.add(new Paragraph(chunk));

            PdfPTable table_job = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f});
            table_job.setWidthPercentage(100);
            Phrase p = new Phrase(context.getString(R.string.materials), font10);
            PdfPCell cell = new PdfPCell(p);
            cell.setColspan(4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell);
            Phrase p1 = new Phrase(context.getString(R.string.num), font10);
            PdfPCell cell1 = new PdfPCell(p1);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell1);
            Phrase p2 = new Phrase(context.getString(R.string.name_mat), font10);
            PdfPCell cell2 = new PdfPCell(p2);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell2);
            Phrase p3 = new Phrase(context.getString(R.string.unit_measure), font10);
            PdfPCell cell3 = new PdfPCell(p3);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell3);
            Phrase p4 = new Phrase(context.getString(R.string.quant), font10);
            PdfPCell cell4 = new PdfPCell(p4);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell4);

            // Numbering restarts for each section, and for each group in items mode.
            int i = 1;
            for (int j = 0; j < list1.size(); j++) {
                MDSmeta mdj = list1.get(j);
                switch (mdj.getTag()) {
                    case "element":
                        Phrase a = new Phrase(String.valueOf(i++), font6);
                        PdfPCell cel = new PdfPCell(a);
                        table_job.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b = new Phrase(mdj.getText() + (details ? "\n" + mdj.getNote() : ""), font6);
                        PdfPCell cel1 = new PdfPCell(b);
                        table_job.addCell(cel1);
                        Phrase b1 = new Phrase(mdj.getMeasure(), font6);
                        PdfPCell cel11 = new PdfPCell(b1);
                        table_job.addCell(cel11).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b2 = new Phrase(NF.fin(mdj.getQuantity()), font6);
                        PdfPCell cel2 = new PdfPCell(b2);
                        table_job.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                    case "item":
                        Phrase empty = new Phrase("");
                        table_job.addCell(new PdfPCell(empty));
                        Phrase c = new Phrase(mdj.getItem(), font6);
                        PdfPCell cell5 = new PdfPCell(c);
                        cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell5.setColspan(3);
                        table_job.addCell(cell5);
                        if (numeration.equals("items"))
                            i = 1;
                        break;
                }
            }
            document.add(table_job);
        }
        //Примечание
        if (dbSmeta.selectName(id_est).getNote() != null && !dbSmeta.selectName(id_est).getNote().isEmpty()) {
            // The note block is drawn only for a non-null, non-empty note, after a blank line.
            Chunk p = new Chunk(" ");
            document.add(new Paragraph(p));
            Chunk chunk0 = new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note),
                    dbSmeta.selectName(id_est).getNote()), font10);
            document.add(new Paragraph(chunk0));
        }
        // Closes the database helper and then finishes the file.
        dbSmeta.close();
        document.close();
    }

    /**
     * Builds a sums-only list with the same header block as ListVol. Work and material tables show
     * number, name and row sum, each with a total footer, plus the ratio amount and raised sum
     * when a ratio text is set. A closing line adds both section sums and the nds and npd amounts
     * from taxes_est, followed by the tax texts and the note. No signatures or prepayment lines
     * are produced.
     */
    public static void ListSum(Context context, long id_est, boolean with_job, boolean with_mat, Date date, int sort,
                               String hid, boolean details, File file) throws FileNotFoundException, DocumentException {
        Document document = Doc(file);
        document.open();
        DBSmeta dbSmeta = new DBSmeta(context);
        Font font6 = font(9, Font.NORMAL);
        Font font10 = font(10, Font.NORMAL);
        Font font12 = font(12, Font.BOLD);
        String numeration = PrefsUtil.numeration_smeta();
        String cur = dbSmeta.Cur(id_est);
        //Создаем таблицу заголовков
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.addCell(logo(dbSmeta));

        Phrase title = new Phrase(hid, font12);
        PdfPCell cell_title = new PdfPCell(title);
        cell_title.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_title.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell_title);

        Phrase date00 = new Phrase(String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(date)), font10);
        PdfPCell cell_date = new PdfPCell(date00);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_date.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell_date);
        document.add(table);

        PdfPTable table00 = new PdfPTable(3);
        table00.setWidthPercentage(100);

        Phrase date000 = new Phrase(EstUtil.contractor_info(context, id_est), font6);
        PdfPCell cell_date000 = new PdfPCell(date000);
        cell_date000.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_date000.setBorder(Rectangle.NO_BORDER);
        cell_date000.setPaddingRight(10);
        table00.addCell(cell_date000);

        Phrase date001 = new Phrase(String.format("%s: %s", context.getString(R.string.object), dbSmeta.selectName(id_est).getName()), font6);
        PdfPCell cell_date001 = new PdfPCell(date001);
        cell_date001.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_date001.setBorder(Rectangle.NO_BORDER);
        cell_date001.setPaddingRight(10);
        table00.addCell(cell_date001);

        Phrase date002 = new Phrase(EstUtil.client_info(context, id_est), font6);
        PdfPCell cell_date002 = new PdfPCell(date002);
        cell_date002.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_date002.setBorder(Rectangle.NO_BORDER);
        cell_date002.setPaddingRight(10);
        table00.addCell(cell_date002);

        document.add(table00);

        // Section totals start at zero, so a skipped section adds nothing to the closing line.
        BigDecimal sum_j = BigDecimal.ZERO;
        BigDecimal sum_m = BigDecimal.ZERO;

        //Расценки
        ArrayList<MDSmeta> list = new ArrayList<>(dbSmeta.out_list_list(tab_JOB, id_est, sort));
        if (list.size() != 0 & with_job) {
            Chunk chunk = new Chunk(" ");
            document.add(new Paragraph(chunk));

            // Three columns of 0.7, 9, 2 (total 11.7), so the name column takes about 77% of the
            // width; every row must fill three cells.
            PdfPTable table_job = new PdfPTable(new float[]{0.7f, 9f, 2f});
            table_job.setWidthPercentage(100);
            Phrase p = new Phrase(context.getString(R.string.jobs), font10);
            PdfPCell cell = new PdfPCell(p);
            cell.setColspan(3);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell);
            Phrase p1 = new Phrase(context.getString(R.string.num), font10);
            PdfPCell cell1 = new PdfPCell(p1);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell1);
            Phrase p2 = new Phrase(context.getString(R.string.name_work), font10);
            PdfPCell cell2 = new PdfPCell(p2);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell2);
            // The third heading is the sum with the currency; this report has no unit, quantity or
            // price columns.
            Phrase p3 = new Phrase(context.getString(R.string.sum) + " (" + cur + ")", font10);
            PdfPCell cell3 = new PdfPCell(p3);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell3);

            int i = 1;
            for (int j = 0; j < list.size(); j++) {
                MDSmeta mds = list.get(j);
                // Element rows give number, name and sum, and item rows an empty cell plus a
                // heading spanning two columns. Other tags draw nothing, but every row still adds
                // its getSum to sum_j below.
                switch (mds.getTag()) {
                    case "element":
                        Phrase a = new Phrase(String.valueOf(i++), font6);
                        PdfPCell cel = new PdfPCell(a);
                        table_job.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);

                        Phrase b = new Phrase(mds.getText() + (details ? "\n" + mds.getNote() : ""), font6);
                        PdfPCell cel1 = new PdfPCell(b);
                        table_job.addCell(cel1);

                        Phrase b2 = new Phrase(NF.fin(mds.getSum()), font6);
                        PdfPCell cel2 = new PdfPCell(b2);
                        table_job.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                    case "item":
                        Phrase empty = new Phrase("");
                        table_job.addCell(new PdfPCell(empty));
                        Phrase c = new Phrase(mds.getItem(), font6);
                        PdfPCell cell5 = new PdfPCell(c);
                        cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                        // Colspan 2 plus the number cell fills the three-column row.
                        cell5.setColspan(2);
                        table_job.addCell(cell5);
                        if (numeration.equals("items"))
                            i = 1;
                        break;
                }
                // The running total includes getSum of every returned row, not only element rows.
                sum_j = sum_j.add(BigD.big(mds.getSum()));
            }

            // The footer label spans the first two columns so the amount lands under the sum
            // column.
            Phrase i1 = new Phrase(context.getString(R.string.total_), font6);
            PdfPCell cell4 = new PdfPCell(i1);
            cell4.setColspan(2);
            cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell4.setBorder(Rectangle.NO_BORDER);
            table_job.addCell(cell4);

            // Without ratio text only the total row appears. Otherwise the ratio text with the
            // MoneyCalc amount follows, then the raised sum, and sum_j is raised for the closing
            // line.
            if (dbSmeta.RatioText(tab_JOB, id_est).equals("")) {
                Phrase sum0 = new Phrase(NF.fin(sum_j.doubleValue()), font6);
                PdfPCell sum3 = new PdfPCell(sum0);
                sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum3.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum3);
            } else {
                Phrase sum0 = new Phrase(NF.fin(sum_j.doubleValue()), font6);
                PdfPCell sum3 = new PdfPCell(sum0);
                sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum3.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum3);

                Phrase c1 = new Phrase(dbSmeta.RatioText(tab_JOB, id_est), font6);
                PdfPCell cell5 = new PdfPCell(c1);
                // The ratio text spans two columns; its amount sits in the third.
                cell5.setColspan(2);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell5.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(cell5);

                MoneyCalc moneyCalc = new MoneyCalc(sum_j, BigD.big(dbSmeta.selectName(id_est).getRatio_job()));
                Phrase sum1 = new Phrase(NF.fin(moneyCalc.getPercentageRatio().doubleValue()), font6);
                PdfPCell sum_cell1 = new PdfPCell(sum1);
                sum_cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell1.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum_cell1);

                Phrase allsum = new Phrase(context.getString(R.string.all_sum) + ":", font6);
                PdfPCell all_cellsum = new PdfPCell(allsum);
                all_cellsum.setColspan(2);
                all_cellsum.setHorizontalAlignment(Element.ALIGN_RIGHT);
                all_cellsum.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(all_cellsum);

                Phrase sumsumsum = new Phrase(NF.fin(
                        sum_j.add(moneyCalc.getPercentageRatio()).doubleValue()), font6);
                PdfPCell sumsumsum_cell = new PdfPCell(sumsumsum);
                sumsumsum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sumsumsum_cell.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sumsumsum_cell);
                // sum_j now includes the ratio amount, which flows into taxes_est and the closing
                // line.
                sum_j = sum_j.add(moneyCalc.getPercentageRatio());
            }
            document.add(table_job);
        }
        //Материалы
        ArrayList<MDSmeta> list1 = new ArrayList<>(dbSmeta.out_list_list(tab_MAT, id_est, sort));
        // Materials follow the same three-column pattern, reading tab_MAT with the same sort.
        if (list1.size() != 0 & with_mat) { //Показываем смету если есть данные
            Chunk chunk = new Chunk(" ");
            document.add(new Paragraph(chunk));

            PdfPTable table_job = new PdfPTable(new float[]{0.7f, 9f, 2f});
            table_job.setWidthPercentage(100);
            Phrase p = new Phrase(context.getString(R.string.materials), font10);
            PdfPCell cell = new PdfPCell(p);
            cell.setColspan(3);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell);
            Phrase p1 = new Phrase(context.getString(R.string.num), font10);
            PdfPCell cell1 = new PdfPCell(p1);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell1);
            Phrase p2 = new Phrase(context.getString(R.string.name_mat), font10);
            PdfPCell cell2 = new PdfPCell(p2);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell2);
            Phrase p3 = new Phrase(context.getString(R.string.sum) + " (" + cur + ")", font10);
            PdfPCell cell3 = new PdfPCell(p3);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_job.addCell(cell3);

            int i = 1;
            for (int j = 0; j < list1.size(); j++) {
                MDSmeta m1 = list1.get(j);
                switch (m1.getTag()) {
                    case "element":
                        Phrase a = new Phrase(String.valueOf(i++), font6);
                        PdfPCell cel = new PdfPCell(a);
                        table_job.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                        Phrase b = new Phrase(m1.getText() + (details ? "\n" + m1.getNote() : ""), font6);
                        PdfPCell cel1 = new PdfPCell(b);
                        table_job.addCell(cel1);
                        Phrase b2 = new Phrase(NF.fin(m1.getSum()), font6);
                        PdfPCell cel2 = new PdfPCell(b2);
                        table_job.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                        break;
                    case "item":
                        Phrase empty = new Phrase("");
                        table_job.addCell(new PdfPCell(empty));
                        Phrase c = new Phrase(m1.getItem(), font6);
                        PdfPCell cell5 = new PdfPCell(c);
                        cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell5.setColspan(2);
                        table_job.addCell(cell5);
                        if (numeration.equals("items"))
                            i = 1;
                        break;
                }
                // Material running total, built the same way as sum_j from every row's getSum.
                sum_m = sum_m.add(BigD.big(m1.getSum()));
            }
            Phrase i1 = new Phrase(context.getString(R.string.total_), font6);
            PdfPCell cell4 = new PdfPCell(i1);
            cell4.setColspan(2);
            cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell4.setBorder(Rectangle.NO_BORDER);
            table_job.addCell(cell4);

            if (dbSmeta.RatioText(tab_MAT, id_est).equals("")) {
                Phrase sum0 = new Phrase(NF.fin(sum_m.doubleValue()), font6);
                PdfPCell sum3 = new PdfPCell(sum0);
                sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum3.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum3);
            } else {
                Phrase sum0 = new Phrase(NF.fin(sum_m.doubleValue()), font6);
                PdfPCell sum3 = new PdfPCell(sum0);
                sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum3.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum3);

                Phrase c1 = new Phrase(dbSmeta.RatioText(tab_MAT, id_est), font6);
                PdfPCell cell5 = new PdfPCell(c1);
                cell5.setColspan(2);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell5.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(cell5);

                MoneyCalc moneyCalc = new MoneyCalc(sum_m, BigD.big(dbSmeta.selectName(id_est).getRatio_mat()));
                Phrase sum1 = new Phrase(NF.fin(moneyCalc.getPercentageRatio().doubleValue()), font6);
                PdfPCell sum_cell1 = new PdfPCell(sum1);
                sum_cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                sum_cell1.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sum_cell1);

                Phrase allsum = new Phrase(context.getString(R.string.all_sum) + ":", font6);
                PdfPCell all_cellsum = new PdfPCell(allsum);
                all_cellsum.setColspan(2);
                all_cellsum.setHorizontalAlignment(Element.ALIGN_RIGHT);
                all_cellsum.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(all_cellsum);

                Phrase sumsumsum = new Phrase(NF.fin(
                        sum_m.add(moneyCalc.getPercentageRatio()).doubleValue()), font6);
                PdfPCell sumsumsum_cell = new PdfPCell(sumsumsum);
                sumsumsum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                sumsumsum_cell.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(sumsumsum_cell);
                sum_m = sum_m.add(moneyCalc.getPercentageRatio());
            }
            document.add(table_job);
        }
        // Taxes are derived from the section sums after any ratio amounts were added; a skipped
        // section's sum stays zero.
        TypeTaxes taxes = EstUtil.taxes_est(id_est, sum_j.doubleValue(), sum_m.doubleValue());
        double nds_sum = taxes.getNds_sum();
        double npd_sum = taxes.getNpd_sum();
        String nds_txt = taxes.getNds_txt();

        String npd_txt_job = taxes.getNpd_txt_job_full();
        String npd_txt_mat = taxes.getNpd_txt_mat_full();

        //Всего по смете
        Chunk chunk9 = new Chunk(String.format("%s: %s %s",
                context.getString(R.string.all), NF.fin(sum_j.add(sum_m).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()), cur), font10);
        // Closing line: sum_j + sum_m + nds_sum + npd_sum under the all label. Example: 5500 +
        // 2000 + 1500 + 0 prints 9000.
        Paragraph paragraph10 = new Paragraph(chunk9);
        paragraph10.setAlignment(Element.ALIGN_RIGHT);
        document.add(paragraph10);
        //НДС
        if (!nds_txt.isEmpty()) {
            // nds_txt is shown as it is, only when non-empty.
            Chunk chunk_nds = new Chunk(nds_txt, font10);
            Paragraph paragraph_nds = new Paragraph(chunk_nds);
            paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph_nds);
        }
        // npd texts lose their line breaks so each prints on one right-aligned line.
        if (!npd_txt_job.isEmpty()) {
            Chunk chunk_npd = new Chunk(npd_txt_job.replace("\n", ""), font10);
            Paragraph paragraph_nds = new Paragraph(chunk_npd);
            paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph_nds);
        }
        if (!npd_txt_mat.isEmpty()) {
            Chunk chunk_npd = new Chunk(npd_txt_mat.replace("\n", ""), font10);
            Paragraph paragraph_nds = new Paragraph(chunk_npd);
            paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph_nds);
        }
        //Примечание
        if (dbSmeta.selectName(id_est).getNote() != null && !dbSmeta.selectName(id_est).getNote().isEmpty()) {
            // Note block only for a non-null, non-empty note.
            Chunk p = new Chunk(" ");
            document.add(new Paragraph(p));
            Chunk chunk0 = new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note),
                    dbSmeta.selectName(id_est).getNote()), font10);
            document.add(new Paragraph(chunk0));
        }
        // Closes the database helper, then the document.
        dbSmeta.close();
        document.close();
    }

    /**
     * Builds the full list: the same header as ListVol and ListSum, then work and material tables
     * with number, name, unit, quantity, price and sum. These are followed by ratio footers, the
     * closing total with taxes, the tax texts and the note. Unlike the other report methods it
     * declares no checked exceptions. FileNotFoundException and DocumentException are reported
     * through MyCrash and the method returns normally, so callers cannot tell from the call
     * whether the file was completed.
     */
    public static void ListAll(Context context, long id_est, boolean with_job, boolean with_mat, Date date, int sort,
                               String hid, boolean details, File file) {
        try {
            // Every step from opening the file to closing the document sits in the try, so a
            // failure at any step jumps to the catch and skips the steps after it.
            Document document = Doc(file);

            document.open();
            DBSmeta dbSmeta = new DBSmeta(context);
            String numeration = PrefsUtil.numeration_smeta();
            Font font6 = font(9, Font.NORMAL);
            Font font10 = font(10, Font.NORMAL);
            Font font12 = font(12, Font.BOLD);
            String cur = dbSmeta.Cur(id_est);
            //Создаем таблицу заголовков
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.addCell(logo(dbSmeta));

            Phrase title = new Phrase(hid, font12);
            PdfPCell cell_title = new PdfPCell(title);
            cell_title.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_title.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell_title);

            Phrase date00 = new Phrase(String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(date)), font10);
            PdfPCell cell_date = new PdfPCell(date00);
            cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_date.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell_date);
            document.add(table);

            PdfPTable table00 = new PdfPTable(3);
            table00.setWidthPercentage(100);

            Phrase date000 = new Phrase(EstUtil.contractor_info(context, id_est), font6);
            PdfPCell cell_date000 = new PdfPCell(date000);
            cell_date000.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell_date000.setBorder(Rectangle.NO_BORDER);
            cell_date000.setPaddingRight(10);
            table00.addCell(cell_date000);

            Phrase date001 = new Phrase(String.format("%s: %s", context.getString(R.string.object), dbSmeta.selectName(id_est).getName()), font6);
            PdfPCell cell_date001 = new PdfPCell(date001);
            cell_date001.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell_date001.setBorder(Rectangle.NO_BORDER);
            cell_date001.setPaddingRight(10);
            table00.addCell(cell_date001);

            Phrase date002 = new Phrase(EstUtil.client_info(context, id_est), font6);
            PdfPCell cell_date002 = new PdfPCell(date002);
            cell_date002.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell_date002.setBorder(Rectangle.NO_BORDER);
            cell_date002.setPaddingRight(10);
            table00.addCell(cell_date002);

            document.add(table00);

            BigDecimal sum_j = BigDecimal.ZERO;
            BigDecimal sum_m = BigDecimal.ZERO;

            //Расценки
            ArrayList<MDSmeta> list = new ArrayList<>(dbSmeta.out_list_list(tab_JOB, id_est, sort));
            // Work rows come from out_list_list with the chosen sort and are drawn only when
            // present and with_job is set.
            if (list.size() != 0 & with_job) {
                Chunk chunk = new Chunk(" ");
                document.add(new Paragraph(chunk));

                // Six-column layout identical to SmetaPdf's work table; every row must fill six
                // cells.
                PdfPTable table_job = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
                table_job.setWidthPercentage(100);
                Phrase p = new Phrase(context.getString(R.string.work), font10);
                PdfPCell cell = new PdfPCell(p);
                cell.setColspan(6);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell);
                Phrase p1 = new Phrase(context.getString(R.string.num), font10);
                PdfPCell cell1 = new PdfPCell(p1);
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell1);
                Phrase p2 = new Phrase(context.getString(R.string.name_work), font10);
                PdfPCell cell2 = new PdfPCell(p2);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell2);
                Phrase p3 = new Phrase(context.getString(R.string.unit_measure), font10);
                PdfPCell cell3 = new PdfPCell(p3);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell3);
                Phrase p4 = new Phrase(context.getString(R.string.quant), font10);
                PdfPCell cell4 = new PdfPCell(p4);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell4);
                Phrase p5 = new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", font10);
                PdfPCell cell6 = new PdfPCell(p5);
                cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell6);
                Phrase p6 = new Phrase(context.getString(R.string.sum) + " (" + cur + ")", font10);
                PdfPCell cell7 = new PdfPCell(p6);
                cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell7);

                int i = 1;
                for (int j = 0; j < list.size(); j++) {
                    MDSmeta mdj = list.get(j);
                    // Element rows fill six cells and item rows one plus five. Rows with other
                    // tags, sum included, draw nothing here but still add their getSum to sum_j.
                    switch (mdj.getTag()) {
                        case "element":
                            Phrase a = new Phrase(String.valueOf(i++), font6);
                            PdfPCell cel = new PdfPCell(a);
                            table_job.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase b = new Phrase(mdj.getText() + (details ? "\n" + mdj.getNote() : ""), font6);
                            PdfPCell cel1 = new PdfPCell(b);
                            table_job.addCell(cel1);
                            Phrase b1 = new Phrase(mdj.getMeasure(), font6);
                            PdfPCell cel11 = new PdfPCell(b1);
                            table_job.addCell(cel11).setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase b2 = new Phrase(NF.fin(mdj.getQuantity()), font6);
                            PdfPCell cel2 = new PdfPCell(b2);
                            table_job.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase b3 = new Phrase(NF.fin(mdj.getPrice()), font6);
                            PdfPCell cel3 = new PdfPCell(b3);
                            table_job.addCell(cel3).setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase b4 = new Phrase(NF.fin(mdj.getSum()), font6);
                            PdfPCell cel4 = new PdfPCell(b4);
                            table_job.addCell(cel4).setHorizontalAlignment(Element.ALIGN_CENTER);
                            break;
                        case "item":
                            Phrase empty = new Phrase("");
                            table_job.addCell(new PdfPCell(empty));
                            Phrase c = new Phrase(mdj.getItem(), font6);
                            PdfPCell cell5 = new PdfPCell(c);
                            cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cell5.setColspan(5);
                            table_job.addCell(cell5);
                            // In items mode each group heading restarts the numbering.
                            if (numeration.equals("items"))
                                i = 1;
                            break;
                    } sum_j = sum_j.add(BigD.big(mdj.getSum()));
                }
                Phrase i1 = new Phrase(context.getString(R.string.total_), font6);
                PdfPCell cell4_total = new PdfPCell(i1);
                cell4_total.setColspan(5);
                cell4_total.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell4_total.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(cell4_total);
                // Ratio footer as in the other reports: a plain total without ratio text,
                // otherwise the ratio amount and raised sum, with sum_j raised for the closing
                // line.
                if (dbSmeta.RatioText(tab_JOB, id_est).equals("")) {
                    Phrase sum0 = new Phrase(NF.fin(sum_j.doubleValue()), font6);
                    PdfPCell sum3 = new PdfPCell(sum0);
                    sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    sum3.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(sum3);
                } else {
                    Phrase sum0 = new Phrase(NF.fin(sum_j.doubleValue()), font6);
                    PdfPCell sum3 = new PdfPCell(sum0);
                    sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    sum3.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(sum3);

                    Phrase c1 = new Phrase(dbSmeta.RatioText(tab_JOB, id_est), font6);
                    PdfPCell cell5 = new PdfPCell(c1);
                    cell5.setColspan(5);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(cell5);

                    // The extra amount comes from the stored work ratio and the section total.
                    MoneyCalc moneyCalc = new MoneyCalc(sum_j, BigD.big(dbSmeta.selectName(id_est).getRatio_job()));
                    Phrase sum1 = new Phrase(NF.fin(moneyCalc.getPercentageRatio().doubleValue()), font6);
                    PdfPCell sum_cell1 = new PdfPCell(sum1);
                    sum_cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    sum_cell1.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(sum_cell1);

                    Phrase allsum = new Phrase(context.getString(R.string.all_sum) + ":", font6);
                    PdfPCell all_cellsum = new PdfPCell(allsum);
                    all_cellsum.setColspan(5);
                    all_cellsum.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    all_cellsum.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(all_cellsum);

                    Phrase sumsumsum = new Phrase(NF.fin(sum_j.add(moneyCalc.getPercentageRatio()).doubleValue()), font6);
                    PdfPCell sumsumsum_cell = new PdfPCell(sumsumsum);
                    sumsumsum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    sumsumsum_cell.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(sumsumsum_cell);
                    sum_j = sum_j.add(moneyCalc.getPercentageRatio());
                }
                document.add(table_job);
            }
            //Материалы
            ArrayList<MDSmeta> list1 = new ArrayList<>(dbSmeta.out_list_list(tab_MAT, id_est, sort));
            // The material section mirrors the work section with tab_MAT rows, the material ratio
            // and sum_m.
            if (list1.size() != 0 & with_mat) { //Показываем смету если есть данные
                Chunk chunk = new Chunk(" ");
                document.add(new Paragraph(chunk));

                PdfPTable table_job = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
                table_job.setWidthPercentage(100);
                Phrase p = new Phrase(context.getString(R.string.materials), font10);
                PdfPCell cell = new PdfPCell(p);
                cell.setColspan(6);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell);
                Phrase p1 = new Phrase(context.getString(R.string.num), font10);
                PdfPCell cell1 = new PdfPCell(p1);
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell1);
                Phrase p2 = new Phrase(context.getString(R.string.name_mat), font10);
                PdfPCell cell2 = new PdfPCell(p2);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell2);
                Phrase p3 = new Phrase(context.getString(R.string.unit_measure), font10);
                PdfPCell cell3 = new PdfPCell(p3);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell3);
                Phrase p4 = new Phrase(context.getString(R.string.quant), font10);
                PdfPCell cell4 = new PdfPCell(p4);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell4);
                Phrase p5 = new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", font10);
                PdfPCell cell6 = new PdfPCell(p5);
                cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell6);
                Phrase p6 = new Phrase(context.getString(R.string.sum) + " (" + cur + ")", font10);
                PdfPCell cell7 = new PdfPCell(p6);
                cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
                table_job.addCell(cell7);

                int i = 1;
                for (int j = 0; j < list1.size(); j++) {
                    MDSmeta m1 = list1.get(j);
                    // Same tag handling as the work table: only element and item rows draw cells,
                    // but every row adds its getSum to sum_m.
                    switch (m1.getTag()) {
                        case "element":
                            Phrase a = new Phrase(String.valueOf(i++), font6);
                            PdfPCell cel = new PdfPCell(a);
                            table_job.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase b = new Phrase(m1.getText() + (details ? "\n" + m1.getNote() : ""), font6);
                            PdfPCell cel1 = new PdfPCell(b);
                            table_job.addCell(cel1);
                            Phrase b1 = new Phrase(m1.getMeasure(), font6);
                            PdfPCell cel11 = new PdfPCell(b1);
                            table_job.addCell(cel11).setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase b2 = new Phrase(NF.fin(m1.getQuantity()), font6);
                            PdfPCell cel2 = new PdfPCell(b2);
                            table_job.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase b3 = new Phrase(NF.fin(m1.getPrice()), font6);
                            PdfPCell cel3 = new PdfPCell(b3);
                            table_job.addCell(cel3).setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase b4 = new Phrase(NF.fin(m1.getSum()), font6);
                            PdfPCell cel4 = new PdfPCell(b4);
                            table_job.addCell(cel4).setHorizontalAlignment(Element.ALIGN_CENTER);
                            break;
                        case "item":
                            Phrase empty = new Phrase("");
                            table_job.addCell(new PdfPCell(empty));
                            Phrase c = new Phrase(m1.getItem(), font6);
                            PdfPCell cell5 = new PdfPCell(c);
                            cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cell5.setColspan(5);
                            table_job.addCell(cell5);
                            if (numeration.equals("items"))
                                i = 1;
                            break;
                    } sum_m = sum_m.add(BigD.big(m1.getSum()));
                }
                Phrase i1 = new Phrase(context.getString(R.string.total_), font6);
                PdfPCell cell4_total = new PdfPCell(i1);
                cell4_total.setColspan(5);
                cell4_total.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell4_total.setBorder(Rectangle.NO_BORDER);
                table_job.addCell(cell4_total);
                if (dbSmeta.RatioText(tab_MAT, id_est).equals("")) {
                    Phrase sum0 = new Phrase(NF.fin(sum_m.doubleValue()), font6);
                    PdfPCell sum3 = new PdfPCell(sum0);
                    sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    sum3.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(sum3);
                } else {
                    Phrase sum0 = new Phrase(NF.fin(sum_m.doubleValue()), font6);
                    PdfPCell sum3 = new PdfPCell(sum0);
                    sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    sum3.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(sum3);

                    Phrase c1 = new Phrase(dbSmeta.RatioText(tab_MAT, id_est), font6);
                    PdfPCell cell5 = new PdfPCell(c1);
                    cell5.setColspan(5);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(cell5);

                    // The extra material amount comes from getRatio_mat and sum_m.
                    MoneyCalc moneyCalc = new MoneyCalc(sum_m, BigD.big(dbSmeta.selectName(id_est).getRatio_mat()));
                    Phrase sum1 = new Phrase(NF.fin(moneyCalc.getPercentageRatio().doubleValue()), font6);
                    PdfPCell sum_cell1 = new PdfPCell(sum1);
                    sum_cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    sum_cell1.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(sum_cell1);

                    Phrase allsum = new Phrase(context.getString(R.string.all_sum) + ":", font6);
                    PdfPCell all_cellsum = new PdfPCell(allsum);
                    all_cellsum.setColspan(5);
                    all_cellsum.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    all_cellsum.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(all_cellsum);

                    Phrase sumsumsum = new Phrase(NF.fin(sum_m.add(moneyCalc.getPercentageRatio()).doubleValue()), font6);
                    PdfPCell sumsumsum_cell = new PdfPCell(sumsumsum);
                    sumsumsum_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    sumsumsum_cell.setBorder(Rectangle.NO_BORDER);
                    table_job.addCell(sumsumsum_cell);
                    sum_m = sum_m.add(moneyCalc.getPercentageRatio());
                }
                document.add(table_job);
            }
            // Taxes are computed from both raised section sums.
            TypeTaxes taxes = EstUtil.taxes_est(id_est, sum_j.doubleValue(), sum_m.doubleValue());
            double nds_sum = taxes.getNds_sum();
            double npd_sum = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();

            String npd_txt_job = taxes.getNpd_txt_job_full();
            String npd_txt_mat = taxes.getNpd_txt_mat_full();

            //Всего по смете
            Chunk chunk9 = new Chunk(String.format("%s: %s %s", context.getString(R.string.all), NF.fin(sum_j.add(sum_m).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()), cur), font10);
            // The closing line adds sum_j, sum_m and both tax amounts, as in ListSum.
            Paragraph paragraph10 = new Paragraph(chunk9);
            paragraph10.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraph10);
            //НДС
            if (!nds_txt.isEmpty()) {
                Chunk chunk_nds = new Chunk(nds_txt, font10);
                Paragraph paragraph_nds = new Paragraph(chunk_nds);
                paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
                document.add(paragraph_nds);
            }
            if (!npd_txt_job.isEmpty()) {
                // npd texts print on one line each with their line breaks removed.
                Chunk chunk_npd = new Chunk(npd_txt_job.replace("\n", ""), font10);
                Paragraph paragraph_nds = new Paragraph(chunk_npd);
                paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
                document.add(paragraph_nds);
            }
            if (!npd_txt_mat.isEmpty()) {
                Chunk chunk_npd = new Chunk(npd_txt_mat.replace("\n", ""), font10);
                Paragraph paragraph_nds = new Paragraph(chunk_npd);
                paragraph_nds.setAlignment(Element.ALIGN_RIGHT);
                document.add(paragraph_nds);
            }
            //Примечание
            if (dbSmeta.selectName(id_est).getNote() != null && !dbSmeta.selectName(id_est).getNote().equals("")) {
                // Note block only for a non-null, non-empty note.
                Chunk p = new Chunk(" ");
                document.add(new Paragraph(p));
                Chunk chunk0 = new Chunk(String.format("%s: %s", context.getString(R.string.smeta_note), dbSmeta.selectName(id_est).getNote()), font10);
                document.add(new Paragraph(chunk0));
            }
            dbSmeta.close();
            document.close();
        } catch (FileNotFoundException | DocumentException e) {
            // The failure is reported through MyCrash and nothing is rethrown.
            new MyCrash().setCrash(e);
        }
    }
    /**
     * Builds a price list from the given MDPrice rows rather than from the database. It writes the
     * logo, price title and current date, then a four-column table of number, name, unit and
     * price. A row with non-null getItems becomes a group heading; any other row is an entry. The
     * currency comes from the PrefsUtil.currency preference, and DBSmeta is opened only to supply
     * the logo.
     */
    public static void PricePdf(Context context, File file, ArrayList<MDPrice> data) throws FileNotFoundException, DocumentException {
        Document document = Doc(file);
        document.open();
        DBSmeta dbSmeta = new DBSmeta(context);
        Font font6 = font(9, Font.NORMAL);
        Font font10 = font(10, Font.NORMAL);
        Font font12 = font(12, Font.BOLD);
        String numeration = PrefsUtil.numeration_smeta();
        // The currency comes from the preference, since this report has no estimate id to look one
        // up by.
        String cur = PrefsUtil.currency();
        //Создаем таблицу заголовков
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.addCell(logo(dbSmeta));

        Phrase title = new Phrase(context.getString(R.string.price), font12);
        PdfPCell cell_title = new PdfPCell(title);
        cell_title.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_title.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell_title);

        // The date is the moment of generation, not a caller-supplied date.
        Phrase date00 = new Phrase(context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(new Date()), font10);
        PdfPCell cell_date = new PdfPCell(date00);
        cell_date.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_date.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell_date);
        document.add(table);

        Chunk chunk = new Chunk(" ");
        document.add(new Paragraph(chunk));

        // Four columns of 0.7, 14, 2, 2 (total 18.7), so the name takes about 75% of the width.
        // There is no section title row, so the heading row comes first.
        PdfPTable table_job = new PdfPTable(new float[]{0.7f, 14f, 2f, 2f});
        table_job.setWidthPercentage(100);

        Phrase p1 = new Phrase(context.getString(R.string.num), font10);
        PdfPCell cell1 = new PdfPCell(p1);
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_job.addCell(cell1);
        Phrase p2 = new Phrase(context.getString(R.string.name_), font10);
        PdfPCell cell2 = new PdfPCell(p2);
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_job.addCell(cell2);
        Phrase p3 = new Phrase(context.getString(R.string.unit_measure), font10);
        PdfPCell cell3 = new PdfPCell(p3);
        cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_job.addCell(cell3);
        Phrase p4 = new Phrase(context.getString(R.string.price_value) + " (" + cur + ")", font10);
        PdfPCell cell4 = new PdfPCell(p4);
        cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_job.addCell(cell4);

        // i counts entries only; headings do not take a number.
        int i = 1;
        for (int j = 0; j < data.size(); j++) {
            MDPrice mdj = data.get(j);
            // Logs each row's heading and text before drawing it.
            Logger.L(mdj.getItems()+";"+mdj.getText());
            // A non-null getItems marks a group heading: an empty number cell plus a title
            // spanning three columns in the 10-point font, and a numbering restart in items mode.
            // Example: heading, entry, entry, heading, entry print 1, 2, 1 in items mode and 1, 2,
            // 3 otherwise.
            if (mdj.getItems() != null){
                Phrase empty = new Phrase("");
                table_job.addCell(new PdfPCell(empty));
                Phrase c = new Phrase(mdj.getItems(), font10);
                PdfPCell cell5 = new PdfPCell(c);
                cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell5.setColspan(3);
                table_job.addCell(cell5);
                if (numeration.equals("items"))
                    i = 1;
            }else {
                Phrase a = new Phrase(String.valueOf(i++), font6);
                PdfPCell cel = new PdfPCell(a);
                table_job.addCell(cel).setHorizontalAlignment(Element.ALIGN_CENTER);
                Phrase b = new Phrase(mdj.getText(), font6);
                PdfPCell cel1 = new PdfPCell(b);
                table_job.addCell(cel1);
                Phrase b1 = new Phrase(mdj.getMeasure(), font6);
                PdfPCell cel11 = new PdfPCell(b1);
                table_job.addCell(cel11).setHorizontalAlignment(Element.ALIGN_CENTER);
                // The price is placed as getPrice gives it, not passed through NF.fin, so its
                // formatting is whatever the row holds.
                Phrase b2 = new Phrase(mdj.getPrice(), font6);
                PdfPCell cel2 = new PdfPCell(b2);
                table_job.addCell(cel2).setHorizontalAlignment(Element.ALIGN_CENTER);
            }
        }
        document.add(table_job);
        dbSmeta.close();
        document.close();
    }

    /**
     * Builds a finance report for one object id from DBFin. It writes a title, an optional object
     * line when name is non-empty and the name DBFin stores for id_obj. Then comes one four-column
     * table with two blocks and a balance row. Rows come from list_out with type 1 for the first
     * block and 0 for the second. Each block is numbered from 1 and totaled in BigDecimal, and the
     * balance is the first total minus the second.
     */
    public static void FinancePdf(Context context, long id_obj, String name, File file) throws FileNotFoundException, DocumentException {
        DBFin dbFin = new DBFin(context);
        Document document = Doc(file);
        document.open();
        Font font6 = font(9, Font.NORMAL);
        Font font10 = font(10, Font.NORMAL);
        Font font12 = font(12, Font.BOLD);
        // Title table: one full-width column of borderless, centered rows.
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        Phrase finance = new Phrase(context.getString(R.string.report_on_finances), font12);
        PdfPCell cell = new PdfPCell(finance);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        // Object line only when the caller passes a non-empty name; a null name would throw at
        // isEmpty.
        if (!name.isEmpty()) {
            Phrase theme = new Phrase(context.getString(R.string.object) + ": " + name, font6);
            PdfPCell cell0 = new PdfPCell(theme);
            cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell0.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell0);
        }

        // This second line is always present and shows the name DBFin stores for id_obj.
        Phrase theme0 = new Phrase(dbFin.selectName(id_obj).getName(), font6);
        PdfPCell cell00 = new PdfPCell(theme0);
        cell00.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell00.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell00);
        document.add(table);
        Chunk chunk = new Chunk(" ");
        document.add(new Paragraph(chunk));
        PdfPTable table1 = new PdfPTable(4);
        // Relative widths 0.6, 3, 8, 2 (total 13.6) for number, date, description and sum; the
        // description takes about 59% of the width.
        float[] widths = new float[]{0.6f, 3f, 8f, 2f};
        table1.setWidths(widths);
        table1.setWidthPercentage(100);
        // Cells added as bare phrases copy the default cell's settings at the moment they are
        // added. The default cell is therefore reconfigured before each such call to set
        // per-column alignment and colspan.
        table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

        // The heading row uses the default cell, centered as set just above.
        table1.addCell(new Phrase(context.getString(R.string.num), font10));
        table1.addCell(new Phrase(context.getString(R.string.date), font10));
        table1.addCell(new Phrase(context.getString(R.string.description), font10));
        table1.addCell(new Phrase(context.getString(R.string.sum), font10));

        // Explicit cells for block headings: a fixed 20-point height and a span over all four
        // columns.
        PdfPCell cell_dohody = new PdfPCell(new Phrase(context.getString(R.string.profits), font10));
        cell_dohody.setFixedHeight(20);
        cell_dohody.setColspan(4);
        cell_dohody.setHorizontalAlignment(Element.ALIGN_CENTER);
        table1.addCell(cell_dohody);
        // Resets the span to one column so the data rows that follow add one cell per column.
        table1.getDefaultCell().setColspan(1);
        BigDecimal plus_itogo = BigDecimal.ZERO;
        int i = 1;
        // Type 1 rows fill the first block; the raw list elements are cast to MyDataFin.
        ArrayList list1 = dbFin.list_out(id_obj, 1);
        for (Iterator it = list1.iterator(); it.hasNext(); ) {
            MyDataFin mdf = (MyDataFin) it.next();
            // Per-cell alignment: number and date centered, description left, amount right.
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.addCell(new Phrase(String.valueOf(i++), font6));
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.addCell(new Phrase(mdf.getDate(), font6));
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table1.addCell(new Phrase(mdf.getNote(), font6));
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(new Phrase(NF.fin(mdf.getSum()), font6));
            // The total accumulates in BigDecimal and converts to double only for display.
            plus_itogo = plus_itogo.add(BigDecimal.valueOf(mdf.getSum()));
        }
        // Total row: the label spans three columns through the default cell, then the colspan goes
        // back to one for the amount.
        table1.getDefaultCell().setColspan(3);
        table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        table1.addCell(new Phrase(context.getString(R.string.total_), font6));
        table1.getDefaultCell().setColspan(1);
        table1.addCell(new Phrase(NF.fin(plus_itogo.doubleValue()), font6));
        // Header of the second block, with the same fixed height and full span as the first.
        PdfPCell cell_rashody = new PdfPCell(new Phrase(context.getString(R.string.expenses), font10));
        cell_rashody.setFixedHeight(20);
        cell_rashody.setColspan(4);
        cell_rashody.setHorizontalAlignment(Element.ALIGN_CENTER);
        table1.addCell(cell_rashody);
        table1.getDefaultCell().setColspan(1);
        BigDecimal minus_itogo = BigDecimal.ZERO;
        // A second counter, so rows of this block are numbered from 1 again.
        int i1 = 1;
        // Type 0 rows fill the second block.
        ArrayList list2 = dbFin.list_out(id_obj, 0);
        for (Iterator it2 = list2.iterator(); it2.hasNext(); ) {
            MyDataFin mdf = (MyDataFin) it2.next();
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.addCell(new Phrase(String.valueOf(i1++), font6));
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.addCell(new Phrase(mdf.getDate(), font6));
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table1.addCell(new Phrase(mdf.getNote(), font6));
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(new Phrase(NF.fin(mdf.getSum()), font6));
            minus_itogo = minus_itogo.add(BigDecimal.valueOf(mdf.getSum()));
        }
        table1.getDefaultCell().setColspan(3);
        table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        table1.addCell(new Phrase(context.getString(R.string.total_), font6));
        table1.getDefaultCell().setColspan(1);
        table1.addCell(new Phrase(NF.fin(minus_itogo.doubleValue()), font6));
        // The balance row keeps these default-cell settings: a three-column label at least 20
        // points tall, with text right-aligned at the bottom of the cell, which leaves space above
        // it.
        table1.getDefaultCell().setColspan(3);
        table1.getDefaultCell().setMinimumHeight(20);
        table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        table1.getDefaultCell().setVerticalAlignment(Element.ALIGN_BOTTOM);
        table1.addCell(new Phrase(context.getString(R.string.balance) + ":", font6));
        table1.getDefaultCell().setColspan(1);
        // The balance is the first total minus the second: 15000 minus 4000 prints 11000, and a
        // larger second total prints a negative figure.
        table1.addCell(new Phrase(NF.fin(plus_itogo.subtract(minus_itogo).doubleValue()), font6));
        document.add(table1);
        // The document is closed before the DBFin helper; all data has been read by this point.
        document.close();
        dbFin.close();
    }
}
