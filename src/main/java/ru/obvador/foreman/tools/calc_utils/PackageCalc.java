/*
 * Picks a default calculator app in the background. doInBackground scans installed packages and
 * collects those whose name contains "calcul" together with one of six vendor substrings. It then
 * writes the first match's package name under "calc_packageName" in default preferences, the key
 * that CalcChoose writes and CalcVar reads. When nothing matches, the stored value stays as it
 * was.
 */
package ru.obvador.foreman.tools.calc_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.obvador.foreman.tools.MyCrash;

public class PackageCalc extends AsyncTask<Void, Integer, Void> {
    Context ctx;

    public PackageCalc(Context c) {
        this.ctx = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor Ed = SP.edit();
            ArrayList<HashMap<String, Object>> packages = new ArrayList<>();
            PackageManager pm = ctx.getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
            for (PackageInfo pi : packageInfoList) {
                // Example: "com.android.calculator2" contains both "calcul" and "android", so it
                // is collected. The non-short-circuit & evaluates both contains calls but gives
                // the same result as &&.
                if ((pi.packageName.toLowerCase().contains("calcul") & pi.packageName.toLowerCase().contains("android")) ||
                        (pi.packageName.toLowerCase().contains("calcul") & pi.packageName.toLowerCase().contains("asus")) ||
                        (pi.packageName.toLowerCase().contains("calcul") & pi.packageName.toLowerCase().contains("miui")) ||
                        (pi.packageName.toLowerCase().contains("calcul") & pi.packageName.toLowerCase().contains("meizu")) ||
                        (pi.packageName.toLowerCase().contains("calcul") & pi.packageName.toLowerCase().contains("lenovo")) ||
                        (pi.packageName.toLowerCase().contains("calcul") & pi.packageName.toLowerCase().contains("sonymobile"))) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("appName", pi.applicationInfo.loadLabel(pm));
                    map.put("packageName", pi.packageName);
                    packages.add(map);
                }
                // This check runs inside the loop, so once a match exists it is written again
                // after every later package. The final value is the first match in the order
                // getInstalledPackages returned.
                if (packages.size() >= 1) {
                    Ed.putString("calc_packageName", (String) packages.get(0).get("packageName"));
                    Ed.apply();
                }
            }
        } catch (Exception e) {
            new MyCrash().setCrash(e);
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
