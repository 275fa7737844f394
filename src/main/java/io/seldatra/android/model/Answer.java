/*
 * Holds one answer to a question: the id of its question, its text and whether it is correct. An
 * answer is built from a database cursor or from a Parcel, and can be turned back into
 * ContentValues for writing. The parent Model handles the id in every one of these paths.
 */
package io.seldatra.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Answer extends Model {
    /**
     * Lists the columns a query must return for the Cursor constructor to find every field it
     * reads.
     */
    public static final String[] PROJECTION = {"id", "question_id", "content", "correct",};
    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    public long questionId;
    public String content;
    public boolean correct;

    public Answer() {
        super();
    }

    public Answer(Cursor cursor) {
        super(cursor);
        questionId = cursor.getLong(cursor.getColumnIndex("question_id"));
        content = cursor.getString(cursor.getColumnIndex("content"));
        // Only a stored value of exactly 1 counts as correct; 0 and any other integer read as
        // false.
        correct = cursor.getInt(cursor.getColumnIndex("correct")) == 1;
    }

    protected Answer(Parcel in) {
        super(in);

        questionId = in.readLong();
        content = in.readString();
        // Fields are read in the same order writeToParcel writes them, after the id that the
        // parent reads; any change to one side must be made on the other too.
        correct = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(questionId);
        dest.writeString(content);
        dest.writeByte((byte) (correct ? 1 : 0));
    }

    /**
     * Leaves out id, so the values suit an insert where the database assigns the key, or an update
     * keyed by id elsewhere.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("question_id", questionId);
        cv.put("content", content);
        cv.put("correct", correct);
        return cv;
    }
}
