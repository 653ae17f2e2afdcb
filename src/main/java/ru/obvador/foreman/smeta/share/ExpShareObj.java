/*
 * Exports one record, found by id through DBObjects, as a ".prb" file in the app cache directory
 * and then passes that file to FileUtil.sendFile. The constructor stores the context and id and
 * opens the DB helper. It starts the background task only when the storage state and permission
 * checks both pass. The task shows a progress dialog, writes the JSON text built by
 * ShareJson.insertObj, and returns code 0, 1 or 2, which onPostExecute maps to sharing the file or
 * to an error toast.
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
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class ExpShareObj {
    File sdFile;
    Context ctx;
    long id;
    DBObjects mDBConnector;

    public ExpShareObj(Context context, long id_object) {
        ctx = context;
        id = id_object;
        mDBConnector = new DBObjects(context);
        if (!StorageUtil.State(context))
            return;
        if (!new Permission().Storage(context))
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
                // Clearing the cache first removes files left by earlier exports before the new
                // one is written.
                FileUtil.cleanCache(ctx.getCacheDir());
                String name = mDBConnector.selectObject(id).getName();
                File sdPath = new File(ctx.getCacheDir().getPath());
                // Dots in the record name become hyphens and slashes are dropped, so "Block 3.2/b"
                // becomes "Block 3-2b.prb" and stays directly inside the cache directory.
                sdFile = new File(sdPath, name.replaceAll("\\.", "-")
                        .replaceAll("/", "") + ".prb");
                BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile));
                bw.write(new ShareJson(ctx).insertObj(id));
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
            // The connector is closed here because the background step is finished with it once
            // this callback runs.
            mDBConnector.close();

            // sdFile was assigned on the background thread and is shared only when the write
            // returned 0.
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
