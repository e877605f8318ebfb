package com.android.billingclient.api;

/** Stand-in for Play Billing's QueryPurchasesParams; it is its own builder, as callers only chain. */
public class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    /**
     * Returns itself; Play's rejects an unset product type.
     */
    public QueryPurchasesParams build() {
        return this;
    }
}
