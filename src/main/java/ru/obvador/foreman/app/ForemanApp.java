/*
 * Application class that sets up process-wide state at startup: the static context and instance,
 * crash handling, the payment module and a DBSmeta helper. It then compares the stored version
 * code with the installed one. On first run it records the version, creates the app directory and
 * opens each database once on a worker thread. After an upgrade it gathers release notes, then
 * calls DBSmeta.setPos and FileUtil.Upgrade. Finally, it resets the ad timing values.
 */
package ru.obvador.foreman.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.obvador.foreman.R;
import ru.obvador.foreman.consumption.DBConsumption;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class ForemanApp extends MultiDexApplication {

    public static Context ctx;
    private static ForemanApp instance = new ForemanApp();
    public static StringBuilder note;
    private SharedPreferences prefs;

    @Override
    public void onCreate() {

        super.onCreate();
        ctx = getApplicationContext();
        // instance must be set before getPreferences is called, because getPreferences reads it
        // through getContext.
        instance = this;
        new MyCrash();
        // The billing client must exist before SubAct, which takes it when its class loads.
        PaymentModule.install(this);
        DBSmeta mDBSmeta = new DBSmeta(ctx);

        prefs = getPreferences();
        prefs.edit().remove("news_view").apply();

        if (PrefsUtil.old_version() == 0) {
            prefs.edit().putInt("old_version", Info.ver_code(ctx)).apply();
            FileUtil.makeDir(ctx);
            new LoadDB().executeAsync();
        } else if (PrefsUtil.old_version() < Info.ver_code(ctx)) {
            note = new StringBuilder();
            // q is the number of versions skipped, and the loop appends the first q news entries.
            // For example, version 45 over a stored 43 gives q = 2, so entries 0 and 1 are
            // appended and the loop breaks at i = 1. If q exceeds the array length, every entry is
            // appended.
            int q = Info.ver_code(ctx) - prefs.getInt("old_version", 42);
            try {
                for (int i = 0; i < ctx.getResources().getStringArray(R.array.news).length; i++) {
                    note.append(ctx.getResources().getStringArray(R.array.news)[i]);
                    if (i + 1 == q) {
                        break;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                new MyCrash().setCrash(ex);
            }
            // With no note text, the new version is stored at once; otherwise old_version keeps
            // its older value here.
            if (note.length() == 0) {
                prefs.edit().putInt("old_version", Info.ver_code(ctx)).apply();
            }
            mDBSmeta.setPos();

            FileUtil.Upgrade();
        }

        mDBSmeta.close();

        // Every process start records the current time and sets the ad show count to zero.
        prefs.edit().putLong("last_time_ad", new Date(System.currentTimeMillis()).getTime()).apply();
        prefs.edit().putInt("q_ad_show", 0).apply();

    }

    public SharedPreferences getPreferences() {

        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return prefs;
    }

    public static ForemanApp getInstance() {

        // instance is assigned when the class loads and again in onCreate, so this normally
        // returns the running application; the locked branch runs only if it is null.
        if (instance == null) {
            synchronized (ForemanApp.class) {
                if (instance == null) {
                    instance = new ForemanApp();
                }
            }
        }
        return instance;
    }

    public static Context getContext() {

        return instance;
    }

    /**
     * Opens each database once on a single background thread, then posts the closing of those
     * databases to the main thread.
     */
    private static class LoadDB {
        private final Executor executor = Executors.newSingleThreadExecutor();
        private final Handler handler = new Handler(Looper.getMainLooper());

        DBSmeta mDBSmeta;
        DBConsumption mDBCons;
        DBFin mDBFin;
        DBSave mDBSave;
        DBNotes mDBNotes;

        private void executeAsync() {
            executor.execute(() -> {

                try {
                    mDBSmeta = new DBSmeta(ctx);
                    mDBCons = new DBConsumption(ctx);
                    mDBFin = new DBFin(ctx);
                    mDBSave = new DBSave(ctx);
                    mDBNotes = new DBNotes(ctx);
                } catch (Exception e) {
                    new MyCrash().setCrash(e);
                }
                // If a constructor throws, the fields after it stay null: only the opened ones
                // are closed.
                handler.post(() -> {
                    if (mDBSmeta != null) mDBSmeta.close();
                    if (mDBCons != null) mDBCons.close();
                    if (mDBFin != null) mDBFin.close();
                    if (mDBSave != null) mDBSave.close();
                    if (mDBNotes != null) mDBNotes.close();
                    Logger.L("close db");

                });
            });
        }
    }
}
