/*
 * Static helpers that describe the running app and device: version name and code, signing
 * certificates, a model string, the Android ID, and whether a network is up. The package-info
 * helpers all look up this app's own package. When that lookup throws NameNotFoundException, the
 * exception goes to MyCrash.setCrash and the method returns its starting value: null, 0 or an
 * empty array.
 */
package ru.obvador.foreman.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.MyCrash;

public class Info {

    /**
     * Builds e.g. "1.4 API: 30". The SDK level is read only after a successful lookup, so a failed
     * lookup yields "null API: null".
     */
    public static String ver_api(Context ctx) {
        String ver = null, api = null;
        try {
            ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            api = String.valueOf(Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException e) {
            new MyCrash().setCrash(e);
        }
        return ver + " API: " + api;
    }

    public static String ver(Context ctx) {
        String ver = null;
        try {
            ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            new MyCrash().setCrash(e);
        }
        return ver;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int ver_code(Context ctx) {
        int ver = 0;
        try {
            ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            new MyCrash().setCrash(e);
        }
        return ver;
    }


    /**
     * Joins manufacturer, model and OS release with single spaces.
     */
    public static String model() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    public static String deviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * GET_SIGNATURES asks PackageManager to fill the signatures field, which a plain flag of 0
     * leaves unset.
     */
    public static Signature[] signatures(Context ctx) {
        Signature[] sig = new Signature[0];
        try {
            sig = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

        } catch (PackageManager.NameNotFoundException e) {
            new MyCrash().setCrash(e);
        }
        return sig;
    }


    /**
     * Uses the application context held in ForemanApp.ctx rather than a parameter. It returns true
     * for a network that is still connecting, not only a fully connected one.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) ForemanApp.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
