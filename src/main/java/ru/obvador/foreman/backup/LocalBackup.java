/*
 * Dialog-styled screen for manual local backup and restore of the app's databases and settings.
 * onCreate records which of five known database files exist. update() resolves the backup folder,
 * using the one stored as "backup_dir" or else FileUtil.PathBackup, and shows the last-backup time
 * only when that folder exists. Saving copies each recorded database plus the shared-preferences
 * file into that folder on a background task, and asks first when a previous backup is present.
 * Restore is handed to LocalRestore with the same folder, and the checkbox stores its state under
 * "auto_backup_".
 */
package ru.obvador.foreman.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseFragActivity;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class LocalBackup extends BaseFragActivity {
    private final static String TAG = LocalBackup.class.getSimpleName();
    TextView date;

    AlertDialog alert;
    /**
     * True when the backup folder existed at the last update(), which decides whether saving asks
     * before overwriting; Write also reassigns it from its background thread.
     */
    boolean success;

    TextView account_name;
    Button restore, save;
    File sdPath;

    Context mContext, ctx;

    String[] db_name;

    /**
     * Filled once in onCreate, so a database created after the screen opens is not copied until
     * the screen is opened again.
     */
    List<String> files = new ArrayList<>();
    CheckBox auto_save;
    /**
     * Multiplied by 23 in updateMass to form the percentage text.
     */
    int count = 0;

    private ProgressDialog progress;
    SharedPreferences prefs;
    LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before setContentView, and the title feature is requested
        // before the content is set, so the layout inflates with the dialog look and no title bar.
        setTheme(R.style.MyDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_local_backup);
        ctx = this;
        ProgressBar loading = findViewById(R.id.progressBar);
        account_name = findViewById(R.id.account_name);
        account_name.setText(R.string.local_reserve);
        ll = findViewById(R.id.ll);
        // The last-backup row stays hidden until update() finds the folder.
        ll.setVisibility(View.GONE);
        save = findViewById(R.id.backup);
        restore = findViewById(R.id.restore);
        date = findViewById(R.id.Text);
        auto_save = findViewById(R.id.auto_save);
        mContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        auto_save.setOnClickListener(ClickListener);
        progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        db_name = getResources().getStringArray(R.array.array_list_backup);
        // The order of these checks is the order in which Write copies the files.
        if (ctx.getDatabasePath("smeta.db").exists())
            files.add("smeta.db");
        if (ctx.getDatabasePath("finance.db").exists())
            files.add("finance.db");
        if (ctx.getDatabasePath("note.db").exists())
            files.add("note.db");
        if (ctx.getDatabasePath("saved_activity.db").exists())
            files.add("saved_activity.db");
        if (ctx.getDatabasePath("consumption.db").exists())
            files.add("consumption.db");
        update();

        // Storage permission is requested only on a fresh start, not when the activity is
        // recreated.
        if (savedInstanceState == null) {
            new Permission().Storage(this);
        }
    }

    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled both on pause and on destroy; prg_stop does nothing when no dialog is showing.
        prg_stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prg_stop();

    }

    void prg_stop() {
        if (this.progress != null && this.progress.isShowing()) {
            this.progress.cancel();
        }
    }

    void update() {
        // An empty or missing "backup_dir" selects the default folder; once a folder is chosen,
        // its path is used on every later update.
        sdPath = new File(prefs.getString("backup_dir", "").isEmpty() ? FileUtil.PathBackup : prefs.getString("backup_dir", ""));
        // success is first set by creating the app folder and then replaced by whether the backup
        // folder exists; only the second value is used.
        success = (new File(FileUtil.AppPath)).mkdir();
        success = sdPath.exists();
        auto_save.setChecked(PrefsUtil.auto_save());
        if (success) {
            date.setText(String.format("%s: %s", getString(R.string.last_backup), FileUtil.getLastMod(sdPath)));
            ll.setVisibility(View.VISIBLE);
        }
    }

    private void DialogSave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes starts Write. No cancels the dialog and closes the whole screen. Dismissing it with
        // back or an outside touch leaves the screen open.
        builder.setMessage(ctx.getString(R.string.file_overwrite_db, FileUtil.getLastMod(sdPath)));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
                new LocalBackup.Write().execute();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert.cancel();
                finish();

            }
        });
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                // Asks before overwriting only when the last update() found an existing folder;
                // otherwise the copy starts straight away.
                if (success)
                    DialogSave();
                else
                    new LocalBackup.Write().execute();
                break;
            case R.id.choose_dir:
                Intent in1 = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                in1.addCategory(Intent.CATEGORY_DEFAULT);
                // Request code 9999 is how onActivityResult recognizes the result as a chosen
                // folder.
                startActivityIfNeeded(Intent.createChooser(in1, "Choose directory"), 9999);
                break;

            case R.id.restore:
                new LocalRestore(this, sdPath);
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result refreshes the screen, but only request 9999 changes the folder.
        if (resultCode == RESULT_OK) {
            if (requestCode == 9999) {
                // The tree URI becomes a document URI for its root and then a file path through
                // FileUtil.getPath; the path is stored so later visits keep using it.
                Uri treeUri = data.getData();
                Uri docUri = DocumentsContract
                        .buildDocumentUriUsingTree(treeUri,
                                DocumentsContract.getTreeDocumentId(treeUri));
                String path = FileUtil.getPath(this, docUri);
                Logger.L("Result URI " + path);
                sdPath = new File(path);
                prefs.edit().putString("backup_dir", new File(path).toString()).apply();
            }
            update();
        }
    }

    /**
     * i is a string resource id; the message is shown and then the screen closes.
     */
    private void suicide(int i) {
        Toast.makeText(this, i, Toast.LENGTH_LONG).show();
        finish();
    }

    public void updateMass() {
        // The percentage is count times 23; for example, a count of 3 shows 69.
        progress.setMessage(String.format("%s... %s %s", getString(R.string.loading), count * 23, getString(R.string.unit_percent)));
    }

    public void updateProgress(int s) {
        progress.setProgress(s);
    }

    public void showProgress(String title) {

        // Creates the dialog if it is missing. One that is already showing is dismissed, then set
        // up as a 0 to 100 horizontal bar and shown again.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
        }
        if (progress.isShowing()) {
            progress.dismiss();
        }

        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(title);
        progress.show();

    }

    class Write extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer doInBackground(Void... unused) {
            try {
                // mkdir returns false when the folder already exists, which overwrites success;
                // update() after a good save sets it again.
                success = sdPath.mkdir();
                // Each recorded database is copied under its own name in 1 KiB chunks, replacing
                // any earlier copy; the first error stops the remaining copies, including
                // Settings.
                for (String db_name : files) {
                    FileInputStream fis = new FileInputStream(ctx.getDatabasePath(db_name));
                    String newFile = sdPath + "/" + db_name;
                    OutputStream output = new FileOutputStream(newFile);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = fis.read(buffer)) > 0) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();
                    output.close();
                    fis.close();
                }
                // The settings file is copied last, under the fixed name "Settings".
                FileInputStream fis = new FileInputStream(FileUtil.getSharedPrefsFile());
                String newFile = sdPath + "/" + "Settings";
                OutputStream output = new FileOutputStream(newFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                }
                output.flush();
                output.close();
                fis.close();
            } catch (UnsupportedEncodingException | FileNotFoundException e) {
                new MyCrash().setCrash(e);
                return 3;
            } catch (ArrayIndexOutOfBoundsException | IOException e) {
                new MyCrash().setCrash(e);
                return 2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            // Only a successful save refreshes the screen, which updates the last-backup time and
            // shows its row.
            if(res == 0) {
                Toast.makeText(ctx, ctx.getString(R.string.saved), Toast.LENGTH_LONG).show();
                update();
            }


            if (res == 1) {
                Toast.makeText(ctx, ctx.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
            }
            if (res == 2) {
                Toast.makeText(ctx, ctx.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            }
            if (res == 3) {
                Toast.makeText(ctx, ctx.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            }
        }
    }

    private final View.OnClickListener ClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each toggle is saved at once; the box's initial state comes from
            // PrefsUtil.auto_save() in update().
            prefs.edit().putBoolean("auto_backup_", auto_save.isChecked()).apply();
        }
    };


}
