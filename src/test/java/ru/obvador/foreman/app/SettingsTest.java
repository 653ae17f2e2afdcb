/*
 * Robolectric test of the settings screen. It changes list preferences through their change
 * listeners and checks that the values reach the default shared preferences and PrefsUtil. It then
 * checks that switching THEME finishes the settings, restarts them with the grey primary color,
 * and recreates an already open main menu in that theme. Each theme is checked by resolving
 * colorPrimary from the activity's own theme, not from resources.
 */
package ru.obvador.foreman.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuMain;
import ru.obvador.foreman.tools.utils.PrefsUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Picks a value of a list setting the way its dialog does. */
    static void choose(MyPreferenceActivity settings, String key, String value) {
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference p = (ListPreference) f.findPreference(key);
        // setValue runs only if the change listener accepts the value, as the real dialog does.
        // The summary must then show the chosen value, for example "$" for currency.
        if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) p.setValue(value);
        assertEquals(key, value, p.getSummary());
    }

    static int colorPrimary(android.app.Activity a) {
        TypedValue v = new TypedValue();
        // With resolveRefs true the attribute is followed to its final value, so v.data holds a
        // color int that can be compared with getColor.
        a.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, v, true);
        return v.data;
    }

    @Test
    public void aChangedSettingIsStoredAndAThemeChangeRestartsInTheNewTheme() {
        // MenuMain is started first so that the later theme change has an open menu to recreate.
        MenuMain menu = Robolectric.buildActivity(MenuMain.class).setup().get();
        MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        choose(settings, "currency", "$");
        assertEquals("$", prefs.getString("currency", ""));
        // the numbering chosen here is the one the estimates' exports read
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) f.findPreference("numeration_smeta")).setValue("list");
        assertEquals("list", PrefsUtil.numeration_smeta());
        // Before the theme change the settings use the default primary color.
        assertEquals(settings.getColor(R.color.colorPrimary), colorPrimary(settings));

        choose(settings, "THEME", "DARK");
        // The restart is posted to the main looper, so the looper is idled before checking that
        // the activity finishes and starts itself again.
        shadowOf(getMainLooper()).idle();
        assertEquals("DARK", prefs.getString("THEME", ""));
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MyPreferenceActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is replayed in a new activity to see which theme that activity opens
        // with.
        MyPreferenceActivity again = Robolectric.buildActivity(MyPreferenceActivity.class, restart).setup().get();
        assertEquals(again.getColor(R.color.colorPrimaryGrey), colorPrimary(again));
        // the open main menu is recreated, in the new theme
        assertTrue(menu.isDestroyed());
        MenuMain recreated = null;
        // The recreated menu is looked up among the resumed activities. If none is there,
        // recreated stays null and colorPrimary cannot read its theme.
        for (android.app.Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            if (a instanceof MenuMain) recreated = (MenuMain) a;
        assertEquals(settings.getColor(R.color.colorPrimaryGrey), colorPrimary(recreated));
    }
}
