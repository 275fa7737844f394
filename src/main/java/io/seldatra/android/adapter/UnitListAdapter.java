/*
 * Lists flashcard units below the ad row that BaseAdAdapter puts at position 0, so adapter
 * position p shows units[p - 1]. The first unit is either a made-up "all flashcards" entry with id
 * 0 at the top level, or the expanded parent unit. When the "unit_levels" setting is 3, tapping a
 * top-level unit replaces the list with its children via setParentUnit, and tapping the parent
 * collapses back. Other taps open the flashcard pager for the unit under the saved filter state. A
 * locked unit shows the upgrade screen instead, and a unit with no cards shows a toast. Card
 * counts are queried from ContentProviderQueries on every bind.
 */
package io.seldatra.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.Navigator;
import io.seldatra.android.PremiumManager;
import io.seldatra.android.StudyUtils;
import io.seldatra.android.fragments.FlashcardListFragment;
import io.seldatra.android.model.Setting;
import io.seldatra.android.model.Unit;
import io.seldatra.android.ui.PieChart;
import io.seldatra.sociology.R;

import java.util.ArrayList;
import java.util.List;

public class UnitListAdapter extends BaseAdAdapter {

	/**
	 * Defaults to 2 and is replaced by the "unit_levels" setting if present; a non-numeric value
	 * makes parseInt throw. Only the value 3 enables expanding a unit.
	 */
	private int levels;
	private Unit parentUnit;
	private FlashcardListFragment.SavedFilter state;
	private List<Unit> units = new ArrayList<>();

	public UnitListAdapter(Context context) {

		super(context);
		DebugLog.logCall();
		levels = 2;
		Setting setting = ContentProviderQueries.queryByName(context, "unit_levels");
		if (setting != null) {
			levels = Integer.parseInt(setting.content);
		}
		DebugLog.logFormat("levels: %d", levels);
		// Loads the top-level units (parent id 0) and puts the all-flashcards entry first.
		setParentUnit(null);
	}

	/**
	 * Returns the card count it displays, which the click listener later uses to decide whether
	 * there is anything to open. Id 0 counts all flashcards under the filter; other ids count that
	 * group.
	 */
	private int bindUnit(UnitViewHolder holder, Unit unit, boolean locked, boolean parent) {
		DebugLog.logCall();
		long unitId = unit.id;
		holder.nameText.setText(StudyUtils.removeFirstWord(unit.name));
		holder.extraInfoText.setVisibility(View.VISIBLE);
		holder.iconView.setVisibility(View.VISIBLE);
		int unitSize = unitId == 0
				? ContentProviderQueries.countFlashcardsFiltered(context, state)
				: ContentProviderQueries.countFlashcardsInGroup(context, unitId, state);
		holder.extraInfoText.setText("(" + unitSize + ")");
		// Progress and check views are always hidden by this bind.
		holder.progressHolder.setVisibility(View.GONE);
		holder.checkIcon.setVisibility(View.GONE);

		Drawable iconDrawable;
		if (locked) {
			// Id 0 and the parent sit on a grey card, so they get white icons. Other units sit on
			// a light card and get blue or dark icons.
			iconDrawable = ContextCompat.getDrawable(context, unitId == 0 || unit == parentUnit ? R.drawable.ic_lock_white : R.drawable.ic_lock_blue);
		} else {
			iconDrawable = ContextCompat.getDrawable(context, unitId == 0 ? R.drawable.ic_flashcards_white : R.drawable.ic_flashcards_dark);
		}
		holder.iconView.setImageDrawable(iconDrawable);
		return unitSize;
	}

	/**
	 * Rebinding every row re-runs the count queries with the new filter.
	 */
	public void setState(FlashcardListFragment.SavedFilter state) {
		DebugLog.logFormat("state: %s", state);
		this.state = state;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The extra item is the ad row at position 0.
		return units.size() + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == 1) {
			super.onBindViewHolder(holder, position);
			return;
		}
		// For example, adapter position 3 maps to units[2].
		final int index = position - 1;
		final UnitViewHolder unitViewHolder = (UnitViewHolder) holder;
		final Unit unit = units.get(index);
		boolean parent = parentUnit == unit;
		final boolean unitLocked = unit.premium && !PremiumManager.getInstance().hasAccess(context);
		// When a parent is expanded, only the parent's premium flag decides locking. At the top
		// level the unit's own flag does. For example, a premium top-level unit seen by a user
		// without access gives unitLocked true, so parentLocked is true and locked is true.
		boolean parentLocked = parentUnit != null ? parentUnit.premium : unitLocked;
		boolean locked = false;
		DebugLog.logFormat("parent: %b", parent);
		if (parentLocked) {
			locked = !PremiumManager.getInstance().hasAccess(context);
		}

		// regular unit row (neither the "all flashcards" entry nor the parent)
		if (unit.id != 0 && !parent) {

			unitViewHolder.extraInfoText.setVisibility(View.VISIBLE);
			unitViewHolder.extraInfoText.setTextColor(ContextCompat.getColor(context, R.color.grey));
			unitViewHolder.nameText.setAllCaps(false);
			unitViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_light));
			unitViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.dark));
			unitViewHolder.arrowIcon.setVisibility(View.GONE);

		} else {

			unitViewHolder.extraInfoText.setVisibility(View.VISIBLE);
			unitViewHolder.extraInfoText.setTextColor(ContextCompat.getColor(context, R.color.light));
			unitViewHolder.nameText.setAllCaps(unit.id == 0);
			unitViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grey));
			unitViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.card_light));
			unitViewHolder.arrowIcon.setVisibility(parent ? View.VISIBLE : View.GONE);
		}
		final int flashcardSize = bindUnit(unitViewHolder, unit, locked, parent);
		// The listener needs a final copy. The lock state and flashcardSize are both frozen at
		// bind time.
		final boolean finalLocked = locked;
		unitViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The unit is looked up again at click time and compared to parentUnit by
				// reference.
				Unit clicked = units.get(index);
				// collapse if parent
				if (parentUnit == clicked) {

					// Tapping the expanded parent returns to the top-level list.
					setParentUnit(null);

				} else if (levels == 3 && parentUnit == null && clicked.id != 0) {

					// Expansion is allowed only with three levels, from the top level, and never
					// for the all-flashcards entry.
					setParentUnit(clicked);

				} else if (finalLocked) {

					Navigator.launchUpgrade(context);

				} else if (flashcardSize == 0) {
					Toast.makeText(context, R.string.no_flashcards_available, Toast.LENGTH_LONG).show();

				} else {
					DebugLog.logFormat("flashcardSize: %d, unitId: %d, state: %s", flashcardSize, unit.id, state);
					// The title is the all-flashcards string for id 0, and otherwise the unit name
					// without its first word.
					Navigator.launchActivity(context, Navigator.Destination.ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS, null, ContentProviderQueries.queryFlashcards(context, unit.id, state), null, false, 0,
											 unit.id == 0 ? context.getString(R.string.section_flashcards) : StudyUtils.removeFirstWord(unit.name));
				}
			}
		});
	}

	/**
	 * The field is assigned before the parameter is reused below, so the field stays null at the
	 * top level. Elsewhere in this class, a null field is what identifies the top level.
	 */
	private void setParentUnit(Unit parentUnit) {

		DebugLog.logFormat("parentUnitId: %s", parentUnit);
		this.parentUnit = parentUnit;
		units = ContentProviderQueries.queryChildren(context, parentUnit != null ? parentUnit.id : 0);
		if (parentUnit == null) {
			// This replaces only the local parameter; the synthetic entry is recognized elsewhere
			// by id 0.
			parentUnit = new Unit();
			parentUnit.name = context.getString(R.string.start_all_flashcards);
			units.add(0, parentUnit);
		} else {
			units.add(0, parentUnit);
		}
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

		DebugLog.logFormat("type: %s", type);
		// Type 1 goes to the base class, which returns its single shared ad holder.
		if (type != 1) {
			View v = LayoutInflater.from(context).inflate(R.layout.view_unit_list_item, parent, false);
			return new UnitViewHolder(v);
		}
		return super.onCreateViewHolder(parent, type);
	}

	public static class UnitViewHolder extends RecyclerView.ViewHolder {

		public ImageView arrowIcon;
		public PieChart chartProgress;
		public ImageView checkIcon;
		public CardView cardView;
		public TextView extraInfoText;
		public ImageView iconView;
		public TextView nameText;
		public View progressHolder;

		public UnitViewHolder(View v) {
			super(v);
			cardView = v.findViewById(R.id.card_view);
			progressHolder = v.findViewById(R.id.progress_holder);
			chartProgress = v.findViewById(R.id.chart_progress);
			checkIcon = v.findViewById(R.id.chart_check);
			nameText = v.findViewById(R.id.text_name);
			iconView = v.findViewById(R.id.icon);
			extraInfoText = v.findViewById(R.id.extra_info);
			arrowIcon = v.findViewById(R.id.arrow);
		}

	}
}
