// Stand-in for Firebase Remote Config. There is no server: it serves the defaults given through
// setDefaults(xml resource), read with the context of the default FirebaseApp, and a fetch always
// completes unsuccessfully. A missing key reads as "", false or 0.
package com.google.firebase.remoteconfig;

import android.content.Context;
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

    protected FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Sets the config settings; with no server they change nothing. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Sets the defaults from an XML resource of entry elements, each with a key and a value. */
    public void setDefaults(int resourceId) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    // A value is stored under the last key text read, so an entry whose value
                    // comes before its key, or that has no key, lands under the wrong key or null.
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable remote config defaults", e);
        }
    }

    /** There is no server to fetch from, so the task fails. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new IllegalStateException("No remote config server"));
    }

    /** Activates fetched values; nothing is ever fetched, so the defaults stay. */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case reads as true here, while Firebase Remote Config also takes
        // values such as "1", "yes" and "on".
        return Boolean.parseBoolean(getString(key).toLowerCase());
    }

    /** Reads a number. */
    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
