/*
 * Abstract base for the app's fragments that sets up shared services and unpacks a common set of
 * argument keys in onCreate, so subclasses must call super.onCreate before they read those fields.
 * It also manages a banner ad in the layout's adview_container. The ad is loaded when the options
 * menu is created or the configuration changes, skipped for premium users, and destroyed when the
 * options menu is torn down. Subclasses assign rootView in onCreateView, since the ad methods look
 * the container up through it.
 */
package io.seldatra.android.fragments;

import static io.seldatra.android.DebugLog.logCall;
import static io.seldatra.android.DebugLog.logFormat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.seldatra.android.AdManager;
import io.seldatra.android.Navigator.Destination;
import io.seldatra.android.PremiumManager;
import io.seldatra.android.model.Model;
import io.seldatra.sociology.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context                   context;
    protected FirebaseAnalytics         analytics;
    protected FirebaseRemoteConfig      remoteConfig;
    protected SharedPreferences         preferences;

    // Unchanged Bundle arguments for use across lifecycle
    protected Destination    destination;
    protected Model          primaryAsset;
    protected Model          secondaryAsset;
    protected String title;

    /**
     * Read from args_boolean and args_index. They fall back to false and 0 when the key is absent.
     */
    protected boolean        includeSubcategories;
    protected int            index;

    protected View           rootView;

    /**
     * Returns early for premium users and does nothing when the layout has no ad container.
     */
    private void loadAd() {
        logCall();

        if (PremiumManager.getInstance().isPremium(context)) {
            return;
        }

        FrameLayout frameLayout = rootView.findViewById(R.id.adview_container);
        if (frameLayout != null) {
            AdManager.loadBanner(context, remoteConfig, frameLayout, 0);
        }
    }

    /**
     * Empty by default, so subclasses can register this as a listener and override it only when
     * they handle clicks.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        logCall();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logCall();

        // Without this, onCreateOptionsMenu would not be called, and neither would the ad load
        // inside it.
        setHasOptionsMenu(true);
        context = getActivity();
        // requireActivity throws when the fragment has no activity, so a missing host fails here
        // rather than at a later use of context.
        requireActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        analytics = FirebaseAnalytics.getInstance(context);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // With no bundle, every argument field stays null, false or 0. Missing keys give the same
        // defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            destination = (Destination)bundle.getSerializable("args_destination");
            primaryAsset = bundle.getParcelable("args_asset_1");
            secondaryAsset = bundle.getParcelable("args_asset_2");
            includeSubcategories = bundle.getBoolean("args_boolean");
            index = bundle.getInt("args_index");
            title = bundle.getString("args_title");
        }

        logFormat("title: %s", title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        logCall();

        loadAd();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        logCall();

        // Mirrors loadAd: ads are destroyed only when rootView contains the container.
        FrameLayout frameLayout = rootView.findViewById(R.id.adview_container);
        if (frameLayout != null) {
            AdManager.destroyAds(frameLayout);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logCall();

        loadAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        logCall();
    }
}
