// Stand-in for Amazon's ad registration: no ad network is reached, so it only records the app key
// and the two flags (a logging, b testing).
package com.amazon.device.ads;

public final class AdRegistration {

    private static String appKey;
    private static boolean logging;
    private static boolean testing;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void a(boolean enabled) {
        logging = enabled;
    }

    public static void b(boolean enabled) {
        testing = enabled;
    }
}
