/*
 * Application entry point that prepares shared services once per process, in a fixed order:
 * Firebase, Remote Config with XML defaults and a background fetch, the Mobile Ads SDK, a vendor
 * library, an analytics user property, AppStartup, and finally a purchase check. restorePurchases
 * connects to Google Play Billing, queries owned in-app products and subscriptions, acknowledges
 * any unacknowledged purchase, and records the premium state in PremiumManager only when both
 * queries succeed.
 */
package io.seldatra.android;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import external.vendor.sdk.core.startup.LibraryInitializer;
import io.seldatra.sociology.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class App extends MultiDexApplication {

    @Override
    public void onCreate() {

        super.onCreate();

        DebugLog.logCall();

        // The default FirebaseApp is initialized first because FirebaseRemoteConfig.getInstance()
        // and FirebaseAnalytics below depend on it.
        DebugLog.logFormat("firebaseApp: %s", FirebaseApp.initializeApp(this));

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        configSettingsBuilder.setDeveloperModeEnabled(false);

        remoteConfig.setConfigSettings(configSettingsBuilder.build());

        // Defaults are set synchronously, so getString and getBoolean return the XML values from
        // the start, before any fetch is activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Fetched values count as fresh for one hour (3600 seconds) before a new server request is
        // made; the fetch is asynchronous, so onCreate continues at once and early reads see
        // defaults or values activated earlier.
        remoteConfig.fetch(TimeUnit.HOURS.toSeconds(1)).addOnCompleteListener(new OnCompleteListener<Void>() {

            @Override
            public void onComplete(Task<Void> task) {

                boolean successful = task.isSuccessful();

                DebugLog.logFormat("successful: %b", successful);

                // activateFetched() runs only after a successful fetch. On failure the callback
                // only logs.
                if (successful) {

                    remoteConfig.activateFetched();
                }
            }
        });

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        LibraryInitializer.initialize(this);

        // The version-code user property gets the literal 41 as a string, not a value read from
        // the installed package.
        FirebaseAnalytics.getInstance(this).setUserProperty(getString(R.string.analytics_user_property_version_code), String.valueOf(41));

        AppStartup.initialize(this);

        // Runs last, after Remote Config and the ad SDKs are set up; the billing work it starts
        // completes asynchronously.
        restorePurchases(this);
    }

    // Queries owned in-app products and subscriptions, acknowledges them and stores the premium state.
    private void restorePurchases(Context context) {

        DebugLog.logCall();

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // The Billing library requires enablePendingPurchases before build(); the updates listener
        // below only logs, so purchase updates delivered to this client change nothing.
        builder.enablePendingPurchases();
        builder.setListener(new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                DebugLog.logFormat("billingResult: %s, purchases: %s", billingResult, purchases);
            }
        });

        BillingClient billingClient = builder.build();
        // startConnection returns immediately; all querying happens in onBillingSetupFinished.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {

                DebugLog.logCall();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                DebugLog.logFormat("billingResult: %s", billingResult);

                int billingResponseCode = billingResult.getResponseCode();

                DebugLog.logFormat("billingResponseCode: %d", billingResponseCode);
                DebugLog.logFormat("billingResponseMessage: %s", billingResult.getDebugMessage());

                // 0 is the Billing library's OK response code; any other setup result skips both
                // queries and leaves the stored premium state unchanged.
                if (billingResponseCode == 0) {

                    // Tri-state flag: null means the in-app query failed, false means it succeeded
                    // without a premium id, true means one was found.
                    Boolean purchasedInapp = null;
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");

                    DebugLog.logFormat("purchasesResult: %s", purchasesResult);

                    if (purchasesResult.getResponseCode() == 0) {

                        purchasedInapp = false;

                        // A null purchase list counts as no purchases, so the flag stays false.
                        if (purchasesResult.getPurchasesList() != null) {

                            for (Purchase purchase : purchasesResult.getPurchasesList()) {

                                DebugLog.logFormat("purchase: %s", purchase);

                                String sku = purchase.getSku();

                                switch (sku) {

                                    // Either of these two ids grants premium. Any other id leaves
                                    // the flag unchanged, but is still passed to
                                    // acknowledgePurchase below when isAcknowledged() returns false.
                                    case "io.seldatra.sociology.inapp.premium":

                                    case "io.seldatra.sociology.inapp.premium.promo70":

                                        purchasedInapp = true;
                                        break;
                                }

                                if (!purchase.isAcknowledged()) {

                                    AcknowledgePurchaseParams.Builder ackBuilder = AcknowledgePurchaseParams.newBuilder();
                                    ackBuilder.setPurchaseToken(purchase.getPurchaseToken());

                                    AcknowledgePurchaseParams ackParams = ackBuilder.build();

                                    // Acknowledgement is asynchronous and its result is only
                                    // logged; the premium decision below does not wait for it.
                                    billingClient.acknowledgePurchase(ackParams, ackResult ->
                                            DebugLog.logFormat("code: %d, message: %s", ackResult.getResponseCode(), ackResult.getDebugMessage()));
                                }
                            }
                        }
                    }

                    // Same tri-state as purchasedInapp, for subscriptions; only the one
                    // subscription id below grants premium, while any unacknowledged subscription
                    // is still acknowledged.
                    Boolean purchasedSubs = null;
                    purchasesResult = billingClient.queryPurchases("subs");

                    DebugLog.logFormat("purchasesResult: %s", purchasesResult);

                    if (purchasesResult.getResponseCode() == 0) {

                        purchasedSubs = false;

                        if (purchasesResult.getPurchasesList() != null) {

                            for (Purchase purchase : purchasesResult.getPurchasesList()) {

                                DebugLog.logFormat("purchase: %s", purchase);

                                String sku = purchase.getSku();

                                switch (sku) {

                                    case "io.seldatra.sociology.subs.premium":

                                        purchasedSubs = true;
                                        break;
                                }

                                if (!purchase.isAcknowledged()) {

                                    AcknowledgePurchaseParams.Builder ackBuilder = AcknowledgePurchaseParams.newBuilder();
                                    ackBuilder.setPurchaseToken(purchase.getPurchaseToken());

                                    AcknowledgePurchaseParams ackParams = ackBuilder.build();

                                    billingClient.acknowledgePurchase(ackParams, ackResult ->
                                            DebugLog.logFormat("code: %d, message: %s", ackResult.getResponseCode(), ackResult.getDebugMessage()));
                                }
                            }
                        }
                    }

                    DebugLog.logFormat("purchasedInapp: %s, purchasedSubs: %s", purchasedInapp, purchasedSubs);

                    // The state is stored only when both queries succeeded. Example: the in-app
                    // query returns premium.promo70 but the subs query fails, so purchasedSubs
                    // stays null and nothing is stored; if both succeed with no matching ids,
                    // false is stored and premium is cleared.
                    if (purchasedInapp != null && purchasedSubs != null) {

                        final boolean purchased;

                        if (purchasedInapp || purchasedSubs) {

                            purchased = true;

                        } else {

                            purchased = false;
                        }

                        DebugLog.logFormat("purchased: %b", purchased);

                        // context is this Application, passed in from onCreate.
                        PremiumManager.getInstance().setPremium(context, purchased);
                    }
                }
            }
        });
    }
}
