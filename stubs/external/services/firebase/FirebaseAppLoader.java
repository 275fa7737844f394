// Stand-in for the Firebase app loader: there is no Firebase project here, so it only keeps the
// application context that the other Firebase stand-ins (remote config) read resources with.
package external.services.firebase;

import android.content.Context;

public final class FirebaseAppLoader {

    private static Context context;

    private FirebaseAppLoader() {
    }

    /** Returns the context it keeps, for the caller's log. */
    public static Context initialize(Context context) {
        FirebaseAppLoader.context = context.getApplicationContext();
        return FirebaseAppLoader.context;
    }

    public static Context getContext() {
        return context;
    }
}
