/*
 * Connects a Unity game to the Google Play Billing client. Unity calls methods on one shared
 * manager, and each method either answers at once or starts an asynchronous billing request;
 * results are sent back as JSON strings to a Unity receiver object, under the name of the
 * operation. Initialise2 has to run first, because it builds the BillingClient with a purchase
 * listener and starts the connection; the query, purchase and consume methods check readiness
 * before they touch the client. QueryProductDetails caches the product details it returns, and
 * Purchase and PurchaseSubscription look products up in that cache, so a product must be queried
 * before it can be bought.
 */
package com.fenraren.googlebillinglibrary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenraren.result.GameBillingResult;
import com.fenraren.result.GamePurchasesResult;
import com.fenraren.result.ProductDetailResult;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GooglePayManager {
    private static final String TAG = "GooglePayManager";
    /**
     * Holds the lazily created singleton; the Instance() method fills it on first use, and the
     * static entry points for Unity all go through it.
     */
    public static GooglePayManager Instance;
    /**
     * Null until Initialise2 builds it, and null again after Disconnect; IsReady and the
     * not-initialised checks depend on this.
     */
    private BillingClient client;
    private List<ProductDetails> productDetails;
    /**
     * Replaced as a whole by each successful QueryPurchases; a failed query leaves the previous
     * contents in place.
     */
    private List<Purchase> purchases;

    private Context context;
    private Activity activity;
    /**
     * Off by default; only EnableLog turns on the output of LogMessage.
     */
    private boolean isOpenLog;

    private GooglePayManager() {
        isOpenLog = false;
        // Billing callbacks fill this list on another thread while Unity's calls clear and
        // search it.
        productDetails = new CopyOnWriteArrayList<>();
        purchases = new ArrayList<>();
    }

    /**
     * Returns the one shared manager and creates it on the first call, so the static helpers and
     * Unity share the same client and caches.
     */
    public static GooglePayManager Instance() {
        if (Instance == null) {
            Instance = new GooglePayManager();
        }
        return Instance;
    }

    /**
     * Returns null before initialisation and after Disconnect.
     */
    public static BillingClient Client() {
        return Instance().client;
    }

    /**
     * Entry point for Unity; it initialises the singleton against the activity that UnityPlayer
     * currently hosts.
     */
    public static void Initialise(String contextName) {
        Instance().Initialise2(UnityPlayer.currentActivity);
    }

    /**
     * Unity calls methodName on the scene GameObject named JavaReceiveObj and passes the message
     * string. Each report in this class goes through here, so Unity routes on the operation name,
     * for example "Init", "Purchase" or "Consume".
     */
    public static void SendMessageToUnity(String methodName, String message) {
        UnityPlayer.UnitySendMessage("JavaReceiveObj", methodName, message);
    }

    /**
     * Writes at error level under the GooglePayManager tag, and only while logging is enabled.
     */
    public static void LogMessage(String message) {
        if (Instance().isOpenLog) {
            Log.e(TAG, message);
        }
    }

    /**
     * Keeps the activity because launchBillingFlow needs it later, and uses the application
     * context to build the client. If either is missing, code 999 is reported on Init and nothing
     * is built or connected.
     */
    public void Initialise2(Activity activity) {
        this.activity = activity;
        this.context = this.activity == null ? null : this.activity.getApplicationContext();
        if (this.activity == null || this.context == null) {
            SendMessageToUnity("Init", new GameBillingResult(999, "Android - activity or context is null.").getJson());
            return;
        }
        // The client is built only once, so repeated calls reuse it and only reconnect. After
        // Disconnect the field is null, so a fresh client with a new listener is built.
        if (client == null) {
            client = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
                            // Receives the outcome of each billing flow started by Purchase or
                            // PurchaseSubscription. OK forwards the purchase list; any other code
                            // sends a null list with the debug message, and both go to Unity's
                            // Purchase method.
                            int responseCode = result.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                SendMessageToUnity("Purchase", new GamePurchasesResult(list, responseCode, "").getJson());
                            } else {
                                SendMessageToUnity("Purchase", new GamePurchasesResult(null, responseCode, result.getDebugMessage()).getJson());
                            }
                        }
                    })
                    .build();
        }
        Connect();
    }

    /**
     * True only when a client exists and has finished connecting; each billing call first checks
     * this.
     */
    public boolean IsReady() {
        return client != null && client.isReady();
    }

    public void EnableLog(boolean isOpen) {
        isOpenLog = isOpen;
    }

    public void Connect() {
        // An already connected client reports OK immediately instead of starting a second
        // connection. After Disconnect there is no client until Initialise builds one.
        if (IsReady()) {
            SendMessageToUnity("Init", new GameBillingResult(BillingClient.BillingResponseCode.OK, "Initialization is not required. isready is true.").getJson());
        } else if (client == null) {
            SendMessageToUnity("Init", new GameBillingResult(996, "Billing service is not initialise.").getJson());
        } else {
            // The connection is asynchronous, and the setup result arrives later on Init. A later
            // loss of the service also reports on Init, with code 997, so Unity can receive Init
            // more than once for one connection.
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    int code = result.getResponseCode();
                    if (code == BillingClient.BillingResponseCode.OK) {
                        SendMessageToUnity("Init", new GameBillingResult(code, "").getJson());
                    } else {
                        SendMessageToUnity("Init", new GameBillingResult(code, result.getDebugMessage()).getJson());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    SendMessageToUnity("Init", new GameBillingResult(997, "onBillingServiceDisconnected.").getJson());
                }
            });
        }
    }

    /**
     * Ends the connection and drops the client, so IsReady turns false and Connect reports 996
     * until Initialise runs again. The cached product details and purchases are kept.
     */
    public void Disconnect() {
        if (client != null) {
            client.endConnection();
        }
        client = null;
    }

    /**
     * query product details
     *
     * @param productType product type of all queried products
     * @param productIDs  ids of the products to query
     */
    public void QueryProductDetails(String productType, String... productIDs) {
        // Readiness is checked before the ids, so a disconnected client reports 996 even for an
        // empty request.
        if (!IsReady()) {
            SendMessageToUnity("QueryProductDetails", new ProductDetailResult(null, 996, "Billing service is not initialise.").getJson());
            return;
        }
        if (productIDs == null || productIDs.length == 0) {
            SendMessageToUnity("QueryProductDetails", new ProductDetailResult(null, 995, "Need query product is empty.").getJson());
            return;
        }
        // The cache is cleared before the request is sent. Until the callback arrives,
        // GetProductDetails finds nothing, and a failed query leaves the cache empty.
        productDetails.clear();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id gets the same productType; for example, type "inapp" with ids a and b builds
        // two Product entries, both of type inapp.
        for (String id : productIDs) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        client.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                int code = result.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    // The returned products are appended to the list that was just cleared, so
                    // lookups see the products of this query.
                    productDetails.addAll(list);
                    ProductDetailResult detailResult = new ProductDetailResult(list, code, "");
                    // The serialised result is logged only while logging is enabled, and is then
                    // sent unchanged.
                    LogMessage("result:" + detailResult.getJson());
                    SendMessageToUnity("QueryProductDetails", detailResult.getJson());
                } else {
                    SendMessageToUnity("QueryProductDetails", new ProductDetailResult(null, code, result.getDebugMessage()).getJson());
                }
            }
        });
    }

    /**
     * Comma-separated form for Unity callers; "gem_10,gem_50" becomes the two ids gem_10 and
     * gem_50, and no whitespace is trimmed.
     */
    public void QueryProductDetails(String productType, String ids) {
        QueryProductDetails(productType, ids.split(","));
    }

    public void QueryPurchases(String productType) {
        if (!IsReady()) {
            SendMessageToUnity("QueryPurchases", new GamePurchasesResult(null, 996, "Billing service is not initialise.").getJson());
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        client.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    // Clearing before addAll replaces the stored purchases with exactly the list
                    // in this response.
                    purchases.clear();
                    purchases.addAll(purchaseList);
                    SendMessageToUnity("QueryPurchases", new GamePurchasesResult(purchaseList, code, "").getJson());
                } else {
                    SendMessageToUnity("QueryPurchases", new GamePurchasesResult(null, code, billingResult.getDebugMessage()).getJson());
                }
            }
        });
    }

    /**
     * Scans the products cached by the last QueryProductDetails in order and returns the first
     * whose id matches, or null; the purchase methods turn null into code 995.
     */
    public ProductDetails GetProductDetails(String productId) {
        for (ProductDetails item : productDetails) {
            if (item.getProductId().equals(productId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * purchase product
     *
     * @param productId id of a previously queried product
     */
    public void Purchase(String productId) {
        // Product details stay cached after Disconnect, so readiness is checked first; the
        // outcome of the flow comes back through the PurchasesUpdatedListener.
        if (!IsReady()) {
            SendMessageToUnity("Purchase", new GamePurchasesResult(null, 996, "Billing service is not initialise.").getJson());
            return;
        }
        // Only a product returned by an earlier successful QueryProductDetails can be found here.
        ProductDetails detail = GetProductDetails(productId);
        if (detail == null) {
            SendMessageToUnity("Purchase", new GamePurchasesResult(null, 995, "Need purchase product id not found.").getJson());
            return;
        }
        // A single product without an offer token; the result comes back through the listener
        // built in Initialise2, not through this method.
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(detail)
                        .build();
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(productDetailsParams);

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list)
                .build();
        // Launch the billing flow
        client.launchBillingFlow(activity, flowParams);
    }

    /**
     * purchase subscription product
     *
     * @param productId id of a previously queried subscription product
     * @param index     index of the subscription offer to buy
     */
    public void PurchaseSubscription(String productId, int index) {
        // Errors go to Unity's Purchase method, the same method used for one-time purchases, so
        // Unity handles both kinds in one place.
        if (!IsReady()) {
            SendMessageToUnity("Purchase", new GamePurchasesResult(null, 996, "Billing service is not initialise.").getJson());
            return;
        }
        ProductDetails detail = GetProductDetails(productId);
        if (detail == null) {
            SendMessageToUnity("Purchase", new GamePurchasesResult(null, 995, "Need purchase product id not found.").getJson());
            return;
        }
        // The index selects from the subscription offers in the order the billing library gave
        // them. ProductDetailResult serialises the same cached list in the same order, so index 0
        // is the first offer Unity received.
        String offerToken = detail.getSubscriptionOfferDetails().get(index).getOfferToken();
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(detail)
                        .setOfferToken(offerToken)
                        .build();
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(productDetailsParams);

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list)
                .build();
        // Launch the billing flow
        client.launchBillingFlow(activity, flowParams);
    }

    /**
     * consume product
     *
     * @param purchaseToken token of the purchase to consume
     */
    public void Consume(String purchaseToken) {
        // Not-ready is reported on Consume with code 995.
        if (!IsReady()) {
            SendMessageToUnity("Consume", new GameBillingResult(995, "Billing service is not initialise.").getJson());
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // Unity receives only the code and message; the consumed token passed to the callback is
        // not included.
        client.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String consumedToken) {
                int code = result.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    SendMessageToUnity("Consume", new GameBillingResult(code, "").getJson());
                } else {
                    SendMessageToUnity("Consume", new GameBillingResult(code, result.getDebugMessage()).getJson());
                }
            }
        });
    }
}
