/*
 * Reads facts about the installed app and the device: signing signatures, manufacturer with model
 * and OS release, version name, version name with SDK level, and version code. Each package lookup
 * catches the not-found case, reports it to Crashlytics and falls back to an empty array, null or
 * 0.
 */
package ru.obvador.foreman_free.other.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import unnamed.TextFieldUtils;

public class Info {
    /**
     * Starts as an empty array so callers get zero signatures instead of null when the package
     * lookup fails.
     */
    public static Signature[] signatures(Context ctx){
        Signature[] signatures = new Signature[0];
        try {
            signatures = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        return signatures;
    }

    /**
     * Joins the three Build fields with single spaces.
     */
    public static String model(){
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE;
    }

    public static String ver(Context ctx){
        String ver;
        try {
            ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
            ver = null;
        }
        return ver;
    }

    /**
     * If the lookup throws, both parts stay null, because ver_api is only set after the version
     * name is read; they are still passed to TextFieldUtils.concat.
     */
    public static String ver_api(Context ctx){
        String ver = null;
        String ver_api = null;
        try {
            ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            ver_api = String.valueOf(Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        return TextFieldUtils.concat(ver, " API: ", ver_api);
    }

    /**
     * Returns 0 when the lookup fails.
     */
    public static int ver_code(Context ctx){
        int ver_code = 0;
        try {
            ver_code = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        return ver_code;
    }
}
