/*
 * Highlight store for one lesson. The page bridge saves it as given and reads it back from a
 * cursor, and state passes through untouched in both directions.
 */
package io.seldatra.android.state;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import io.seldatra.android.database.DatabaseContract;

/**
 * A highlight_state row: the highlights a reader made in one lesson, as the lesson page's script
 * serialised them.
 */
public class ProgressRecord implements StateSnapshot
{
    public static final String[] PROJECTION = {"lesson_id", "state",};

    public long lessonId;
    /**
     * Opaque on the Java side: nothing here parses it.
     */
    public String state;

    public ProgressRecord()
    {
    }

    /**
     * The cursor must be on a row that has the lesson_id and state columns.
     */
    public ProgressRecord(Cursor cursor)
    {
        lessonId = cursor.getLong(cursor.getColumnIndex("lesson_id"));
        state = cursor.getString(cursor.getColumnIndex("state"));
    }

    @Override
    public Uri getContentUri()
    {
        return DatabaseContract.HighlightState.CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("lesson_id", lessonId);
        cv.put("state", state);
        return cv;
    }
}
