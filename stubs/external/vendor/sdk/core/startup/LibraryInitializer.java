// Stand-in for a vendor SDK's start-up hook; there is no vendor SDK here, so it does nothing.
package external.vendor.sdk.core.startup;

import android.content.Context;

public final class LibraryInitializer {

    private LibraryInitializer() {
    }

    public static void initialize(Context context) {
    }
}
