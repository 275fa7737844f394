package io.seldatra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.seldatra.android.AdManager;
import io.seldatra.android.PremiumManager;
import io.seldatra.android.RobolectricBase;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class AdsTest extends RobolectricBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Remote config with the given values in place of the defaults. */
    private static FirebaseRemoteConfig config(String... keysAndValues) {
        Map<String, String> values = new HashMap<>();
        // Arguments must come in key, value pairs. With an odd count, reading i + 1 for the last
        // key throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        return new FirebaseRemoteConfig() {
            @Override
            public String getString(String key) {
                return values.getOrDefault(key, "");
            }

            @Override
            public boolean getBoolean(String key) {
                // parseBoolean is true only for "true", ignoring case, so a key that was not given
                // reads as "" and gives false.
                return Boolean.parseBoolean(getString(key));
            }
        };
    }

    private FrameLayout banner(FirebaseRemoteConfig config) {
        FrameLayout container = new FrameLayout(context);
        AdManager.loadBanner(context, config, container, 0);
        return container;
    }

    @Test
    public void bannersShowInFragmentsAndInTheFirstListRowButNotForPremium() {
        MainActivity main = launch();
        // With the default config, which lists admob first, both the fragment banner and the ad in
        // list row 0 come from AdMob.
        assertTrue(((FrameLayout) main.findViewById(R.id.adview_container)).getChildAt(0) instanceof AdView);
        clickMenu(main, R.id.action_study);
        FrameLayout listAd = row((RecyclerView) main.findViewById(R.id.recycler_view), 0).findViewById(R.id.adview_container);
        assertTrue(listAd.getChildAt(0) instanceof AdView);

        // Premium is set before the second launch, so that activity starts with no banner, an
        // empty ad row and no AdMob interstitial.
        PremiumManager.getInstance().setPremium(context, true);
        MainActivity premium = launch();
        assertEquals(0, ((FrameLayout) premium.findViewById(R.id.adview_container)).getChildCount());
        clickMenu(premium, R.id.action_study);
        listAd = row((RecyclerView) premium.findViewById(R.id.recycler_view), 0).findViewById(R.id.adview_container);
        assertEquals(0, listAd.getChildCount());
        assertNull(premium.interstitialHolder.admobInterstitial);
    }

    @Test
    public void theProviderChainFallsBackPastDisabledProviders() {
        // Case 1: admob comes first but is disabled, so the chain moves on to mads. Case 2: mads
        // comes first and is enabled, so it wins even though admob is enabled too; the missing
        // space after the comma makes no difference. Case 3: neither enabled flag is given, so
        // both read false and no banner loads. Case 4: "AdMob" written with capitals gives no
        // banner even with admob enabled.
        assertTrue(banner(config("remote_config_ads_priority", "admob, mads", "remote_config_admob_enabled", "false",
                "remote_config_mads_enabled", "true")).getChildAt(0) instanceof AdLayout);
        assertTrue(banner(config("remote_config_ads_priority", "mads,admob", "remote_config_admob_enabled", "true",
                "remote_config_mads_enabled", "true")).getChildAt(0) instanceof AdLayout);
        assertEquals(0, banner(config("remote_config_ads_priority", "admob, mads")).getChildCount());
        assertEquals(0, banner(config("remote_config_ads_priority", "AdMob", "remote_config_admob_enabled", "true")).getChildCount());

        // Interstitials have their own priority and enabled keys. Admob's interstitial flag is
        // missing here and reads false, so admobInterstitial stays null and mads supplies a loaded
        // one.
        AdManager.InterstitialHolder holder = new AdManager.InterstitialHolder();
        AdManager.loadInterstitial(context, config("remote_config_ads_interstitials_priority", "admob, mads",
                "remote_config_mads_interstitials_enabled", "true"), holder, 0);
        assertNull(holder.admobInterstitial);
        assertTrue(holder.madsInterstitial.isLoaded());
    }

    @Test
    public void destroyAdsDestroysAndRemovesTheBanners() {
        // getInstance's defaults give an AdMob banner, so the cast to AdView holds.
        FrameLayout container = banner(FirebaseRemoteConfig.getInstance());
        AdView adView = (AdView) container.getChildAt(0);

        AdManager.destroyAds(container);

        // destroyAds must both destroy the banner and detach it from the container.
        assertTrue(adView.isDestroyed());
        assertEquals(0, container.getChildCount());
    }
}
