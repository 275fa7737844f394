/*
 * Reading progress for one lesson, read from a cursor with the PROJECTION columns and saved back
 * to the lesson_state Uri. The field names differ from the columns: timeSpent maps to time and
 * percent maps to completed.
 */
package io.seldatra.android.state;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import io.seldatra.android.database.DatabaseContract;

/**
 * A lesson_state row: the time spent reading a lesson in milliseconds and the percent of it
 * counted as done (the completed column the study charts average).
 */
public class ProgressState implements StateSnapshot
{
    public static final String[] PROJECTION = {"lesson_id", "time", "completed",};

    public long lessonId;
    public long timeSpent;
    /**
     * Read and written as a float with no range check here, so nothing in this class bounds it to
     * 0 to 100.
     */
    public float percent;

    public ProgressState()
    {
    }

    /**
     * The cursor must already be positioned on a row.
     */
    public ProgressState(Cursor cursor)
    {
        lessonId = cursor.getLong(cursor.getColumnIndex("lesson_id"));
        timeSpent = cursor.getLong(cursor.getColumnIndex("time"));
        percent = cursor.getFloat(cursor.getColumnIndex("completed"));
    }

    @Override
    public Uri getContentUri()
    {
        return DatabaseContract.LessonState.CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("lesson_id", lessonId);
        cv.put("time", timeSpent);
        cv.put("completed", percent);
        return cv;
    }
}
