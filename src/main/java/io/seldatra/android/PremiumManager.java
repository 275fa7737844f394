/*
 * Lazily computed, process-wide access flags: premium is read from default shared preferences,
 * free from Firebase Remote Config, and access is granted when either is true. Each flag is cached
 * in its Boolean field after the first read. Only setPremium changes a cached value afterwards.
 */
package io.seldatra.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.seldatra.sociology.R;

public final class PremiumManager
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PremiumManager instance;

    private Boolean accessAllowed;
    private Boolean premium;
    private Boolean free;


    private PremiumManager()
    {
        DebugLog.logCall();
    }


    public static PremiumManager getInstance()
    {
        if (instance == null) {
            synchronized(PremiumManager.class) {
                if (instance == null) {
                    instance = new PremiumManager();
                }
            }
        }

        return instance;
    }


    public boolean isFree(@NonNull Context context)
    {
        if (free == null) {

            // Stays true if no Remote Config instance is returned.
            free = true;

            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            if (remoteConfig != null)
                free = remoteConfig.getBoolean(context.getString(R.string.remote_config_free));

            DebugLog.logFormat("isFree: %b", free);
        }

        return free;
    }

    public boolean hasAccess(@NonNull Context context)
    {
        if (accessAllowed == null) {
            accessAllowed = false;

            // Short-circuit: when premium is true, isFree is never called and Remote Config is not
            // read.
            if (isPremium(context) || isFree(context))
                accessAllowed = true;
        }

        return accessAllowed;
    }


    public boolean isPremium(@NonNull Context context)
    {
        if (premium == null) {
            premium = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("shared_prefs_premium", false);
        }

        return premium;
    }


    @SuppressLint("ApplySharedPref")
    public void setPremium(@NonNull Context context, boolean premium)
    {
        DebugLog.logFormat("premium: %b", premium);

        this.premium = premium;

        // commit writes synchronously, unlike apply.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean("shared_prefs_premium", premium).commit();
    }

}
