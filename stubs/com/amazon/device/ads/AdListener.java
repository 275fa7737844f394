// Stand-in for Amazon's ad listener; d, f and g are the expand, collapse and dismiss callbacks
// that the app leaves empty.
package com.amazon.device.ads;

public interface AdListener {

    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError adError);

    void d(Ad ad);

    void f(Ad ad);

    void g(Ad ad);
}
