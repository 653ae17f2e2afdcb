/*
 * Robolectric tests of cloud backup on the Google and Huawei screens. They run against a local
 * store under filesDir/cloud/<provider>/<account>, where each stored file sits in its own id
 * folder. A screen is opened from the settings, its sign-in activity is run and the result is fed
 * back. The tests then wait for file_list, which arrives from the helpers' own threads. They cover
 * an upload of six files, the listing, restore with an overwrite question, replacement of extra
 * copies, auto-backup, an upload that breaks partway, and the wait message shown before the list
 * is in.
 */
package ru.obvador.foreman.backup_gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.BackupTest;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.db.MDNotes;
import ru.obvador.foreman.tools.utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class DriveTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BackupTest.awaitStart(ctx);
    }

    /** Lets the Drive calls of the helpers' own threads finish and their listeners run. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, 10 ms apart (about 5 s), each idling the main looper. Fails if the
        // condition is still false at the end.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** True once the restore asks whether to overwrite the data (a progress dialog shows before). */
    private boolean restoreAsked() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message text is checked because the progress dialog is an AlertDialog too and may be
        // the latest one.
        return d != null && d.isShowing() && ctx.getString(R.string.overwrite_db).equals(String.valueOf(shadowOf(d).getMessage()));
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Yes, answered at once: the button posts its answer to the main looper, behind the cloud list. */
    private static void yesNow() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Takes the positive button's queued Message by reflection and calls its listener
        // directly. The answer then runs now instead of waiting on the main looper behind the
        // cloud list.
        Message m = ReflectionHelpers.getField(ReflectionHelpers.getField(d, "mAlert"), "mButtonPositiveMessage");
        ((DialogInterface.OnClickListener) m.obj).onClick(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens the cloud entry of the settings, and answers the sign-in that the screen asks for. */
    private static <T extends Activity> T signedIn() throws Exception {
        T drive = BackupTest.fromSettings("backup_to_drive");
        // The screen asks for a sign-in activity for result. That activity is built and set up,
        // and its result code and intent are delivered back to the screen.
        ShadowActivity.IntentForResult asked = shadowOf(drive).getNextStartedActivityForResult();
        Activity s = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName())
                .asSubclass(Activity.class), asked.intent).setup().get();
        shadowOf(drive).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        return drive;
    }

    /** Google Play services fail their signature check here: the account chosen before opens Google. */
    private void googleChosen() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("current_account", "google").commit();
    }

    /** Huawei Mobile Services count as present when their package is installed. */
    private void huaweiPresent() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.huawei.hwid";
        shadowOf(ctx.getPackageManager()).installPackage(p);
    }

    private void addNote(String text, boolean closeAsTheAppDoes) {
        DBNotes db = new DBNotes(ctx);
        db.insertNote(new MDNotes(0, "01.03.2024", text, 0));
        // Auto-backup tests pass true so the close goes through DBNotes.close; false closes only
        // mDB.
        if (closeAsTheAppDoes) db.close();
        else db.mDB.close();
    }

    private int notes() {
        DBNotes db = new DBNotes(ctx);
        int n = db.notes(0).size();
        db.mDB.close();
        return n;
    }

    private File cloud(String account) {
        return new File(ctx.getFilesDir(), "cloud/" + account);
    }

    /** A stray second copy of one backup file on the server (as a second device would leave). */
    private void strayCopy(String account) {
        // Copies the first file of the first id folder into a new folder with a random UUID name.
        // The account then holds seven entries instead of six.
        File[] ids = cloud(account).listFiles();
        File copy = new File(cloud(account), UUID.randomUUID().toString());
        File[] inside = ids[0].listFiles();
        assertTrue(FileUtil.copy(inside[0], new File(copy, inside[0].getName())));
    }

    @Test
    public void googleDriveUploadsListsRestoresAndReplacesTheBackup() throws Exception {
        addNote("Купить цемент", false);
        googleChosen();
        GDrive a = signedIn();
        await(() -> a.file_list != null);
        // The signed-in account shows as local here.
        assertEquals("local", ((TextView) a.findViewById(R.id.account_name)).getText().toString());
        assertTrue(a.file_list.getFiles().isEmpty());

        a.findViewById(R.id.backup).performClick();
        yes();
        // A full backup set is six files, each stored as its own entry under the account folder.
        await(() -> a.file_list.getFiles().size() == 6);
        assertEquals(6, cloud("google/local").list().length);

        addNote("Купить песок", false);
        a.findViewById(R.id.restore).performClick();
        // Restore first shows a progress dialog and then the overwrite question; await waits for
        // the question.
        await(() -> restoreAsked());
        yes();
        shadowOf(Looper.getMainLooper()).idle();
        // The backed-up note.db comes back, so the second note is gone.
        assertEquals(1, notes());

        // Too many copies on the server: the next save deletes them all and writes one set.
        strayCopy("google/local");
        GDrive again = signedIn();
        // A fresh screen must list all seven entries before the next save.
        await(() -> again.file_list != null && again.file_list.getFiles().size() == 7);
        again.findViewById(R.id.backup).performClick();
        yes();
        await(() -> again.file_list.getFiles().size() == 6 && cloud("google/local").list().length == 6);
    }

    @Test
    public void huaweiDriveUploadsListsAndReplacesTheBackupAndRestoreIsNotInThisVersion() throws Exception {
        addNote("Купить цемент", false);
        huaweiPresent();
        HMSDrive a = signedIn();
        await(() -> a.file_list != null);
        assertTrue(a.file_list.getFiles().isEmpty());

        a.findViewById(R.id.backup).performClick();
        yes();
        await(() -> a.file_list.getFiles().size() == 6);
        assertEquals(6, cloud("huawei/local").list().length);

        // The restore button tells that this version does not restore from Huawei Drive.
        addNote("Купить песок", false);
        a.findViewById(R.id.restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The DialogDemo fragment is shown, and the note count stays 2 because nothing was
        // restored.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("DialogDemo"));
        assertEquals(2, notes());

        strayCopy("huawei/local");
        HMSDrive again = signedIn();
        await(() -> again.file_list != null && again.file_list.getFiles().size() == 7);
        again.findViewById(R.id.backup).performClick();
        yes();
        await(() -> again.file_list.getFiles().size() == 6 && cloud("huawei/local").list().length == 6);
    }

    @Test
    public void autoBackupUploadsToTheSignedInCloud() throws Exception {
        addNote("Купить цемент", false);
        googleChosen();
        GDrive g = signedIn();
        await(() -> g.file_list != null);
        // With auto-save on, closing the notes database through DBNotes.close uploads a set to the
        // signed-in cloud.
        g.findViewById(R.id.auto_save).performClick();
        addNote("Купить песок", true);
        await(() -> cloud("google/local").list() != null && cloud("google/local").list().length == 6);

        // Removing current_account and installing the Huawei package makes the next screen the
        // Huawei one.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("current_account").commit();
        huaweiPresent();
        HMSDrive h = signedIn();
        await(() -> h.file_list != null);
        // Resetting last_time_backup_gd to 0 makes the next note due for an upload even though a
        // backup was just made.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("last_time_backup_gd", 0).commit();
        addNote("Купить щебень", true);
        await(() -> cloud("huawei/local").list() != null && cloud("huawei/local").list().length == 6);
    }

    @Test
    public void backupTappedBeforeTheCloudListArrivesAsksToWait() throws Exception {
        huaweiPresent();
        HMSDrive h = signedIn();
        h.findViewById(R.id.backup).performClick();
        // The answer comes before the cloud list has loaded, so the screen must show loading_wait
        // and close its dialog.
        yesNow();
        assertEquals(ctx.getString(R.string.loading_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Google answers the sign-in on the main thread: only that answer runs, the list is not in yet.
        googleChosen();
        GDrive g = signedIn();
        TextView name = g.findViewById(R.id.account_name);
        while (name.getText().length() == 0) shadowOf(Looper.getMainLooper()).runOneTask();
        g.findViewById(R.id.backup).performClick();
        yesNow();
        assertEquals(ctx.getString(R.string.loading_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void googleBackupThatFailsPartWaySaysSoAndTheNextOneWritesAWholeSet() throws Exception {
        googleChosen();
        GDrive a = signedIn();
        await(() -> a.file_list != null);
        // consumption.db is moved away so the upload fails partway. The test expects the
        // error_no_connection toast and a closed dialog.
        File db = ctx.getDatabasePath("consumption.db"), away = new File(db.getPath() + ".away");
        assertTrue(db.renameTo(away));
        a.findViewById(R.id.backup).performClick();
        yes();
        await(() -> ctx.getString(R.string.error_no_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once the file is back and a non-empty, partial list has arrived, the next backup must
        // leave a whole set of six.
        assertTrue(away.renameTo(db));
        await(() -> a.file_list.getFiles().size() > 0);
        a.findViewById(R.id.backup).performClick();
        yes();
        await(() -> a.file_list.getFiles().size() == 6 && cloud("google/local").list().length == 6);
    }

    @Test
    public void autoBackupForGoogleWithNoAccountSignedInLeavesTheNoteSaved() throws Exception {
        googleChosen();
        // With auto_backup_gd on and no account signed in, the insert must still save the note,
        // and nothing may appear under cloud/google.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("auto_backup_gd", true).commit();
        addNote("Купить цемент", true);
        assertEquals(1, notes());
        assertFalse(cloud("google").exists());
    }
}
