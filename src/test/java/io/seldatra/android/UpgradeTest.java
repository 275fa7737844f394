package io.seldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.activity.UpgradeActivity;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpgradeTest extends RobolectricBase {

    private static UpgradeActivity openUpgrade(MainActivity main) {
        main.findViewById(R.id.upgrade_card).performClick();
        return RobolectricBase.<UpgradeActivity>startNext(main).get();
    }

    /**
     * Returns the visibility of the lock icon on study row 2, the premium unit: VISIBLE while
     * locked, GONE once premium.
     */
    private static int lockOfPremiumUnit(MainActivity main) {
        clickMenu(main, R.id.action_study);
        return row((RecyclerView) main.findViewById(R.id.recycler_view), 2).findViewById(R.id.icon).getVisibility();
    }

    @Test
    public void theBillingFlowEndsUnpaidAndTheLocksStay() {
        MainActivity main = launch();
        UpgradeActivity upgrade = openUpgrade(main);

        upgrade.findViewById(R.id.button_buy).performClick();

        assertFalse(upgrade.isFinishing());
        assertFalse(PremiumManager.getInstance().isPremium(upgrade));
        assertEquals(View.VISIBLE, lockOfPremiumUnit(main));
    }

    @Test
    public void aPurchaseInTheStoreIsStoredAndUnlocksOnTheNextStart() throws Exception {
        // Added before the launch, so the store already owns the product when the buy flow looks
        // for it.
        BillingClient.addOwnedPurchase("inapp", "io.seldatra.sociology.inapp.premium");
        UpgradeActivity upgrade = openUpgrade(launch());

        upgrade.findViewById(R.id.button_buy).performClick();

        assertTrue(upgrade.isFinishing());
        clearStaticState();   // a new process: the premium cache starts empty
        assertEquals(View.GONE, lockOfPremiumUnit(launch()));
    }

    @Test
    public void theStartRestoresOnlyThePremiumProducts() {
        Application app = RuntimeEnvironment.getApplication();
        // A product outside the premium ids must not unlock anything. On the next start, a premium
        // subscription alone is enough.
        BillingClient.addOwnedPurchase("inapp", "io.seldatra.sociology.other");
        app.onCreate();
        assertFalse(PremiumManager.getInstance().isPremium(app));

        BillingClient.addOwnedPurchase("subs", "io.seldatra.sociology.subs.premium");
        app.onCreate();
        assertTrue(PremiumManager.getInstance().isPremium(app));
    }
}
