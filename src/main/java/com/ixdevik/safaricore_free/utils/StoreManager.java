/*
 * Wraps the Play Billing client for the single full-version in-app product: it loads that
 * product's price, starts its purchase and queries purchase history. One shared instance holds the
 * client, a connected flag and the cached price. Each public action connects first when the flag
 * is false and does its work in the setup callback; otherwise it does the work at once. A loaded
 * price is saved to shared preferences and announced with a local PRICE_LOADED_ACTION broadcast.
 * Purchase outcomes go to the PurchaseInterface set through setPurchasesListener.
 */
package com.ixdevik.safaricore_free.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class StoreManager {

    public static final String FULL_VERSION_SKU = "ch.telroto.safari.full_version";
    /**
     * Response code key for get from Bundle object after purchase complete
     */
    private static final String PURCHASE_RESULT_CODE = "purchase_result_code";
    /**
     * SKU key for get from Bundle object after purchase complete
     */
    private static final String PURCHASE_SKU = "purchase_sku";
    /**
     * Price get price from GP market
     */
    public String price = "";
    /**
     * Price key for save and get price from shared preferences
     */
    private static final String PRICE = "price";
    /**
     * Broadcast action sent when the price has been loaded
     */
    public static final String PRICE_LOADED_ACTION = "price_loaded_action";
    /**
     * Instance of store manager
     */
    private static StoreManager instance;
    /**
     * Instance of broadcast manager
     */
    private LocalBroadcastManager bManager;
    /**
     * Interface for callback for purchases
     */
    private PurchaseInterface purchaseInterface;

    /**
     * Instance of shared preferences
     */
    private SharedPreferences prefs;
    /**
     * Instance of billing client for getting purchases and prices
     */
    private BillingClient billingClient;
    /**
     * Flag of billing client connection
     */
    private boolean connected;

    /**
     * Creates the instance lazily. Only the first caller's context is used; later calls get the
     * same instance whatever context they pass.
     */
    public static StoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new StoreManager(context);
        }
        return instance;
    }

    private StoreManager(Context context) {
        bManager = LocalBroadcastManager.getInstance(context);
        // The purchases listener is attached when the client is built, so every purchase flow
        // result on this client reaches localPurchasesListener.
        billingClient = BillingClient.newBuilder(context).setListener(localPurchasesListener()).build();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Until a price is loaded from the store, the value saved on an earlier run is used, or
        // the fixed default on the first run.
        price = prefs.getString(PRICE, "CHF 8.00");
    }

    public void setPurchasesListener(PurchaseInterface purchaseInterface) {
        this.purchaseInterface = purchaseInterface;
    }


    /**
     * start connection to billing client
     */
    private void connect(BillingClientStateListener listener) {
        // startConnection is asynchronous and reports its result in a later callback, which is why
        // the callers do their work inside that callback rather than after this call.
        billingClient.startConnection(listener);
    }

    /**
     * Start connection to BillingClient and get price from market after
     */
    public void loadPrice() {
        if (!connected) {
            connect(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int i) {
                    // Only an OK setup marks the client connected and queries the price. Any other
                    // result leaves the flag false, so the next loadPrice tries to connect again.
                    if (i == BillingClient.BillingResponse.OK) {
                        connected = true;
                        getPriceFromGP();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A lost service connection clears the flag, so the next public call
                    // reconnects before doing its work.
                    connected = false;
                }
            });
        } else {
            getPriceFromGP();
        }
    }

    /**
     * Start connection to BillingClient and make purchase after
     */
    public void performPurchase(final Activity activity) {
        if (!connected) {
            connect(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int i) {
                    connected = true;
                    purchase(activity);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connected = false;
                }
            });
        } else {
            purchase(activity);
        }
    }

    /**
     * Start connection to BillingClient and restore purchases after
     */
    public void restorePurchases(final PurchaseHistoryResponseListener listener) {
        if (!connected) {
            connect(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int i) {
                    connected = true;
                    restore(listener);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connected = false;
                }
            });
        } else {
            restore(listener);
        }
    }

    /**
     * restore purchases
     */
    private void restore(PurchaseHistoryResponseListener listener) {
        // Only in-app product history is queried. The response code and records go straight to the
        // caller's listener, with no filtering by SKU here.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
    }

    /**
     * perform purchase of the full version sku
     */
    private void purchase(Activity activity) {
        BillingFlowParams billingFlowParam = BillingFlowParams.newBuilder()
                .setSku(FULL_VERSION_SKU)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // launchBillingFlow returns a start result at once, and the purchase outcome arrives later
        // through localPurchasesListener. An ITEM_ALREADY_OWNED start result is passed here to the
        // PurchaseInterface, if one is set, with the full-version SKU. Other start results are not
        // reported.
        int result = billingClient.launchBillingFlow(activity, billingFlowParam);
        if (result == BillingClient.BillingResponse.ITEM_ALREADY_OWNED && purchaseInterface != null) {
            purchaseInterface.purchaseCompleted(result, FULL_VERSION_SKU);
        }
    }

    /**
     * get price from billing client
     */
    private void getPriceFromGP() {

        List<String> skuList = new ArrayList<>();
        skuList.add(FULL_VERSION_SKU);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // A failed query or a null list changes nothing: the cached or default
                        // price stays and no broadcast is sent.
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                if (FULL_VERSION_SKU.equals(sku)) {
                                    // The price is kept in memory and saved for the next start,
                                    // then the broadcast goes out. The Intent carries no extras,
                                    // so receivers read price from the instance.
                                    StoreManager.this.price = price;
                                    prefs.edit().putString(PRICE, StoreManager.this.price).apply();
                                    Intent intent = new Intent(PRICE_LOADED_ACTION);
                                    bManager.sendBroadcast(intent);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * listener that reports purchase updates to the purchase interface
     */
    private PurchasesUpdatedListener localPurchasesListener() {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // The Bundle only packs the two values before they are read back. The response
                // code is always put, so the -1 fallback is never used.
                Bundle bundle = new Bundle();
                bundle.putInt(PURCHASE_RESULT_CODE, responseCode);
                // The SKU is filled only on an OK response that includes a purchase of the
                // full-version product. Otherwise, for example after a cancel, the listener gets
                // the response code with an empty SKU.
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        if (FULL_VERSION_SKU.equals(purchase.getSku())) {
                            bundle.putString(PURCHASE_SKU, FULL_VERSION_SKU);
                        }
                    }
                }
                if (purchaseInterface != null) {
                    purchaseInterface.purchaseCompleted(bundle.getInt(PURCHASE_RESULT_CODE, -1), bundle.getString(PURCHASE_SKU, ""));
                }
            }
        };
    }

    /**
     * responseCode is a BillingClient response code. sku is FULL_VERSION_SKU when the product was
     * bought or already owned, and empty otherwise.
     */
    public interface PurchaseInterface {
        void purchaseCompleted(int responseCode, String sku);
    }
}
