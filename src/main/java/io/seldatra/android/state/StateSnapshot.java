/*
 * Contract for user state rows: each implementation names its table's Uri and converts its fields
 * to that table's columns.
 */
package io.seldatra.android.state;

import android.content.ContentValues;
import android.net.Uri;

/**
 * A row of one of the user's state tables. ContentProviderQueries.saveState inserts it at its own
 * Uri; the provider replaces the row that has the same key (the tables' unique indexes).
 */
public interface StateSnapshot
{
    Uri getContentUri();

    ContentValues toContentValues();
}
