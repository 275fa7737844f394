// Stand-in for Amazon's full-screen ad: no ad network is reached. A load succeeds at once and
// showing it uses it up; nothing is drawn.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Sets loaded and calls back before returning, whereas Amazon's SDK loads asynchronously.
     */
    public boolean loadAd(AdTargetingOptions options) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this, new AdProperties());
        }
        return true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
