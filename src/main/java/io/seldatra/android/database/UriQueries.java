/*
 * Reads two optional query flags from a content URI. distinct counts as set for any non-empty
 * value, so even distinct=false counts. callerIsSyncAdapter is parsed as a boolean and defaults to
 * false.
 */
package io.seldatra.android.database;

import android.net.Uri;
import android.text.TextUtils;

public class UriQueries {

    private static final String QUERY_DISTINCT = "distinct";
    private static final String QUERY_IS_CALLER_SYNC_ADAPTER = "callerIsSyncAdapter";

    public static boolean isDistinct(Uri uri) {
        return !TextUtils.isEmpty(uri.getQueryParameter(QUERY_DISTINCT));
    }

    public static boolean isCallerSyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter(QUERY_IS_CALLER_SYNC_ADAPTER, false);
    }
}
