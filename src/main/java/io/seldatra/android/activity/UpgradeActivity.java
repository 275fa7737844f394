/*
 * Runs the premium purchase. onCreate picks the product from a remote config flag. Each tap on buy
 * connects the billing client and opens the purchase flow once setup reports OK. The result comes
 * back through onPurchasesUpdated, which stores premium and closes the screen when the bought
 * product matches.
 */
package io.seldatra.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.seldatra.android.DebugLog;
import io.seldatra.android.PremiumManager;
import io.seldatra.sociology.R;

import java.util.List;

/**
 * Offers premium: the buy button starts the billing flow for the subscription or the one-time
 * product, as remote config's purchase type says. A completed purchase stores premium.
 */
public class UpgradeActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
    private BillingClient billingClient;
    private String skuType;
    private String sku;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        // One flag decides both values, so skuType and sku always name the same kind of product:
        // true gives the subscription, false the one-time product.
        boolean subs = FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.remote_config_purchase_type_subs));
        // "subs" and "inapp" are the Billing Library's SkuType strings.
        skuType = subs ? "subs" : "inapp";
        sku = subs ? "io.seldatra.sociology.subs.premium" : "io.seldatra.sociology.inapp.premium";

        // Purchase results reach onPurchasesUpdated because this activity is the listener set
        // here.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        findViewById(R.id.button_buy).setOnClickListener(v -> billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is the OK response code; a failed setup leaves the screen as it was, and the
                // next tap connects again.
                if (billingResult.getResponseCode() == 0)
                    billingClient.launchBillingFlow(UpgradeActivity.this, BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build());
            }

            @Override
            public void onBillingServiceDisconnected() {
                DebugLog.logCall();
            }
        }));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        DebugLog.logFormat("billingResult: %d, purchases: %s", billingResult.getResponseCode(), purchases);

        // 0 is OK; anything else (such as 1, canceled) leaves the user without premium.
        if (billingResult.getResponseCode() != 0 || purchases == null)
            return;

        for (Purchase purchase : purchases) {
            // Only a purchase of the product chosen in onCreate grants premium; other products in
            // the list are ignored.
            if (sku.equals(purchase.getSku())) {
                PremiumManager.getInstance().setPremium(this, true);
                finish();
            }
        }
    }
}
