package ru.obvador.foreman.backup_gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.function.BooleanSupplier;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.backup.BackupTest;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.db.MDNotes;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BackupTest.awaitStart(ctx);
    }

    /** Lets the Drive calls of the helpers' own threads finish and their listeners run. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** True once the restore asks whether to overwrite the data (a progress dialog shows before). */
    private boolean restoreAsked() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && ctx.getString(R.string.overwrite_db).equals(String.valueOf(shadowOf(d).getMessage()));
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * What the stand-in sign-in screen hands back; the screens ask for it with
     * startActivityIfNeeded, which Robolectric does not record, so the test passes it on.
     */
    private static Intent signIn(Class<? extends Activity> signInScreen) {
        Activity s = Robolectric.buildActivity(signInScreen).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        return shadowOf(s).getResultIntent();
    }

    private void addNote(String text) {
        DBNotes db = new DBNotes(ctx);
        db.insertNote(new MDNotes(0, "01.03.2024", text, 0));
        db.mDB.close();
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

    @Test
    public void googleDriveUploadsListsRestoresAndReplacesTheBackup() throws Exception {
        addNote("Купить цемент");
        GDrive a = Robolectric.setupActivity(GDrive.class);
        a.onActivityResult(1, Activity.RESULT_OK, signIn(com.google.android.gms.auth.api.signin.SignInActivity.class));
        await(() -> a.file_list != null);
        assertEquals("local", ((TextView) a.findViewById(R.id.account_name)).getText().toString());
        assertTrue(a.file_list.getFiles().isEmpty());

        a.findViewById(R.id.backup).performClick();
        yes();
        await(() -> a.file_list.getFiles().size() == 6);
        assertEquals(6, cloud("google/local").list().length);

        addNote("Купить песок");
        a.findViewById(R.id.restore).performClick();
        await(() -> restoreAsked());
        yes();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notes());

        // A second set of copies makes too many: the next save deletes them all and writes one set.
        a.createDataFile();
        await(() -> a.file_list.getFiles().size() == 12);
        a.save();
        await(() -> a.file_list.getFiles().size() == 6 && cloud("google/local").list().length == 6);
    }

    @Test
    public void huaweiDriveUploadsListsAndRestoresTheBackup() throws Exception {
        addNote("Купить цемент");
        HMSDrive a = Robolectric.setupActivity(HMSDrive.class);
        a.onActivityResult(1002, Activity.RESULT_OK, signIn(com.huawei.hms.support.hwid.SignInActivity.class));
        await(() -> a.file_list != null);
        assertTrue(a.file_list.getFiles().isEmpty());

        a.findViewById(R.id.backup).performClick();
        yes();
        await(() -> a.file_list.getFiles().size() == 6);
        assertEquals(6, cloud("huawei/local").list().length);

        addNote("Купить песок");
        a.load();
        await(() -> restoreAsked());
        yes();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notes());
    }

    @Test
    public void autoBackupUploadsToTheSignedInCloud() throws Exception {
        addNote("Купить цемент");
        GDrive g = Robolectric.setupActivity(GDrive.class);
        g.onActivityResult(1, Activity.RESULT_OK, signIn(com.google.android.gms.auth.api.signin.SignInActivity.class));
        await(() -> g.file_list != null);
        g.findViewById(R.id.auto_save).performClick();
        new AutoBackup(ctx, "note.db");
        await(() -> cloud("google/local").list() != null && cloud("google/local").list().length == 6);

        HMSDrive h = Robolectric.setupActivity(HMSDrive.class);
        h.onActivityResult(1002, Activity.RESULT_OK, signIn(com.huawei.hms.support.hwid.SignInActivity.class));
        await(() -> h.file_list != null);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("last_time_backup_gd", 0).commit();
        new AutoBackup(ctx, "note.db");
        await(() -> cloud("huawei/local").list() != null && cloud("huawei/local").list().length == 6);
    }
}
