/*
 * Backs up a set of database files to the app-data folder of the user's Google Drive and restores
 * them from it, inside an activity shown as a dialog. onCreate opens a progress dialog and starts
 * Google sign-in. A successful result builds a Drive client, wraps it in DriveServiceHelper and
 * lists the existing backups through query(). Saving goes from the confirmation dialog to save(),
 * which creates, overwrites or recreates the set. Restoring downloads each listed file through
 * load() and then opens DriveRestore. Each transfer chain moves one file per success callback,
 * sharing the count cursor and the one progress dialog, and sets count back to 0 when it ends or
 * fails.
 */
package ru.obvador.foreman.backup_gd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseFragActivity;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.CheckService;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Views call onClick by id; the activity holds the Drive helper, the last file listing and the
 * cursor that every transfer chain reads.
 */
public class GDrive extends BaseFragActivity {

    private static final String TAG = "GDrive";
    /**
     * Request code for google sign-in
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    /**
     * Turns codes sent by the chains into toasts: 0 after a finished save, 1 after a failed
     * download; any other code is ignored.
     */
    Handler messageHandler = new MyVeryOwnHandler();
    /**
     * One dialog shared by sign-in, save and restore, created in onCreate; prg_stop closes it only
     * when it exists and is showing.
     */
    private ProgressDialog progress;
    LinearLayout buttonPanel;
    Button save, restore;
    ImageButton Setting;
    CheckBox auto_save;
    TextView date, account_name;
    SharedPreferences prefs;
    Context mContext;

    /**
     * Handles Google Drive services
     */
    private DriveServiceHelper mDriveServiceHelper;

    /**
     * Index into db_name or the file listing for the chain now running; a chain advances it only
     * after the previous step succeeds, and resets it to 0 when it ends or fails, so the next
     * chain starts at the first file.
     */
    int count = 0;
    /**
     * Starts at 1, and each successful query() adds the size of every listed file; DownloadTask
     * uses it as the maximum of its progress bar.
     */
    long total_size=1;
    /**
     * Latest listing from query(); null until the first listing succeeds, which save() checks
     * before choosing a strategy.
     */
    FileList file_list;
    /**
     * Names of the backup files; createDataFile makes one Drive file per entry, in array order.
     */
    String[] db_name;
    /**
     * Writes the checkbox state to the auto_backup_gd preference at once; checking the box also
     * shows a warning whose only button closes it, while unchecking just saves the preference.
     */
    private final View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prefs.edit().putBoolean("auto_backup_gd", auto_save.isChecked()).apply();
            if (auto_save.isChecked()) {
                final AlertDialog.Builder dialog2 = new AlertDialog.Builder(GDrive.this);
                dialog2.setTitle(getString(R.string.warning))
                        .setMessage(R.string.warning_save_gd)
                        .setPositiveButton(getString(R.string.full_ok), (dialog, id) -> dialog.cancel());
                final AlertDialog alert2 = dialog2.create();
                alert2.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the no-title feature must be set before setContentView, since
        // requestWindowFeature throws once content is set.
        setTheme(R.style.MyDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_account);

        account_name = findViewById(R.id.account_name);
        buttonPanel = findViewById(R.id.ll);
        buttonPanel.setVisibility(View.GONE);

        save = findViewById(R.id.backup);
        // Placeholder text until sign-in succeeds and handleSignInResult clears it; a failed
        // listing in query() puts it back.
        save.setText(R.string.error_no_connection);
        restore = findViewById(R.id.restore);
        date = findViewById(R.id.Text);
        auto_save = findViewById(R.id.auto_save);
        Setting = findViewById(R.id.setting);
        mContext = this;

        Setting.setImageResource(R.drawable.google);
        // The account-switch button is shown only when both CheckService checks return true.
        Setting.setVisibility(CheckService.isHmsAvailable(this) && CheckService.isGmsAvailable(this) ? View.VISIBLE : View.GONE);

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The box starts from the stored setting, and any click goes through ClickListener.
        auto_save.setChecked(PrefsUtil.auto_backup_gd());
        auto_save.setOnClickListener(ClickListener);

            // Indeterminate and not cancelable, so the user cannot dismiss it while sign-in runs;
            // query() closes it once the listing arrives.
            progress = new ProgressDialog(this);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.setMessage(String.format("%s...", getString(R.string.connect)));
            progress.show();
            requestSignIn(); //Start Google auth

        // The sign-in answer reaches onActivityResult only after onCreate returns, so this array
        // is set before any chain can use it.
        db_name = getResources().getStringArray(R.array.array_list_backup);

        // Storage permission is requested only on a fresh start, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            new Permission().Storage(this);
        }
    }

    //------------------------------------------------------------------------------------------------

    /**
     * Starts a sign-in activity using {@link #REQUEST_CODE_SIGN_IN}.
     */
    private void requestSignIn() {

            // Asks for the email, shown in account_name, and the Drive app-data scope, which
            // limits access to this app's own app-data folder.
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                            .build();
            GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
            // startActivityIfNeeded launches the sign-in screen unless the intent resolves to this
            // same activity; its answer comes back to onActivityResult with REQUEST_CODE_SIGN_IN.
            startActivityIfNeeded(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);// on Result
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // Only an OK result carrying data goes on; otherwise mDriveServiceHelper stays
                // null and every later action stops at checkDisk().
                if (resultCode == RESULT_OK && resultData != null) {
                    progress.cancel();
                    handleSignInResult(resultData);
                }
                break;
        }
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignIn()}.
     */
    private void handleSignInResult(Intent result) {
        // The Drive client exists only after this success listener runs; a failure shows
        // err_author and closes the activity through suicide().
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {

                    account_name.setText(googleAccount.getEmail());
                    save.setText("");
                    Log.d(TAG, "Signed in as " + googleAccount.getEmail());
                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
                    // The credential uses the same app-data scope as the sign-in request and is
                    // bound to the account that just signed in.
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    new NetHttpTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName(getString(R.string.app_name))
                                    .build();
                    // The DriveServiceHelper encapsulates the Drive REST API calls.
                    // Its instantiation is required before handling any onClick actions.
                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                    // Stores google as the current account type before the first listing is
                    // requested.
                    prefs.edit().putString("current_account", "google").apply();
                        query();
                })
                .addOnFailureListener(exception -> {
                    suicide(R.string.err_author);
                    Log.e(TAG, "Unable to sign in.", exception);
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        prg_stop();
        finish();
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
        prg_stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prg_stop();
    }

    /**
     * Called from pause, back, destroy and the chains; repeated calls do nothing once the dialog
     * is closed.
     */
    void prg_stop() {
        if (progress != null && progress.isShowing()) {
            progress.cancel();
        }
    }

//------------------------------------------------------------------------------------------------------

    /**
     * Check GDrive is null
     */
    boolean checkDisk() {
        // Returns true when there is no Drive helper, after showing err_author, so callers write
        // if (checkDisk()) return.
        if (mDriveServiceHelper == null) {
            Toast.makeText(this, R.string.err_author, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Queries the Drive files.
     */
    private void query() {
        if (checkDisk()) return;
        // [START query_files]
            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(t -> {
                        // The last-backup date is read from the first file of the listing, so it
                        // depends on the order queryFiles returns.
                        if (t.getFiles().size() == 0) {
                            buttonPanel.setVisibility(View.GONE);
                        } else {
                            buttonPanel.setVisibility(View.VISIBLE);
                            String lb = String.format("%s: %s", getString(R.string.last_backup), PrefsUtil.sdf_date_min().
                                    format(t.getFiles().get(0).getModifiedTime().getValue()));
                            date.setText(lb);
                        }
                        // Kept for save() and load(); the loop then adds each file's size to
                        // total_size and logs the name and running sum.
                        file_list = t;
                        for(File f : t.getFiles()){
                            total_size+=f.getSize();
                            Logger.L(f.getName());
                            Logger.L(""+total_size);
                        }
                        // Closes the dialog, both the connect dialog after sign-in and the
                        // progress dialog at the end of a save chain.
                        prg_stop();
                    })
                    .addOnFailureListener(exception -> {
                        // On a failed listing the save button shows the no-connection text and
                        // stops taking clicks; the dialog is not closed here.
                        save.setText(R.string.error_no_connection);
                        save.setClickable(false);
                        Log.e(TAG, "Unable to query files.", exception);
                    });
        // [END query_files]
    }

    /**
     * Saves files.
     */
    public void save() {
        if (checkDisk()) return;
        // Chooses the write strategy from the listing made by query(). With no files, every backup
        // is created. With exactly 6, the existing files are overwritten in place. Any other count
        // (stray copies, or a set left incomplete) has all deleted and then recreated. Until
        // query() has succeeded there is no listing, and the user is asked to wait.
        if (file_list == null) {
            Toast.makeText(this, R.string.loading_wait, Toast.LENGTH_LONG).show();
            prg_stop();
            return;
        }
        if (file_list.getFiles().size() == 0 ) createDataFile();
        else if (file_list.getFiles().size() != 6) save2();
        else upLoadContent();
    }

    /**
     * Calls delFile for each listed file and then starts createDataFile(); the values returned by
     * delFile are not used here.
     */
    public void save2(){
        if (checkDisk()) return;
        if(file_list.getFiles().size()!=0){
            for(File f : file_list.getFiles()){
                mDriveServiceHelper.delFile(f.getId());
                }
            }
        createDataFile();
    }

    /**
     * Creates data files.
     */
    public void createDataFile() {
        // Creates the file named db_name[count], and each success starts the next name, so the
        // files are made one at a time in array order.
        if (checkDisk()) return;

        mDriveServiceHelper.createDB(db_name[count])
                .addOnSuccessListener(t -> {
                    // With three names, count goes 0, 1, 2; the third success takes the else
                    // branch, resets count, lists again and sends code 0.
                    if(count < db_name.length-1){
                        // Called before count++, so the dialog text is built from the index of the
                        // file that just finished.
                        updateMass();
                        count++;
                        createDataFile();
                    } else {
                        count=0;
                        // The fresh listing stores the new files for the next save or restore, and
                        // its success closes the progress dialog.
                        query();
                        messageHandler.sendEmptyMessage(0);
                    }
                })
                .addOnFailureListener(exception -> {
                    Log.e(TAG, "Couldn't create file.", exception);
                    count = 0;
                    // The files created so far stay on Drive: the list is read again, so the next
                    // save replaces that incomplete set.
                    query();
                    prg_stop();
                    Toast.makeText(GDrive.this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
                });
    }
    /**
     * Uploads the existing backup files one after another.
     */
    private void upLoadContent() {
        if(checkDisk())return;

        // Updates the file at index count in place, and only after it succeeds moves to the next
        // one. The uploads therefore run strictly one after another, and count is the shared
        // cursor. A failure resets count, closes the progress dialog and shows an error.
        mDriveServiceHelper.updateDB(file_list.getFiles().get(count))
                .addOnSuccessListener(t -> {
                    // Goes through every listed file by index; with 6 files, count runs from 0 to
                    // 5 before the final branch.
                    if(count < file_list.getFiles().size()-1){
                        updateMass();
                        count++;
                        upLoadContent();
                    } else {
                        // Refreshing the listing updates the last-backup date and closes the
                        // dialog through query()'s success path; code 0 shows the saved toast.
                        count = 0;
                        query();
                        messageHandler.sendEmptyMessage(0);
                    }
                })
                .addOnFailureListener(exception -> {
                    Log.e(TAG, "Couldn't upload file.", exception);
                    count = 0;
                    prg_stop();
                    Toast.makeText(GDrive.this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Downloads the listed files one at a time in listing order, using count as the cursor like
     * the save chains; it reads file_list from the last query().
     */
    public void load(){

        Log.d(TAG,"load......");
        if(checkDisk()) return;

        mDriveServiceHelper.download(file_list.getFiles().get(count))
                .addOnSuccessListener(t -> {
                    if(count < file_list.getFiles().size()-1){
                        updateMass();
                        count++;
                        load();
                    }else{
                        count= 0;
                        // DriveRestore opens only if the window is still on screen, after every
                        // file has downloaded.
                        if(getWindow().getDecorView().getRootView().isShown()){
                            new DriveRestore(GDrive.this, db_name);
                        }
                        prg_stop();
                    }
                    // Logs the value each download returns, including the last one.
                    Logger.L(t);
                })
                .addOnFailureListener(exception -> {
                    Log.e(TAG, "Couldn't load file.", exception);
                    count = 0;
                    prg_stop();
                    // Code 1 shows the read-error toast after the dialog has been closed.
                    messageHandler.sendEmptyMessage(1);
                });
    }

    /**
     * Asks before overwriting the server copy: yes starts the save chain, and no closes the
     * activity; the dialog is kept in the alert field so both buttons can close it.
     */
    private void DialogSave() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.overwrite_db_server));
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alert.dismiss();
                        // The helper is checked again because sign-in may have failed or still be
                        // running when the user confirms.
                        if (mDriveServiceHelper != null) {
                            // Shows the dialog that updateMass() keeps updated, then starts the
                            // save chain, which closes it when it ends or fails.
                            updateMass();
                            progress.show();
                            save();
                        } else suicide(R.string.err_author);

                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alert.cancel();
                        finish();
                    }
                });
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
    }

    AlertDialog alert;

    /**
     * Dispatches clicks by view id; the auto_save case repeats what ClickListener does.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup:
                DialogSave();
                break;

            case R.id.restore:
                // The message is built from count before count is set to 0, so the figure it shows
                // depends on the last chain.
                progress.setMessage(String.format("%s... %s %s", getString(R.string.loading),
                        count * 23,
                        getString(R.string.unit_percent)));
                progress.show();
                // Restore always starts from the first listed file.
                count=0;
                load();
                break;

            case R.id.setting:
                // Opens CheckAccount with CLEAR_TOP and closes this dialog, so the user can choose
                // another account.
                startActivity(new Intent(this, CheckAccount.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.auto_save:
                prefs.edit().putBoolean("auto_backup_gd", auto_save.isChecked()).apply();
                if (auto_save.isChecked()) {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.warning))
                            .setMessage(R.string.warning_save_gd)
                            .setPositiveButton(getString(R.string.full_ok), (dialog1, id) -> dialog1.cancel());
                    final AlertDialog alert = dialog.create();
                    alert.show();
                }
                break;
        }
    }

    /**
     * Shows the message and closes the activity; used when sign-in fails and when a save is
     * confirmed with no helper.
     */
    private void suicide(int id){
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
        finish();
    }

    private class MyVeryOwnHandler extends Handler {
        /**
         * Runs on the looper of the thread that built the activity, so the toasts are shown from
         * there.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(GDrive.this, R.string.ok_db, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(GDrive.this, R.string.error_read_db, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only changes the text of the existing dialog; it needs onCreate to have created it.
     */
    public void updateMass() {
        progress.setMessage(String.format("%s... %s %s", getString(R.string.loading),
                count * 23,
                getString(R.string.unit_percent)));
    }

    public void updateProgress(int progress_) {
        progress.setProgress(progress_);
    }

    /**
     * Creates a non-cancelable dialog if none exists, closes it if showing, then shows it again as
     * a horizontal bar out of 100 with message s.
     */
    public void showProgress(String s) {

        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
        }

        if (progress.isShowing()) progress.dismiss();

        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(s);
        progress.show();
    }

    /**
     * Downloads one Drive file on a background thread through HttpDownloadManager into smeta.jpg
     * in FileUtil.PathBackup; progress and completion are only logged, and onPostExecute does
     * nothing with the result.
     */
    private class DownloadT extends AsyncTask<Void, Integer, Boolean> {

        File file;
        public DownloadT(File file) {
            this.file=file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            java.io.File googleDrive = new java.io.File(FileUtil.PathBackup, "smeta.jpg");
            HttpDownloadManager manager = new HttpDownloadManager(file, googleDrive);
            manager.setListener(new HttpDownloadManager.FileDownloadProgressListener() {
                @Override
                public void downloadProgress(long mediaIsDownloaded, long mediaContentLength) {
                    Logger.L(""+mediaContentLength);
                    Logger.L(""+mediaIsDownloaded);
                }

                @Override
                public void downloadFailedWithError(Exception ex) {

                }

                @Override
                public void downloadFinished() {
                    Logger.L("end");
                }
            });
            // The helper's Drive service is read on the background thread, so the task needs
            // sign-in to have finished first.
            return manager.download(mDriveServiceHelper.mDriveService);
        }
        @Override
        protected void onPostExecute(Boolean result) {
        }

    }

    /**
     * Downloads every listed file into the app cache directory on a background thread, one after
     * another, and reports byte progress to the shared dialog.
     */
    private class DownloadTask extends AsyncTask<String, Long, Boolean> {

        /**
         * Running total of finished bytes, starting at 1, shown against total_size.
         */
        long bytes =1;

        @Override
        protected Boolean doInBackground(String... arg0) {
            /*
             * Download every file of the list into the cache directory
             */
            for(File rootFile : file_list.getFiles()){
                try{
                    Drive.Files.Get get = mDriveServiceHelper.mDriveService.files().get(rootFile.getId());
                    MediaHttpDownloader downloader = get.getMediaHttpDownloader();

                    downloader.setProgressListener(downloader1 -> {
                        switch (downloader1.getDownloadState()) {
                            case MEDIA_IN_PROGRESS:
                                System.out.println("Download  "+ (int) (downloader1.getProgress() * 100));
                                System.out.println("Download progress= " + downloader1.getNumBytesDownloaded());
                                // While a file is downloading, progress is its bytes so far
                                // against its own size, with the file found through count.
                                publishProgress(downloader1.getNumBytesDownloaded(), file_list.getFiles().get(count).getSize());
                                break;
                            case MEDIA_COMPLETE:
                                System.out.println("Download complete= " + downloader1.getNumBytesDownloaded());
                                System.out.println("D = "+ bytes + "/" + total_size);
                                // When a file completes, its bytes are added to the running total
                                // before it is published.
                                bytes += downloader1.getNumBytesDownloaded();
                                publishProgress(bytes, total_size);
                                break;
                        }
                    });

                    // Each file is written under its Drive name in the cache directory.
                    OutputStream os = new FileOutputStream(
                            new java.io.File(ForemanApp.ctx.getCacheDir(), rootFile.getName()));
                    get.executeMediaAndDownloadTo(os);
                }catch (IOException exception) {
                    exception.printStackTrace();
                    // Any IOException ends the loop at once and returns false, so later files are
                    // not downloaded.
                    return false;
                }
                // count tracks the files done and feeds the dialog message and the per-file size
                // lookup.
                count++;
            }
            return true;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Switches the shared dialog to a horizontal bar before the first update arrives.
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setIndeterminate(false);
            progress.setMax(100);
            progress.show();
        }

        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // The message shows count over the index of the last file; values[0] is bytes done and
            // values[1] the maximum, both cut to int.
            progress.setMessage(String.format("%s/%s", count, file_list.getFiles().size() - 1));
            progress.setMax(values[1].intValue());
            progress.setProgress(values[0].intValue());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.dismiss();
            prg_stop();
            // count is reset and DriveRestore is opened, if the window shows, whatever the result;
            // only the toast depends on it.
            count = 0;
            if(getWindow().getDecorView().getRootView().isShown()){
                new DriveRestore(GDrive.this, db_name);
            }
            if (!result) {
                Toast.makeText(GDrive.this, "Download error: ",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(GDrive.this, "File downloaded",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
