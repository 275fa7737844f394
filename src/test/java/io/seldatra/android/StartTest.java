/*
 * Checks a cold start under Robolectric. After launch(), the application's start-up has set remote
 * config defaults, the analytics user property and the stored premium flag from the billing
 * answer. The test then clicks menu items and checks which fragment fills R.id.container after
 * each click.
 */
package io.seldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.fragments.DashboardFragment;
import io.seldatra.android.fragments.ListFragment;
import io.seldatra.android.fragments.ResourceListFragment;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends RobolectricBase {

    @Test
    public void appStartsServicesRestoresUnpaidAndOpensTheDashboard() {
        MainActivity activity = launch();

        // App.onCreate: remote config serves its defaults, analytics has the version, billing
        // answered with no purchases, so premium is stored as false.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        assertEquals("admob, mads", config.getString("remote_config_ads_priority"));
        assertFalse(config.getBoolean("remote_config_free"));
        // User properties hold strings, so the version code is compared as text.
        assertEquals("41", FirebaseAnalytics.getInstance(activity).getUserProperties().get("version_code"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // contains proves that the start-up wrote the key at all. Whether premium is off is then
        // read through PremiumManager.
        assertTrue(prefs.contains("shared_prefs_premium"));
        assertFalse(PremiumManager.getInstance().hasAccess(activity));

        // The dashboard is the first screen. Each click replaces the fragment in the container,
        // and the final click shows the dashboard can be reached again after start-up.
        assertTrue(shown(activity) instanceof DashboardFragment);
        clickMenu(activity, R.id.action_study);
        assertTrue(shown(activity) instanceof ResourceListFragment);
        clickMenu(activity, R.id.action_practice);
        assertTrue(shown(activity) instanceof ListFragment);
        clickMenu(activity, R.id.action_dashboard);
        assertTrue(shown(activity) instanceof DashboardFragment);
    }

    /**
     * Returns the fragment that currently fills R.id.container, or null if none does. It is typed
     * Object because callers only use instanceof.
     */
    private static Object shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
