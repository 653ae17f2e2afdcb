/*
 * Static accessors over the app's default SharedPreferences, plus date-format factories. The
 * preferences object is fetched once, when the class loads, from ForemanApp's context. Each getter
 * supplies its own default when a key is absent. The two last_backup methods also write a
 * timestamp, which turns them into time-based throttles.
 */
package ru.obvador.foreman.tools.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;

public class PrefsUtil {

    /**
     * Initialised on first use of the class, so ForemanApp.getContext() must already return a
     * context by then.
     */
    static SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(ForemanApp.getContext());

    /**
     * A new formatter is returned on each call, so callers never share one SimpleDateFormat
     * instance.
     */
    public static SimpleDateFormat sdf_d_m_y() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    public static SimpleDateFormat sdf_date_min() {
        // Two spaces separate the date and time parts; currentTime uses the same pattern.
        return new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault());
    }

    //текущая дата и время до минут
    public static String currentTime() {
        SimpleDateFormat son = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault());
        return son.format(new Date(System.currentTimeMillis()));
    }

    //экран не выключается
    public static void ScreenOn(Activity activity) {
        // The flag is either set or cleared on each call, so the window always matches the stored
        // setting.
        if (prefs.getBoolean("ScreenOn", false))
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //почта
    public static String email() {
        // Null when no address has been stored.
        return prefs.getString("account_mail", null);
    }

    public static String currency() {
        return prefs.getString("currency", "р.");
    }

    public static String Font() {
        return prefs.getString("font_export", "calibri");
    }

    public static String numeration_smeta() {
        // The default comes from string resources through ForemanApp.ctx.
        return prefs.getString("numeration_smeta", ForemanApp.ctx.getString(R.string.default_numeration_smeta));
    }

    public static boolean ratio_var() {
        // True only when the stored value is exactly "ratio".
        return prefs.getString("ratio_smeta",
                ForemanApp.ctx.getString(R.string.default_val_ratio)).equals("ratio");
    }

    //размер логотипа
    public static int logo_size() {
        // Maps "large" to 75, "medium" to 53 and "small" to 30, and any other text to 75; a stored
        // null makes requireNonNull throw.
        if (Objects.requireNonNull(prefs.getString("logo_size", "large")).equals("large"))
            return 75;
        else if (Objects.requireNonNull(prefs.getString(
                "logo_size", "large")).equals("medium")) return 53;
        else if (Objects.requireNonNull(prefs.getString(
                "logo_size", "large")).equals("small")) return 30;
        return 75;
    }

    //сортировка расценок
    public static String sorting_price_name() {
        return prefs.getString("sorting_price_name",
                ForemanApp.ctx.getString(R.string.default_sorting_price));
    }

    public static String sorting_smeta_nameDb() {
        // Constant; unlike sorting_price_name it is not read from preferences.
        return " " + " date desc";
    }

    //исполнитель
    public static String contractor() {
        return prefs.getString("contractor", "");
    }

    //ставка НДС
    public static double nds() {
        // An empty stored string gives 20; otherwise the text is parsed, so "18" gives 18.0 and
        // non-numeric text throws NumberFormatException.
        return Objects.requireNonNull(prefs.getString("nds_value", "20")).isEmpty() ?
                20 : Double.parseDouble(Objects.requireNonNull(prefs.getString("nds_value",
                "20")));
    }

    //ставка НПД
    public static double npd() {
        // An empty stored string gives 4; otherwise the text is parsed, as in nds.
        return Objects.requireNonNull(prefs.getString("npd_value",
                "4")).isEmpty() ? 4 : Double.parseDouble(Objects.requireNonNull(
                        prefs.getString("npd_value", "4")));
    }

    public static boolean estimate_vis_disable() {
        return prefs.getBoolean("estimate_vis_disable", false);
    }

    public static boolean est_list_date_vis() {
        return prefs.getBoolean("est_list_date_vis", true);
    }

    public static boolean view_journal() {
        return prefs.getBoolean("view_journal", false);
    }

    //старая версия
    public static int old_version() {
        return prefs.getInt("old_version", 0);
    }

    public static boolean save_dialog() {
        return prefs.getBoolean("est_save_dialog", true);
    }

    public static boolean auto_save() {
        // The key has a trailing underscore, "auto_backup_".
        return prefs.getBoolean("auto_backup_", false);
    }

    public static boolean auto_backup_gd() {
        return prefs.getBoolean("auto_backup_gd", false);
    }

    //резервное копирование аккаунт
    public static String backup_account() {
        return prefs.getString("current_account", "");
    }

    public static boolean done_var_sum() {
        // True only for "sum"; the default "quant" gives false.
        return prefs.getString("done_var", "quant").equals("sum");
    }

    public static boolean last_backup_gd() {
        long currentTime = new Date(System.currentTimeMillis()).getTime();
        // Returns true at most once per 60000 ms and records the time only on true; with a stored
        // time of 0 the first call is true, a call 30000 ms later is false and one 61000 ms later
        // is true.
        if (currentTime - prefs.getLong("last_time_backup_gd", 0) > 60000) {
            prefs.edit().putLong("last_time_backup_gd", new Date(System.currentTimeMillis()).getTime()).apply();
            return true;
        } else return false;
    }

    public static boolean last_backup_l() {
        long currentTime = new Date(System.currentTimeMillis()).getTime();
        // Same throttle with a 3000 ms window; for example, calls 2000 ms apart alternate with the
        // first true and the second false.
        if (currentTime - prefs.getLong("last_time_backup_l", 0) > 3000) {
            prefs.edit().putLong("last_time_backup_l", new Date(System.currentTimeMillis()).getTime()).apply();
            return true;
        } else return false;
    }

    public static boolean sub_state() {
        // Reads the "Sub" flag, false when absent.
        return prefs.getBoolean("Sub", false);
    }
}
