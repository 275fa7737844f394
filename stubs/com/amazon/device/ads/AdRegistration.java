// Stand-in for Amazon's ad registration: no ad network is reached, so the app key and the two
// logging and testing flags have nothing to do.
package com.amazon.device.ads;

public final class AdRegistration {

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
    }

    public static void enableLogging(boolean enabled) {
    }

    public static void enableTesting(boolean enabled) {
    }
}
