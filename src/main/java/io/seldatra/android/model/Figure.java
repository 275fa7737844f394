/*
 * Parcelable model of one figure row. It is built either from a cursor on a row that has the
 * PROJECTION columns, or from a Parcel written by writeToParcel.
 */
package io.seldatra.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named piece of HTML that lesson pages link to. Rows come from the figure table, which
 * DatabaseHelper fills from upgrade/figure.json.
 */
public class Figure extends Model {
    /**
     * The cursor constructor reads name and content by column name, so a query must include them;
     * getColumnIndex gives -1 for a missing column.
     */
    public static final String[] PROJECTION = {"id", "name", "content",};
    public static final Parcelable.Creator<Figure> CREATOR = new Parcelable.Creator<Figure>() {
        @Override
        public Figure createFromParcel(Parcel source) {
            return new Figure(source);
        }

        @Override
        public Figure[] newArray(int size) {
            return new Figure[size];
        }
    };

    public String name;
    public String content;

    public Figure() {
        super();
    }

    public Figure(Cursor cursor) {
        super(cursor);
        name = cursor.getString(cursor.getColumnIndex("name"));
        content = cursor.getString(cursor.getColumnIndex("content"));
    }

    /**
     * The read order must match writeToParcel: id, name, content.
     */
    protected Figure(Parcel in) {
        super(in);

        name = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, matching the super(in) call at the start of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeString(content);
    }
}
