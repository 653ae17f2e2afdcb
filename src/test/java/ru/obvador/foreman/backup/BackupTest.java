/*
 * Robolectric tests of the local backup. A backup writes note.db, smeta.db and the settings file
 * into FileUtil.PathBackup, and a restore brings their data back. A backup whose note.db has a
 * higher version is refused. Auto-backup keeps a single current copy, and the content providers
 * answer the transfer queries. AsyncTasks run inline, and each test starts with the backup folder
 * deleted. awaitStart and fromSettings are shared with DriveTest.
 */
package ru.obvador.foreman.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.db.MDNotes;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws InterruptedException {
        // Running AsyncTasks on the calling thread makes a backup or restore finish before the
        // next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        awaitStart(ctx);
        // Deleting the folder makes each test start with no backup present.
        FileUtil.deleteDirectory(new File(FileUtil.PathBackup));
    }

    /** Lets ForemanApp's first opening of the databases end: it closes them on the main thread. */
    public static void awaitStart(Context ctx) throws InterruptedException {
        // Waits up to 10 s for note.db, then 200 ms more, then idles so that the closes posted to
        // the main thread run.
        for (int i = 0; i < 1000 && !ctx.getDatabasePath("note.db").exists(); i++) Thread.sleep(10);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the settings and taps the entry of that key: the screen it opens, set up. */
    public static <T extends android.app.Activity> T fromSettings(String key) throws ClassNotFoundException {
        MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        Preference p = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return Calc.next(settings);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void addNote(String text) {
        DBNotes db = new DBNotes(ctx);
        db.insertNote(new MDNotes(0, "01.03.2024", text, 0));
        // The idle after close lets any work that close posts to the main looper run before the
        // next step.
        db.close();
        idle();
    }

    private int notes() {
        DBNotes db = new DBNotes(ctx);
        int n = db.notes(0).size();
        // Closes the underlying database directly rather than through DBNotes.close.
        db.mDB.close();
        return n;
    }

    @Test
    public void backupSavesTheDatabasesAndRestoreBringsBackTheirData() throws Exception {
        addNote("Купить цемент");
        // The settings file backed up holds Sub=true; the app restoring it has no purchase.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("Sub", true).commit();
        LocalBackup a = fromSettings("backup");
        // The ll block stays hidden before any backup exists and must become visible after one is
        // made.
        assertEquals(View.GONE, a.findViewById(R.id.ll).getVisibility());
        a.findViewById(R.id.backup).performClick();
        idle();
        assertTrue(new File(FileUtil.PathBackup, "note.db").length() > 0);
        assertTrue(new File(FileUtil.PathBackup, "smeta.db").exists());
        assertTrue(new File(FileUtil.PathBackup, "Settings").exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll).getVisibility());

        addNote("Купить песок");
        assertEquals(2, notes());
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("Sub", false).commit();
        // Restore asks for confirmation first; yes taps the positive button and idles.
        a.findViewById(R.id.restore).performClick();
        yes();
        // The restore puts back the backed-up note.db, so the count drops from 2 to 1.
        assertEquals(1, notes());
        assertFalse(PrefsUtil.sub_state());
        assertEquals(ctx.getString(R.string.ok_db), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBackupOfANewerVersionIsNotRestored() throws Exception {
        addNote("Купить цемент");
        File dir = new File(FileUtil.PathBackup);
        dir.mkdirs();
        // A backup note.db stamped with version 99 counts as newer than the app's. Restore must
        // show error_base_old and keep the one note.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "note.db"), null);
        db.setVersion(99);
        db.close();
        LocalBackup a = fromSettings("backup");
        a.findViewById(R.id.restore).performClick();
        idle();
        assertEquals(ctx.getString(R.string.error_base_old), ShadowToast.getTextOfLatestToast());
        assertEquals(1, notes());
    }

    @Test
    public void autoBackupRunsWhenSetAndKeepsOneCopyOfEachDatabase() throws Exception {
        addNote("Купить цемент");
        assertFalse(new File(FileUtil.PathBackup, "note.db").exists());

        LocalBackup a = fromSettings("backup");
        // With auto-save on, the next note insert writes a backup.
        a.findViewById(R.id.auto_save).performClick();
        addNote("Купить песок");
        File copy = new File(FileUtil.PathBackup, "note.db");
        assertTrue(copy.length() > 0);

        // Resetting last_time_backup_l to 0 makes the next insert due for another backup. Only one
        // file may start with note.db, which also counts any journal next to it, and that copy
        // must hold all three notes.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("last_time_backup_l", 0).commit();
        addNote("Купить щебень");
        assertEquals(1, new File(FileUtil.PathBackup).list((d, n) -> n.startsWith("note.db")).length);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "note"));
        db.close();
    }

    @Test
    public void providersAnswerTheTransferQueriesAndTheAgentIsDeclared() {
        addNote("Купить цемент");
        // The transfer URIs belong to the other app version's providers, so the manifest does
        // not declare them here: a test registers them.
        Robolectric.setupContentProvider(MyContentProviderNotes.class, MyContentProviderNotes.AUTHORITY);
        Robolectric.setupContentProvider(MyContentProviderSmeta.class, MyContentProviderSmeta.AUTHORITY);
        Robolectric.setupContentProvider(MyContentProviderFin.class, MyContentProviderFin.AUTHORITY);
        Robolectric.setupContentProvider(MyContentProviderCons.class, MyContentProviderCons.AUTHORITY);
        Robolectric.setupContentProvider(MyContentProviderSave.class, MyContentProviderSave.AUTHORITY);
        ContentResolver cr = ctx.getContentResolver();
        // The notes provider must return the note added above in its note column.
        Cursor c = cr.query(Uri.parse("content://ru.obvador.provider.note/note"), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Купить цемент", c.getString(c.getColumnIndexOrThrow("note")));
        c.close();
        c = cr.query(Uri.parse("content://ru.obvador.provider.consumption/Items_cons"), null, null, null, null);
        // Items_cons has rows even though this test added none.
        assertTrue(c.getCount() > 0);
        c.close();
        // Each of these paths must give a cursor, possibly an empty one.
        for (String uri : new String[]{"smeta/Names", "smeta/Base", "finance/Finance", "save/room"}) {
            c = cr.query(Uri.parse("content://ru.obvador.provider." + uri), null, null, null, null);
            assertNotNull(uri, c);
            c.close();
        }
        // An unknown table must give null rather than throw.
        assertNull(cr.query(Uri.parse("content://ru.obvador.provider.smeta/Unknown"), null, null, null, null));

        assertEquals(MyBackupAgent.class.getName(), ctx.getApplicationInfo().backupAgentName);
    }
}
