package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Play Billing's Purchase: one the billing stand-in made when a flow was paid. */
public class Purchase {
    // Play's PurchaseState.PURCHASED.
    private static final int PURCHASED = 1;
    final String productType;
    private final List<String> products;
    private final String purchaseToken;

    Purchase(String productId, String productType, String purchaseToken) {
        this.products = Collections.singletonList(productId);
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED, where Play's reports PENDING while a pending purchase awaits payment.
     */
    public int getPurchaseState() {
        return PURCHASED;
    }
}
