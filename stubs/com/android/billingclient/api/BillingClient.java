// Stand-in for the Play Billing client. There is no store here: it connects at once, answers OK,
// and owns no purchase, so a purchase flow ends unpaid (user canceled). Only a test's own call
// to addOwnedPurchase puts a purchase in the store; a flow for that product then completes.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    private static final Map<String, List<Purchase>> OWNED = new HashMap<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests: the store now holds this purchase of the given type ("inapp" or "subs"). */
    public static synchronized void addOwnedPurchase(String skuType, String sku) {
        OWNED.computeIfAbsent(skuType, type -> new ArrayList<>()).add(new Purchase(sku, "token-" + sku));
    }

    /** For tests: empties the store. */
    public static synchronized void clearOwnedPurchases() {
        OWNED.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Calls back with code 0 before returning, whereas Play Billing binds to the Play service and
     * reports later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(0, ""));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(0, new ArrayList<>(OWNED.getOrDefault(skuType, new ArrayList<>())));
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (BillingClient.class) {
            for (List<Purchase> purchases : OWNED.values()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchase.acknowledge();
                    }
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(0, ""));
    }

    /** Ends at once: with the owned purchase of that product, or unpaid (1, user canceled). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens and the activity is ignored. onPurchasesUpdated fires before
        // this method returns, whereas Play Billing calls it only after the user leaves the
        // purchase screen.
        for (Purchase purchase : queryPurchases(params.getSkuType()).getPurchasesList()) {
            if (purchase.getSku().equals(params.getSku())) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(0, ""), bought);
                return new BillingResult(0, "");
            }
        }
        listener.onPurchasesUpdated(new BillingResult(1, "canceled"), null);
        return new BillingResult(0, "");
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
