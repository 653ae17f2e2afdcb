/*
 * Typed getters over the app's default shared preferences, each with its own fallback when the key
 * is unset, plus date-format factories and a keep-screen-on toggle. The preferences object is read
 * once, when the class initialises, from ForemanFreeApp.ctx, so that context must be set before
 * any member is touched. Several defaults come from string resources resolved at call time.
 */
package ru.obvador.foreman_free.other.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.ForemanFreeApp;

public class PrefsUtil {

    public static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ForemanFreeApp.ctx);

    public static boolean save_dialog(){
        return prefs.getBoolean("est_save_dialog", true);
    }

    public static String Font(){
        return prefs.getString("font_export", "calibri");
    }

    /**
     * The value is stored as a string; a missing key gives 20.0, and text that is not a number
     * throws NumberFormatException.
     */
    public static double nds(){
        return Double.valueOf(prefs.getString("nds_value", "20")) ;
    }

    public static String numeration_smeta(){
        return prefs.getString("numeration_smeta", ForemanFreeApp.ctx.getString(R.string.n1));
    }
    public static String ratio_smeta(){
        return prefs.getString("ratio_smeta", ForemanFreeApp.ctx.getString(R.string.ratio));
    }

    /**
     * True only when the stored value, or the resource default, equals ratio exactly.
     */
    public static boolean ratio_var(){
        return prefs.getString("ratio_smeta", ForemanFreeApp.ctx.getString(R.string.ratio)).equals("ratio");
    }

    public static String sorting_smeta_name(){
        return prefs.getString("sorting_smeta_name", ForemanFreeApp.ctx.getString(R.string.sorting_date));
    }

    /**
     * Produces an ORDER BY fragment: date or a missing key sorts newest first, and any other value
     * sorts by client, then newest date. This default is the literal date, while
     * sorting_smeta_name falls back to a resource string.
     */
    public static String sorting_smeta_nameDb(){
        return prefs.getString("sorting_smeta_name", "date").equals("date") ? "  date desc" : " client, date desc";
    }

    public static String currency(){
        return prefs.getString("currency", "р.");
    }

    public static String sorting_price_name(){
        return prefs.getString("sorting_price_name", ForemanFreeApp.ctx.getString(R.string.settings_est_sorting_price_name_default));
    }

    public static boolean view_journal(){
        return prefs.getBoolean("view_journal", false);
    }

    public static String contractor(){
        return prefs.getString("contractor", "");
    }

    public static boolean estimate_vis_disable(){
        return prefs.getBoolean("estimate_vis_disable", false);
    }

    /**
     * Returns a new formatter on each call, so callers never share one SimpleDateFormat, which is
     * not thread-safe; the pattern is two-digit day and month with a four-digit year.
     */
    public static SimpleDateFormat sdf(){
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    public static SimpleDateFormat sdf_min(){
        return new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault());
    }

    /**
     * Formats the current moment with the English locale, unlike sdf_min, but with the same
     * pattern and two spaces before the time.
     */
    public static String date_format_sec() {
        SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
        return date.format(new Date (System.currentTimeMillis()));
    }

    /**
     * Applies the stored flag on every call, adding or clearing it, so calling this from each
     * activity keeps its window in line with the setting.
     */
    public static void ScreenOn(Activity ctx){
        if (prefs.getBoolean("ScreenOn", false)) ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Null when no account mail is stored.
     */
    public static String email(){
        return prefs.getString("account_mail", null);
    }

    /**
     * 0 when unset.
     */
    public static int old_version(){
        return prefs.getInt("old_version", 0);
    }
}
