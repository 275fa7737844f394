/*
 * One question's progress within an assessment. It can be read from a cursor with the PROJECTION
 * columns and written back to the question_state Uri through the StateSnapshot methods.
 */
package io.seldatra.android.state;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import io.seldatra.android.database.DatabaseContract;

/**
 * A question_state row: the answer chosen for a question within one assessment (unit), the time
 * spent on it and its place in the assessment. answerId 0 means not answered yet.
 */
public class ProgressEntry implements StateSnapshot
{
    public static final String[] PROJECTION = {"question_id", "unit_id", "answer_id", "time", "sort_order",};

    public long questionId;
    public long unitId;
    public long answerId;
    /**
     * Stored in the time column; nothing here converts or checks it, so it holds exactly what the
     * caller set or the row held.
     */
    public long elapsedTime;
    public int order;

    public ProgressEntry()
    {
    }

    /**
     * Reads each field by column name, so the cursor must include every PROJECTION column and
     * already be on a row. toContentValues writes the same names back, so a read entry can be
     * saved unchanged.
     */
    public ProgressEntry(Cursor cursor)
    {
        questionId = cursor.getLong(cursor.getColumnIndex("question_id"));
        unitId = cursor.getLong(cursor.getColumnIndex("unit_id"));
        answerId = cursor.getLong(cursor.getColumnIndex("answer_id"));
        elapsedTime = cursor.getLong(cursor.getColumnIndex("time"));
        order = cursor.getInt(cursor.getColumnIndex("sort_order"));
    }

    @Override
    public Uri getContentUri()
    {
        return DatabaseContract.QuestionState.CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("question_id", questionId);
        cv.put("unit_id", unitId);
        cv.put("answer_id", answerId);
        cv.put("time", elapsedTime);
        cv.put("sort_order", order);
        return cv;
    }
}
