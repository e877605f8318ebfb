package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeParams; it is its own builder, as callers only chain. */
public class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * Returns itself; Play's rejects an unset token.
     */
    public ConsumeParams build() {
        return this;
    }
}
