// Stand-in for Google's mobile ads SDK: there is no ad network here, so start-up only records
// the app id.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
