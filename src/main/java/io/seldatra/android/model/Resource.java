/*
 * Holds one learning resource: its unit, its name, its position in a list, its text content and a
 * url. Every field is read from the cursor, written to and read from a Parcel in the same order,
 * and stored by getContentValues, with the id handled by Model.
 */
package io.seldatra.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Resource extends Model {
	/**
	 * Lists the columns the Cursor constructor reads; unlike Flashcard and Question, none of them
	 * is treated as optional.
	 */
	public static final String[] PROJECTION = {"id", "unit_id", "name", "sort_order", "content", "url",};
	public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
		@Override
		public Resource createFromParcel(Parcel source) {
			return new Resource(source);
		}

		@Override
		public Resource[] newArray(int size) {
			return new Resource[size];
		}
	};

	public long unitId;
	public String name;
	public int sortOrder;
	public String content;
	public String url;

	public Resource() {
		super();
	}

	/**
	 * Every column is looked up by name, so the query must select each column in PROJECTION.
	 */
	public Resource(Cursor cursor) {
		super(cursor);
		unitId = cursor.getLong(cursor.getColumnIndex("unit_id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
		content = cursor.getString(cursor.getColumnIndex("content"));
		url = cursor.getString(cursor.getColumnIndex("url"));
	}

	/**
	 * Fields are read in the order writeToParcel writes them, after the id read by the parent;
	 * changing one side without the other would shift every later value.
	 */
	protected Resource(Parcel in) {
		super(in);

		unitId = in.readLong();
		name = in.readString();
		sortOrder = in.readInt();
		content = in.readString();
		url = in.readString();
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
		dest.writeInt(sortOrder);
		dest.writeString(content);
		dest.writeString(url);
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("unit_id", unitId);
		cv.put("name", name);
		cv.put("sort_order", sortOrder);
		cv.put("content", content);
		cv.put("url", url);
		return cv;
	}
}
