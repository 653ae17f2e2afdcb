/*
 * Application subclass that rewrites private static fields by reflection before ForemanApp's own
 * onCreate runs. They are made to refer to this test's application and preferences. The cached
 * calculator, LocalBroadcastManager instance and FileProvider path cache are dropped, and
 * FileUtil's path setup is run again. A missing field or method makes the start fail with
 * IllegalStateException.
 */
package ru.obvador.foreman.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import ru.obvador.foreman.calculator2.Calculator;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * The application of the Robolectric tests (Robolectric takes "Test" + the manifest's application
 * class). Each test gets a new application, while the statics that keep the first one's
 * preferences, receivers and storage paths live on in the JVM: they are pointed at this
 * application before ForemanApp starts.
 */
public class TestForemanApp extends ForemanApp {

    @Override
    public void onCreate() {
        // ctx and instance are set before super.onCreate so that the start work sees this
        // application and not an earlier test's.
        ctx = this;
        set(ForemanApp.class, "instance", this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        set(PrefsUtil.class, "prefs", prefs);
        set(EstUtil.class, "prefs", prefs);
        set(ThemeWrapper.class, "prefs", prefs);
        set(Calculator.class, "calculator", null);
        // the broadcasts of a new test must not reach the screens of the tests before
        set(LocalBroadcastManager.class, "mInstance", null);
        // each test has its own storage: the app's folders and the FileProvider's roots follow it
        set(FileProvider.class, "sCache", new HashMap<>());
        // FileUtil's paths are recomputed for this application's storage before the start work
        // uses them.
        call(FileUtil.class, "setPaths");
        super.onCreate();
    }

    /**
     * Invokes a private static no-argument method; any reflection failure becomes an
     * IllegalStateException.
     */
    private static void call(Class<?> c, String method) {
        try {
            Method m = c.getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a private static field. A field renamed in the target class shows up here as an
     * IllegalStateException at start.
     */
    private static void set(Class<?> c, String field, Object value) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
