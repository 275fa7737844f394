/*
 * Supplies the shared harness for the app's Robolectric tests: launching MainActivity, clicking
 * menu items, starting the activity that was last requested, and finding pager pages and list
 * rows. Tests chain these helpers: launch, then clickMenu, then startNext on the activity that
 * asked, then page or row to reach views. After each test, clearStaticState resets the static
 * state through reflection and the libraries' own reset hooks.
 */
package io.seldatra.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.activity.ViewPagerActivity;
import io.seldatra.sociology.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Runs each test on a fresh start of the app (Robolectric creates App and its provider anew) and
 * clears afterwards what outlives a start in static fields: the premium cache, the default
 * FirebaseApp, the billing stand-in's store and the analytics stand-in's records.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

    @After
    public void clearStaticState() throws Exception {
        // PremiumManager's cached instance is private, so reflection clears it. Otherwise its
        // state would carry over into the next test.
        Field instance = PremiumManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseApp.clearInstancesForTest();
        BillingClient.clearOwnedPurchases();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Recorded analytics events and user properties are emptied so each test sees only its
        // own.
        analytics.getEvents().clear();
        analytics.getUserProperties().clear();
    }

    protected static MainActivity launch() {
        // setup runs create, start, resume and visible, so the returned activity is fully shown.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a menu item of the activity, then lets posted work run. */
    protected static void clickMenu(Activity activity, int itemId) {
        Shadows.shadowOf(activity).clickMenuItem(itemId);
        // Idling runs the work the click posted before the test reads any views.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> startNext(Activity from) {
        // Each call takes the next started intent from the shadow. With none left, intent is null
        // and the getComponent call throws.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded from the intent's component name, so the caller's type argument
            // must match it.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the pager's page at index, or of the shown page when index is -1. */
    protected static View page(ViewPagerActivity pager, int index) {
        int wanted = index >= 0 ? index : ((ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem();
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            // Pages are matched by args_index in their arguments, not by fragment order. A page
            // the pager has not created yet is not found and fails the test.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("args_index", -1) == wanted)
                return fragment.getView();
        }
        throw new AssertionError("no page " + wanted);
    }

    /** Lays the list out tall enough to bind every row, and returns the row at position. */
    protected static View row(RecyclerView recycler, int position) {
        // An exact 1080 by 20000 layout makes RecyclerView bind every row that fits in that
        // height, so findViewHolderForAdapterPosition finds them.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
