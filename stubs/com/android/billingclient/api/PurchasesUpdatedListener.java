package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client's purchase result callback (see BillingClient).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
