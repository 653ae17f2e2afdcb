/*
 * Background task that looks among installed packages for a built-in calculator. A package counts
 * when its name contains "calcul" plus one of six other substrings, "android" among them. The
 * first such package is written to "calc_packageName" in default preferences, overwriting whatever
 * that key held. The pre- and post-execute hooks only call super.
 */
package ru.obvador.foreman_free.other.calc_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageCalc extends AsyncTask<Void, Void, Void> {

    public Context context;

    public PackageCalc(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    public Void doInBackground(Void... voids) {
        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            final ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            // Flag 0 returns basic package info, which is enough for names and applicationInfo
            // labels.
            List<PackageInfo> packages = pm.getInstalledPackages(0);

            for (PackageInfo packageInfo2 : packages) {
                // Both tests are case-insensitive. For example, "com.android.calculator2" passes
                // through the "calcul" and "android" pair.
                if ((packageInfo2.packageName.toLowerCase().contains("calcul") & packageInfo2.packageName.toLowerCase().contains("android")) ||
                        (packageInfo2.packageName.toLowerCase().contains("calcul") & packageInfo2.packageName.toLowerCase().contains("asus")) ||
                        (packageInfo2.packageName.toLowerCase().contains("calcul") & packageInfo2.packageName.toLowerCase().contains("miui")) ||
                        (packageInfo2.packageName.toLowerCase().contains("calcul") & packageInfo2.packageName.toLowerCase().contains("meizu")) ||
                        (packageInfo2.packageName.toLowerCase().contains("calcul") & packageInfo2.packageName.toLowerCase().contains("lenovo")) ||
                        (packageInfo2.packageName.toLowerCase().contains("calcul") & packageInfo2.packageName.toLowerCase().contains("sonymobile"))) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("appName", packageInfo2.applicationInfo.loadLabel(pm));
                    hashMap.put("packageName", packageInfo2.packageName);
                    list.add(hashMap);
                }
                // This check runs inside the loop, after every package, but always writes list
                // element 0, so the stored value is the first match in the order
                // getInstalledPackages returned.
                if (list.size() >= 1) {
                    editor.putString("calc_packageName", (String) list.get(0).get("packageName"));
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // Any failure is logged twice, as an exception and as an error-level message, and the
            // task still ends normally with a null result.
            Crashlytics.logException(e);
            Crashlytics.log(Log.ERROR, "package calc", String.valueOf(e));
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }


}
