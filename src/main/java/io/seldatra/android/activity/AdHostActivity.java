/*
 * Base class for screens that may show an interstitial. onCreate starts loading one into the
 * shared holder unless the user has premium. Later, handleAdCallback shows whichever ad finished
 * loading and then runs the caller's next step.
 */
package io.seldatra.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.seldatra.android.AdManager;
import io.seldatra.android.DebugLog;
import io.seldatra.android.PremiumManager;

/**
 * An activity that keeps an interstitial ad ready for users without premium and shows it before
 * a step that AdManager.runOnActivity hands it.
 */
public abstract class AdHostActivity extends AppCompatActivity
{
    protected final AdManager.InterstitialHolder interstitialHolder = new AdManager.InterstitialHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Premium users load nothing, so both holder fields stay null and handleAdCallback goes
        // straight to the callback.
        if (!PremiumManager.getInstance().isPremium(this))
            AdManager.loadInterstitial(this, FirebaseRemoteConfig.getInstance(), interstitialHolder, 0);
    }

    /**
     * Shows the loaded interstitial, if there is one, then goes on with the callback.
     */
    public void handleAdCallback(AdManager.AdCallback callback)
    {
        DebugLog.logCall();

        // AdMob is tried first, and the other ad is shown only when AdMob has none loaded, so at
        // most one ad shows per call.
        if (interstitialHolder.admobInterstitial != null && interstitialHolder.admobInterstitial.isLoaded())
            interstitialHolder.admobInterstitial.show();
        else if (interstitialHolder.madsInterstitial != null && interstitialHolder.madsInterstitial.isLoaded())
            interstitialHolder.madsInterstitial.show();

        // The callback runs in every case, including when no ad was loaded at all.
        callback.onFinished();
    }
}
