/*
 * Opens the calculator the user chose, using "calc_packageName" from default preferences. The
 * app's own package, which is also the default, starts the built-in CalcActivity. Any other value
 * is launched through its package's launch intent, and failures fall back to a toast asking the
 * user to pick another calculator.
 */
package ru.obvador.foreman_free.other.calc_utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.calculator2.view.CalcActivity;

public class CalcVar {



    public CalcVar(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        switch (prefs.getString("calc_packageName", "ru.obvador.foreman_free")) {
            case "ru.obvador.foreman_free":
                context.startActivity(new Intent(context, CalcActivity.class));
                break;
            default:
                try {
                    PackageManager manager = context.getPackageManager();
                    // A stored empty string reaches this branch, because only a missing key
                    // defaults to the own package; it shows the toast instead of launching.
                    if (prefs.getString("calc_packageName", "").length() > 0) {
                        Intent intent = manager.getLaunchIntentForPackage(prefs.getString("calc_packageName", ""));
                        // Packages with no launcher activity return null, and then nothing
                        // happens.
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(context, R.string.toast_select_other_calc, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    // Failures such as the activity being gone are logged and answered with the
                    // same toast.
                    Crashlytics.logException(e);
                    Toast.makeText(context, R.string.toast_select_other_calc, Toast.LENGTH_SHORT).show();

                }
                break;
        }


    }



}
