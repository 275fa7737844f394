/*
 * Plain config-table row with a name and a string content, filled only from a cursor that has the
 * PROJECTION columns.
 */
package io.seldatra.android.model;

import android.database.Cursor;

/**
 * A row of the config table: a named value such as unit_levels. It is read from the cursor only
 * and never parcelled.
 */
public class Setting extends Model {
    public static final String[] PROJECTION = {"id", "name", "content",};

    public String name;
    public String content;

    /**
     * The cursor must already sit on a row; this constructor does not move it.
     */
    public Setting(Cursor cursor) {
        super(cursor);
        name = cursor.getString(cursor.getColumnIndex("name"));
        content = cursor.getString(cursor.getColumnIndex("content"));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
