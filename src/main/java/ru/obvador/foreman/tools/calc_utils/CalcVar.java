/*
 * Opens the calculator chosen in CalcChoose as soon as it is constructed. It starts the built-in
 * CalcActivity when "calc_packageName" is unset or equals this app's package, and otherwise starts
 * the chosen app's launch intent.
 */
package ru.obvador.foreman.tools.calc_utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calculator2.view.CalcActivity;
import ru.obvador.foreman.tools.MyCrash;

public class CalcVar {
    public CalcVar(Context ctx) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (!Objects.requireNonNull(SP.getString("calc_packageName", "ru.obvador.foreman")).equals("ru.obvador.foreman")) {
            try {
                PackageManager pm = ctx.getPackageManager();
                // An empty stored name shows the not-found toast; a package with no launch intent,
                // such as one no longer installed, does nothing.
                if (Objects.requireNonNull(SP.getString("calc_packageName", "")).length() > 0) {
                    Intent intent = pm.getLaunchIntentForPackage(Objects.requireNonNull(SP.getString("calc_packageName", "")));
                    if (intent != null) {
                        ctx.startActivity(intent);
                    }
                } else {
                    Toast.makeText(ctx, R.string.app_no_found, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Errors from the launch are reported and also shown as the not-found toast.
                new MyCrash().setCrash(e);
                Toast.makeText(ctx, R.string.app_no_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            ctx.startActivity(new Intent(ctx, CalcActivity.class));
        }
    }
}
