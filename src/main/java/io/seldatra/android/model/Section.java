/*
 * Holds one section of a unit, with a name and text content. It follows the same pattern as the
 * other models: it is read from a cursor by column name, written to a Parcel in a fixed order
 * after the parent's id, and turned into ContentValues without the id.
 */
package io.seldatra.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Section extends Model {
    /**
     * The columns the Cursor constructor reads; a query must select each of them.
     */
    public static final String[] PROJECTION = {"id", "unit_id", "name", "content",};
    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    public long unitId;
    public String name;
    public String content;

    public Section() {
        super();
    }

    public Section(Cursor cursor) {
        super(cursor);
        unitId = cursor.getLong(cursor.getColumnIndex("unit_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        content = cursor.getString(cursor.getColumnIndex("content"));
    }

    /**
     * Reads unitId, name and content in the same order writeToParcel writes them, after the id
     * that the parent reads.
     */
    protected Section(Parcel in) {
        super(in);

        unitId = in.readLong();
        name = in.readString();
        content = in.readString();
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
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("unit_id", unitId);
        cv.put("name", name);
        cv.put("content", content);

        return cv;
    }
}
