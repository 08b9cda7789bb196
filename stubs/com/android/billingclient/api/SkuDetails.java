package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client's product details (see BillingClient, which knows no
 * product).
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
