/*
 * Application class that sets up crash reporting and the DBSmeta database at process start, and
 * tells a first launch from a later one by the stored old_version code. A first launch records the
 * version, prepares the app directory and runs FirstRunTask. A later launch after a version change
 * collects release notes into the static note, and every later launch runs the DBSmeta maintenance
 * calls. Both paths end by resetting the ad timing keys.
 */
package ru.obvador.foreman_free.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

import ru.obvador.foreman_free.other.utils.FileUtil;
import ru.obvador.foreman_free.other.utils.Info;
import ru.obvador.foreman_free.other.utils.StorageUtil;
import ru.obvador.foreman_free.smeta.db.DBSmeta;

import unnamed.FirstRunTask;

public class ForemanFreeApp extends MultiDexApplication {
    /**
     * This holds a plain instance until onCreate replaces it with the running application object.
     */
    public static ForemanFreeApp instance = new ForemanFreeApp();
    public static StringBuilder note;
    public static Context ctx;
    public SharedPreferences preferences;

    public static Context getContext() {
        return instance;
    }

    public static ForemanFreeApp getInstance() {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            synchronized (ForemanFreeApp.class) {
                if (instance == null) {   //Check for the second time.
                    // if there is no instance available... create new one
                    instance = new ForemanFreeApp();
                }
            }

        }

        return instance;
    }

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return preferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = getApplicationContext();
        ForemanFreeApp.instance = this;

        Crashlytics crash = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build();
        Fabric.with(this, crash);
        Crashlytics.log(Log.VERBOSE, "ForemanFreeApp", "onCreate");

        DBSmeta db = new DBSmeta(ctx);
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferences.edit().remove("news_view").apply();
        int oldversion = preferences.getInt("old_version", 0);
        // 0 is the default for a missing key, so only a fresh install or cleared data takes this
        // branch.
        if (oldversion == 0) {
            preferences.edit().putInt("old_version", Info.ver_code(ctx)).apply();
            if (StorageUtil.State(ctx))
                FileUtil.makeDir();
            new FirstRunTask(this).execute();
        } else {
            if (preferences.getInt("old_version", 0) != Info.ver_code(ctx)) {
                note = new StringBuilder();
                int ver1 = Info.ver_code(ctx);
                int ver2 = preferences.getInt("old_version", 42);
                // a is how many versions the update spans; for example, 45 installed over 43 gives
                // a = 2.
                int a = ver1 - ver2;

                try {
                    for (int i = 0; i < ctx.getResources().getStringArray(2130903058).length; i++) {
                        note.append(ctx.getResources().getStringArray(2130903058)[i]);
                        // Entries 0 to a-1 are appended in order before the loop stops, so a = 2
                        // appends the first two. If a is zero or negative, or larger than the
                        // array, every entry is appended.
                        if (i + 1 == a)
                            break;
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    Crashlytics.log(ForemanFreeApp.class.getName() + e.getMessage());
                }
                // old_version is advanced here only when no note text was gathered; otherwise it
                // keeps the older code.
                if (note.length() == 0) {
                    preferences.edit().putInt("old_version", Info.ver_code(ctx)).apply();
                }
            }
            db.set();
            db.set2();
            db.set3();
            db.delDoublPrice();
        }
        // This runs on every process start: the last ad time becomes now and the ad show counter
        // becomes 0.
        preferences.edit().putLong("last_time_ad", new Date(System.currentTimeMillis()).getTime()).apply();
        preferences.edit().putInt("q_ad_show", 0).apply();

        db.close();
    }
}
