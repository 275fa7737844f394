/*
 * Resolves a content Uri to its UriType in two steps: UriMatcher turns the Uri into the registered
 * integer code, then that code is looked up among the enum's values.
 */
package io.seldatra.android.database;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Maps provider Uris to their UriType. Paths are registered in enum order, and UriMatcher takes
 * the first registered segment that fits, so a literal path such as "unit/subunits_total" wins
 * over the "unit/*" declared after it.
 */
public class DatabaseUriMatcher
{
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public DatabaseUriMatcher()
    {
        final String authority = DatabaseContract.CONTENT_URI.getAuthority();
        // Every UriType is registered under the provider's own authority, so a Uri with another
        // authority matches nothing.
        for (UriType type : UriType.values())
            matcher.addURI(authority, type.path, type.code);
    }

    /**
     * Returns null for a code that no UriType has.
     */
    public UriType getUriTypeByCode(int code)
    {
        for (UriType type : UriType.values()) {
            // This is a linear scan, so if two types shared a code, the one declared first would
            // be returned.
            if (type.code == code)
                return type;
        }
        return null;
    }

    /**
     * Returns null for a Uri that matches no route.
     */
    public UriType getUriType(Uri uri)
    {
        return getUriTypeByCode(matcher.match(uri));
    }
}
