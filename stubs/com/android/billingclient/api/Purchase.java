// Stand-in for a Play Billing purchase: its product id, its token and whether it has been
// acknowledged.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    private final String sku;
    private final String purchaseToken;
    private boolean acknowledged;

    /**
     * Takes the product id and token directly, whereas Play Billing's constructor takes the
     * purchase JSON and its signature.
     */
    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public static final class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
