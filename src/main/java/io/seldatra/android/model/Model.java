/*
 * Base type for every stored row. It holds the row id, reads it from a cursor or a Parcel, and
 * writes it first into a Parcel, so subclasses must call super before handling their own fields.
 * Equality and hashing use only the class and the id.
 */
package io.seldatra.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class Model implements Parcelable {
    public long id;

    public Model() {
    }

    public Model(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("id"));
    }

    public Model(Parcel in) {
        id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Objects of different subclasses never compare equal, even with the same id; two objects
        // of one class with the same id are equal whatever their other fields hold.
        if (o == null || getClass() != o.getClass()) return false;
        Model model = (Model) o;
        return id == model.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits; for id 0x100000002, id >>> 32 is 1, the XOR gives
        // 0x100000003, and the cast keeps 3.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Uses Gson to dump the object's fields as JSON, which is meant for logging and debugging.
        return new com.google.gson.Gson().toJson(this);
    }

    /**
     * Returns null unless a subclass overrides it, so a caller working with a plain Model must be
     * ready for null.
     */
    public ContentValues getContentValues() {
        return null;
    }
}
