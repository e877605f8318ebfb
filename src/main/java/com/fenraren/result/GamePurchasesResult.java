/*
 * Turns Play Billing purchases into a result whose public fields become Unity's JSON: the code and
 * message go to GameBillingResult, and each Purchase becomes a PurchaseItem, in list order.
 */
package com.fenraren.result;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts Purchases into plain public fields for JSON. items stays null when list is null, as in
 * every error result.
 */
public class GamePurchasesResult extends GameBillingResult {
    public GamePurchasesResult(List<Purchase> list, int code, String msg) {
        super(code, msg);
        if (list != null) {
            // An empty list still gives an empty items array rather than no items.
            items = new ArrayList<>();
            for (Purchase item : list) {
                PurchaseItem purchaseItem = new PurchaseItem();
                purchaseItem.productIds = item.getProducts();
                // Unity hands the token back to Consume.
                purchaseItem.purchaseToken = item.getPurchaseToken();
                // Pending purchases are enabled, so Unity must tell purchased from pending.
                purchaseItem.purchaseState = item.getPurchaseState();
                items.add(purchaseItem);
            }
        }
    }

    /**
     * Non-static, so only a GamePurchasesResult instance can create items.
     */
    public class PurchaseItem {
        public List<String> productIds;
        public String purchaseToken;
        public int purchaseState;
    }

    public List<PurchaseItem> items;
}
