/*
 * Writes a title and body text into an A4 PDF on the shared storage, then opens or sends it. The
 * constructor stores the inputs, checks that storage is available and permitted, builds the target
 * path, and starts the background task. `Write` shows a progress dialog, builds the document with
 * a page header, and returns a status code from 0 to 3. Back on the main thread, that code becomes
 * either a toast or an open/send of the file.
 */
package ru.obvador.foreman.tools.pdf_util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class SaveToPdfAll {
    Context ctx;
    File sdFile;
    String folder, text;
    /**
     * When true, a successful file is passed to `FileUtil.sendFile`; otherwise it is opened with
     * `FileUtil.openFile`.
     */
    boolean flag;
	AlertDialog alert;
	
	public SaveToPdfAll(Context ctx, String path, String folder, String text, boolean flag, long fk_object) {
        this.ctx = ctx;
        this.folder = folder;
        this.text = text;
        this.flag = flag;
        // Either failed check returns silently, so no folder is made and no task is started.
        if (!StorageUtil.State(ctx)) return;
        if (!new Permission().Storage(ctx)) return;
		
		String dir = ctx.getString(R.string.calculation) + "/"  + folder;
		// A zero `fk_object` means there is no object. Otherwise the path is nested under
		// "Объекты" and the object's name, giving "Объекты/<name>/<calculation>/<folder>".
		if (fk_object != 0) {
			dir = "Объекты" + "/"  + new DBObjects(ctx).selectObject(fk_object).getName() + "/" + dir;
		}

	    File sdPath = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" +
				dir + "/");
	    sdFile = new File(sdPath, path + ".pdf");
	
	    // The result of `mkdirs` is not checked. If the folder cannot be made, the
	    // `FileOutputStream` below throws `FileNotFoundException`, which is reported as code 1 or
	    // 3.
	    if (!sdFile.getParentFile().exists())
	        sdFile.getParentFile().mkdirs();
		new Write().execute();
	}
	
	private void Dialog() {
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface p1, int p2) {
				alert.dismiss();
				new Write().execute();
            }
        };
		DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface p1, int p2) {
	    	    alert.cancel();
            }
        };
		AlertDialog.Builder b =new AlertDialog.Builder(ctx);

        b.setMessage(flag ? ctx.getString(R.string.error_doc_not_save): ctx.getString(R.string.file_overwrite)).setPositiveButton(R.string.yes, positive).setNegativeButton(R.string.no, negative).setCancelable(true);
        alert = b.create();
        alert.show();
	}
	
	/**
	 * Status codes: 0 means saved, 1 means the file could not be opened for writing, 2 means iText
	 * failed, and 3 means the file name contains a character from the list checked below.
	 */
	class Write extends AsyncTask<Void, Void, Integer> {
		final ProgressDialog pd = new ProgressDialog(ctx);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The checks are repeated because storage state or permission can change before the
			// task runs. A cancelled `AsyncTask` calls `onCancelled` instead of `onPostExecute`,
			// so the dialog stays hidden and no toast appears.
			if (!StorageUtil.State(ctx)) cancel(true);
			if (!new Permission().Storage(ctx)) cancel(true);
			pd.setMessage(ctx.getString(R.string.wait));
			if (!isCancelled()) pd.show();
		}

		@Override
		protected Integer doInBackground(Void[] p1) {
			try {
				Document document = new Document(PageSize.A4);
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(sdFile));
				Header header = new Header();
				// The page event is registered before `open()` so the header is drawn on the first
				// page too.
				writer.setPageEvent(header);
				document.open();
				// The font file is chosen from preferences and loaded from assets. It uses
				// Identity-H encoding and is embedded, so non-Latin text renders.
				Font font = FontFactory.getFont("assets/" + PrefsUtil.Font() + ".ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, 10);
				Paragraph p = new Paragraph();
				p.add(new Chunk(folder, font));
				p.add(new Chunk("\n\n", font));
				p.add(new Chunk(text, font));				
				document.add(p);
				document.close();
			} catch (FileNotFoundException e) {
				new MyCrash().setCrash(e);
				if (sdFile.getName().contains("\"")) {
					return 3;
				}
				if (sdFile.getName().contains("<")) {
					return 3;
				}
				if (sdFile.getName().contains(">")) {
					return 3;
				}
				if (sdFile.getName().contains(":")) {
					return 3;
				}
				if (sdFile.getName().contains("/")) {
					return 3;
				}
				if (sdFile.getName().contains("\\")) {
					return 3;
				}
				if (sdFile.getName().contains("|")) {
					return 3;
				}
				if (sdFile.getName().contains("?")) {
					return 3;
				}
				if (sdFile.getName().contains("*")) {
					return 3;
				}
				return 1;
			} catch (DocumentException docE) {
				new MyCrash().setCrash(docE);
				return 2;
			}
			// This is reached only when `close()` finished without an exception.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer i) {
			super.onPostExecute(i);
			try {
				// Dismissal is guarded because it can throw if the dialog's window is already
				// gone.
				if (pd.isShowing()) pd.dismiss();
			} catch (Exception e) {
				new MyCrash().setCrash(e);
			}
			if (i == 0) {
				ViewUtils.toastLong(ctx, ctx.getString(R.string.saved_file_sd) + sdFile);
                if (flag) {
					FileUtil.sendFile(ctx, sdFile, folder);
				} else {
					FileUtil.openFile(ctx, sdFile);
				}
			}
			// Codes 1 and 2 show the same message; code 3 has its own.
			if (i == 1) {
				ViewUtils.toastLong(ctx, R.string.error_write_file);
			}
			if (i == 2) {
				ViewUtils.toastLong(ctx, R.string.error_write_file);
			}
			if (i == 3) {
				ViewUtils.toastLong(ctx, R.string.error_symbol);
			}
		}
	}
}
