/*
 * Loads banner and interstitial ads by walking a comma-separated provider priority list read from
 * Firebase Remote Config, one index at a time. At each index the entry is parsed; if that
 * provider's enabled flag is on, a load starts whose failure callback calls the same method again
 * with index + 1, and a disabled provider moves on to the next index at once. The walk stops when
 * a load succeeds or when the entry maps to unknown, which includes running past the end of the
 * list. Banners become the single child of a caller-owned FrameLayout, interstitials fill a
 * caller-owned InterstitialHolder, and destroyAds releases banner views.
 */
package io.seldatra.android;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.InterstitialAd;

import io.seldatra.android.activity.AdHostActivity;
import io.seldatra.sociology.R;

import java.util.Arrays;
import java.util.List;

public class AdManager {

    /**
     * Constant names must match the priority tokens exactly, since parseProvider uses valueOf, and
     * unknown doubles as the signal that ends a fallback chain.
     */
    private enum AdProvider {

        unknown,
        mads,
        admob,
    }

    /**
     * Mutable slots filled by loadInterstitial for whichever provider it tries; a later fallback
     * overwrites only its own slot, so an admob instance whose load failed can stay set while mads
     * loads.
     */
    public static class InterstitialHolder {

        public InterstitialAd admobInterstitial;
        public com.amazon.device.ads.InterstitialAd madsInterstitial;
    }

    /**
     * Work handed to the hosting activity through runOnActivity.
     */
    public interface AdCallback {

        void onFinished();
    }

    /**
     * Precondition: context must be an AdHostActivity, otherwise the cast throws
     * ClassCastException; the callback is passed on unchanged and what happens to it is decided by
     * that activity.
     */
    public static void runOnActivity(Context context, AdCallback callback) {

        DebugLog.logCall();

        ((AdHostActivity) context).handleAdCallback(callback);
    }

    /**
     * Returns the provider named by the token at index, trimmed of spaces, for example "admob,
     * mads" with index 1 splits into "admob" and " mads" and yields mads. Any exception maps to
     * unknown: a null priority, an index past the last token (index 2 here), or a token that is
     * not an exact, case-sensitive constant name such as "AdMob".
     */
    private static AdProvider parseProvider(String priority, int index) {

        AdProvider provider = AdProvider.unknown;

        try {

            List<String> tokens = Arrays.asList(priority.split(","));
            provider = AdProvider.valueOf(tokens.get(index).trim());

        } catch (Exception ex) {

            provider = AdProvider.unknown;
        }

        return provider;
    }

    /**
     * AdView and AdLayout children are destroyed before all children are removed. Any
     * other child is only removed.
     */
    public static void destroyAds(FrameLayout bannerContainer) {

        DebugLog.logCall();

        // The count is read once; the loop only calls destroy() and removes nothing, so child
        // indices stay valid until removeAllViews below.
        int size = bannerContainer.getChildCount();

        DebugLog.logFormat("size: %d", size);

        if (size > 0) {

            for (int i = 0; i < size; i++) {

                View child = bannerContainer.getChildAt(i);

                if (child instanceof com.google.android.gms.ads.AdView) {

                    DebugLog.logValue("destroying AdView");

                    ((com.google.android.gms.ads.AdView) child).destroy();

                } else if (child instanceof AdLayout) {

                    DebugLog.logValue("destroying AdLayout");

                    ((AdLayout) child).destroy();
                }
            }
        }

        // Runs even for an empty container, where it does nothing, and detaches every child,
        // including ones that are not ads.
        bannerContainer.removeAllViews();
    }

    /**
     * Tries providers from index onward in the order given by the banner priority string; callers
     * start the chain with the first index they want tried. Any null argument returns at once. A
     * load is asynchronous, so the method returns before a banner appears, and a failed load
     * continues the walk from the SDK callback.
     */
    public static void loadBanner(Context context, com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig, FrameLayout bannerContainer, int index) {

        DebugLog.logCall();

        if (context == null || remoteConfig == null || bannerContainer == null) {

            return;
        }

        // The priority string is read again on every step, so values activated in the middle of a
        // chain change which entry the next index points at.
        AdProvider provider = parseProvider(remoteConfig.getString(context.getString(R.string.remote_config_ads_priority)), index);

        DebugLog.logFormat("priority: %s, index: %d", provider, index);

        // Example with priority "mads,admob": index 0 is mads; if mads is disabled the trailing
        // call jumps to index 1, admob; if the admob load then fails, index 2 is past the end,
        // parseProvider returns unknown and the chain ends with no banner.
        switch (provider) {

            case admob: {

                boolean admobEnabled = remoteConfig.getBoolean(context.getString(R.string.remote_config_admob_enabled));

                DebugLog.logFormat("admobEnabled: %s", admobEnabled);

                if (admobEnabled) {

                    com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView.setAdUnitId(context.getString(R.string.admob_banner_ad_unit_id));
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                        @Override
                        public void onAdLoaded() {

                            DebugLog.logCall();

                            if (bannerContainer != null) {

                                // Replaces whatever the container held with this view; earlier
                                // children are detached here but not destroyed, which is the job
                                // of destroyAds.
                                bannerContainer.removeAllViews();
                                bannerContainer.addView(adView);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                            DebugLog.logValue(errorCode);

                            // Asynchronous fallback: the failed adView is never attached and the
                            // next priority entry is tried.
                            loadBanner(context, remoteConfig, bannerContainer, index + 1);
                        }
                    });

                    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

                    adView.loadAd(adRequest);

                    // Return rather than break, so the trailing fallback call only runs when this
                    // provider is disabled.
                    return;
                }

                break;
            }

            case mads: {

                boolean madsEnabled = remoteConfig.getBoolean(context.getString(R.string.remote_config_mads_enabled));

                DebugLog.logFormat("madsEnabled: %s", madsEnabled);

                if (madsEnabled) {

                    // The app key and the logging and testing switches are set on every attempt,
                    // before the AdLayout is created and loads.
                    AdRegistration.setAppKey(context.getString(R.string.mads_app_key));
                    AdRegistration.enableLogging(false);
                    AdRegistration.enableTesting(false);

                    final AdLayout adLayout = new AdLayout(context);
                    adLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                    adLayout.setListener(new AdListener() {

                        @Override
                        public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {

                            DebugLog.logCall();

                            if (bannerContainer != null) {

                                bannerContainer.removeAllViews();
                                bannerContainer.addView(adLayout);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError adError) {

                            DebugLog.logFormat("errorCode: %s, errorMessage: %s", adError.getCode(), adError.getMessage());

                            // Same fallback as the admob branch; adError is read only for logging.
                            loadBanner(context, remoteConfig, bannerContainer, index + 1);
                        }

                        // The expand, collapse and dismiss callbacks do nothing; only load success
                        // and failure drive the chain.
                        @Override
                        public void onAdExpanded(com.amazon.device.ads.Ad ad) {

                            // Stub
                        }

                        @Override
                        public void onAdCollapsed(com.amazon.device.ads.Ad ad) {

                            // Stub
                        }

                        @Override
                        public void onAdDismissed(com.amazon.device.ads.Ad ad) {

                            // Stub
                        }
                    });

                    // An empty AdTargetingOptions requests the banner with default targeting.
                    AdTargetingOptions adRequest = new AdTargetingOptions();

                    adLayout.loadAd(adRequest);

                    return;
                }

                break;
            }

            // Reached for an unparsable or out-of-range entry; returning here instead of reaching
            // the trailing call is what ends the recursion.
            case unknown: {

                DebugLog.logValue("done");

                return;
            }
        }

        // The provider at this index is disabled, so try the next one.
        loadBanner(context, remoteConfig, bannerContainer, index + 1);
    }

    /**
     * Same fallback walk as loadBanner but over the interstitial priority string and flags.
     * Nothing is shown here: a successful load only logs, and the loaded ad stays in holder for
     * the caller to check and display.
     */
    public static void loadInterstitial(Context context, com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig, InterstitialHolder holder, int index) {

        DebugLog.logCall();

        if (context == null || remoteConfig == null || holder == null) {

            return;
        }

        AdProvider provider = parseProvider(remoteConfig.getString(context.getString(R.string.remote_config_ads_interstitials_priority)), index);

        DebugLog.logFormat("priority: %s, index: %d", provider, index);

        switch (provider) {

            case admob: {

                boolean admobInterstitialsEnabled = remoteConfig.getBoolean(context.getString(R.string.remote_config_admob_interstitials_enabled));

                DebugLog.logFormat("admobInterstitialsEnabled: %s", admobInterstitialsEnabled);

                if (admobInterstitialsEnabled) {

                    // A new InterstitialAd is created on every admob attempt, replacing any
                    // earlier one in this slot.
                    holder.admobInterstitial = new InterstitialAd(context);
                    holder.admobInterstitial.setAdUnitId(context.getString(R.string.admob_interstitial_ad_unit_id));
                    holder.admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                            DebugLog.logValue(errorCode);

                            // Retries with the next entry, reusing the same holder.
                            loadInterstitial(context, remoteConfig, holder, index + 1);
                        }

                        @Override
                        public void onAdLoaded() {

                            DebugLog.logCall();
                        }
                    });

                    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

                    holder.admobInterstitial.loadAd(adRequest);

                    return;
                }

                break;
            }

            case mads: {

                boolean madsInterstitialsEnabled = remoteConfig.getBoolean(context.getString(R.string.remote_config_mads_interstitials_enabled));

                DebugLog.logFormat("madsInterstitialsEnabled: %s", madsInterstitialsEnabled);

                if (madsInterstitialsEnabled) {

                    AdRegistration.setAppKey(context.getString(R.string.mads_app_key));
                    AdRegistration.enableLogging(false);
                    AdRegistration.enableTesting(false);

                    // Fills only the mads slot; the admob slot keeps whatever an earlier attempt
                    // left in it.
                    holder.madsInterstitial = new com.amazon.device.ads.InterstitialAd(context);
                    holder.madsInterstitial.setListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError adError) {

                            DebugLog.logValue(adError);

                            loadInterstitial(context, remoteConfig, holder, index + 1);
                        }

                        @Override
                        public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {

                            DebugLog.logCall();
                        }

                        @Override
                        public void onAdExpanded(com.amazon.device.ads.Ad ad) {

                            // Stub
                        }

                        @Override
                        public void onAdCollapsed(com.amazon.device.ads.Ad ad) {

                            // Stub
                        }

                        @Override
                        public void onAdDismissed(com.amazon.device.ads.Ad ad) {

                            // Stub
                        }
                    });

                    AdTargetingOptions adRequest = new AdTargetingOptions();

                    holder.madsInterstitial.loadAd(adRequest);

                    return;
                }

                break;
            }

            case unknown: {

                DebugLog.logValue("done");

                return;
            }
        }

        // The provider at this index is disabled, so try the next one.
        loadInterstitial(context, remoteConfig, holder, index + 1);
    }
}
