package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client's purchase history callback (see BillingClient).
 */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
