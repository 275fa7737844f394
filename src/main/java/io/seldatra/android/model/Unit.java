/*
 * Holds one unit in a tree of units, with a parent id, a sort order and a premium flag that are
 * read from the database. It also carries fields kept only in memory: child units, selected and
 * expanded flags, and a question count. These are not read from a cursor, written to a Parcel or
 * stored in ContentValues.
 */
package io.seldatra.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Unit extends Model {
    public static final String[] PROJECTION = {"id", "name", "parent_id", "sort_order", "premium",};

    public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel source) {
            return new Unit(source);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
    /**
     * Starts as an empty list and is filled only by code outside this class; an unparceled Unit
     * always starts with an empty list again.
     */
    public ArrayList<Unit> childUnits = new ArrayList<>();
    public String name;
    public long parentId;
    public int sortOrder;
    public boolean premium;
    /**
     * selected, expanded and questionCount are in-memory state only; after a Parcel round trip
     * they return to false, false and 0.
     */
    public boolean selected;
    public boolean expanded;
    public int questionCount;

    public Unit() {
        super();
    }

    public Unit(Cursor cursor) {
        super(cursor);
        name = cursor.getString(cursor.getColumnIndex("name"));
        parentId = cursor.getLong(cursor.getColumnIndex("parent_id"));
        sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
        // Only a stored 1 counts as premium; any other value reads as false.
        premium = cursor.getInt(cursor.getColumnIndex("premium")) == 1;
    }

    protected Unit(Parcel in) {
        super(in);

        name = in.readString();
        parentId = in.readLong();
        sortOrder = in.readInt();
        // The premium flag travels as an int, 1 or 0, matching the writeInt in writeToParcel.
        premium = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeLong(parentId);
        dest.writeInt(sortOrder);
        dest.writeInt(premium ? 1 : 0);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("parent_id", parentId);
        cv.put("sort_order", sortOrder);
        cv.put("premium", premium);
        return cv;
    }
}
