/*
 * Startup hook whose only action is a DebugLog call, whose body is empty.
 */
package io.seldatra.android;

import android.content.Context;

@SuppressWarnings({ "UnnecessaryLocalVariable", "unused" })
public class AppStartup
{
    public static void initialize(Context context)
    {
        DebugLog.logCall();
    }
}
