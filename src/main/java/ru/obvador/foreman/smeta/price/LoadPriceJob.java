/*
 * Imports a work price list from a semicolon-separated text file in the job price folder and
 * replaces the Base table with its rows. The constructor stops without a message when storage is
 * unavailable or the permission check fails; otherwise it starts the Write task. The task's
 * background step only parses the file into arr_list and returns a status code. onPostExecute, on
 * the UI thread, writes to the database only when parsing succeeded; otherwise it shows an error
 * toast, which for format and number errors names the line counter i.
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

public class LoadPriceJob {
    DBSmeta mDBConnector;
    ArrayList<Map<String, Object>> arr_list = new ArrayList<>();
    Context ctx;
    File sdPath, sdFile;
    Map<String, Object> map;
    /**
     * One-based number of the line being parsed; after a failure it names the failing line in the
     * error toasts.
     */
    int i;

    public LoadPriceJob(Context ctx, String name) {
        this.ctx = ctx;
        if (!StorageUtil.State(ctx)) return;
        if (!new Permission().Storage(ctx)) return;
        mDBConnector = new DBSmeta(ctx);
        sdPath = new File(FileUtil.PathPriceJ);
        sdFile = new File(sdPath, name);
        // Parsing runs off the UI thread; the database is written afterwards in onPostExecute.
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
        protected Integer doInBackground(Object... params) {
            try {
                // The file is decoded as Windows-1251.
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        new FileInputStream(sdFile), "Windows-1251"));

                String str;
                i = 1;
                while ((str = br.readLine()) != null) {

                    // Fields are item, text, unit and price; split drops trailing empty strings,
                    // so "A;text;;" yields two fields and fails with code 1.
                    String[] value = str.split(";");
                    map = new HashMap<>();
                    map.put("item", value[0]);
                    map.put("text_base", value[1]);
                    map.put("unit", value[2]);
                    // Removes whitespace, non-breaking spaces and '|', and turns a decimal comma
                    // into a dot, so "1 250,50" becomes "1250.50".
                    String value3 = value[3].replaceAll("[\\s|\\u00A0]+", "").replaceAll(" ", "").replaceAll(",", ".").trim();
                    map.put("value", value3);
                    arr_list.add(map);
                    // The parse is only a check; the row was already added, so on failure
                    // arr_list.get(i - 1) is the offending row shown in the toast.
                    Float.parseFloat(value3);
                    i++;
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
            progress.setMessage(String.format("%s... %s %s", ctx.getString(R.string.loading), values[0], ctx.getString(R.string.unit_percent)));
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer == 0) {
                // The old Base table is dropped and recreated only after a fully parsed file, so a
                // failed import leaves it as it was.
                mDBConnector.mDB.execSQL("DROP TABLE IF EXISTS Base");
                mDBConnector.mDB
                        .execSQL("CREATE TABLE Base (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, text TEXT, measure TEXT, price TEXT); ");

                // This loop's i shadows the field, so the line counter used by the error toasts is
                // untouched.
                for (int i = 0; i < arr_list.size(); i++) {
                    // Group names are stored in upper case.
                    String items = String.valueOf(arr_list.get(i).get("item")).toUpperCase();
                    String text = String.valueOf(arr_list.get(i).get("text_base"));
                    String measure = String.valueOf(arr_list.get(i).get("unit"));
                    String price = String.valueOf(arr_list.get(i).get("value"));

                    mDBConnector.insertPriceJob(new MDPrice(-1, items, text, measure, price));
                }

                // The database helper is closed only on this success path.
                mDBConnector.close();
                ViewUtils.toastLong(ctx, ctx.getString(R.string.price_upload));
            }
            if (integer == 1) {
                ViewUtils.toastLong(ctx, String.format("%s\n%s: %s", ctx.getString(R.string.error_format_file), ctx.getString(R.string.row), i));
            }
            if (integer == 2) {
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_read));
            }

            if (integer == 3) {
                ViewUtils.toastLong(ctx, String.format("%s\n%s: %s \n%s: %s", ctx.getString(R.string.error_read), ctx.getString(R.string.row), i, ctx.getString(R.string.error_write_sum), arr_list.get(i - 1).get("value")));
            }

            // The progress dialog is dismissed for every result.
            progress.cancel();
        }
    }
}
