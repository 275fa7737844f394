// Stand-in for Amazon's banner view: no ad network is reached. A load succeeds at once and the
// banner is a plain placeholder that shows the word "Ad".
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView implements Ad {

    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 183, 77));
        setTextColor(Color.BLACK);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onAdLoaded before returning, whereas Amazon's SDK fetches over the network and calls
     * back later.
     */
    public boolean loadAd(AdTargetingOptions options) {
        if (listener != null) {
            listener.onAdLoaded(this, new AdProperties());
        }
        return true;
    }

    /** Destroys the banner. */
    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
