/*
 * Reads a shared file from a content Uri, checks that it parses as JSON with an integer
 * app_version field, and decides which loader it belongs to. After the user confirms, it passes
 * the text to ShareJson.loadObj or loadEst. The constructor checks the storage state and
 * permission before starting the Write task. The task fills the json and var fields on the
 * background thread. onPostExecute then either opens Dialog, which reads those fields, or shows a
 * toast for the result code.
 */
package ru.obvador.foreman.smeta.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class ImportShare {
    private AlertDialog alert;
    Activity ctx;
    InputStream is;
    String json, error;
    /**
     * 0 means the JSON has an "object" array and goes to loadObj; 1 sends it to loadEst.
     */
    private int var;
    Uri uri;

    public ImportShare(Activity context, Uri data) {
        ctx = context;
        uri = data;
        if (!StorageUtil.State(context))
            return;
        if (!new Permission().Storage(context))
            return;
        new Write().execute();
    }

    private void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(var == 0 ? ctx.getString(R.string.mess_load_object) : ctx.getString(R.string.mess_load_est));
        // Nothing is imported until the user taps yes; the text parsed in the background is loaded
        // only here.
        builder.setPositiveButton(R.string.yes, (dialog, i) -> {
            if (var == 0)
                new ShareJson(ctx).loadObj(json);
            else new ShareJson(ctx).loadEst(json);
            alert.dismiss();
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> alert.cancel());
        // With cancelable set, back or an outside tap closes the dialog without loading anything.
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();

    }

    @SuppressLint("StaticFieldLeak")
    class Write extends AsyncTask<Object, Integer, Integer> {
        /**
         * The dialog is built when the task object is created, which is on the caller's thread in
         * the constructor.
         */
        final ProgressDialog pd = new ProgressDialog(ctx);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Object... arg0) {


            try {

                is = ctx.getContentResolver().openInputStream(uri);

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so lines are joined with no separator; JSON strings
                // cannot hold raw newlines, so only whitespace between tokens is lost.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                is.close();

                // The text is kept in a field because Dialog needs it after the task returns.
                json = sb.toString();
                // throws JSONException when the file has no app_version field
                new JSONObject(json).getInt("app_version");
                Info.ver_code(ctx);

                // optJSONArray gives null when "object" is missing or is not an array, so
                // {"app_version":5,"object":[]} gives 0 and {"app_version":5} gives 1.
                var = (new JSONObject(json).optJSONArray("object") != null) ? 0 : 1;

            } catch (ArrayIndexOutOfBoundsException e) {
                new MyCrash().setCrash(e);
                return 1;
            } catch (UnsupportedEncodingException | FileNotFoundException e) {
                new MyCrash().setCrash(e);
                return 2;
            } catch (IOException | JSONException e) {
                new MyCrash().setCrash(e);
                return 3;
            } catch (SecurityException e) {
                new MyCrash().setCrash(e);
                // The exception message is kept so that code 5 can show it as the toast text.
                error = e.getMessage();
                return 5;

            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pd.setMessage(String.valueOf(values[0]));
        }

        @Override
        protected void onPostExecute(final Integer err) {
            super.onPostExecute(err);
            pd.cancel();

            // Code 0 only opens the confirmation dialog; the load runs from its yes button.
            if (err == 0) {

                Dialog();

            }
            if (err == 1)
                Toast.makeText(ctx, ctx.getString(R.string.error_format_file),
                        Toast.LENGTH_LONG).show();
            if (err == 2)
                Toast.makeText(ctx, ctx.getString(R.string.error_read), Toast.LENGTH_LONG).
                        show();
            if (err == 3)
                Toast.makeText(ctx, ctx.getString(R.string.error_no_type_file),
                        Toast.LENGTH_LONG).show();
            if (err == 4)
                Toast.makeText(ctx, ctx.getString(R.string.error_version_app),
                        Toast.LENGTH_LONG).show();
            if (err == 5)
                Toast.makeText(ctx, error,
                        Toast.LENGTH_LONG).show();
        }
    }

}
