/*
 * Converts Play Billing ProductDetails into plain nested objects that GsonTool can serialise for
 * Unity, alongside the code and message inherited from GameBillingResult. The constructor builds
 * one ProductDetailItem per product. In-app products get a single price in oneTimeDetails;
 * subscriptions get one SubscriptionOfferDetailsItem per offer, each with its pricing phases. A
 * null list leaves items null, which is how the error results in GooglePayManager are sent.
 */
package com.fenraren.result;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailResult extends GameBillingResult {
    public ProductDetailResult(List<ProductDetails> list, int code, String msg) {
        super(code, msg);
        // With a null list, items stays null in the JSON, and only Code and ErrorMessage carry
        // information.
        if (list != null) {
            items = new ArrayList<>();
            for (ProductDetails item : list) {
                ProductDetailItem detailItem = new ProductDetailItem();
                detailItem.productId = item.getProductId();
                // The product type decides which branch runs; a type that matches neither branch
                // gets only its productId.
                if (item.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    ProductDetails.OneTimePurchaseOfferDetails info = item.getOneTimePurchaseOfferDetails();
                    // The one-time price reuses PricingPhaseItem, so billingCycleCount,
                    // billingPeriod and recurrenceMode keep their defaults of 0 or null.
                    PricingPhaseItem priceItem = new PricingPhaseItem();
                    priceItem.formattedPrice = info.getFormattedPrice();
                    // The amount is in micros, that is, one millionth of the currency unit, so a
                    // price of 1.99 arrives as 1990000.
                    priceItem.priceAmountMicros = info.getPriceAmountMicros();
                    priceItem.priceCurrencyCode = info.getPriceCurrencyCode();
                    detailItem.oneTimeDetails = priceItem;
                } else if (item.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    List<ProductDetails.SubscriptionOfferDetails> subList = item.getSubscriptionOfferDetails();
                    List<SubscriptionOfferDetailsItem> offerItems = new ArrayList<>();
                    for (ProductDetails.SubscriptionOfferDetails offer : subList) {
                        SubscriptionOfferDetailsItem offerItem = new SubscriptionOfferDetailsItem();
                        offerItem.offerTags = offer.getOfferTags();
                        // This token is what PurchaseSubscription later passes to the billing
                        // flow, after Unity selects the offer by its index in this list.
                        offerItem.offerToken = offer.getOfferToken();

                        List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                        List<PricingPhaseItem> phaseItems = new ArrayList<>();
                        // Phases are copied in the order the library lists them, so their order in
                        // the JSON matches it.
                        for (ProductDetails.PricingPhase phase : phases) {
                            PricingPhaseItem phaseItem = new PricingPhaseItem();
                            phaseItem.billingCycleCount = phase.getBillingCycleCount();
                            phaseItem.billingPeriod = phase.getBillingPeriod();
                            phaseItem.formattedPrice = phase.getFormattedPrice();
                            phaseItem.priceAmountMicros = phase.getPriceAmountMicros();
                            phaseItem.priceCurrencyCode = phase.getPriceCurrencyCode();
                            phaseItem.recurrenceMode = phase.getRecurrenceMode();
                            phaseItems.add(phaseItem);
                        }
                        offerItem.pricingPhaseList = phaseItems;
                        offerItems.add(offerItem);
                    }
                    detailItem.subscriptionOfferDetailsItemList = offerItems;
                }
                items.add(detailItem);
            }
        }
    }

    /**
     * At most one of oneTimeDetails and subscriptionOfferDetailsItemList is set, depending on the
     * product type.
     */
    public class ProductDetailItem {
        public String productId;
        public PricingPhaseItem oneTimeDetails;
        public List<SubscriptionOfferDetailsItem> subscriptionOfferDetailsItemList;
    }

    public class SubscriptionOfferDetailsItem {
        public List<String> offerTags;
        public String offerToken;
        public List<PricingPhaseItem> pricingPhaseList;
    }

    public class PricingPhaseItem {
        public int billingCycleCount;
        public String billingPeriod;
        public String formattedPrice;
        public long priceAmountMicros;
        public String priceCurrencyCode;
        public int recurrenceMode;
    }

    /**
     * Serialised next to Code and ErrorMessage; it holds one entry per product, in the order of
     * the input list.
     */
    public List<ProductDetailItem> items;
}
