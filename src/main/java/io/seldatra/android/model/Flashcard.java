/*
 * Holds one flashcard: its unit, its name, its content and whether it is saved. The saved flag
 * comes from a flashcard_state table joined in PROJECTION, while the other fields come from the
 * flashcard table. A flashcard can be built from a cursor or from a Parcel. getContentValues
 * writes only flashcard columns, so the saved flag is never stored through it.
 */
package io.seldatra.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Flashcard extends Model {
    /**
     * Column names are qualified with their table because of the join, and the saved flag gets the
     * alias flashcard_state_saved, which is the name the Cursor constructor looks up.
     */
    public static final String[] PROJECTION = {"flashcard.id", "flashcard.unit_id", "flashcard.name", "flashcard.content",
            "flashcard_state.saved AS flashcard_state_saved",};
    /**
     * This projection returns a single count column and no flashcard fields, so its rows are not
     * meant for the Cursor constructor.
     */
    public static final String[] PROJECTION_COUNT = {"COUNT(flashcard.id)",};
    public static final Parcelable.Creator<Flashcard> CREATOR = new Parcelable.Creator<Flashcard>() {
        @Override
        public Flashcard createFromParcel(Parcel source) {
            return new Flashcard(source);
        }

        @Override
        public Flashcard[] newArray(int size) {
            return new Flashcard[size];
        }
    };

    public long unitId;
    public String name;
    public String content;
    public boolean state_saved;

    public Flashcard() {
        super();
    }

    public Flashcard(Cursor cursor) {
        super(cursor);
        unitId = cursor.getLong(cursor.getColumnIndex("unit_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        content = cursor.getString(cursor.getColumnIndex("content"));

        // getColumnIndex returns -1 when the query did not select the saved column; state_saved
        // then keeps its default of false instead of failing.
        int stateSavedIndex = cursor.getColumnIndex("flashcard_state_saved");
        if (stateSavedIndex != -1) {
            state_saved = cursor.getInt(stateSavedIndex) == 1;
        }
    }

    /**
     * The read order must match writeToParcel: id, unitId, name, content, state_saved.
     */
    protected Flashcard(Parcel in) {
        super(in);

        unitId = in.readLong();
        name = in.readString();
        content = in.readString();
        state_saved = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(unitId);
        dest.writeString(name);
        dest.writeString(content);
        // The boolean is written as an int, 1 or 0, and the Parcel constructor reads it back by
        // comparing with 1.
        dest.writeInt(state_saved ? 1 : 0);
    }

    /**
     * state_saved is left out because it belongs to flashcard_state, and id is left out so the
     * database assigns or keeps the key.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("unit_id", unitId);
        cv.put("name", name);
        cv.put("content", content);
        return cv;
    }
}
