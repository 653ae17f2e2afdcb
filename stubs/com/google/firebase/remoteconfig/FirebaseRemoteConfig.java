/*
 * Stand-in for Firebase Remote Config (a server that can't be had): the values are the defaults
 * read from the app's XML (<defaultsMap><entry><key/><value/></entry></defaultsMap>); a fetch
 * finds no server values, completes and activates nothing new. Only the members the app calls.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    /**
     * Made even if FirebaseApp was never initialized; the library's getInstance throws then.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Parsed at once on the calling thread and merged over earlier defaults; the library parses in
     * the background and replaces the earlier defaults.
     */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        try (XmlResourceParser p = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(xmlResId)) {
            String tag = null, key = null;
            for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
                if (t == XmlPullParser.START_TAG) tag = p.getName();
                else if (t == XmlPullParser.END_TAG) tag = null;
                else if (t == XmlPullParser.TEXT && "key".equals(tag)) key = p.getText().trim();
                else if (t == XmlPullParser.TEXT && "value".equals(tag) && key != null) values.put(key, p.getText().trim());
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** No server: nothing new is activated (false), the defaults stay in force. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        return values.containsKey(key) ? values.get(key) : "";
    }
}
