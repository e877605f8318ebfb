package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Play Billing's BillingClient and the billing service behind it, which is not
 * rebuilt here. Products come from a catalog file (stubs/products.json, or the file that the
 * system property billing.catalog names); purchases are owned by the service, not by a client.
 * It answers unpaid: a flow ends USER_CANCELED unless a test turns paying on.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // Off by default; only tests turn it on, to make a flow pay.
    public static boolean paying;
    // Kept by the service, so they outlast a disconnect and a new client.
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers OK at once on the caller's thread; Play connects asynchronously and can report a
     * failed setup.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        ready = true;
        listener.onBillingSetupFinished(ok());
    }

    /** The service going away under a connected client, as Play reports it. */
    public void loseConnection() {
        ready = false;
        stateListener.onBillingServiceDisconnected();
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers synchronously and OK even when not connected, where Play reports
     * SERVICE_DISCONNECTED; it rereads the catalog each call and throws if the file is missing.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        ProductDetails[] catalog = readCatalog();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.productList) {
            for (ProductDetails item : catalog) {
                if (item.getProductId().equals(asked.productId) && item.getProductType().equals(asked.productType)) {
                    found.add(item);
                }
            }
        }
        listener.onProductDetailsResponse(ok(), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(ok(), found);
    }

    /**
     * Calls the listener before returning, using only the first product and ignoring the activity
     * and offer token; Play shows its purchase screen and reports the outcome later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        if (paying) {
            Purchase purchase = new Purchase(product.getProductId(), product.getProductType(), UUID.randomUUID().toString());
            owned.add(purchase);
            listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The flow was not paid."), null);
        }
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                listener.onConsumeResponse(ok(), params.purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token."), params.purchaseToken);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static ProductDetails[] readCatalog() {
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("billing.catalog", "stubs/products.json")))) {
            return new Gson().fromJson(reader, ProductDetails[].class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
