/*
 * Exports one record, found by id through DBSmeta, as a ".prb" file in the app cache directory and
 * then passes that file to FileUtil.sendFile. The constructor stores the context and id and opens
 * the DB helper. It starts the background task only when the storage state and permission checks
 * both pass. The task shows a progress dialog, writes the JSON text built by ShareJson.insertEst,
 * and returns code 0, 1 or 2, which onPostExecute turns into sharing the file or into an error
 * toast.
 */
package ru.obvador.foreman.smeta.share;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class ExpShareEst {
    File sdFile;
    Context ctx;
    long id;
    DBSmeta mDBConnector;

    public ExpShareEst(Context context, long id_object) {
        ctx = context;
        id = id_object;
        mDBConnector = new DBSmeta(ctx);
        if (!StorageUtil.State(ctx))
            return;
        if (!new Permission().Storage(ctx))
            return;
        new Write().execute();

    }

    @SuppressLint("StaticFieldLeak")
    class Write extends AsyncTask<Object, Object, Integer> {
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
                // The cache directory is cleared first, so files from earlier exports are removed
                // before the new one is written.
                FileUtil.cleanCache(ctx.getCacheDir());
                String name = mDBConnector.selectName(id).getName();
                File sdPath = new File(ctx.getCacheDir().getPath());
                // The file name comes from the record name with every dot turned into a hyphen and
                // every slash removed, so "Flat 2.1/a" becomes "Flat 2-1a.prb" and the name cannot
                // point into a subdirectory.
                sdFile = new File(sdPath, name.replaceAll("\\.", "-")
                        .replaceAll("/", "") + ".prb");
                BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile));
                bw.write(new ShareJson(ctx).insertEst(id));
                bw.close();
            } catch (FileNotFoundException e) {
                new MyCrash().setCrash(e);
                return 1;

            } catch (Exception e) {
                new MyCrash().setCrash(e);
                return 2;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(final Integer err) {
            super.onPostExecute(err);
            pd.cancel();
            // The connector is closed only here, after the background step has finished using it.
            mDBConnector.close();

            // sdFile is set in doInBackground, and the file is sent only on code 0, when it was
            // fully written.
            if (err == 0)
                FileUtil.sendFile(ctx, sdFile, "Share");
            if (err == 1)
                Toast.makeText(ctx, ctx.getString(R.string.error_write_file),
                        Toast.LENGTH_LONG).

                        show();
            if (err == 2)
                Toast.makeText(ctx, ctx.getString(R.string.error_format_file),
                        Toast.LENGTH_LONG).show();
        }

    }


}
