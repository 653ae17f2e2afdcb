/*
 * Maps the "THEME" preference (INDIGO, DARK or LIGHT, INDIGO when unset) to style and color
 * resources for activities, preference screens and dialogs, and recolors text views to match.
 * theme() rereads preferences on every call, so a change takes effect the next time a helper runs.
 * Helpers that call setTheme must run before the activity inflates its layout. Text colors are
 * chosen by comparing getTheme() with AppThemeLight: LIGHT gives black, and any other theme gives
 * yellow for active text or white for all text.
 */
package ru.obvador.foreman.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Objects;

import ru.obvador.foreman.R;

public abstract class ThemeWrapper {


    /**
     * Set when the class loads, so ForemanApp's instance must already exist; getThemeIndex reads
     * through this cached object, while theme() fetches preferences again each time.
     */
    static SharedPreferences prefs = ForemanApp.getInstance().getPreferences();
    static String mTitleResId;

    public static String theme() {
        return ForemanApp.getInstance().getPreferences().getString("THEME", "INDIGO");
    }

    public static void applyTheme(Activity act) {
        int selectedTheme;
        // Names that match no case fall to default and get the same INDIGO style as "INDIGO".
        switch (theme()) {
            case "INDIGO":
            default:
                selectedTheme = R.style.AppTheme;
                break;
            case "DARK":
                selectedTheme = R.style.AppThemeDark;
                break;
            case "LIGHT":
                selectedTheme = R.style.AppThemeLight;
                break;
        }
        act.setTheme(selectedTheme);
    }

    static void prefsTheme(Activity act) {
        int selectedTheme;
        switch (theme()) {
            default:
            case "INDIGO":
                selectedTheme = R.style.PrefsThemeIndigo;
                break;
            case "DARK":
                selectedTheme = R.style.PrefsThemeDark;
                break;
            case "LIGHT":
                // LIGHT reuses the main light app style instead of a separate preferences style.
                selectedTheme = R.style.AppThemeLight;
                break;
        }
        act.setTheme(selectedTheme);
    }

    static void dialogTheme(Activity act) {
        // Only DARK gets the dark dialog style; LIGHT and INDIGO both get the indigo one.
        act.setTheme(("DARK".equals(theme()) ? R.style.DialogThemeDark : R.style.DialogThemeIndigo));
    }

    static int list_bgTheme(Activity act) {
        return "DARK".equals(theme()) ? R.color.colorBG : R.color.colorBG;
    }

    public static int getThemeIndex() {
        // The default is the enum name "INDIGO", so an unset key returns 0, and a stored name that
        // matches no constant also falls back to INDIGO's ordinal; "DARK" returns 1.
        String name = Objects.requireNonNull(prefs.getString("THEME", String.valueOf(Theme.INDIGO)));
        for (Theme t : Theme.values()) {
            if (t.name().equals(name))
                return t.ordinal();
        }
        return Theme.INDIGO.ordinal();
    }

    /**
     * Unlike applyTheme, this returns the dialog styles for INDIGO and DARK. LIGHT still maps to
     * AppThemeLight, which is the value the text-color helpers compare against.
     */
    public static int getTheme() {
        int selectedTheme;
        switch (theme()) {
            case "INDIGO":
            default:
                selectedTheme = R.style.DialogThemeIndigo;
                break;
            case "DARK":
                selectedTheme = R.style.DialogThemeDark;
                break;
            case "LIGHT":
                selectedTheme = R.style.AppThemeLight;
                break;
        }
        return selectedTheme;
    }

    /**
     * Only direct children are changed; nested groups are left as they are. textColor and hiint
     * are color resource ids; hiint is skipped when null, but textColor is unboxed, so it must not
     * be null.
     */
    public static void changeTextColorOfChildViews(Context context, ViewGroup parentLayout, Integer textColor, Integer hiint) {

        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setTextColor(ContextCompat.getColor(context, textColor));
                if(hiint != null)
                    ((EditText) view).setHintTextColor(ContextCompat.getColor(context, hiint));

            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(ContextCompat.getColor(context, textColor));
                if(hiint != null)
                    ((TextView) view).setHintTextColor(ContextCompat.getColor(context, hiint));
            }
        }
    }

    public static void changeTextColor( View view )
    {
        // Resolves the color with the app-wide ForemanApp.ctx rather than a caller's context;
        // views that are not TextViews are left unchanged.
        int color = getTheme() == R.style.AppThemeLight  ? R.color.black :  R.color.yellow ;

        if(view instanceof EditText) {
            ((EditText) view).setTextColor(ContextCompat.getColor(ForemanApp.ctx, color));
        } else if (view instanceof TextView)
            ((TextView) view).setTextColor(ContextCompat.getColor(ForemanApp.ctx, color));
    }


    public static void changeTextColor( Context context,  List<View> view )
    {
        int color = getTheme() == R.style.AppThemeLight  ? R.color.black :  R.color.yellow ;

        // A null list does nothing, although the color has already been computed by then.
        if (view == null)
            return;
        for (View item : view) {
            if(item instanceof EditText) {
                ((EditText) item).setTextColor(ContextCompat.getColor(context, color));
            } else if (item instanceof TextView)
                ((TextView) item).setTextColor(ContextCompat.getColor(context, color));
        }
    }

    public static int getTextColorActive() {
        return getTheme() == R.style.AppThemeLight ? R.color.black : R.color.yellow;
    }

    public static int getTextColorAll() {
        return getTheme() == R.style.AppThemeLight ? R.color.black : R.color.white;
    }

    /**
     * The constant names match the strings stored under "THEME", and getThemeIndex compares the
     * stored value against them with name().
     */
    public enum Theme {
        INDIGO("INDIGO"),
        DARK("DARK"),
        LIGHT("LIGHT");

        Theme(String theme) {
            mTitleResId = theme;
        }
    }
}
