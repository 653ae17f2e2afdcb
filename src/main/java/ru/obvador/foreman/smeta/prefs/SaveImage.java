/*
 * Saves a bitmap as a JPEG file named from the current time in the folder given by
 * FileUtil.AppPathEst. The constructor does all of the preparation: it stops early when the
 * storage state or storage permission check fails, otherwise it opens DBSmeta, builds the target
 * path and creates missing folders. It then starts the Write task. Write shows a progress dialog,
 * compresses the bitmap on a background thread and maps the outcome to a result code. On the UI
 * thread it closes the dialog and the database and shows a toast for that code.
 */
package ru.obvador.foreman.smeta.prefs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.itextpdf.text.Font;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class SaveImage {
	DBSmeta mDBConnector;
	File sdPath;
	boolean success;
	boolean view;
	Long id;
	boolean flag;
	String numeration;
	Font f,ff,f14;
	String currency;
	Context ctx;
	File sdFile;
	AlertDialog alert;
	Bitmap thumbnailBitmap;

	public SaveImage(Context ctx, long id,   Bitmap thumbnailBitmap) {
		this.ctx = ctx;
		this.id = id;
		this.thumbnailBitmap = thumbnailBitmap;

		// An early return here skips creating the file and starting the task, so nothing is
		// written and no dialog appears.
		if (!StorageUtil.State(ctx))
			return;
		if (!new Permission().Storage(ctx))
			return;

		mDBConnector = new DBSmeta(ctx);
		mDBConnector.selectName(id).getName();
		sdPath = new File(FileUtil.AppPathEst);
		// The name is built from the current time with the pattern
		// year-month-day_hour-minute-second; the ".jpg" extension is added only when the stream is
		// opened in Write.
		String name_file = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		sdFile = new File(sdPath, name_file);
		// Missing parent folders are created here, before the background write tries to open the
		// file.
		if (!sdFile.getParentFile().exists()) {
			success = sdFile.getParentFile().mkdirs();
		} else {
			success = true;
		}


		// Started last, because doInBackground relies on sdFile and thumbnailBitmap already being
		// set.
		new Write().execute();
	}

	class Write extends AsyncTask<Void, Void, Integer> {
		/**
		 * Created with ctx when the task object is built, so that onPreExecute can show it on the
		 * UI thread.
		 */
		final ProgressDialog pd = new ProgressDialog(ctx);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage(ctx.getString(R.string.wait));
			pd.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				FileOutputStream out = new FileOutputStream(sdFile + ".jpg");
				// Quality 100 is the highest JPEG quality setting and means the least compression.
				thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				new MyCrash().setCrash(e);
				return 2;
			} catch (IOException i) {
				new MyCrash().setCrash(i);
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			pd.cancel();
			// The database opened in the constructor is closed here, after the write has finished.
			mDBConnector.close();

			if (result == 0)
				Toast.makeText(
						ctx,
						ctx.getString(R.string.saved_file_sd)
								+ sdFile, Toast.LENGTH_LONG)
						.show();
			if (result == 1)
				Toast.makeText(ctx, R.string.error_save_sd, Toast.LENGTH_LONG)
						.show();
			if (result == 2)
				Toast.makeText(ctx, R.string.error_write_file,
						Toast.LENGTH_LONG).show();
			if (result == 3)
				Toast.makeText(
						ctx,
						"Название не может содержать сиволы: \", <, >, :, /, \\, |, ?, *",
						Toast.LENGTH_LONG).show();
		}
	}

}
