// Stand-in for the support library's base Application class; a plain Application is all the app needs.
package support.app;

import android.app.Application;

public class BaseApplication extends Application {
}
