/*
 * Writes estimate data from DBObjects and DBSmeta into single-sheet Excel workbooks with the jxl
 * library, in five layouts: a priced estimate, a report for a date range, a quantity-only list, a
 * list with sums only, and a full priced list, the last three read through out_list_list with a
 * var argument. Each export opens the workbook on the given file, resets the static row cursor
 * iRows and last column index allCol, then writes rows strictly top to bottom, merging a span
 * first and putting the label or number in its first cell. Cells go through addLabel, addLabel2
 * and addNumber with a fresh format from the TITLE and CF factories; addLabel and addLabel2 read
 * iRows to grow the current row, and the image helpers read iRows and the logo, stamp and sign
 * flags to place pictures. Because iRows and allCol are static, exports must run one at a time.
 * Each export closes both database helpers, then writes and closes the workbook; an IOException
 * goes to MyCrash while a WriteException reaches the caller.
 */
package ru.obvador.foreman.objects.export;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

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
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

/**
 * All helpers are static except addCaption, countString and the five export methods, which need an
 * instance but keep no instance state; all row position lives in the static iRows.
 */
class XlsUtil {
	/**
	 * Row index where the next content goes, shared by every helper and export; each export sets
	 * it to 0 before writing and moves it down as rows are filled.
	 */
	static int iRows;
	/**
	 * Index of the last column; exports set it to 9, so full-width merges span columns 0 to 9 and
	 * every total amount lands in column 9.
	 */
	static int allCol;
	/**
	 * Table keys passed to the DBSmeta list queries and to DBObjects.RatioText and done_akt;
	 * tab_JOB selects the work list and tab_MAT the materials list.
	 */
	static final String tab_JOB = "Smeta";
	static final String tab_MAT = "Materials";
    /**
     * Flags read by the image helpers; as static booleans they start false, so a logo, stamp or
     * signature is added only after they are set true.
     */
    static boolean logo, stamp, sign;

    /**
     * Each factory builds a new format on every call. This one is 9-point, left and top aligned
     * and wrapped with no border, used for free text, signature lines and the blank spacer rows.
     */
    static WritableCellFormat TITLE() throws WriteException {
		WritableCellFormat cf =new WritableCellFormat(font(9));
		cf.setAlignment(Alignment.LEFT);
		cf.setVerticalAlignment(VerticalAlignment.TOP);
		cf.setWrap(true);
		return cf;
	}
	/**
	 * 12-point centred heading without wrapping, used for the main document title.
	 */
	static WritableCellFormat TITLE1() throws WriteException {
		WritableCellFormat cf2 =new WritableCellFormat(font(12));
		cf2.setAlignment(Alignment.CENTRE);
		cf2.setVerticalAlignment(VerticalAlignment.CENTRE);
		return cf2;
	}
	/**
	 * 9-point centred text with no wrap or border, used for the date line and the item-name rows.
	 */
	static WritableCellFormat TITLE2() throws WriteException {
		WritableCellFormat cf1 =new WritableCellFormat(font(9));
		cf1.setAlignment(Alignment.CENTRE);
		cf1.setVerticalAlignment(VerticalAlignment.CENTRE);
		return cf1;
	}
	/**
	 * 9-point centred, wrapped, with a thin border on all sides; used for table captions, header
	 * rows and the date values of the period report.
	 */
	static WritableCellFormat CF1() throws WriteException {
		WritableCellFormat cf1 =new WritableCellFormat(font(9));
		cf1.setAlignment(Alignment.CENTRE);
		cf1.setVerticalAlignment(VerticalAlignment.CENTRE);
		cf1.setWrap(true);
		cf1.setBorder(Border.ALL, BorderLineStyle.THIN);
		return cf1;
	}
	/**
	 * Left-aligned wrapped cell with a black hairline border, for the merged name column of table
	 * rows.
	 */
	static WritableCellFormat CF2() throws WriteException {
		WritableCellFormat cf1 =new WritableCellFormat(font(9));
		cf1.setAlignment(Alignment.LEFT);
		cf1.setVerticalAlignment(VerticalAlignment.CENTRE);
		cf1.setWrap(true);
		cf1.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
		return cf1;
	}
	/**
	 * Centred wrapped cell with a black hairline border, for numbering, unit, quantity, price and
	 * sum cells of table rows.
	 */
	static WritableCellFormat CF3() throws WriteException {
		WritableCellFormat cf1 =new WritableCellFormat(font(9));
		cf1.setAlignment(Alignment.CENTRE);
		cf1.setVerticalAlignment(VerticalAlignment.CENTRE);
		cf1.setWrap(true);
		cf1.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
		return cf1;
	}
	/**
	 * Centred amount cell with only a medium top border, so each total row is ruled off from the
	 * table above it.
	 */
	static WritableCellFormat CF4() throws WriteException {
		WritableCellFormat cf4 =new WritableCellFormat(font(9));
		cf4.setAlignment(Alignment.CENTRE);
		cf4.setVerticalAlignment(VerticalAlignment.CENTRE);
		cf4.setWrap(true);
		cf4.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
		return cf4;
	}
	/**
	 * Right-aligned label with the same medium top rule as CF4, placed in merged columns 0 to 8 to
	 * the left of a CF4 amount.
	 */
	static WritableCellFormat CF5() throws WriteException {
		WritableCellFormat cf5 =new WritableCellFormat(font(9));
		cf5.setAlignment(Alignment.RIGHT);
		cf5.setVerticalAlignment(VerticalAlignment.CENTRE);
		cf5.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
		return cf5;
	}
	/**
	 * Same settings as CF3; used for group subtotal amounts and, in the period report, for element
	 * sums.
	 */
	static WritableCellFormat CF6() throws WriteException {
		WritableCellFormat cf6 =new WritableCellFormat(font(9));
		cf6.setAlignment(Alignment.CENTRE);
		cf6.setVerticalAlignment(VerticalAlignment.CENTRE);
		cf6.setWrap(true);
		cf6.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
		return cf6;
	}
	/**
	 * Right-aligned, unwrapped, with a black hairline border, for the group subtotal label spread
	 * over columns 0 to 8.
	 */
	static WritableCellFormat CF7() throws WriteException {
		WritableCellFormat cf7 =new WritableCellFormat(font(9));
		cf7.setAlignment(Alignment.RIGHT);
		cf7.setVerticalAlignment(VerticalAlignment.CENTRE);
		cf7.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
		return cf7;
	}
	/**
	 * Right-aligned text with no border, for item totals, grand totals and the tax and payment
	 * lines across the full width.
	 */
	static WritableCellFormat CF8() throws WriteException {
		WritableCellFormat cf7 =new WritableCellFormat(font(9));
		cf7.setAlignment(Alignment.RIGHT);
		cf7.setVerticalAlignment(VerticalAlignment.CENTRE);
		return cf7;
	}
	/**
	 * 8-point version of CF1, for the header cells of the report-date table.
	 */
	static WritableCellFormat CF9() throws WriteException {
		WritableCellFormat cf7 =new WritableCellFormat(font(8));
		cf7.setAlignment(Alignment.CENTRE);
		cf7.setVerticalAlignment(VerticalAlignment.CENTRE);
		cf7.setWrap(true);
		cf7.setBorder(Border.ALL, BorderLineStyle.THIN);
		return cf7;
	}
	/**
	 * 8-point left-aligned wrapped text, vertically centred, used for the closing akt_text
	 * paragraph.
	 */
	static WritableCellFormat CF10() throws WriteException {
		WritableCellFormat cf10 =new WritableCellFormat(font(8));
		cf10.setAlignment(Alignment.LEFT);
		cf10.setVerticalAlignment(VerticalAlignment.CENTRE);
		cf10.setWrap(true);
		return cf10;
	}
	/**
	 * 8-point left and top aligned wrapped text, used for the three info blocks in the estimate
	 * header.
	 */
	static WritableCellFormat CF11() throws WriteException {
		WritableCellFormat cf11 =new WritableCellFormat(font(8));
		cf11.setAlignment(Alignment.LEFT);
		cf11.setVerticalAlignment(VerticalAlignment.TOP);
		cf11.setWrap(true);
		return cf11;
	}
	/**
	 * Writes a label and sets the column's width from the text, so the last caption written in a
	 * column decides its width.
	 */
	void addCaption(WritableSheet s, int col, int row, String a, WritableCellFormat crf)
			throws WriteException {
		Label l = new Label(col, row, a, crf);
		// Width is the count of non-space characters; "Total sum" gives 8.
		s.setColumnView(col, countString(a));
		s.addCell(l);
	}
	/**
	 * Writes a numeric cell; a null a throws NullPointerException when it is unboxed.
	 */
	static void addNumber(WritableSheet s, int col, int row, Double a, WritableCellFormat crf)
			throws WriteException {
		jxl.write.Number n = new jxl.write.Number(col, row, a.doubleValue(), crf);
		s.addCell(n);
	} 
	/**
	 * Overload for group numbers: the int n passed at the call sites is boxed to Integer, which
	 * selects this version.
	 */
	static void addNumber(WritableSheet s, int col, int row, Integer a, WritableCellFormat crf)
			throws WriteException {
		jxl.write.Number n = new jxl.write.Number(col, row, a.intValue(), crf);
		s.addCell(n);
	}
	/**
	 * Writes a text cell at (col, row) and, when row is the current iRows, makes sure that row is
	 * tall enough for the text, in steps of one line height h.
	 */
	static void addLabel(WritableSheet s, int col, int row, String a, WritableCellFormat crf)
			throws WriteException {
		Label l = new Label(col, row, a, crf);
		// h is the line height for the format's font: 9-point gives (int)(18 * 13.5) = 243,
		// 8-point gives 216 and 12-point gives 324.
		int h = (int) (18*(crf.getFont().getPointSize() * 1.5));
		// Only the row under the cursor is resized; the export methods pass iRows here, often as
		// ++iRows, so the check holds when the caller follows the cursor.
		if(iRows==row ) {
			int  y = l.getContents().length();
			// grow the row height for roughly every 60 characters of text
			int tmp = Divmod.dm(y, 60.0F);
			// The height only grows: with tmp = 2 and a 9-point font the target is 3 * 243 = 729,
			// and a row an earlier cell already made taller is left as it is, so several cells on
			// one row end at the height of the tallest.
			if (s.getRowView(iRows).getSize() < ((tmp + 1) * h)) s
				.setRowView(iRows, (tmp + 1) * h);
		}
			s.addCell(l);
	}
	/**
	 * Variant of addLabel for the multi-line info blocks, with its own length step and no extra
	 * line added to the target height.
	 */
	static void addLabel2(WritableSheet s, int col, int row, String a, WritableCellFormat crf)
			throws WriteException {
		Label l = new Label(col, row, a, crf);
		int h = (int) (18*(crf.getFont().getPointSize() * 1.5));
		if(iRows==row ) {
			// Measures the raw argument rather than the cell contents; a null a throws
			// NullPointerException here, before any cell is added.
			int  y = a.length();
			int tmp = Divmod.dm(y, 18.0F);
			// The target is tmp * h with no extra line, so when tmp is 0 the target is 0 and the
			// row is never changed; with tmp = 3 and a 9-point font the target is 729.
			if (s.getRowView(iRows).getSize() < ((tmp) * h)) s.setRowView(
					iRows, (tmp) * h);
		}
		s.addCell(l);
	}
	/**
	 * Counts characters other than the plain space ' '; tabs and newlines still count, and an
	 * empty string gives 0.
	 */
	private int countString(String point) {
		int resultSum = 0;
		for(int n = 0; n < point.length(); n++) {
			if(point.charAt(n) != ' ')
				resultSum++;
		}
		return resultSum;
	}
	/**
	 * Places the image file from FileUtil.logo(), when that file exists, and reserves two
	 * full-width rows of height 350 for it, leaving iRows on the row after them.
	 */
	private static void addLogo(WritableSheet ws) throws WriteException {
		if(FileUtil.logo().exists())	{
			// The anchor is fixed at column 1, row 0, one column wide and two rows tall, so it
			// sits over the reserved rows only when iRows is 0 on entry.
			WritableImage image = new WritableImage(1d, 0d, 1d, 2d,FileUtil.logo());
			ws.addImage(image);
			ws.mergeCells(0, iRows, allCol , iRows);
			ws.setRowView(iRows, 350);
			// Java evaluates arguments left to right, so ++iRows runs before the fourth argument
			// is read and both row arguments are the new iRows, giving a one-row merge.
			ws.mergeCells(0, ++iRows, allCol  , iRows);
			ws.setRowView(iRows, 350);
			++iRows;
		}
	}
	/**
	 * Adds the stored logo bytes at column 1 of the current row, sizes columns 1 and 2 and that
	 * row from the image's aspect and PrefsUtil.logo_size(), then reserves one spacer row, leaving
	 * iRows two rows lower. Nothing happens, and iRows stays put, when the stored logo has five
	 * bytes or fewer or the logo flag is false.
	 */
	static void addLogo(WritableSheet ws, DBSmeta dbSmetaJava) throws WriteException {
		if (dbSmetaJava.getLogo().length > 5)
			if(logo){
				SheetSettings sheetSettings = ws.getSettings();
				 // Anchored at column 1 of the current row, one column by one row before the
				 // column and row sizes below stretch it.
				 WritableImage image = new WritableImage(1, iRows, 1d, 1d ,dbSmetaJava.getLogo());

				 // sw is the height-to-width factor: integer division gives 0 for an image wider
				 // than tall, which becomes 1; otherwise the float ratio is rounded. A 100 wide by
				 // 300 high image gives sw = 3; a 200 by 100 image gives sw = 1.
				 int sw = image.getImageHeight() / image.getImageWidth() == 0 ? 1 : Math.round((float)image.getImageHeight() / image.getImageWidth());
				 // dw is the width-to-height factor by the same rule: a 150 by 100 image gives 150
				 // / 100 = 1, not 0, so dw = Math.round(1.5f) = 2; a 100 by 300 image gives dw =
				 // 1.
				 int dw = image.getImageWidth() / image.getImageHeight() == 0 ? 1 :Math.round((float)image.getImageWidth() / image.getImageHeight());

					 ws.addImage(image);
					ws.mergeCells(0, iRows, allCol  , iRows);
			        // Column 1 holds the logo and widens with the aspect factor dw. Column 2 gets
			        // the rest of two default column widths, so columns 1 and 2 together stay at
			        // twice the default width. If (logo_size/6)*dw is more than twice the default
			        // width, column 2 gets width 0.
			        ws.setColumnView(1, (PrefsUtil.logo_size()/6)*dw);
					int dw2 = sheetSettings.getDefaultColumnWidth();
			        ws.setColumnView(2, Math.max(0, (dw2+dw2)-((PrefsUtil.logo_size() / 6) * dw)));
			        // Row height scales with logo_size and sw: logo_size 60 with sw 1 gives 15 *
			        // 60 * 1 = 900, and a tall image with sw 3 gives 2700.
			        ws.setRowView(iRows, 15 * PrefsUtil.logo_size() * sw);
			        // Same left-to-right evaluation as in the file-based addLogo: this merges only
			        // the new row.
			        ws.mergeCells(0, ++iRows, allCol , iRows);
					ws.setRowView(iRows, 350);
					++iRows;
			}
	}
	/**
	 * Places the stored signature on the current row and sets that row to 32 * 60 = 1920 without
	 * advancing iRows; it does nothing when the stored bytes number five or fewer or the sign flag
	 * is false.
	 */
	static void addSignature(WritableSheet ws, DBSmeta db) throws RowsExceededException {
		if (db.getSignature().length > 5)
			if(sign) {
				// Starts at column 5, a twentieth of a row below the row's top, and spans 2.2
				// columns by 0.4 of a row.
				WritableImage image = new WritableImage(5, iRows + 0.05, 2.2d, 0.4d, db.getSignature());
				ws.addImage(image);
				ws.setRowView(iRows, 32 * 60);
			}
	}
	/**
	 * Same rule as addSignature for the stamp: it needs more than five stored bytes and the stamp
	 * flag, and leaves iRows unchanged.
	 */
	static void addStamp(WritableSheet ws, DBSmeta db) throws RowsExceededException {
		if (db.getStamp().length > 5) {
			if(stamp) {
				ws.getRowView(iRows - 1).getSize();
				// Anchored at column 6, two columns by one row; with the signature spanning
				// columns 5 to 7.2, the two images share columns 6 to 7.2 of the same row.
				WritableImage image = new WritableImage(6, iRows, 2d, 1d, db.getStamp());
				ws.addImage(image);
				ws.setRowView(iRows, 32 * 60);
			}
		}
	}
	/**
	 * Creates a writable workbook bound to f; the file gets its content only when write() and then
	 * close() are called, which each export does last.
	 */
	public static WritableWorkbook workbook(File f)throws IOException{
		WorkbookSettings ws = new WorkbookSettings();
		// Cell data is buffered in a temporary file instead of memory while the sheet is built.
		ws.setUseTemporaryFileDuringWrite(true);
		ws.setLocale(Locale.getDefault());
		ws.setFormulaAdjust(true);
		return Workbook.createWorkbook(f, ws);
	}
	/**
	 * Returns a new bold italic font of the given point size: Arial when the PrefsUtil.Font()
	 * preference equals "calibri", Times for any other value; every format factory calls it, so
	 * the preference is read for each format.
	 */
	public static WritableFont font(int size){
		if (PrefsUtil.Font().equals("calibri"))
			return new WritableFont(WritableFont.ARIAL, size, WritableFont.BOLD, true);
		else
			return new WritableFont(WritableFont.TIMES, size, WritableFont.BOLD, true);
	}
	/**
	 * Builds the priced estimate: header with the document number, date d and three info blocks,
	 * then for each local estimate its work and material tables with group subtotals, totals and
	 * any ratio lines, then the grand total, tax lines, optional prepayment rows, the estimate
	 * note and the signature block. work and mat choose the tables, adv adds prepayment lines, and
	 * note appends each element's note under its text.
	 */
	public void est_xls(Context context, long estId, boolean work, boolean mat, Date d, boolean adv, boolean note, File xls)
			throws WriteException {
		try {
			WritableWorkbook WB = workbook(xls);
			WritableSheet WS = WB.createSheet(context.getString(R.string.sheet), 1);
			// Portrait A4 with header and footer margins of 0.
			WS.setPageSetup( PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBObjects objectsJava = new DBObjects(context);
            DBSmeta db = new DBSmeta(context);
			long obj_id = objectsJava.selectMain(estId).getObject_id();
			// cur is appended to every money heading and total line.
			final String cur = objectsJava.Cur(estId);
			double sum_prepay = objectsJava.sum_prepay(estId);
			// Taxes are requested with the work and mat flags here, while the other priced layouts
			// pass the summed table amounts.
			TypeTaxes tax = EstUtil.taxes_obj(estId, work, mat);
			final double sum_nds = tax.getNds_sum();
			final double sum_npd = tax.getNpd_sum();
			String al_nds = tax.getNds_txt();
			String al_npd_job = tax.getNpd_txt_job_full();
			String al_npd_mat = tax.getNpd_txt_mat_full();



			// Cursor and width must be reset because an earlier export leaves them at its final
			// row.
			iRows = 0;
            allCol = 9;
			// The logo goes first; when it is added iRows moves down two rows so the title follows
			// it, otherwise the title is row 0.
			addLogo(WS,db);
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows,
					context.getString(R.string.object_smeta_title) + " №" + objectsJava.selectMain(estId).getNum(),
					TITLE1());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			// Pattern used throughout: merge row iRows + 1, then write with ++iRows so the label
			// lands in the first cell of that same merged row and addLabel sees row == iRows.
			addLabel(WS, 0, ++iRows, " "+context.getString(R.string.from)+" " + PrefsUtil.sdf_d_m_y().format(d), TITLE2());
			// The info row splits into contractor (columns 0 to 3), object and money summary (4 to
			// 6) and client (7 to 9); all three use addLabel2 on one row, so it ends at the height
			// needed by the longest block.
			WS.mergeCells(0, iRows+1, 3, iRows+1);
            addLabel2(WS, 0, ++iRows, EstUtil.contractor_obj_info(context, estId), CF11());
			WS.mergeCells(4, iRows, 6, iRows);
			// Only when adv is set: the paid amount and the remainder, so a total of 1000 with 300
			// prepaid shows 300 paid and 1000 - 300 = 700 to pay; otherwise an empty string.
			String prepay = (adv) ? String.format("\n%s: %s %s\n%s: %s %s", context.getString(R.string.pay),
					NF.fin(sum_prepay), cur, context.getString(R.string.all_to_pay),
					NF.fin((tax.getSum_total() - sum_prepay)), cur):"";
			// Object name and estimate total, followed directly by the three tax texts and the
			// prepay text; empty texts add nothing, and newlines inside the tax texts stay here,
			// unlike the grand-total lines below where the NPD texts lose them.
			addLabel2(WS, 4, iRows, String.format("%s: %s\n%s: %s %s", context.getString(R.string.object)
                    , objectsJava.selectObject(obj_id).getName()
					, context.getString(R.string.estimate_sum), NF.fin(tax.getSum_total()), cur)+al_nds+al_npd_job+al_npd_mat+prepay, CF11());
			WS.mergeCells(7, iRows, allCol, iRows);
            addLabel2(WS, 7, iRows, EstUtil.client_info_obj(context, estId), CF11());
			WS.mergeCells(0, iRows+1, allCol, iRows+1);
			// An empty full-width row separates the header from the first item.
			addLabel(WS, 0, ++iRows, "", TITLE());
			++iRows;
			// One block per local estimate, in the order ListLocalEst returns them.
			for (long ids_local_est : objectsJava.ListLocalEst(estId)) {
				// & and | are the non-short-circuit operators, so both lists are queried every
				// time; the item title appears only when a table below will be printed for it.
				if ((db.out_list_est(ids_local_est, tab_JOB).size() != 0 & (work))
					| (db.out_list_est(ids_local_est, tab_MAT).size() != 0 & (mat))) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, context.getString(R.string.item_)+" "+db.selectName(ids_local_est).getName(), TITLE2());
                    ++iRows;
				}
				// Per-item totals, reset for every local estimate; they feed this item's total
				// line only.
				BigDecimal s_job = BigDecimal.ZERO;
				BigDecimal s_mat = BigDecimal.ZERO;
				ArrayList<MDSmeta> arr_smeta_job = new ArrayList<>(
						db.out_list_est(ids_local_est, tab_JOB));
				ArrayList<MDSmeta> arr_smeta_mat = new ArrayList<>(
						db.out_list_est(ids_local_est, tab_MAT));
				// Work table: a blank separator row, the caption, a header row, one row per entry,
				// then the total rows.
				if ((arr_smeta_job.size() != 0 & (work))) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, "", TITLE());
					WS.mergeCells(0, iRows+1, allCol, iRows+1);
					addLabel(WS, 0, ++iRows, context.getString(R.string.work), CF1());
					// Column 0 is narrowed to 4 for the numbering; each table sets it again to the
					// same value.
					WS.setColumnView(0, 4);
					addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
					// Layout: number in column 0, name merged over 1 to 5, unit 6, quantity 7,
					// price 8 and sum 9, with cur in the money headings.
					WS.mergeCells(1, iRows, 5, iRows);
					addLabel(WS, 1, iRows, context.getString(R.string.name_work), CF1());
					addLabel(WS, 6, iRows, context.getString(R.string.unit_measure), CF1());
					addLabel(WS, 7, iRows, context.getString(R.string.quant), CF1());
					addLabel(WS, 8, iRows, context.getString(R.string.price_value) + " (" + cur + ")", CF1());
					addLabel(WS, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", CF1());
					iRows++;
					// n is the group number and n_txt the entry number within the group; both
					// restart at 1 for each table.
					int n = 1;
					int n_txt = 1;
					for (int i = 0; i < arr_smeta_job.size(); i++) {
						MDSmeta m = arr_smeta_job.get(i);
						// Numbering by tag: for item, element, element, sum, item, element the
						// first column reads 1, 1.1, 1.2, the subtotal row, 2, 2.1; an element
						// before any item takes the current n.
						switch (m.getTag()) {
						case "item":
							addNumber(WS, 0, iRows, n, CF3());
							WS.mergeCells(1, iRows, 5, iRows);
							addLabel(WS, 1, iRows, m.getItem(), CF2());
							addLabel(WS, 6, iRows, "", CF3());
							addLabel(WS, 7, iRows, "", CF3());
							addLabel(WS, 8, iRows, "", CF3());
							addLabel(WS, 9, iRows, "", CF3());
							n_txt = 1;
							break;
						case "element":
							 addLabel(WS, 0, iRows, String.format("%s.%s", n, n_txt++), CF3());
							 WS.mergeCells(1, iRows, 5, iRows);
							 // With note set, the entry's note follows on a new line in the same
							 // wrapped cell, and its length counts toward addLabel's row height.
							 addLabel(WS, 1, iRows, m.getText() +(note?"\n" + m.getNote():""), CF2());
							 addLabel(WS, 6, iRows, m.getMeasure(), CF3());
							 addNumber(WS, 7, iRows, BigD.d(m.getQuantity()), CF3());
							 addNumber(WS, 8, iRows, BigD.d(m.getPrice()), CF3());
							 addNumber(WS, 9, iRows, BigD.d(m.getSum()), CF3());
							break;
						// A subtotal row ends a group: n moves to the next group number and
						// getSumItem fills column 9.
						case "sum":
							n++;
							WS.mergeCells(0, iRows, 8, iRows);
							addLabel(WS, 0, iRows, context.getString(R.string.total_group), CF7());
							addNumber(WS, allCol, iRows, BigD.d(m.getSumItem()), CF6());
							break;
						// Any other tag writes nothing, but the row counter below still advances,
						// leaving an empty row.
						default:
							break;
						}
							// getSum of every row is added whatever its tag, so the table total is
							// the sum of getSum over all rows returned.
							s_job = s_job.add(BigD.big(m.getSum()));
							iRows++;
					}
					// Without a ratio text one total row is written; with one, the total, the
					// ratio amount and the total including it take three rows.
					if (objectsJava.RatioText(tab_JOB, estId).equals("")) {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_job.doubleValue(), CF4());
					} else {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_job.doubleValue(), CF4());
						iRows++;
						// MoneyCalc combines the work total with the estimate's work ratio; if
						// getPercentageRatio gives 100 for a total of 1000, the three rows show
						// 1000, 100 and 1100.
						MoneyCalc m = new MoneyCalc(s_job,BigD.big(objectsJava.selectMain(estId).getRatio_job()));
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, objectsJava.RatioText(tab_JOB, estId), CF5());
						addNumber(WS, allCol, iRows, BigD.d(m.getPercentageRatio().doubleValue()), CF4());
						WS.mergeCells(0, iRows + 1, 8, iRows + 1);
						addLabel(WS, 0, ++iRows, context.getString(R.string.all_sum)+":", CF5());
						addNumber(WS, allCol, iRows,
								  BigD.d((s_job.add(m.getPercentageRatio())).doubleValue()), CF4());
						// From here s_job includes the ratio amount, so the item total below
						// counts it.
						s_job = s_job.add(m.getPercentageRatio());
					}
					// Moves past the last total row so the next table or the item total starts on
					// a fresh row.
					iRows++;
				}
				// Material table, built the same way as the work table from tab_MAT, the material
				// ratio and the mat flag.
				if ((arr_smeta_mat.size() != 0 & (mat))) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, "", TITLE());
					WS.mergeCells(0, iRows+1, allCol, iRows+1);
					addLabel(WS, 0, ++iRows, context.getString(R.string.materials), CF1());
					WS.setColumnView(0, 4);
					addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
					WS.mergeCells(1, iRows, 5, iRows);
					addLabel(WS, 1, iRows, context.getString(R.string.name_mat), CF1());
					addLabel(WS, 6, iRows, context.getString(R.string.unit_measure), CF1());
					addLabel(WS, 7, iRows, context.getString(R.string.quant), CF1());
					addLabel(WS, 8, iRows, context.getString(R.string.price_value) + " (" + cur + ")", CF1());
					addLabel(WS, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", CF1());
					iRows++;
					int n = 1;
					int n_txt = 1;
					for (int i = 0; i < arr_smeta_mat.size(); i++) {
						MDSmeta m = arr_smeta_mat.get(i);
						switch (m.getTag()) {
						case "item":
							addNumber(WS, 0, iRows, n, CF3());
							WS.mergeCells(1, iRows, 5, iRows);
							addLabel(WS, 1, iRows, m.getItem(), CF2());
							addLabel(WS, 6, iRows, "", CF3());
							addLabel(WS, 7, iRows, "", CF3());
							addLabel(WS, 8, iRows, "", CF3());
							addLabel(WS, 9, iRows, "", CF3());
							n_txt = 1;
							break;
						case "element":
							addLabel(WS, 0, iRows, String.format("%s.%s", n, n_txt++), CF3());
							WS.mergeCells(1, iRows, 5, iRows);
							addLabel(WS, 1, iRows, m.getText()+(note?"\n" + m.getNote():""), CF2());
							addLabel(WS, 6, iRows, m.getMeasure(), CF3());
							addNumber(WS, 7, iRows, BigD.d(m.getQuantity()), CF3());
							addNumber(WS, 8, iRows, BigD.d(m.getPrice()), CF3());
							addNumber(WS, 9, iRows, BigD.d(m.getSum()), CF3());
							break;
						case "sum":
							n++;
							WS.mergeCells(0, iRows, 8, iRows);
							addLabel(WS, 0, iRows, context.getString(R.string.total_group), CF7());
							addNumber(WS, allCol, iRows, BigD.d(m.getSumItem()), CF6());
							break;
						default:
							break;
						}
						// Here the row advances before the sum is added; the order has no effect
						// on either value.
						iRows++;
						s_mat = s_mat.add(BigD.big(m.getSum()));
					}
					if (objectsJava.RatioText(tab_MAT, estId).equals("")) {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_mat.doubleValue(), CF4());
					} else {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_mat.doubleValue(), CF4());
						iRows++;
						MoneyCalc m = new MoneyCalc(s_mat,BigD.big(objectsJava.selectMain(estId).getRatio_mat()));
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, objectsJava.RatioText(tab_MAT, estId), CF5());
						addNumber(WS, allCol, iRows, BigD.d(m.getPercentageRatio().doubleValue()), CF4());
						WS.mergeCells(0, iRows + 1, 8, iRows + 1);
						addLabel(WS, 0, ++iRows, context.getString(R.string.all_sum)+":", CF5());
						addNumber(WS, allCol, iRows,
								  BigD.d((s_mat.add(m.getPercentageRatio())).doubleValue()), CF4());
						s_mat = s_mat.add(m.getPercentageRatio());
					}
					iRows++;
				}
				// Item total of work and materials, including any ratio amounts, under an item
				// that got its title.
				if ((arr_smeta_job.size() != 0 & (work)) | (arr_smeta_mat.size() != 0 & (mat))) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, context.getString(R.string.total_item)+": "
						+NF.fin((s_job.add(s_mat)).doubleValue())+" "+cur, 
						CF8());
				iRows++;
				}
			}
			// After all items: a blank row, then the estimate sum taken from tax.getSum_total()
			// rather than from the table totals above.
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, "", TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, context.getString(R.string.estimate_sum)+": "
					+NF.fin(tax.getSum_total())+" "+cur,
                    CF8());
			++iRows;
			// Each tax line appears only when its text is non-empty; al_nds is written as it is,
			// the two NPD texts with every newline removed so each fits on one row.
			if(!al_nds.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_nds, CF8());
				++iRows;
			}
			if(!al_npd_job.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_npd_job.replace("\n",""), CF8());
				++iRows;
			}
			if(!al_npd_mat.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_npd_mat.replace("\n",""), CF8());
				++iRows;
			}
			// Prepayment rows repeat the header's figures: the amount received and the total minus
			// it.
			if(adv) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, String.format("%s: %s %s", context.getString(R.string.receive)
						, NF.fin(sum_prepay), cur), CF8());
				WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
				addLabel(WS, 0, ++iRows, String.format("%s: %s %s", context.getString(R.string.all_to_pay),
						NF.fin((tax.getSum_total() - sum_prepay)), cur),
						CF8());
				++iRows;
			}
				// The estimate note, when non-null and non-empty, follows two empty rows.
				if (objectsJava.selectMain(estId).getNote() != null && !objectsJava.selectMain(estId).getNote().equals("")) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, "", TITLE());
					WS.mergeCells(0, iRows+1, allCol, iRows+1);
					addLabel(WS, 0, ++iRows, "", TITLE());
					WS.mergeCells(0, iRows+1, allCol, iRows+1);
					addLabel(WS, 0,  ++iRows, context.getString(R.string.smeta_note)+": " + objectsJava.selectMain(estId).getNote(), TITLE());
					++iRows;
				}
			// Signature area: two blank rows, the client line, one blank row, then the contractor
			// line.
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, "", TITLE());
			WS.mergeCells(0, iRows+1, allCol, iRows+1);
			addLabel(WS, 0, ++iRows, "", TITLE());
			WS.mergeCells(0, iRows+1, allCol, iRows+1);
			addLabel(WS, 0, ++iRows, context.getString(R.string.client)+":  _______________________________________________________________________", TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, "", TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			// The contractor row is set to 650 before its label, and the label opens with two
			// newlines so the text sits low in that taller row.
			WS.setRowView(iRows+1, 650);
			addLabel(WS, 0, ++iRows,
					"\n\n"+context.getString(R.string.contractor)+":  ______________________________________________________________________", TITLE());
			// Both images use the current iRows, which is now the contractor row; when shown they
			// set it to 1920, replacing 650.
			addSignature(WS,db);
			addStamp(WS,db);
			// Database helpers close before the workbook is written; WB.write() puts the sheet
			// into the file and WB.close() finishes it, and both are needed for a complete file.
			db.close();
			objectsJava.close();
			WB.write();
			WB.close();
		} catch (IOException e) {
			new MyCrash().setCrash(e);
		}
	}
	/**
	 * Builds a report of the entries akt_list_job and akt_list_mat return for each local estimate
	 * between d1 and d2 (passed as epoch milliseconds), headed by client and contractor info, the
	 * report date d and the period, with the same priced tables, ratio lines and item totals as
	 * est_xls. Tables also need done_akt for their part, and the grand total is the table amounts
	 * plus the tax sums computed from them.
	 */
	public void Akt_xls(Context context, long estId, boolean wrk, boolean mat, Date d, Date d1, Date d2, boolean adv, boolean note,
			File xls) throws WriteException {
		try {
			WritableWorkbook WB = workbook(xls);
			WritableSheet WS = WB.createSheet(context.getString(R.string.sheet), 1);
			WS.setPageSetup( PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBObjects objectsJava = new DBObjects(context);
            DBSmeta db = new DBSmeta(context);
			long obj_id = objectsJava.selectMain(estId).getObject_id();
			String cur = objectsJava.Cur(estId);
			iRows= 0;
            allCol = 9;
			addLogo(WS,db);
			WS.mergeCells(0, iRows, allCol, iRows);
			// Client info comes first here, then contractor, each across the full width through
			// addLabel2.
			addLabel2(WS, 0, iRows, EstUtil.client_info_obj(context, estId),
					TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel2(WS, 0, ++iRows, EstUtil.contractor_obj_info(context, estId),
					TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, context.getString(R.string.object) + ": "
                    + objectsJava.selectObject(obj_id).getName(), TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, "", TITLE());
			// Date table at the right: report date in column 7 merged over two rows, report
			// interval over columns 8 and 9, then with and by under it, then the three dates in
			// one row; the merges over columns 0 to 6 and 0 to 2 only blank the left side of those
			// rows.
			WS.mergeCells(0, iRows + 1, 6, iRows + 1);
			WS.mergeCells(7, iRows + 1, 7, iRows + 2);
			addLabel(WS, 7, ++iRows, context.getString(R.string.report_date), CF9());
			WS.mergeCells(8, iRows, allCol, iRows);
			addLabel(WS, 8, iRows, context.getString(R.string.report_interval), CF9());
			WS.mergeCells(0, iRows + 1, 6, iRows + 1);
			addLabel(WS, 8, ++iRows, context.getString(R.string.with), CF9());
			addLabel(WS, allCol, iRows, context.getString(R.string.by), CF9());
			WS.mergeCells(0, iRows + 1, 2, iRows + 1);
			// d goes under the report date, d1 under with and d2 under by, all through
			// PrefsUtil.sdf_d_m_y().
			addLabel(WS, 7, ++iRows, PrefsUtil.sdf_d_m_y().format(d), CF1());
			addLabel(WS, 8, iRows, PrefsUtil.sdf_d_m_y().format(d1), CF1());
			addLabel(WS, 9, iRows, PrefsUtil.sdf_d_m_y().format(d2), CF1());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			// Document title, then the line naming the estimate number.
			addLabel(WS, 0, ++iRows, context.getString(R.string.akt_kc2), TITLE1());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, String.format("%s № %s",context.getString(R.string.akt_to_est),
                    objectsJava.selectMain(estId).getNum()), TITLE2());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, "", TITLE());
			++iRows;
			// Grand accumulators across items: alljob and allmat feed the tax calculation, all the
			// printed total.
			BigDecimal alljob = BigDecimal.ZERO;
			BigDecimal allmat= BigDecimal.ZERO;
			BigDecimal all= BigDecimal.ZERO;
            for (long ids_local_est : objectsJava.ListLocalEst(estId)) {
                // Here && ties each list to its flag and | joins the two sides without
                // short-circuit; only items passing this check get a title, tables, a total or a
                // share of the grand totals.
                if(((db.akt_list_job(ids_local_est, d1.getTime(), d2.getTime()).size() != 0) && wrk)
                        | ((db.akt_list_mat(ids_local_est, d1.getTime(), d2.getTime()).size() != 0) && mat)) {
                    WS.mergeCells(0, iRows, allCol, iRows);
                    addLabel(WS, 0, iRows, context.getString(R.string.item_) + " " +
                            objectsJava.selectNameLocal(ids_local_est).getName(), TITLE2());
                    ++iRows;
                    BigDecimal s_job = BigDecimal.ZERO;
                    BigDecimal s_mat = BigDecimal.ZERO;
                    ArrayList<MDSmeta> arr_smeta_job = new ArrayList<>(
                            db.akt_list_job(ids_local_est, d1.getTime(), d2.getTime()));
                    // The work table is also gated on done_akt(tab_JOB, estId), which depends only
                    // on the estimate, so it applies to every item alike.
                    if ((arr_smeta_job.size() != 0 & (wrk)) & objectsJava.done_akt(tab_JOB, estId)) {
                        WS.mergeCells(0, iRows, allCol, iRows);
                        addLabel(WS, 0, iRows, "", TITLE());
                        WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
                        addLabel(WS, 0, ++iRows, context.getString(R.string.work), CF1());
                        WS.setColumnView(0, 4);
                        addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
                        WS.mergeCells(1, iRows, 5, iRows);
                        addLabel(WS, 1, iRows, context.getString(R.string.name_work), CF1());
                        addLabel(WS, 6, iRows, context.getString(R.string.unit_measure), CF1());
                        addLabel(WS, 7, iRows, context.getString(R.string.quant), CF1());
                        addLabel(WS, 8, iRows, context.getString(R.string.price_value) + " (" + cur + ")", CF1());
                        addLabel(WS, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", CF1());
                        iRows++;
                        int n = 1;
                        int n_txt = 1;
                        for (int i = 0; i < arr_smeta_job.size(); i++) {
                            MDSmeta m = arr_smeta_job.get(i);
                            switch (m.getTag()) {
                                case "item":
                                    addNumber(WS, 0, iRows, n, CF3());
                                    WS.mergeCells(1, iRows, 5, iRows);
                                    addLabel(WS, 1, iRows, m.getItem(), CF2());
                                    addLabel(WS, 6, iRows, "", CF3());
                                    addLabel(WS, 7, iRows, "", CF3());
                                    addLabel(WS, 8, iRows, "", CF3());
                                    addLabel(WS, 9, iRows, "", CF3());
                                    n_txt = 1;
                                    break;
                                case "element":
                                    addLabel(WS, 0, iRows, String.format("%s.%s", n, n_txt++), CF3());
                                    WS.mergeCells(1, iRows, 5, iRows);
                                    addLabel(WS, 1, iRows, m.getText()+(note?"\n" + m.getNote():""), CF2());
                                    addLabel(WS, 6, iRows, m.getMeasure(), CF3());
                                    addNumber(WS, 7, iRows, BigD.d(m.getQuantity()), CF3());
                                    addNumber(WS, 8, iRows, BigD.d(m.getPrice()), CF3());
                                    // Element sums use CF6 here, which has the same settings as
                                    // CF3.
                                    addNumber(WS, 9, iRows, BigD.d(m.getSum()), CF6());
                                    break;
                                case "sum":
                                    n++;
                                    WS.mergeCells(0, iRows, 8, iRows);
                                    addLabel(WS, 0, iRows, context.getString(R.string.total_group), CF7());
                                    addNumber(WS, allCol, iRows, BigD.d(m.getSumItem()), CF6());
                                    break;
                                default:
                                    break;
                            }
                                s_job = s_job.add(BigD.big(m.getSum()));
                                iRows++;
                        }
                        if (objectsJava.RatioText(tab_JOB, estId).equals("")) {
                            WS.mergeCells(0, iRows, 8, iRows);
                            addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
                            addNumber(WS, allCol, iRows, s_job.doubleValue(), CF4());
                        } else {
                            WS.mergeCells(0, iRows, 8, iRows);
                            addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
                            addNumber(WS, allCol, iRows, s_job.doubleValue(), CF4());
                            iRows++;
                            MoneyCalc m = new MoneyCalc(s_job, BigD.big(objectsJava.selectMain(estId).getRatio_job()));
                            WS.mergeCells(0, iRows, 8, iRows);
                            addLabel(WS, 0, iRows, objectsJava.RatioText(tab_JOB, estId), CF5());
                            addNumber(WS, allCol, iRows, BigD.d(m.getPercentageRatio().doubleValue()), CF4());
                            WS.mergeCells(0, iRows + 1, 8, iRows + 1);
                            addLabel(WS, 0, ++iRows, context.getString(R.string.all_sum)+":", CF5());
                            addNumber(WS, allCol, iRows, BigD.d((s_job.add(m.getPercentageRatio())).doubleValue()), CF4());
                            s_job = s_job.add(m.getPercentageRatio());
                        }
                        iRows++;
                    }
                    ArrayList<MDSmeta> arr_smeta_mat = new ArrayList<>(
                            db.akt_list_mat(ids_local_est, d1.getTime(), d2.getTime()));
                    if ((arr_smeta_mat.size() != 0 & (mat)) & objectsJava.done_akt(tab_MAT, estId)) {
                        WS.mergeCells(0, iRows, allCol, iRows);
                        addLabel(WS, 0, iRows, "", TITLE());
                        WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
                        addLabel(WS, 0, ++iRows, context.getString(R.string.materials), CF1());
                        WS.setColumnView(0, 4);
                        addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
                        WS.mergeCells(1, iRows, 5, iRows);
                        addLabel(WS, 1, iRows, context.getString(R.string.name_mat), CF1());
                        addLabel(WS, 6, iRows, context.getString(R.string.unit_measure), CF1());
                        addLabel(WS, 7, iRows, context.getString(R.string.quant), CF1());
                        addLabel(WS, 8, iRows, context.getString(R.string.price_value) + " (" + cur + ")", CF1());
                        addLabel(WS, 9, iRows, context.getString(R.string.sum) + " (" + cur + ")", CF1());
                        iRows++;
                        int n = 1;
                        int n_txt = 1;
                        for (int i = 0; i < arr_smeta_mat.size(); i++) {
                            MDSmeta m = arr_smeta_mat.get(i);
                            switch (m.getTag()) {
                                case "item":
                                    addNumber(WS, 0, iRows, n, CF3());
                                    WS.mergeCells(1, iRows, 5, iRows);
                                    addLabel(WS, 1, iRows, m.getItem(), CF2());
                                    addLabel(WS, 6, iRows, "", CF3());
                                    addLabel(WS, 7, iRows, "", CF3());
                                    addLabel(WS, 8, iRows, "", CF3());
                                    addLabel(WS, 9, iRows, "", CF3());
                                    n_txt = 1;
                                    break;
                                case "element":
                                    addLabel(WS, 0, iRows, String.format("%s.%s", n, n_txt++), CF3());
                                    WS.mergeCells(1, iRows, 5, iRows);
                                    addLabel(WS, 1, iRows, m.getText()+(note?"\n" + m.getNote():""), CF2());
                                    addLabel(WS, 6, iRows, m.getMeasure(), CF3());
                                    addNumber(WS, 7, iRows, BigD.d(m.getQuantity()), CF3());
                                    addNumber(WS, 8, iRows, BigD.d(m.getPrice()), CF3());
                                    addNumber(WS, 9, iRows, BigD.d(m.getSum()), CF3());
                                    break;
                                case "sum":
                                    n++;
                                    WS.mergeCells(0, iRows, 8, iRows);
                                    // In this material table the subtotal row reads total_item
                                    // with a colon and passes getSumItem() without BigD.d, where
                                    // the work table uses total_group.
                                    addLabel(WS, 0, iRows, context.getString(R.string.total_item) + ":", CF7());
                                    addNumber(WS, allCol, iRows, m.getSumItem(), CF6());
                                    break;
                                default:
                                    break;
                            }
                            iRows++;
                            s_mat = s_mat.add(BigD.big(m.getSum()));
                        }
                        if (objectsJava.RatioText(tab_MAT, estId).equals("")) {
                            WS.mergeCells(0, iRows, 8, iRows);
                            addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
                            addNumber(WS, allCol, iRows, s_mat.doubleValue(), CF4());
                        } else {
                            WS.mergeCells(0, iRows, 8, iRows);
                            addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
                            addNumber(WS, allCol, iRows, s_mat.doubleValue(), CF4());
                            iRows++;
                            MoneyCalc m = new MoneyCalc(s_mat, BigD.big(objectsJava.selectMain(estId).getRatio_mat()));
                            WS.mergeCells(0, iRows, 8, iRows);
                            addLabel(WS, 0, iRows, objectsJava.RatioText(tab_MAT, estId), CF5());
                            addNumber(WS, allCol, iRows, BigD.d(m.getPercentageRatio().doubleValue()), CF4());
                            WS.mergeCells(0, iRows + 1, 8, iRows + 1);
                            addLabel(WS, 0, ++iRows, context.getString(R.string.all_sum)+":", CF5());
                            addNumber(WS, allCol, iRows, BigD.d((s_mat.add(m.getPercentageRatio())).doubleValue()), CF4());
                            s_mat = s_mat.add(m.getPercentageRatio());
                        }
                        iRows++;
                    }
                    // The item total row depends only on the two done_akt results, not on wrk, mat
                    // or the list sizes.
                    if (objectsJava.done_akt(tab_JOB, estId) | objectsJava.done_akt(tab_MAT, estId)) {
                        WS.mergeCells(0, iRows, allCol, iRows);
                        addLabel(WS, 0, iRows, String.format("%s: %s %s",context.getString(R.string.total_item)
                                , NF.fin((s_job.add(s_mat)).doubleValue()), cur), CF8());
                        ++iRows;
                    }
                    // s_job and s_mat already include any ratio amounts, so the grand totals do
                    // too.
                    alljob = alljob.add(s_job);
                    allmat = allmat.add(s_mat);
                    all = all.add(s_job).add(s_mat);
                }

            }
			// Prepayment is read after the tables and shown only under the condition further down.
			double sum_prepay = objectsJava.sum_prepay(estId);

			// Taxes come from the summed amounts of the printed tables, not from the flags as in
			// est_xls.
			TypeTaxes tax = EstUtil.taxes_obj(estId, alljob.doubleValue(), allmat.doubleValue());
			final double sum_nds = tax.getNds_sum();
			final double sum_npd = tax.getNpd_sum();
			String al_nds=tax.getNds_txt();
			String al_npd_job = tax.getNpd_txt_job_full();
			String al_npd_mat = tax.getNpd_txt_mat_full();

			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, "", TITLE());
			++iRows;
			// Grand total for the period: table sums plus sum_nds and sum_npd, for example 1000 +
			// 200 + 0 = 1200.
			final double sum= all.add(BigD.big(sum_nds)).add(BigD.big(sum_npd)).doubleValue();

			final String str = String.format("%s: %s %s", context.getString(R.string.all_to_akt)
                    , NF.fin(sum), cur);
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, str, CF8());
			++iRows;
			if(!al_nds.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_nds, CF8());
				++iRows;
			}
			if(!al_npd_job.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_npd_job.replace("\n",""), CF8());
				++iRows;
			}
			if(!al_npd_mat.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_npd_mat.replace("\n",""), CF8());
				++iRows;
			}
			// Payment rows need adv and a non-zero prepayment; the remainder is sum minus
			// prepayment, e.g. 1200 - 500 = 700.
			if (adv && sum_prepay != 0) {
				final String str1 = String.format("%s: %s %s", context.getString(R.string.receive)
                        , NF.fin(sum_prepay), cur);
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, str1, CF8());
				WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
				++iRows;
				final String str2 = String.format("%s: %s %s", context.getString(R.string.all_to_pay),
						NF.fin((sum - sum_prepay)), cur);
				addLabel(WS, 0, iRows, str2, CF8());
				++iRows;
			}
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, "", TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			// Closing paragraph in the smaller CF10 font, followed by the two signature lines laid
			// out as in est_xls.
			addLabel(WS, 0, ++iRows, context.getString(R.string.akt_text), CF10());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, "", TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, context.getString(R.string.client)+":  _______________________________________________________________________",
					TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, "", TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			// As in est_xls, the contractor row is pre-sized to 650 and taken over by any
			// signature or stamp added after it.
			WS.setRowView(iRows + 1, 650);
			addLabel(WS, 0, ++iRows,
					"\n\n"+context.getString(R.string.contractor)+":  _____________________________________________________________________",
					TITLE());
			addSignature(WS,db);
			addStamp(WS,db);
			db.close();
			objectsJava.close();
			WB.write();
			WB.close();
		} catch (IOException e) {
			new MyCrash().setCrash(e);
		}
	}
    /**
     * Builds a quantity list: title text from note, the date and three info blocks, then per local
     * estimate work and material tables from out_list_list with var showing number, name, unit and
     * quantity only, then the estimate note. There are no money columns, totals, taxes or
     * signatures; expl appends each element's note under its text.
     */
    public void ListVol(Context context, long estId, boolean work, boolean mat, Date d, int var, String note
            , boolean expl, File xls) throws WriteException {
        try {
            WritableWorkbook WB = workbook(xls);
            WritableSheet WS = WB.createSheet(context.getString(R.string.sheet), 1);
            WS.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBObjects objectsJava = new DBObjects(context);
            DBSmeta db = new DBSmeta(context);
            long obj_id = objectsJava.selectMain(estId).getObject_id();

            iRows = 0;
            allCol = 9;
            addLogo(WS, db);
            WS.mergeCells(0, iRows, allCol, iRows);
            // The title cell is added directly, so unlike addLabel it never grows the row to fit a
            // long title.
            WS.addCell(new Label(0, iRows, note, TITLE1()));
            WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
            addLabel(WS, 0, ++iRows, " " + context.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(d), TITLE2());
            WS.mergeCells(0, iRows + 1, 3, iRows + 1);
            // Info blocks use the 9-point TITLE here, where est_xls uses the 8-point CF11.
            addLabel2(WS, 0, ++iRows, EstUtil.contractor_obj_info(context, estId), TITLE());
            WS.mergeCells(4, iRows, 6, iRows);
            addLabel2(WS, 4, iRows, String.format("%s: %s", context.getString(R.string.object)
                    , objectsJava.selectObject(obj_id).getName()), TITLE());
            WS.mergeCells(7, iRows, allCol, iRows);
            addLabel2(WS, 7, iRows, EstUtil.client_info_obj(context, estId), TITLE());
            WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
            addLabel(WS, 0, ++iRows, "", TITLE());
            ++iRows;
            for (long ids_local_est : objectsJava.ListLocalEst(estId)) {
                // The item title depends on out_list_est, while the tables below come from
                // out_list_list with var; the two checks read different lists.
                if ((db.out_list_est(ids_local_est, tab_JOB).size() != 0 & (work))
                        | (db.out_list_est(ids_local_est, tab_MAT).size() != 0 & (mat))) {
                    WS.mergeCells(0, iRows, allCol, iRows);
                    addLabel(WS, 0, iRows, context.getString(R.string.item_) + " " + db.selectName(ids_local_est).getName(), TITLE2());
                    ++iRows;
                }
                if ((db.out_list_list(tab_JOB, ids_local_est, var).size() != 0 & (work))) {
                    WS.mergeCells(0, iRows, allCol, iRows);
                    addLabel(WS, 0, iRows, "", TITLE());
                    WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
                    addLabel(WS, 0, ++iRows, context.getString(R.string.work), CF1());
                    WS.setColumnView(0, 4);
                    addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
                    // Layout without prices: number in column 0, name merged over 1 to 7, unit 8,
                    // quantity 9.
                    WS.mergeCells(1, iRows, 7, iRows);
                    addLabel(WS, 1, iRows, context.getString(R.string.name_work), CF1());
                    addLabel(WS, 8, iRows, context.getString(R.string.unit_measure), CF1());
                    addLabel(WS, 9, iRows, context.getString(R.string.quant), CF1());
                    iRows++;
                    int n = 1;
                    int n_txt = 1;
                    ArrayList<MDSmeta> arr_smeta;
                    // The list is queried again here after the size check above.
                    arr_smeta = new ArrayList<>(
                            db.out_list_list(tab_JOB, ids_local_est, var));
                    for (int i = 0; i < arr_smeta.size(); i++) {
                        MDSmeta m = (arr_smeta.get(i));
                        switch (m.getTag()) {
                            case "item":
                                addNumber(WS, 0, iRows, n, CF3());
                                WS.mergeCells(1, iRows, 7, iRows);
                                addLabel(WS, 1, iRows, m.getItem(), CF2());
                                addLabel(WS, 8, iRows, "", CF3());
                                addLabel(WS, 9, iRows, "", CF3());
                                n_txt = 1;
                                break;
                            case "element":
                                addLabel(WS, 0, iRows, String.format("%s.%s", n, n_txt++), CF3());
                                WS.mergeCells(1, iRows, 7, iRows);
                                // expl, not note, controls the appended element note; note holds
                                // the title text in this method.
                                addLabel(WS, 1, iRows, m.getText()+(expl?"\n" + m.getNote():""), CF2());
                                addLabel(WS, 8, iRows, m.getMeasure(), CF3());
                                addNumber(WS, 9, iRows, m.getQuantity(), CF3());
                                break;
                            // A subtotal entry only advances the group number; its row stays empty
                            // because iRows still moves on.
                            case "sum":
                                n++;
                                break;
                            default:
                                break;
                        }
                        iRows++;
                    }
                }
                if ((db.out_list_list(tab_MAT, ids_local_est, var).size() != 0 & (mat))) {
                    WS.mergeCells(0, iRows, allCol, iRows);
                    addLabel(WS, 0, iRows, "", TITLE());
                    WS.mergeCells(0, iRows+1, allCol, iRows+1);
                    addLabel(WS, 0, ++iRows, context.getString(R.string.materials), CF1());
                    WS.setColumnView(0, 4);
                    addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
                    WS.mergeCells(1, iRows, 7, iRows);
                    addLabel(WS, 1, iRows, context.getString(R.string.name_mat), CF1());
                    addLabel(WS, 8, iRows, context.getString(R.string.unit_measure), CF1());
                    addLabel(WS, 9, iRows, context.getString(R.string.quant), CF1());
                    iRows++;
                    int n = 1;
                    int n_txt = 1;
                    ArrayList<MDSmeta> arr_smeta;
                    arr_smeta = new ArrayList<>(
                            db.out_list_list(tab_MAT, ids_local_est, var));
                    for (int i = 0; i < arr_smeta.size(); i++) {
                        MDSmeta m = (arr_smeta.get(i));
                        switch (m.getTag()) {
                            case "item":
                                // n_txt is reset before the row is written here, with the same
                                // result as the work table's order.
                                n_txt = 1;
                                addNumber(WS, 0, iRows, n, CF3());
                                WS.mergeCells(1, iRows, 7, iRows);
                                addLabel(WS, 1, iRows, m.getItem(), CF2());
                                addLabel(WS, 8, iRows, "", CF3());
                                addLabel(WS, 9, iRows, "", CF3());
                                break;
                            case "element":
                                // The entry number goes in through addCell, so this cell never
                                // adjusts the row height; the name cell beside it still does.
                                WS.addCell(new Label(0, iRows, String.format("%s.%s", n, n_txt++), CF3()));
                                WS.mergeCells(1, iRows, 7, iRows);
                                addLabel(WS, 1, iRows, m.getText()+(expl?"\n" + m.getNote():""), CF2());
                                addLabel(WS, 8, iRows, m.getMeasure(), CF3());
                                addNumber(WS, 9, iRows, m.getQuantity(), CF3());
                                break;
                            case "sum":
                                n++;
                                break;
                            default:
                                break;
                        }
                        iRows++;
                    }
                }
                // A blank row follows every local estimate, even one with nothing printed.
                iRows++;
            }
            WS.mergeCells(0, iRows, allCol, iRows);
            addLabel(WS, 0, iRows, "", TITLE());
            iRows++;
            // The estimate note, when non-null and non-empty, follows two empty rows.
            if (objectsJava.selectMain(estId).getNote() != null && !objectsJava.selectMain(estId).getNote().equals("")) {
                WS.mergeCells(0, iRows, allCol, iRows);
                addLabel(WS, 0, iRows, "", TITLE());
                WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
                addLabel(WS, 0, ++iRows, "", TITLE());
                WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
                addLabel(WS, 0, ++iRows, context.getString(R.string.smeta_note)+": " + objectsJava.selectMain(estId).getNote(), TITLE());
                ++iRows;
            }
            WS.mergeCells(0, iRows, allCol, iRows);
            addLabel(WS, 0, iRows, "", TITLE());
            iRows++;
            // Ends without signature lines or images.
            db.close();
            objectsJava.close();
            WB.write();
            WB.close();
        } catch (IOException e) {
            new MyCrash().setCrash(e);
        }
    }
	/**
	 * Builds a list with sums only: title, date and info blocks, then per local estimate work and
	 * material tables from out_list_list with var showing number, name and sum, with totals, ratio
	 * lines and item totals, then a grand total with taxes computed from the summed amounts, the
	 * tax lines and the estimate note. note appends each element's note; there is no signature
	 * block.
	 */
	public void ListSum(Context context, long estId, boolean wrk, boolean mat, Date d
            , int var, String title, boolean note, File xls) throws WriteException {
		try {
			WritableWorkbook WB = workbook(xls);
			WritableSheet WS = WB.createSheet(context.getString(R.string.sheet), 1);
			WS.setPageSetup( PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBObjects objectsJava = new DBObjects(context);
            DBSmeta db = new DBSmeta(context);
			long obj_id = objectsJava.selectMain(estId).getObject_id();
			final String cur = objectsJava.Cur(estId);
			iRows = 0;
            allCol = 9;
			addLogo(WS,db);
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, title, TITLE1());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, " "+context.getString(R.string.from)+" "+
                    PrefsUtil.sdf_d_m_y().format(d), TITLE2());
			WS.mergeCells(0, iRows + 1, 3, iRows + 1);
			addLabel2(WS, 0, ++iRows, EstUtil.contractor_obj_info(context, estId), TITLE());
			WS.mergeCells(4, iRows, 6, iRows);
			addLabel2(WS, 4, iRows, String.format("%s: %s",context.getString(R.string.object)
                    , objectsJava.selectObject(obj_id).getName()), TITLE());
			WS.mergeCells(7, iRows, allCol, iRows);
			addLabel2(WS, 7, iRows, EstUtil.client_info_obj(context, estId), TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, "", TITLE());
			++iRows;

			BigDecimal alljob = BigDecimal.ZERO;
			BigDecimal allmat= BigDecimal.ZERO;
			BigDecimal all= BigDecimal.ZERO;

			for (long ids_local_est : objectsJava.ListLocalEst(estId)) {
				// Item title and item total both depend on out_list_est, while the tables use
				// out_list_list with var.
				if ((db.out_list_est(ids_local_est, tab_JOB).size() != 0 & (wrk))
						| (db.out_list_est(ids_local_est, tab_MAT).size() != 0 & (mat))) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, context.getString(R.string.item_)+" "+
                            db.selectName(ids_local_est).getName(), TITLE2());
					++iRows;
				}
				BigDecimal s_job = BigDecimal.ZERO;
				BigDecimal s_mat = BigDecimal.ZERO;

				ArrayList<MDSmeta> arr_smeta_job = new ArrayList<>(
						db.out_list_list(tab_JOB, ids_local_est, var));
				if ((arr_smeta_job.size() != 0 & (wrk)) ) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, "", TITLE());
					WS.mergeCells(0, iRows+1, allCol, iRows+1);
					addLabel(WS, 0, ++iRows, context.getString(R.string.work), CF1());
					WS.setColumnView(0, 4);
					addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
					// Name merged over columns 1 to 8 and sum in 9; no unit, quantity or price
					// columns.
					WS.mergeCells(1, iRows, 8, iRows);
					addLabel(WS, 1, iRows, context.getString(R.string.name_work), CF1());
					addLabel(WS, 9, iRows, context.getString(R.string.sum)+" (" + cur + ")", CF1());
					iRows++;
					int n = 1;
					int n_txt = 1;

					for (int i = 0; i < arr_smeta_job.size(); i++) {
						MDSmeta m = arr_smeta_job.get(i);
						switch (m.getTag()) {
						case "item":
							addNumber(WS, 0, iRows, n, CF3());
							WS.mergeCells(1, iRows, 8, iRows);
							addLabel(WS, 1, iRows, m.getItem(), CF2());
							addLabel(WS, 9, iRows, "", CF3());
							n_txt = 1;
							break;
						case "element":
							 addLabel(WS, 0, iRows, String.format("%s.%s", n, n_txt++), CF3());
							 WS.mergeCells(1, iRows, 8, iRows);
							 addLabel(WS, 1, iRows, m.getText()+(note?"\n" + m.getNote():""), CF2());
							 // The element sum is written as a label, so the cell holds text
							 // rather than a numeric value.
							 addLabel(WS, 9, iRows, NF.fin(m.getSum()), CF3());
							break;
						// Subtotal entries only advance n and leave an empty row.
						case "sum":
							n++;
							break;
						default:
							break;
						}
						
							// Every row's getSum is added whatever its tag, as in est_xls.
							s_job = s_job.add(BigD.big(m.getSum()));
							iRows++;
					}
					// Same total and ratio rows as est_xls, with the work ratio from the main
					// record.
					if (objectsJava.RatioText(tab_JOB, estId).equals("")) {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_job.doubleValue(), CF4());
					} else {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_job.doubleValue(), CF4());
						iRows++;
						MoneyCalc m = new MoneyCalc(s_job,BigD.big(objectsJava.selectMain(estId).getRatio_job()));
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, objectsJava.RatioText(tab_JOB, estId), CF5());
						addNumber(WS, allCol, iRows, BigD.d(m.getPercentageRatio().doubleValue()), CF4());
						WS.mergeCells(0, iRows + 1, 8, iRows + 1);
						addLabel(WS, 0, ++iRows, context.getString(R.string.all_sum)+":", CF5());
						addNumber(WS, allCol, iRows,BigD.d((s_job.add(m.getPercentageRatio())).doubleValue()), CF4());
						s_job = s_job.add(m.getPercentageRatio());
					}
					iRows++;
				}
				ArrayList<MDSmeta> arr_smeta_mat = new ArrayList<>(
						db.out_list_list(tab_MAT, ids_local_est, var));
				if ((arr_smeta_mat.size() != 0 & (mat))) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, "", TITLE());
					WS.mergeCells(0, iRows+1, allCol, iRows+1);
					addLabel(WS, 0, ++iRows, context.getString(R.string.materials), CF1());
					WS.setColumnView(0, 4);
					addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
					WS.mergeCells(1, iRows, 8, iRows);
					addLabel(WS, 1, iRows, context.getString(R.string.name_mat), CF1());
					addLabel(WS, 9, iRows, context.getString(R.string.sum)+" (" + cur + ")", CF1());
					iRows++;
					int n = 1;
					int n_txt = 1;
					for (int i = 0; i < arr_smeta_mat.size(); i++) {
						MDSmeta m = arr_smeta_mat.get(i);
						switch (m.getTag()) {
						case "item":
							addNumber(WS, 0, iRows, n, CF3());
							WS.mergeCells(1, iRows, 8, iRows);
							addLabel(WS, 1, iRows, m.getItem(), CF2());
							addLabel(WS, 9, iRows, "", CF3());
							n_txt = 1;
							break;
						case "element":
							addLabel(WS, 0, iRows, String.format("%s.%s", n, n_txt++), CF3());
							WS.mergeCells(1, iRows, 8, iRows);
							addLabel(WS, 1, iRows, m.getText()+(note?"\n" + m.getNote():""), CF2());
							addLabel(WS, 9, iRows, NF.fin(m.getSum()), CF3());
							break;
						case "sum":
							n++;
							break;
						default:
							break;
						}
						
						s_mat = s_mat.add(BigD.big(m.getSum()));
						iRows++;
					}
					if (objectsJava.RatioText(tab_MAT, estId).equals("")) {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_mat.doubleValue(), CF4());
					} else {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_mat.doubleValue(), CF4());
						iRows++;
						MoneyCalc m = new MoneyCalc(s_mat,BigD.big(objectsJava.selectMain(estId).getRatio_mat()));
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, objectsJava.RatioText(tab_MAT, estId), CF5());
						addNumber(WS, allCol, iRows, BigD.d(m.getPercentageRatio().doubleValue()), CF4());
						WS.mergeCells(0, iRows + 1, 8, iRows + 1);
						addLabel(WS, 0, ++iRows, context.getString(R.string.all_sum)+": ", CF5());
						addNumber(WS, allCol, iRows,BigD.d((s_mat.add(m.getPercentageRatio())).doubleValue()), CF4());
						s_mat = s_mat.add(m.getPercentageRatio());
					}
					iRows++;
				}
				if ((db.out_list_est(ids_local_est, tab_JOB).size() != 0 & (wrk))
						| (db.out_list_est(ids_local_est, tab_MAT).size() != 0 & (mat))) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, context.getString(R.string.total_item)+": "
							+NF.fin((s_job.add(s_mat)).doubleValue())+" "+cur,
                            CF8());
					iRows++;
				}
				// Only s_job and s_mat, including ratio amounts, reach the grand totals; this runs
				// for every local estimate, adding zero where nothing was printed.
				alljob = alljob.add(s_job);
				allmat = allmat.add(s_mat);
				all = all.add(s_job).add(s_mat);
			}
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, "", TITLE());
			iRows++;
			// Taxes come from the summed amounts of all items.
			TypeTaxes tax = EstUtil.taxes_obj(estId, alljob.doubleValue(), allmat.doubleValue());
			final double sum_nds = tax.getNds_sum();
			final double sum_npd = tax.getNpd_sum();
			String al_nds=tax.getNds_txt();
			String al_npd_job = tax.getNpd_txt_job_full();
			String al_npd_mat = tax.getNpd_txt_mat_full();
			WS.mergeCells(0, iRows, allCol, iRows);
			// Grand total: all + sum_nds + sum_npd, e.g. 1000 + 200 + 50 = 1250.
			addLabel(WS, 0, iRows, String.format("%s: %s %s", context.getString(R.string.all)
                    , NF.fin(all.add(BigD.big(sum_nds)).add(BigD.big(sum_npd)).doubleValue())
                    , cur), CF8());
			++iRows;
			if(!al_nds.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_nds, CF8());
				++iRows;
			}
			if(!al_npd_job.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_npd_job.replace("\n",""), CF8());
				++iRows;
			}
			if(!al_npd_mat.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_npd_mat.replace("\n",""), CF8());
				++iRows;
			}
			// The estimate note, when non-null and non-empty, follows two empty rows.
			if (objectsJava.selectMain(estId).getNote() != null && !objectsJava.selectMain(estId).getNote().equals("")) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, "", TITLE());
				WS.mergeCells(0, iRows+1, allCol, iRows+1);
				addLabel(WS, 0, ++iRows, "", TITLE());
				WS.mergeCells(0, iRows+1, allCol, iRows+1);
				addLabel(WS, 0, ++iRows, context.getString(R.string.smeta_note)+": " + objectsJava.selectMain(estId).getNote(), TITLE());
				++iRows;
			}
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, "", TITLE());
			iRows++;
			// Ends without signature lines or images; helpers close before the workbook is written
			// and closed.
			db.close();
			objectsJava.close();
			WB.write();
			WB.close();
		} catch (IOException e) {
			new MyCrash().setCrash(e);
		}
	}
	/**
	 * Builds a full priced list like est_xls but from out_list_list with var: title text from
	 * note, date and info blocks, work and material tables with prices, subtotals, totals and
	 * ratio lines, item totals, then a grand total from the summed amounts plus taxes, the tax
	 * lines and the estimate note. expl appends each element's note; there are no prepayment rows
	 * or signature block.
	 */
	public void ListAll(Context context, long estId, boolean wrk, boolean mat, Date d,
						int var, String note, boolean expl, File xls) throws WriteException {
		try {
			WritableWorkbook WB = workbook(xls);
			WritableSheet WS = WB.createSheet(context.getString(R.string.sheet), 1);
			WS.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
            DBObjects objectsJava = new DBObjects(context);
            DBSmeta db = new DBSmeta(context);
			long obj_id = objectsJava.selectMain(estId).getObject_id();

			String cur = objectsJava.Cur(estId);

			iRows = 0;
            allCol = 9;
			addLogo(WS,db);
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, note, TITLE1());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, " "+context.getString(R.string.from)+" "+
                    PrefsUtil.sdf_d_m_y().format(d), TITLE2());
			WS.mergeCells(0, iRows + 1, 3, iRows + 1);
			addLabel2(WS, 0, ++iRows, EstUtil.contractor_obj_info(context, estId), TITLE());
			WS.mergeCells(4, iRows, 6, iRows);
			addLabel2(WS, 4, iRows, String.format("%s: %s", context.getString(R.string.object)
                    , objectsJava.selectObject(obj_id).getName()), TITLE());
			WS.mergeCells(7, iRows, allCol, iRows);
			addLabel2(WS, 7, iRows, EstUtil.client_info_obj(context, estId), TITLE());
			WS.mergeCells(0, iRows + 1, allCol, iRows + 1);
			addLabel(WS, 0, ++iRows, "", TITLE());
			++iRows;

			BigDecimal alljob = BigDecimal.ZERO;
			BigDecimal allmat= BigDecimal.ZERO;
			BigDecimal all= BigDecimal.ZERO;

			for (long ids_local_est : objectsJava.ListLocalEst(estId)) {
				// Item title here and item total below use out_list_list with var, the same lists
				// the tables print, so a title always has a table under it.
				if ((db.out_list_list(tab_JOB, ids_local_est, var).size() != 0 & (wrk))
                        | (db.out_list_list(tab_MAT, ids_local_est, var).size() != 0 & (mat))) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, context.getString(R.string.item_)+" "+
                            db.selectName(ids_local_est).getName(), TITLE2());
					++iRows;
				}
				BigDecimal s_job = BigDecimal.ZERO;
				BigDecimal s_mat = BigDecimal.ZERO;
				ArrayList<MDSmeta> arr_smeta_job = new ArrayList<>(
						db.out_list_list(tab_JOB, ids_local_est, var));
				if ((arr_smeta_job.size() != 0 & (wrk)) ) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, "", TITLE());
					WS.mergeCells(0, iRows+1, allCol, iRows+1);
					addLabel(WS, 0, ++iRows, context.getString(R.string.work), CF1());
					WS.setColumnView(0, 4);
					addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
					WS.mergeCells(1, iRows, 5, iRows);
					addLabel(WS, 1, iRows, context.getString(R.string.name_work), CF1());
					addLabel(WS, 6, iRows, context.getString(R.string.unit_measure), CF1());
					addLabel(WS, 7, iRows, context.getString(R.string.quant), CF1());
					addLabel(WS, 8, iRows, context.getString(R.string.price_value)+" (" + cur + ")", CF1());
					addLabel(WS, 9, iRows, context.getString(R.string.sum)+" (" + cur + ")", CF1());
					iRows++;
					int n = 1;
					int n_txt = 1;
					for (int i = 0; i < arr_smeta_job.size(); i++) {
						MDSmeta m = arr_smeta_job.get(i);
						switch (m.getTag()) {
						case "item":
							addNumber(WS, 0, iRows, n, CF3());
							WS.mergeCells(1, iRows, 5, iRows);
							addLabel(WS, 1, iRows, m.getItem(), CF2());
							addLabel(WS, 6, iRows, "", CF3());
							addLabel(WS, 7, iRows, "", CF3());
							addLabel(WS, 8, iRows, "", CF3());
							addLabel(WS, 9, iRows, "", CF3());
							n_txt = 1;
							break;
						case "element":
							addLabel(WS, 0, iRows, String.format("%s.%s", n, n_txt++), CF3());
							WS.mergeCells(1, iRows, 5, iRows);
							// expl, not note, controls the appended element note; note holds the
							// title text in this method.
							addLabel(WS, 1, iRows, m.getText()+(expl?"\n" + m.getNote():""), CF2());
							addLabel(WS, 6, iRows, m.getMeasure(), CF3());
							addNumber(WS, 7, iRows, BigD.d(m.getQuantity()), CF3());
							addNumber(WS, 8, iRows, BigD.d(m.getPrice()), CF3());
							addNumber(WS, 9, iRows, BigD.d(m.getSum()), CF3());
							break;
						case "sum":
							n++;
							WS.mergeCells(0, iRows, 8, iRows);
							addLabel(WS, 0, iRows, context.getString(R.string.total_group), CF7());
							addNumber(WS, allCol, iRows, BigD.d(m.getSumItem()), CF6());
							break;
						default:
							break;
						}
							// Every row's getSum is added whatever its tag, as in est_xls.
							s_job = s_job.add(BigD.big(m.getSum()));
							iRows++;
					}
					if (objectsJava.RatioText(tab_JOB, estId).equals("")) {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_job.doubleValue(), CF4());
					} else {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_job.doubleValue(), CF4());
						iRows++;
						// The work ratio from the main record is applied as in est_xls, and the
						// result is folded into s_job.
						MoneyCalc m = new MoneyCalc(s_job,BigD.big(objectsJava.selectMain(estId).getRatio_job()));
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, objectsJava.RatioText(tab_JOB, estId), CF5());
						addNumber(WS, allCol, iRows, BigD.d(m.getPercentageRatio().doubleValue()), CF4());
						WS.mergeCells(0, iRows + 1, 8, iRows + 1);
						addLabel(WS, 0, ++iRows, context.getString(R.string.all_sum)+":", CF5());
						addNumber(WS, allCol, iRows,BigD.d((s_job.add(m.getPercentageRatio())).doubleValue()), CF4());
						s_job = s_job.add(m.getPercentageRatio());
					}
					iRows++;
				}
				ArrayList<MDSmeta> arr_smeta_mat = new ArrayList<>(
						db.out_list_list(tab_MAT, ids_local_est, var));
				if ((arr_smeta_mat.size() != 0 & (mat))) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, "", TITLE());
					WS.mergeCells(0, iRows+1, allCol, iRows+1);
					addLabel(WS, 0, ++iRows, context.getString(R.string.materials), CF1());
					WS.setColumnView(0, 4);
					addLabel(WS, 0, ++iRows, context.getString(R.string.num), CF1());
					WS.mergeCells(1, iRows, 5, iRows);
					addLabel(WS, 1, iRows, context.getString(R.string.name_mat), CF1());
					addLabel(WS, 6, iRows, context.getString(R.string.unit_measure), CF1());
					addLabel(WS, 7, iRows, context.getString(R.string.quant), CF1());
					addLabel(WS, 8, iRows, context.getString(R.string.price_value)+" (" + cur + ")", CF1());
					addLabel(WS, 9, iRows, context.getString(R.string.sum)+" (" + cur + ")", CF1());
					iRows++;
					int n = 1;
					int n_txt = 1;
					for (int i = 0; i < arr_smeta_mat.size(); i++) {
						MDSmeta m = arr_smeta_mat.get(i);
						switch (m.getTag()) {
						case "item":
							addNumber(WS, 0, iRows, n, CF3());
							WS.mergeCells(1, iRows, 5, iRows);
							addLabel(WS, 1, iRows, m.getItem(), CF2());
							addLabel(WS, 6, iRows, "", CF3());
							addLabel(WS, 7, iRows, "", CF3());
							addLabel(WS, 8, iRows, "", CF3());
							addLabel(WS, 9, iRows, "", CF3());
							n_txt = 1;
							break;
						case "element":
							addLabel(WS, 0, iRows, String.format("%s.%s", n, n_txt++), CF3());
							WS.mergeCells(1, iRows, 5, iRows);
							addLabel(WS, 1, iRows, m.getText()+(expl?"\n" + m.getNote():""), CF2());
							addLabel(WS, 6, iRows, m.getMeasure(), CF3());
							addNumber(WS, 7, iRows, BigD.d(m.getQuantity()), CF3());
							addNumber(WS, 8, iRows, BigD.d(m.getPrice()), CF3());
							addNumber(WS, 9, iRows, BigD.d(m.getSum()), CF3());
							break;
						case "sum":
							n++;
							WS.mergeCells(0, iRows, 8, iRows);
							addLabel(WS, 0, iRows, context.getString(R.string.total_group), CF7());
							addNumber(WS, allCol, iRows, BigD.d(m.getSumItem()), CF6());
							break;
						default:
							break;
						}
							iRows++;
							s_mat = s_mat.add(BigD.big(m.getSum()));
					}
					if (objectsJava.RatioText(tab_MAT, estId).equals("")) {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_mat.doubleValue(), CF4());
					} else {
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, context.getString(R.string.total_), CF5());
						addNumber(WS, allCol, iRows, s_mat.doubleValue(), CF4());
						iRows++;
						MoneyCalc m = new MoneyCalc(s_mat,BigD.big(objectsJava.selectMain(estId).getRatio_mat()));
						WS.mergeCells(0, iRows, 8, iRows);
						addLabel(WS, 0, iRows, objectsJava.RatioText(tab_MAT, estId), CF5());
						addNumber(WS, allCol, iRows, BigD.d(m.getPercentageRatio().doubleValue()), CF4());
						WS.mergeCells(0, iRows + 1, 8, iRows + 1);
						addLabel(WS, 0, ++iRows, context.getString(R.string.all_sum)+":", CF5());
						addNumber(WS, allCol, iRows,BigD.d((s_mat.add(m.getPercentageRatio())).doubleValue()), CF4());
						s_mat = s_mat.add(m.getPercentageRatio());
					}
					iRows++;
				}
				// Item total row, under the same condition as the item title.
				if ((db.out_list_list(tab_JOB, ids_local_est, var).size() != 0 & (wrk))
                        | (db.out_list_list(tab_MAT, ids_local_est, var).size() != 0 & (mat))) {
					WS.mergeCells(0, iRows, allCol, iRows);
					addLabel(WS, 0, iRows, context.getString(R.string.total_item)+": "
							+NF.fin((s_job.add(s_mat)).doubleValue())+" "+cur,
                            CF8());
					++iRows;
				}
				alljob = alljob.add(s_job);
				allmat = allmat.add(s_mat);
				all = all.add(s_job).add(s_mat);
			}
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, "", TITLE());
			iRows++;
			// Taxes come from the summed amounts of all items, as in ListSum.
			TypeTaxes tax = EstUtil.taxes_obj(estId, alljob.doubleValue(), allmat.doubleValue());
			final double sum_nds = tax.getNds_sum();
			final double sum_npd = tax.getNpd_sum();
			String al_nds=tax.getNds_txt();
			String al_npd_job = tax.getNpd_txt_job_full();
			String al_npd_mat = tax.getNpd_txt_mat_full();
			WS.mergeCells(0, iRows, allCol, iRows);
			// Grand total: all + sum_nds + sum_npd, e.g. 1000 + 200 + 50 = 1250.
			addLabel(WS, 0, iRows, String.format("%s: %s %s", context.getString(R.string.all)
                    , NF.fin(all.add(BigD.big(sum_nds))
                            .add(BigD.big(sum_npd)).doubleValue()), cur), CF8());
			++iRows;
			if(!al_nds.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_nds, CF8());
				++iRows;
			}
			if(!al_npd_job.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_npd_job.replace("\n",""), CF8());
				++iRows;
			}
			if(!al_npd_mat.isEmpty()) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, al_npd_mat.replace("\n",""), CF8());
				++iRows;
			}

			if (objectsJava.selectMain(estId).getNote() != null && !objectsJava.selectMain(estId).getNote().equals("")) {
				WS.mergeCells(0, iRows, allCol, iRows);
				addLabel(WS, 0, iRows, "", TITLE());
				WS.mergeCells(0, iRows+1, allCol, iRows+1);
				addLabel(WS, 0, ++iRows, "", TITLE());
				WS.mergeCells(0, iRows+1, allCol, iRows+1);
				addLabel(WS, 0, ++iRows, context.getString(R.string.smeta_note)+": " + objectsJava.selectMain(estId).getNote(), TITLE());
				++iRows;
			}
			WS.mergeCells(0, iRows, allCol, iRows);
			addLabel(WS, 0, iRows, "", TITLE());
			iRows++;

			// Helpers close before the workbook is written and closed; no signature lines or
			// images are added.
			db.close();
			objectsJava.close();
			WB.write();
			WB.close();
		} catch (IOException e) {
			new MyCrash().setCrash(e);
		}
	}
}
