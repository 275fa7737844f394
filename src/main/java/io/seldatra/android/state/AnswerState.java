/*
 * Write-only state row for one shown answer: the caller sets the fields, and toContentValues turns
 * them into values for the answer_state Uri.
 */
package io.seldatra.android.state;

import android.content.ContentValues;
import android.net.Uri;

import io.seldatra.android.database.DatabaseContract;

/**
 * An answer_state row: where an answer was shown within one assessment (unit) and its result,
 * 5 for a correct pick, 6 for an incorrect one and 0 when it was not picked.
 */
public class AnswerState implements StateSnapshot
{
    public long answerId;
    public long unitId;
    public int position;
    public int result;

    @Override
    public Uri getContentUri()
    {
        return DatabaseContract.AnswerState.CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("answer_id", answerId);
        cv.put("unit_id", unitId);
        // position goes to the sort_order column and result goes to the state column, so the
        // column names differ from the field names.
        cv.put("sort_order", position);
        cv.put("state", result);
        return cv;
    }
}
