package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client's purchase record (see BillingClient, which never makes
 * one).
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
