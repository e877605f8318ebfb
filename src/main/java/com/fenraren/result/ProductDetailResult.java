package com.fenraren.result;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts ProductDetails into plain public fields for JSON. items stays null when list is null,
 * as in every error result.
 */
public class ProductDetailResult extends GameBillingResult {
    public ProductDetailResult(List<ProductDetails> list, int code, String msg) {
        super(code, msg);
        if (list != null) {
            items = new ArrayList<>();
            for (ProductDetails item : list) {
                ProductDetailItem item1 = new ProductDetailItem();
                item1.productId = item.getProductId();
                // Only INAPP and SUBS are mapped. INAPP fills oneTimeDetails and SUBS fills
                // subscriptionOfferDetailsItemList, leaving the other null. Any other type keeps
                // only productId.
                if (item.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    ProductDetails.OneTimePurchaseOfferDetails info = item.getOneTimePurchaseOfferDetails();
                    PricingPhaseItem item2 = new PricingPhaseItem();
                    item2.formattedPrice = info.getFormattedPrice();
                    // The amount is in millionths of the currency unit, so 1990000 means 1.99 in
                    // priceCurrencyCode.
                    item2.priceAmountMicros = info.getPriceAmountMicros();
                    item2.priceCurrencyCode = info.getPriceCurrencyCode();
                    item1.oneTimeDetails = item2;
                } else if (item.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    List<ProductDetails.SubscriptionOfferDetails> subList = item.getSubscriptionOfferDetails();
                    List<SubscriptionOfferDetailsItem> list1 = new ArrayList<>();
                    // Offers are kept in the order returned, so Unity can pass a position in this
                    // list to PurchaseSubscription.
                    for (ProductDetails.SubscriptionOfferDetails item2 : subList) {
                        SubscriptionOfferDetailsItem item3 = new SubscriptionOfferDetailsItem();
                        item3.offerTags = item2.getOfferTags();
                        item3.offerToken = item2.getOfferToken();

                        ProductDetails.PricingPhases phases = item2.getPricingPhases();
                        List<ProductDetails.PricingPhase> list2 = phases.getPricingPhaseList();
                        List<PricingPhaseItem> list3 = new ArrayList<>();
                        // Phases are copied in order. For one-time prices billingCycleCount and
                        // recurrenceMode stay 0 and billingPeriod stays null.
                        for (ProductDetails.PricingPhase item4 : list2) {
                            PricingPhaseItem item5 = new PricingPhaseItem();
                            item5.billingCycleCount = item4.getBillingCycleCount();
                            item5.billingPeriod = item4.getBillingPeriod();
                            item5.formattedPrice = item4.getFormattedPrice();
                            item5.priceAmountMicros = item4.getPriceAmountMicros();
                            item5.priceCurrencyCode = item4.getPriceCurrencyCode();
                            item5.recurrenceMode = item4.getRecurrenceMode();
                            list3.add(item5);
                        }
                        item3.pricingPhaseList = list3;
                        list1.add(item3);
                    }
                    item1.subscriptionOfferDetailsItemList = list1;
                }
                items.add(item1);
            }
        }
    }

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

    public List<ProductDetailItem> items;
}
