/*
 * Page event for the export PDF that draws a footer on every page reading "current / total". The
 * total is not known while pages are written, so one shared template is placed on each page and
 * filled in when the document closes. Because every page shows that same template, all pages
 * display the final count.
 */
package ru.obvador.foreman.tools.pdf_util;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.util.Locale;

public class Header extends PdfPageEventHelper {
    PdfTemplate pageTemplate;
    Image total;
    Font font;
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        // A 30×16 point template is reserved once. Every footer shows it, so its size bounds how
        // many digits of the total fit.
        pageTemplate = writer.getDirectContent().createTemplate(30, 16);
        try {
            // Wrapping the template as an Image lets it sit in a table cell. Marking it ARTIFACT
            // keeps the page numbering out of the document's tagged content.
            total = Image.getInstance(pageTemplate);
            total.setRole(PdfName.ARTIFACT);
            font = new Font(Font.FontFamily.TIMES_ROMAN, 7);
        } catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // footer row: "N /" followed by the total page count filled in on close
        PdfPTable table = new PdfPTable(new float[]{1, 1, 1});
        // The table needs an absolute total width, because writeSelectedRows draws it at fixed
        // coordinates rather than in the page flow.
        table.setTotalWidth(document.getPageSize().getWidth() + 180);
        table.getDefaultCell().setFixedHeight(20);
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        // The empty first cell fills the left third, and the number and the total sit in the right
        // two cells.
        table.addCell(new Phrase("", font));
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(new Phrase(String.format(Locale.getDefault(), "%d /", writer.getPageNumber()), font));
        PdfPCell cell = new PdfPCell(total);
        cell.setBorder(Rectangle.BOTTOM);
        table.addCell(cell);
        PdfContentByte canvas = writer.getDirectContent();
        canvas.beginMarkedContentSequence(PdfName.ARTIFACT);
        // Draws every row, from row 0 to -1 meaning the last row, with the top-left corner 36
        // points from the left and 18 points above the bottom of the page.
        table.writeSelectedRows(0, -1, 36, 18, canvas);
        canvas.endMarkedContentSequence();
    }

    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // At close, the page number is that of the last page, which is the total.
        ColumnText.showTextAligned(pageTemplate, Element.ALIGN_LEFT, new Phrase(String.valueOf(writer.getPageNumber()), font), 0, 7, 0);
    }
}
