/*
 * Robolectric tests of the app's start. The splash screen must hand over to the main menu exactly
 * once, whether it runs normally, has its progress thread interrupted, or is recreated. A database
 * that cannot be created on the first start must be logged under the Crashlytics tag rather than
 * crash. After an update, the news of the skipped versions must be collected, shown in a dialog,
 * and confirmed by storing the current version code. Because the splash progress runs on its own
 * thread, the splash tests poll: each pass sleeps, idles the main looper so that posted work runs,
 * then reads the next started activity.
 */
package ru.obvador.foreman.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuMain;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.utils.Info;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Waits for the splash's progress thread to start the next screen. */
    static Intent splashToMenu(SplashActivity splash) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 s in all. It returns null if nothing was
        // started in that time, which the rotation test uses to show there is no second start.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            // The sleep lets the progress thread advance, and idling runs what it posted to the
            // main looper.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            // Reading the next started activity removes it from the queue, so a later call sees
            // only newer starts.
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashProgressRunsThenMenuMainShowsItsSections() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = splashToMenu(splash);
        assertNotNull(next);
        assertEquals(MenuMain.class.getName(), next.getComponent().getClassName());
        // The bar must have reached its maximum of 100 before the hand-over.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressBar2)).getProgress());
        // The splash finishes itself once the menu is started.
        assertTrue(splash.isFinishing());
        // the remote config has no server: its defaults (xml/my_key) give the interval of the ads
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(splash).getLong("time_ad", 0));

        // The menu is built from the intent the splash sent, as the system would deliver it.
        MenuMain menu = Robolectric.buildActivity(MenuMain.class, next).setup().get();
        ListView list = menu.findViewById(R.id.menu_list);
        // estimates, objects, calculators, areas, Enum_obj's four sections of no object, subscription
        assertEquals(9, list.getAdapter().getCount());
        // The first row is the estimates title in upper case.
        assertEquals(menu.getString(R.string.main_estimates).toUpperCase(), list.getAdapter().getItem(0));
        // Clicking row 0 must start the estimates list screen.
        list.performItemClick(null, 0, 0);
        assertEquals(ListName.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInterruptedSplashStillOpensMenuMainOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Thread progress = null;
        // Up to 100 scans, 10 ms apart, look for a live thread with a SplashActivity frame on its
        // stack; that thread is taken as the progress thread.
        for (int i = 0; i < 100 && progress == null; i++, Thread.sleep(10))
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
                for (StackTraceElement e : t.getValue())
                    if (e.getClassName().equals(SplashActivity.class.getName())) progress = t.getKey();
        // Even when interrupted, the progress must still end in the menu being opened.
        progress.interrupt();
        // Waits at most 5 s for the thread to end before the main looper runs what it posted.
        progress.join(5000);
        shadowOf(getMainLooper()).idle();
        assertEquals(MenuMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The first read consumed the MenuMain intent; null now shows it was started only once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSplashRecreatedByARotationOpensMenuMainOnceAndFinishes() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Recreating the controller imitates a rotation while the progress is running.
        controller.recreate();
        SplashActivity splash = controller.get();
        assertEquals(MenuMain.class.getName(), splashToMenu(splash).getComponent().getClassName());
        // A second wait of up to 5 s must find no further start.
        assertNull(splashToMenu(splash));
        assertTrue(splash.isFinishing());
    }

    /**
     * Returns true as soon as any log under the "Crashlytics" tag carries an SQLiteException as
     * its throwable.
     */
    static boolean reported() {
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Crashlytics"))
            if (l.throwable instanceof SQLiteException) return true;
        return false;
    }

    @Test
    public void aDatabaseThatCannotBeCreatedOnTheFirstStartIsReportedNotACrash() throws Exception {
        ForemanApp app = (ForemanApp) RuntimeEnvironment.getApplication();
        // the first start of this test's application has created its databases
        for (int i = 0; i < 250 && !app.getDatabasePath("note.db").exists(); i++) Thread.sleep(20);
        Thread.sleep(100);
        // The pause and idle let the first start's main-thread work finish, so its logs are gone
        // before the clear.
        shadowOf(getMainLooper()).idle();
        // From here on, only logs of the second start count.
        ShadowLog.clear();
        // Removing the stored old version lets the next onCreate run as the first start this test
        // is about.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("old_version").apply();
        app.deleteDatabase("finance.db");
        // A directory at the file's path keeps SQLite from creating finance.db; mkdirs must
        // succeed for the setup to hold.
        assertTrue(app.getDatabasePath("finance.db").mkdirs());
        // onCreate is called again on the same application object.
        app.onCreate();
        // Waits at most 5 s for the exception to be logged.
        for (int i = 0; i < 250 && !reported(); i++) Thread.sleep(20);
        assertTrue(reported());
        // A short pause before the main looper runs what the failed start posted.
        Thread.sleep(100);
        // the databases that did open are closed on the main thread
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void afterAnUpdateTheNewsOfTheSkippedVersionsAreShown() {
        ForemanApp app = (ForemanApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        int ver = Info.ver_code(app);
        // Storing ver − 2 makes two versions skipped; with ver = 10 the stored value is 8.
        prefs.edit().putInt("old_version", ver - 2).apply();
        app.onCreate();
        String[] news = app.getResources().getStringArray(R.array.news);
        // The static note holds the two news entries joined with no separator.
        assertEquals(news[0] + news[1], ForemanApp.note.toString());

        Robolectric.buildActivity(MenuMain.class).setup();
        // Idling lets the menu's news dialog appear.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(news[0] + news[1], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming the dialog must store the current version code.
        assertEquals(ver, prefs.getInt("old_version", 0));
    }
}
