/*
 * Lists glossary entry names from a Cursor handed in through swapCursor. Each bind builds a
 * Section from the cursor row and shows its name rendered from HTML. Clicking a row launches the
 * glossary-query pager with the current filter, or "" when the filter is null, and the row's
 * adapter position. Until swapCursor supplies a cursor, the list is empty.
 */
package io.seldatra.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.DebugLog;
import io.seldatra.android.Navigator;
import io.seldatra.android.model.Section;
import io.seldatra.sociology.R;

public class GlossaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected Context context;
	protected Cursor cursor;
	protected String filter;

	public GlossaryAdapter(Context context) {
		DebugLog.logCall();
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// With no cursor yet, the list shows zero rows instead of failing.
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final GlossaryViewHolder viewHolder = (GlossaryViewHolder) holder;
		// The cursor is shared by all rows, so it must be moved to this row before the Section
		// reads it.
		cursor.moveToPosition(position);
		Section section = new Section(cursor);
		// Names may contain HTML markup, which fromHtml renders as styled text.
		viewHolder.nameText.setText(Html.fromHtml(section.name));

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DebugLog.logCall();
				// The position is read when the click happens, not captured at bind time, so it
				// reflects any later reordering. It is -1 (NO_POSITION) if the holder has been
				// detached from the data.
				Navigator.launchActivity(context, Navigator.Destination.ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY, null, null, filter == null ? "" : filter, false,
										 viewHolder.getAdapterPosition(), context.getString(R.string.glossary));
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		DebugLog.logFormat("type: %s", type);
		View v = LayoutInflater.from(context).inflate(R.layout.view_glossary_item, parent, false);
		return new GlossaryViewHolder(v);
	}

	/**
	 * The previous cursor is neither closed nor returned, so whoever supplied it must close it.
	 */
	public void swapCursor(Cursor cursor, String filter) {
		DebugLog.logCall();
		this.cursor = cursor;
		this.filter = filter;
		notifyDataSetChanged();
	}

	public static class GlossaryViewHolder extends RecyclerView.ViewHolder {

		public View itemView;
		public TextView nameText;

		public GlossaryViewHolder(View view) {
			super(view);
			this.itemView = view;
			nameText = view.findViewById(R.id.text_name);
		}

	}
}
