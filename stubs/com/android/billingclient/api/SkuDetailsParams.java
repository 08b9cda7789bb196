/*
 * A builder fills one params object with product ids and a type, which this stub offers no getter
 * to read back.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client's product query (see BillingClient).
 */
public class SkuDetailsParams {
    private List<String> skus;
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
