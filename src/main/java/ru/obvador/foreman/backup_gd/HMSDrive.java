/*
 * Runs a dialog-style screen that signs the user in with a Huawei ID, builds a Huawei Drive client
 * from the returned token, and backs up or restores the app's data in the drive's application data
 * folder. Sign-in starts in onCreate and finishes in onActivityResult. That method calls init and
 * then query, which loads the current backup list into file_list. Save and load handle the files
 * one at a time through DriveHMSHelper tasks: each success callback starts the next step, and the
 * shared count field tracks the position. The AsyncTask classes do similar listing, download and
 * upload work with blocking Drive calls on a background thread, and results reach the user through
 * toasts, the progress dialog and the handler h.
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

import androidx.appcompat.app.AppCompatDelegate;

import com.huawei.cloud.base.auth.DriveCredential;
import com.huawei.cloud.base.http.FileContent;
import com.huawei.cloud.base.util.StringUtils;
import com.huawei.cloud.services.drive.Drive;
import com.huawei.cloud.services.drive.model.File;
import com.huawei.cloud.services.drive.model.FileList;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthAPIManager;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseFragActivity;
import ru.obvador.foreman.tools.CheckService;
import ru.obvador.foreman.tools.DialogDemo;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class HMSDrive extends BaseFragActivity {
	/**
	 * Request code for the sign-in intent started in driveLogin; onActivityResult only handles a
	 * result carrying this code.
	 */
	private static final int REQUEST_SIGN_IN_LOGIN = 1002;
	private static final String TAG = "HMSDrive";
	TextView account_name, date;
	CheckBox auto_save;
	Button save, restore;
	LinearLayout ll;
	/**
	 * Created when the activity is constructed, so it posts to that thread's looper; callbacks use
	 * it for the success (0) and read-error (1) toasts.
	 */
	Handler h = new MyVeryOwnHandler();
	/**
	 * Index of the file being handled in the createDataFile, upLoadContent and load chains and in
	 * the AsyncTasks; each of them resets it to 0 when it ends or fails.
	 */
	int count = 0;
	/**
	 * Names of the backup items from resources; createDataFile indexes it by count, and
	 * Create_backup maps the entry "Settings" to the shared preferences file.
	 */
	String[] db_name;
	private DriveHMSHelper mDriveHMSHelper;
	private ProgressDialog progress;
	/**
	 * Stays null until the first query succeeds; save then uses its size to decide between
	 * creating, replacing or overwriting files.
	 */
	FileList file_list;
	AlertDialog alert;
	SharedPreferences prefs;
	ImageButton Setting;
	Context mContext;
	private DriveCredential mCredential;
	/**
	 * Null until sign-in succeeds; checkDisk blocks every drive operation while it is null.
	 */
	private String accessToken;
	/**
	 * Token refresh hands back the token cached from the latest sign-in rather than requesting a
	 * new one.
	 */
	private final DriveCredential.AccessMethod refreshAT = new DriveCredential.AccessMethod() {
		@Override
		public String refreshToken() {
			return accessToken;
		}
	};
	private final View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The setting is stored on every click, before the warning is shown, so unchecking it
			// also takes effect immediately.
			prefs.edit().putBoolean("auto_backup_gd", auto_save.isChecked()).apply();
			if (auto_save.isChecked()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HMSDrive.this);
				builder.setTitle(getString(R.string.warning))
						.setMessage(R.string.warning_save_gd)
						.setPositiveButton(getString(R.string.full_ok),
								(dialog, id) -> dialog.cancel()
						);
				builder.create().show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyDialogStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_account);
		account_name = findViewById(R.id.account_name);
		ll = findViewById(R.id.ll);
		ll.setVisibility(View.GONE);
		save = findViewById(R.id.backup);
		// Format for "Connect...": the button and the progress dialog both show this until sign-in
		// completes.
		String s = "%s...";
		save.setText(String.format(s, getString(R.string.connect)));
		restore = findViewById(R.id.restore);
		date = findViewById(R.id.Text);
		auto_save = findViewById(R.id.auto_save);
		Setting = findViewById(R.id.setting);
		mContext = this;
		Setting.setImageResource(R.drawable.huawei);
		// The button that switches accounts only appears when both Huawei and Google mobile
		// services are available.
		Setting.setVisibility(CheckService.isHmsAvailable(this)
				&& CheckService.isGmsAvailable(this) ? View.VISIBLE : View.GONE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		auto_save.setChecked(PrefsUtil.auto_backup_gd());
		auto_save.setOnClickListener(ClickListener);
		db_name = getResources().getStringArray(R.array.array_list_backup);
		progress = new ProgressDialog(this);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setMessage(String.format(s, getString(R.string.connect)));
		// The dialog stays up while the sign-in activity runs; prg_stop in onActivityResult or in
		// the query success callback closes it.
		progress.show();
		driveLogin();
		// Storage permission is only requested on first creation, not when the activity is
		// recreated from saved state.
		if (savedInstanceState == null) new Permission().Storage(this);
	}

	private void driveLogin() {
		// This sets the default night mode for the whole app process, not just this screen.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		List<Scope> scopeList = new ArrayList<>();
		scopeList.add(new Scope("https://www.huawei.com/auth/drive.appdata"));
		scopeList.add(HuaweiIdAuthAPIManager.HUAWEIID_BASE_SCOPE);
		HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
				.setAccessToken()
				.setIdToken()
				.setScopeList(scopeList)
				.createParams();
		HuaweiIdAuthService service = HuaweiIdAuthManager.getService(HMSDrive.this, authParams);
		// The result arrives in onActivityResult with REQUEST_SIGN_IN_LOGIN.
		startActivityIfNeeded(service.getSignInIntent(), REQUEST_SIGN_IN_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String unionId;
		int init;
		if (requestCode == REQUEST_SIGN_IN_LOGIN) {
			Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
			if (authHuaweiIdTask.isSuccessful()) {
				AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
				accessToken = huaweiAccount.getAccessToken();
				unionId = huaweiAccount.getUnionId();
				// init returns 0 when the credential and helper are built, or 900150001 when the
				// union id or token is null or empty.
				init = init(unionId, accessToken, refreshAT);
				// Only on success are the token and union id stored in preferences and the account
				// marked as "huawei", and then the backup list is fetched.
				if (init == 0) {
					save.setText("");
					prefs.edit().putString("accessToken", accessToken).apply();
					prefs.edit().putString("unionId", unionId).apply();
					account_name.setText(huaweiAccount.getDisplayName());
					prefs.edit().putString("current_account", "huawei").apply();
					query();
				} else if (900150003 == init) {
					showTips("drive is not enabled");
				} else {
					showTips("login error");
					// Any other code shows an authorization error and closes the screen.
					suicide(R.string.err_author);
				}
			} else {
				Log.d(TAG,
						"onActivityResult, signIn failed: "
								+ ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
				showTips("onActivityResult, signIn failed: "
						+ ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
			}
		}
		// Runs on every result, so the connecting dialog closes even when sign-in fails.
		prg_stop();
	}

	private void showTips(String toastText) {
		// Posted to the UI thread so callers on background threads, such as the AsyncTasks, can
		// show toasts.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
			}
		});
	}

	private Drive buildDrive() {
		return new Drive.Builder(mCredential, this).build();
	}

	/**
	 * Must succeed before any drive call, since buildDrive and every helper call rely on
	 * mCredential and mDriveHMSHelper.
	 */
	public int init(String unionId, String accessToken, DriveCredential.AccessMethod refreshAT) {
		if (StringUtils.isNullOrEmpty(unionId) || StringUtils.isNullOrEmpty(accessToken)) {
			return 900150001;
		}
		mCredential = new DriveCredential.Builder(unionId, refreshAT).build().setAccessToken(accessToken);
		mDriveHMSHelper = new DriveHMSHelper(buildDrive());
		return 0;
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

	void prg_stop() {
		if (null != progress && progress.isShowing()) progress.cancel();
	}

	/**
	 * Returns true when the caller must stop, meaning no token has been obtained yet, after
	 * telling the user to log in.
	 */
	boolean checkDisk() {
		if (accessToken == null) {
			showTips("please click 'Login'.");
			return true;
		}
		return false;
	}

	// Search for files.
	private void query() {
		if (checkDisk()) return;
		// The listener runs when the listing task finishes; until then file_list keeps its
		// previous value.
		mDriveHMSHelper.queryFiles().addOnSuccessListener(filelist -> {
			if (filelist.getFiles().size() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				ll.setVisibility(View.VISIBLE);
				String s = "%s: %s";
				// The first listed file's edited time is shown as the date of the last backup.
				date.setText(String.format(s, getString(R.string.last_backup),
						PrefsUtil.sdf_date_min().format(
								filelist.getFiles().get(0).getEditedTime().getValue())));
			}
			file_list = filelist;
			for (File c : file_list.getFiles()) {
				Logger.L(c.getFileName());
			}
			prg_stop();
		}).addOnFailureListener(e -> {
			// A failed listing disables the backup button and leaves file_list unchanged.
			save.setText(R.string.error_no_connection);
			save.setClickable(false);
			Log.e(TAG, "Unable to query files.", e);
		});
	}

	// Save.
	public void save() {
		if (checkDisk()) return;
		// A null list means the first query has not finished, so nothing is saved yet.
		if (file_list == null) {
			showTips(getString(R.string.loading_wait));
			prg_stop();
			return;
		}
		// No files leads to a fresh upload of every item, exactly six files are overwritten in
		// place, and any other count is deleted and recreated by save2.
		if (file_list.getFiles().size() == 0)
			createDataFile();
		else if (file_list.getFiles().size() != 6)
			save2();
		else
			upLoadContent();
	}

	public void save2() {
		if (checkDisk()) return;
		if (file_list.getFiles().size() != 0) {
			for (File cc : file_list.getFiles()) {
				// Each file is deleted by id; no result of delFile is checked before
				// createDataFile starts.
				mDriveHMSHelper.delFile(cc.getId());
			}
		}
		createDataFile();
	}

	// Create and save to cloud.
	public void createDataFile() {
		if (checkDisk()) return;
		// Uploads db_name[count]; the success callback advances count and calls this method again,
		// so the items go up one after another (for example, six names take six chained calls).
		mDriveHMSHelper.createDB(db_name[count]).addOnSuccessListener(result -> {
			// Not yet at the last name: update the percentage, move to the next index and recurse.
			if (count < db_name.length - 1) {
				updateMass();
				count++;
				createDataFile();
			} else {
				count = 0;
				// After the last item, the list is read again so file_list and the date match the
				// cloud, and handler message 0 shows the success toast.
				query();
				h.sendEmptyMessage(0);
			}
		}).addOnFailureListener(e -> {
			Log.e(TAG, "Couldn't create file.", e);
			count = 0;
			// The files created so far stay in the cloud: the list is read again, so the next
			// save replaces that incomplete set.
			query();
			prg_stop();
			showTips(getString(R.string.error_no_connection));
		});
	}

	// Write data to cloud.
	private void upLoadContent() {
		if (checkDisk()) return;
		// Overwrites the content of file_list entry count, then chains to the next entry in list
		// order in the same way as createDataFile.
		mDriveHMSHelper.updateDB(file_list.getFiles().get(count)).addOnSuccessListener(result -> {
			if (count < file_list.getFiles().size() - 1) {
				updateMass();
				count++;
				upLoadContent();
			} else {
				count = 0;
				query();
				h.sendEmptyMessage(0);
			}
		}).addOnFailureListener(e -> {
			Log.e(TAG, "Couldn't upload file.", e);
			count = 0;
			prg_stop();
			showTips(getString(R.string.error_no_connection));
		});
	}

	// Restore.
	public void load() {
		Log.d(TAG, "load......");
		if (checkDisk()) return;
		// Downloads file_list entry count and chains to the next entry; after the last one,
		// DriveRestore is opened with the item names.
		mDriveHMSHelper.download(file_list.getFiles().get(count)).addOnSuccessListener(result -> {
			if (count < file_list.getFiles().size() - 1) {
				updateMass();
				count++;
				load();
			} else {
				count = 0;
				// The restore dialog only opens if this window is still on screen when the final
				// download ends.
				if (getWindow().getDecorView().getRootView().isShown())
					new DriveRestore(this, db_name);
				prg_stop();
			}
			Logger.L(result);
		}).addOnFailureListener(e -> {
			Log.e(TAG, "Couldn't load file.", e);
			count = 0;
			prg_stop();
			// Handler message 1 shows the read-error toast.
			h.sendEmptyMessage(1);
		});
	}

	private void DialogSave() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.overwrite_db_server));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// save starts asynchronous work, so the progress dialog is shown before the first
				// step is queued and stays until that work ends.
				alert.dismiss();
				if (mDriveHMSHelper != null) {
					updateMass();
					progress.show();
					save();
				} else suicide(R.string.err_author);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				alert.cancel();
				// Declining closes the whole screen, not just the dialog.
				finish();
			}
		});
		builder.setCancelable(true);
		alert = builder.create();
		alert.show();
	}

	public void onClick(View v) {
		// Routes clicks by view id; backup asks for confirmation first, and restore opens
		// DialogDemo.
		switch (v.getId()) {
			case R.id.auto_save:
				prefs.edit().putBoolean("auto_backup_gd", auto_save.isChecked()).apply();
				if (auto_save.isChecked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.warning))
							.setMessage(R.string.warning_save_gd)
							.setPositiveButton(getString(R.string.full_ok),
									(dialog, id) -> dialog.cancel()
							);
					builder.create().show();
				}
				break;
			case R.id.backup:
				DialogSave();
				break;
			case R.id.restore:
				new DialogDemo().show(getSupportFragmentManager(), "DialogDemo");
				break;
			case R.id.setting:
				// The account chooser is opened with CLEAR_TOP and this screen finishes, so a new
				// sign-in starts when it returns.
				startActivity(new Intent(this, CheckAccount.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				break;
		}
	}

	/**
	 * Shows the given string resource as a long toast and closes the activity.
	 */
	private void suicide(int p) {
		Toast.makeText(this, p, Toast.LENGTH_LONG).show();
		finish();
	}

	public void updateMass() {
		// The percentage is count times 23: for example, after the third item (count 2) succeeds,
		// the message shows 46 before count becomes 3.
		int h = count * 23;
		progress.setMessage(
				String.format("%s... %s %s", getString(R.string.loading), h, getString(R.string.unit_percent)));
	}

	public void updateProgress(int p) {
		progress.setProgress(p);
	}

	// Create progress dialog.
	public void showProgress(String msg) {
		// Reuses the existing dialog when there is one, and only builds a new non-cancelable one
		// when it is null.
		if (null == progress) {
			progress = new ProgressDialog(this);
			progress.setCancelable(false);
		}
		if (progress.isShowing()) progress.dismiss();
		progress.setMax(100);
		// Switches to a horizontal bar from 0 to 100 so updateProgress can move it.
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage(msg);
		progress.show();
	}

	private class MyVeryOwnHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(HMSDrive.this, R.string.ok_db,
							Toast.LENGTH_LONG).show();
					break;
				case 1:

					Toast.makeText(HMSDrive.this, R.string.error_read_db,
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class query extends AsyncTask<String, Integer, Integer> {
		String Date;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			save.setText("");
			save.setClickable(true);
			// Makes the bar determinate with a range of 0 to 100 before it is shown.
			progress.setIndeterminate(false);
			progress.setMax(100);
			progress.show();

		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Return codes: 0 means files were found, 1 means no token or no files, and 2
				// means the listing threw.
				if (accessToken == null) {
					showTips("please click 'Login'.");
					return 1;
				}
				FileList result = null;
				String query =
						"'applicationData' in parentFolder and " + "mimeType != 'application/vnd.huawei-apps.folder'";
				Drive.Files.List request = buildDrive().files().list();
				// Pages through the results 10 at a time, ordered by file name, following the next
				// cursor; each pass replaces result, so after the loop it holds the last page
				// read.
				do {
					result = request.setQueryParam(query)
							.setPageSize(10)
							.setOrderBy("fileName")
							.setFields("*")
							.setContainers("applicationData")
							.execute();
					if (result == null || result.getFiles().size() == 0) {
						ll.setVisibility(View.GONE);
						break;
					}
					if (StringUtils.isNullOrEmpty(result.getNextCursor())) {
						break;
					}
					request.setCursor(result.getNextCursor());
				} while (true);
				if (result != null && result.getFiles().size() > 0) {
					file_list = result;
					for (File c : result.getFiles()) {
						Logger.L(c.getFileName());
					}
					String s = "%s: %s";
					Date = String.format(s, getString(R.string.last_backup),
							PrefsUtil.sdf_date_min().format(result.getFiles()
									.get(0).getCreatedTime().getValue()));
					return 0;
				} else {
					ll.setVisibility(View.GONE);
					return 1;
				}
			} catch (Exception e) {
				Log.d(TAG, "query error " + e.toString());
				showTips("query error " + e.toString());
				return 2;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			prg_stop();
			if (result == 2) {
				save.setText(R.string.error_no_connection);
				ll.setVisibility(View.GONE);
			}
			if (result == 0) {
				ll.setVisibility(View.VISIBLE);
				date.setText(Date);
			}
			// Runs for every result code, including no files and errors.
			load();
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class Restore extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			if (checkDisk()) return 1;
			try {
				Drive drive = buildDrive();
				for (File c : file_list.getFiles()) {
					count++;
					// Progress is count times 17 after the increment: the first file shows 17 and
					// the third shows 51.
					int h = count * 17;
					publishProgress(h);
					File f = new File();
					Drive.Files.Get request = drive.files().get(c.getId());
					f.setFileName(c.getFileName()).setId(c.getId());
					request.getMediaHttpDownloader();
					String path = getCacheDir() + "/" + c.getFileName();
					OutputStream outputStream = new FileOutputStream(path);
					request.executeContentAndDownloadTo(outputStream);
				}
				return 0;
			} catch (Exception e) {
				Log.d(TAG, "download error " + e.toString());
				showTips("download error " + e.toString());
				return 1;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog replaces the shared progress field, so prg_stop and later calls act on
			// this one.
			progress = new ProgressDialog(HMSDrive.this);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progress.setIndeterminate(false);
			progress.setMax(100);
			progress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progress.dismiss();
			if (result == 0) {
				// count is reset only on success, so a failed run leaves count where it stopped.
				count = 0;
				if (getWindow().getDecorView().getRootView().isShown())
					new DriveRestore(HMSDrive.this, db_name);
			}
			if (result == 1) {
				Toast.makeText(HMSDrive.this, "Download error: " + result, Toast.LENGTH_LONG).show();
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class Create_backup extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			if (checkDisk()) return 1;
			try {

				Drive service = buildDrive();
				if (file_list.getFiles().size() > 0) {
					for (File cc : file_list.getFiles()) {
						mDriveHMSHelper.delFile(cc.getId());
					}
				}
				for (String c : db_name) {
					count++;
					int h = count * 17;
					publishProgress(h);
					// The entry "Settings" uploads the shared preferences file; every other name
					// is taken as a database name.
					java.io.File filecontent = c.equals("Settings")
							? FileUtil.getSharedPrefsFile() : getDatabasePath(c);
					File content = new File()
							.setFileName(c)
							.setMimeType("application/octet-stream")
							.setParentFolder(Collections.singletonList("applicationData"));
					File file = service.files()
							.create(content, new FileContent("application/octet-stream", filecontent))
							.setFields("*").execute();
				}
				return 0;
			} catch (Exception e) {
				new MyCrash();
				showTips("download error " + e);
				return 2;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(HMSDrive.this);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progress.setIndeterminate(false);
			progress.setMax(100);
			progress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progress.dismiss();
			// count is reset for every result; only a successful run re-queries the list and shows
			// the success toast.
			count = 0;
			if (result == 0) {
				query();
				Toast.makeText(HMSDrive.this, getString(R.string.ok_db), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
