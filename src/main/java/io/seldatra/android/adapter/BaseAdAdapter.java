/*
 * Abstract RecyclerView adapter base that reserves adapter position 0 for a banner ad and leaves
 * every other row to subclasses. getItemViewType marks position 0 as type 1 and all others as type
 * 2. onCreateViewHolder keeps one AdViewHolder in a field and returns that same instance on every
 * call, so subclasses such as UnitListAdapter create their own holders for type 2. Binding loads
 * the banner into that holder at most once unless the user is premium, and destroyAds tears the ad
 * views down and clears the loaded flag so the next bind loads a new banner.
 */
package io.seldatra.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.seldatra.android.AdManager;
import io.seldatra.android.DebugLog;
import io.seldatra.android.PremiumManager;
import io.seldatra.sociology.R;

public abstract class BaseAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Context context;
	private AdViewHolder adViewHolder;

	BaseAdAdapter(Context context) {
		DebugLog.logCall();
		this.context = context;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives type 1 (the ad row); every other position gives type 2.
		return position == 0 ? 1 : 2;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		DebugLog.logValue("mAddView");
		// skip ad if premium
		if (PremiumManager.getInstance().isPremium(context)){
			// Premium users return before the cast and the load, so the ad container stays empty.
			return;
		}
		// initialize view holder
		adViewHolder = (AdViewHolder) holder;
		// load ad if necessary
		if (!adViewHolder.adLoaded) {
			// The flag is set before loading so that rebinding the same holder does not request a
			// second banner.
			adViewHolder.adLoaded = true;
			AdManager.loadBanner(context, FirebaseRemoteConfig.getInstance(), adViewHolder.adContainer, 0);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		DebugLog.logCall();
		// initialize view holder
		if (adViewHolder == null) {
			// Each call after the first returns this cached instance, so the holder is only suited
			// to the single ad row.
			adViewHolder = new AdViewHolder(context, LayoutInflater.from(context).inflate(R.layout.adview_container, parent, false));
		}
		return adViewHolder;
	}

	public void destroyAds() {
		DebugLog.logCall();
		if (adViewHolder == null || adViewHolder.adContainer == null) {
			return;
		}
		// Only direct children of the container are examined; children that are neither AdView nor
		// AdLayout are skipped, and none are removed.
		int size = adViewHolder.adContainer.getChildCount();
		DebugLog.logFormat("size: %d", size);
		if (size <= 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			View v = adViewHolder.adContainer.getChildAt(i);
			if (v instanceof AdView) {
				DebugLog.logValue("destroying AdView");
				((AdView) v).destroy();
			} else if (v instanceof AdLayout) {
				DebugLog.logValue("destroying AdLayout");
				((AdLayout) v).destroy();
			}
		}
		// Clearing the flag lets the next onBindViewHolder load a fresh banner.
		adViewHolder.adLoaded = false;
	}

	public static class AdViewHolder extends RecyclerView.ViewHolder {

		FrameLayout adContainer;
		boolean adLoaded = false;

		AdViewHolder(Context context, View view) {
			super(view);
			adContainer = view.findViewById(R.id.adview_container);
		}

	}
}
