/*
 * Loads a semicolon-separated materials price file from the price folder in the background and, on
 * success, replaces the Base_materials table with its rows. The constructor checks storage state
 * and permission, then starts Write. doInBackground parses every line into arr_list, with str_row
 * tracking the current row. onPostExecute turns the integer result code into either a database
 * write or an error toast. Parsing finishes before the table is touched, so a file that fails
 * anywhere leaves the table unchanged.
 */
package ru.obvador.foreman.smeta.price;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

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

public class LoadPriceMat {
	
	Context ctx;
	/**
	 * One-based number of the line being parsed; it stays on the failing line when parsing stops,
	 * so the error toasts can name that line.
	 */
	int str_row;
	File sdPath, sdFile;
	Map<String, Object> rowData;
	ArrayList<Map<String, Object>> arr_list = new ArrayList<>();
	
	/**
	 * If storage is unavailable or the permission check fails, returns without starting the task,
	 * so no dialog or toast appears.
	 */
	public LoadPriceMat(Context ctx, String namePrice) {		
		this.ctx = ctx;
		if (!StorageUtil.State(ctx))
			return;
		if (!new Permission().Storage(ctx))
			return;
		sdPath = new File(FileUtil.PathPriceM);
		sdFile = new File(sdPath, namePrice);
		new Write().execute();
	}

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
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(sdFile), "Windows-1251"));
				String newLine;
				str_row = 1;
				while ((newLine = reader.readLine()) != null) {					
					// Each line needs at least four fields (item, text, unit, price); fewer throws
					// ArrayIndexOutOfBoundsException and gives result 1, and extra fields are
					// ignored.
					String[] All = newLine.split(";");
					rowData = new HashMap<>();
					rowData.put("item", All[0]);
					rowData.put("text_base", All[1]);
					rowData.put("unit", All[2]);
					// Strips spaces and turns a decimal comma into a dot, e.g. "1 234,50" becomes
					// "1234.50".
					String sum0 = All[3]
							.replaceAll("[\\s|\\u00A0]+", "")
							.replaceAll(" ", "").replaceAll(",", ".").trim();
					rowData.put("value", sum0);
					arr_list.add(rowData);
					// Only validates the number; the row is already in arr_list, so on failure
					// result 3 can show its raw value at index str_row-1.
					Float.parseFloat(sum0);// ошибка при чтении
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
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Result codes: 0 success, 1 too few fields, 2 missing file or read error, 3
			// unparseable price.
			if (result == 0) {
				DBSmeta db = new DBSmeta(ctx);
				// Dropping and recreating the table makes the import replace all existing
				// materials rather than merge with them.
				db.mDB.execSQL("DROP TABLE IF EXISTS Base_materials");
				db.mDB.execSQL("CREATE TABLE Base_materials " +
						"(_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, text TEXT, measure TEXT, price TEXT); ");
				
				for (int i=0; i < arr_list.size(); i++) {
					String item = String.valueOf(arr_list.get(i).get("item")).toUpperCase();
					String text = String.valueOf(arr_list.get(i).get("text_base"));
					String measure = String.valueOf(arr_list.get(i).get("unit"));
					String price = String.valueOf(arr_list.get(i).get("value"));

					db.insertBaseMat(new MDPrice(-1,item,text,measure,price));
				}
				db.close();
				
				ViewUtils.toastLong(ctx, ctx.getString(R.string.price_upload));
			}
			if (result == 1) {
				ViewUtils.toastLong(ctx, String.format(
						"%s\n%s: %s",
						ctx.getString(R.string.error_format_file),
						ctx.getString(R.string.row), str_row));
			}
			if (result == 2) {
				ViewUtils.toastLong(ctx, ctx.getString(R.string.error_read));
			}
			if (result == 3) {
				ViewUtils.toastLong(ctx, String.format("%s\n%s: %s \n%s: %s", 
						ctx.getString(R.string.error_read),
						ctx.getString(R.string.row), 
	        			str_row, 
						ctx.getString(R.string.error_write_sum), 
						arr_list.get(str_row-1).get("value")
						));
			}
			progress.cancel();
		}
	}
}
