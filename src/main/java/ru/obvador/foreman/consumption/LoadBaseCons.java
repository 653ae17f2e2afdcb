/*
 * Imports a price list from a semicolon-separated text file in the app's price folder into the
 * Base table of DBSmeta. The constructor checks storage and permission, locates the file and
 * starts the Write task. Background parsing fills arr_list and str_row, which the main-thread step
 * then reads. Only when every line parses does it drop and recreate Base and insert all rows;
 * otherwise it shows an error naming the failing line.
 */
package ru.obvador.foreman.consumption;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class LoadBaseCons {

	Context ctx;
	DBConsumption mDBConnector;
	Map<String, Object> m;
	/**
	 * Holds the 1-based number of the line being parsed; after a failure it names that line.
	 */
	int str_row;

	ArrayList<Map<String, Object>> arr_list = new ArrayList<>();

	File sdPath, sdFile;

	public LoadBaseCons(Context ctx, String name) {
		this.ctx = ctx;

		// If storage is unavailable, permission is missing or the file is absent, no task starts
		// and nothing is imported.
		if (!StorageUtil.State(ctx))
			return;

		if (!new Permission().Storage(ctx))
			return;

		mDBConnector = new DBConsumption(ctx);

		sdPath = new File(FileUtil.Storage()
				+ "/" + ctx.getString(R.string.app_path)
				+ "/" + ctx.getString(R.string.price_job));
		sdFile = new File(sdPath, name);
		if (!sdFile.exists()) {
			Toast.makeText(ctx, sdFile + ctx.getString(R.string.file_missing), Toast.LENGTH_LONG).show();
			return;
		}

		new Write().execute();
	}

	@SuppressLint("StaticFieldLeak")
	class Write extends AsyncTask<Object, Integer, Integer> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(ctx);
			progress.setIndeterminate(true);
			progress.setMessage(ctx.getString(R.string.loading_wait));
			progress.show();
		}

		@Override
		protected Integer doInBackground(Object... arg0) {
			BufferedReader reader;
			try {
				// The file is read as Windows-1251 text, with one record per line.
				reader = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(sdFile),
								"Windows-1251"));

				String str;
				str_row = 1;

				while ((str = reader.readLine()) != null) {
					// Each line needs at least four fields, item;text;unit;value. With fewer,
					// temp[3] throws, which becomes code 1.
					String[] temp = str.split(";");

					m = new HashMap<>();
					m.put("item", temp[0]);
					m.put("text_base", temp[1]);
					m.put("unit", temp[2]);
					// Spaces are removed and commas become dots; for example, "1 250,5" becomes
					// "1250.5".
					String fl = temp[3]
							.replaceAll(" ", "")
							.replaceAll(",", ".");
					m.put("value", fl);
					arr_list.add(m);

					// проверка, что значение является числом
					Float.parseFloat(fl);
					str_row++;
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				new MyCrash().setCrash(e);
				return 1;
			} catch (UnsupportedEncodingException | FileNotFoundException e) {
				new MyCrash().setCrash(e);
				return 2;
			} catch (IOException e) {
				new MyCrash().setCrash(e);
				return 2;
			} catch (NumberFormatException e) {
				new MyCrash().setCrash(e);
				return 3;
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progress.setMessage(String.format("%s... %s %s",
					ctx.getString(R.string.loading),
					values[0],
					ctx.getString(R.string.unit_percent)));
		}

		@Override
		protected void onPostExecute(Integer i) {
			super.onPostExecute(i);

			// Base is rebuilt only on success, so a bad file leaves the previous price table
			// untouched.
			if (i == 0) {
				DBSmeta dbSmeta = new DBSmeta(ctx);

				// удалить таблицу прайса и создать заново
				dbSmeta.mDB.execSQL("DROP TABLE IF EXISTS Base");
				dbSmeta.mDB.execSQL("CREATE TABLE Base (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, text TEXT, measure TEXT, price TEXT); ");

				for (int index = 0; index < arr_list.size(); index++) {
					// The item code is upper-cased, and the price is kept as the normalized text
					// because the price column is TEXT.
					String artikul = String.valueOf(arr_list.get(index).get("item")).toUpperCase();
					String name = String.valueOf(arr_list.get(index).get("text_base"));
					String measure = String.valueOf(arr_list.get(index).get("unit"));
					String price = String.valueOf(arr_list.get(index).get("value"));
					dbSmeta.insertPriceJob(new MDPrice(-1, artikul, name, measure, price));
				}

				dbSmeta.close();
				ViewUtils.toastLong(ctx, ctx.getString(R.string.price_upload));
			}
			// Ошибка формата
			if (i == 1) {
				ViewUtils.toastLong(ctx, String.format("%s\n%s: %s",
						ctx.getString(R.string.error_format_file),
						ctx.getString(R.string.row), str_row));
			}
			// Ошибка чтения
			if (i == 2) {
				ViewUtils.toastLong(ctx, ctx.getString(R.string.error_read));
			}
			// Ошибка записи
			if (i == 3) {
				ViewUtils.toastLong(ctx, String.format("%s\n%s: %s \n%s: %s",
						ctx.getString(R.string.error_read),
						ctx.getString(R.string.row), str_row,
						ctx.getString(R.string.error_write_sum),
						arr_list.get(str_row - 1).get("value")));
			}
			// The progress dialog closes for every result code.
			progress.cancel();

		}
	}

}
