/*
 * Maps the THEME preference string to style resources. applyTheme sets the activity style,
 * getTheme returns the style id that BaseFragActivity also uses, and changeTextColor derives a
 * text color from that id.
 */
package ru.obvador.foreman_free.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public abstract class ThemeWrapper {
    public static void applyTheme(Activity activity) {
        // An unset preference reads as "INDIGO", and any string other than "DARK" gets the INDIGO
        // style.
        String theme = ForemanFreeApp.getInstance().getPreferences().getString("THEME", Theme.INDIGO.name());
        switch (theme){
            case "INDIGO":
            default:
                activity.setTheme(2131820552);
                break;
            case "DARK":
                activity.setTheme(2131820554);
                break;
        }
    }

    public static void changeTextColor(@NonNull Context context, @NonNull View view) {
        getTheme();
        getTheme();
        int textColor = 2131099843;
        // The second color is picked only when getTheme returns the LIGHT style, that is, when
        // THEME holds "LIGHT". INDIGO, DARK and unknown values keep the first color.
        switch (getTheme()) {
            case 2131820555:
                textColor = 2131099682;
                    break;
        }
        // Only text views are recolored; any other view is left unchanged.
        if (view instanceof EditText) {
            ((EditText)view).setTextColor(ContextCompat.getColor(context, textColor));
        } else if (view instanceof TextView) {
            ((TextView)view).setTextColor(ContextCompat.getColor(context, textColor));
        }
    }

    public static int getTheme() {
        String theme = ForemanFreeApp.getInstance().getPreferences().getString("THEME", Theme.INDIGO.name());
        int themeStyle = 2131820755;
        switch (theme){
            case "INDIGO":
                themeStyle = 2131820755;
                break;
            case "DARK":
                themeStyle = 2131820754;
                break;
            case "LIGHT":
                themeStyle = 2131820555;
        }
        return themeStyle;
    }

    /**
     * The constructor drops its argument, and callers use name(), so Theme.INDIGO.name() is
     * "INDIGO".
     */
    public enum Theme {
        INDIGO("INDIGO"),
        DARK("DARK");

        Theme(String value) {
        }
    }
}
