/*
 * Holds one question with its text and unit, plus optional per-user state: the chosen answer, a
 * time, a sort order and an answer-state code. The state fields are filled from a cursor only when
 * the query selected them, and they do go into a Parcel. They are never written by
 * getContentValues, which stores only the text and unit.
 */
package io.seldatra.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Question extends Model {
    /**
     * This projection selects none of the state columns, so a Question read with it has 0 in every
     * state field.
     */
    public static final String[] PROJECTION = {"id", "content", "unit_id"};
    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public String content;
    public long unitId;
    public long state_answer_id;
    public long state_time;
    public int state_sort_order;
    public int answer_state_state;

    public Question() {
        super();
    }

    public Question(Cursor cursor) {
        super(cursor);
        content = cursor.getString(cursor.getColumnIndex("content"));
        unitId = cursor.getLong(cursor.getColumnIndex("unit_id"));

        // Each state column is looked up separately, and a result of -1 means the query left it
        // out, so the field keeps its default of 0. This lets the same constructor serve both
        // plain and joined queries.
        int answerIdIndex = cursor.getColumnIndex("state_answer_id");
        if (answerIdIndex != -1) {
            state_answer_id = cursor.getLong(answerIdIndex);
        }

        int timeIndex = cursor.getColumnIndex("state_time");
        if (timeIndex != -1) {
            state_time = cursor.getLong(timeIndex);
        }

        int sortOrderIndex = cursor.getColumnIndex("state_sort_order");
        if (sortOrderIndex != -1) {
            state_sort_order = cursor.getInt(sortOrderIndex);
        }

        int answerStateIndex = cursor.getColumnIndex("answer_state_state");
        if (answerStateIndex != -1) {
            answer_state_state = cursor.getInt(answerStateIndex);
        }
    }

    /**
     * Read order: id in the parent, then content, unitId, the two longs, and the two ints, exactly
     * as writeToParcel writes them.
     */
    protected Question(Parcel in) {
        super(in);

        content = in.readString();
        unitId = in.readLong();
        state_answer_id = in.readLong();
        state_time = in.readLong();
        state_sort_order = in.readInt();
        answer_state_state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(content);
        dest.writeLong(unitId);
        dest.writeLong(state_answer_id);
        dest.writeLong(state_time);
        dest.writeInt(state_sort_order);
        dest.writeInt(answer_state_state);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("content", content);
        cv.put("unit_id", unitId);
        return cv;
    }
}
