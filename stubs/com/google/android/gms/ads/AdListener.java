// Stand-in for Google's ad listener; k is told when an ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void k() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
