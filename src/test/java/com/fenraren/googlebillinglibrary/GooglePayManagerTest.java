/*
 * Checks GooglePayManager by the messages it sends Unity rather than by return values. Each test
 * starts from a new manager and an unpaid billing service, captures standard output where
 * UnityPlayer prints, makes its calls, then parses the last JSON printed for one method.
 */
package com.fenraren.googlebillinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
    private static final String INAPP = BillingClient.ProductType.INAPP;
    private static final String SUBS = BillingClient.ProductType.SUBS;
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private GooglePayManager manager;

    @Before
    public void setUp() {
        // Both are static, so resetting them keeps one test's manager or paying flag from leaking
        // into the next.
        GooglePayManager.Instance = null;
        BillingClient.paying = false;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Captures UnityPlayer's printed messages until tearDown restores the saved stdout.
        System.setOut(new PrintStream(printed, true));
        manager = GooglePayManager.Instance();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    // The last message that the UnityPlayer stand-in printed for this method.
    private JsonObject last(String method) {
        // The trailing space stops a method such as Purchase from also matching a longer name that
        // begins with it.
        String prefix = "JavaReceiveObj." + method + " ";
        String found = null;
        // Later lines overwrite found, so the last message wins; with no match found stays null
        // and parsing fails the test.
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                found = line.substring(prefix.length());
            }
        }
        return JsonParser.parseString(found).getAsJsonObject();
    }

    private int code(String method) {
        return last(method).get("Code").getAsInt();
    }

    @Test
    public void connectReportsInitAndALostConnection() {
        GooglePayManager.Initialise("JavaReceiveObj");
        assertEquals("{\"Code\":0,\"ErrorMessage\":\"\"}", last("Init").toString());
        assertTrue(manager.IsReady());
        BillingClient client = GooglePayManager.Client();

        // While ready, a second Initialise expects the same client and an Init message saying none
        // was needed.
        GooglePayManager.Initialise("JavaReceiveObj");
        assertEquals("Initialization is not required. isready is true.", last("Init").get("ErrorMessage").getAsString());
        assertSame(client, GooglePayManager.Client());

        // Play's disconnect callback is expected to reach Unity as Init code 997.
        client.loseConnection();
        assertEquals(997, code("Init"));
        assertFalse(manager.IsReady());
    }

    @Test
    public void initialiseWithoutActivityAnswers999() {
        UnityPlayer.currentActivity = null;
        GooglePayManager.Initialise("JavaReceiveObj");
        assertEquals(999, code("Init"));
        assertFalse(manager.IsReady());
    }

    @Test
    public void logsOnlyOnceEnabled() {
        // Logging starts off, so only the message sent after EnableLog(true) reaches the
        // GooglePayManager tag.
        GooglePayManager.LogMessage("hidden");
        manager.EnableLog(true);
        GooglePayManager.LogMessage("shown");
        assertEquals(1, ShadowLog.getLogsForTag("GooglePayManager").size());
        assertEquals("shown", ShadowLog.getLogsForTag("GooglePayManager").get(0).msg);
    }

    @Test
    public void callsBeforeConnectingOrWithoutIdsAreRefused() {
        // Not yet connected: the queries expect 996 but Consume expects 995.
        manager.QueryProductDetails(INAPP, "gems_100");
        assertEquals(996, code("QueryProductDetails"));
        manager.QueryPurchases(INAPP);
        assertEquals(996, code("QueryPurchases"));
        manager.Consume("token");
        assertEquals(995, code("Consume"));

        GooglePayManager.Initialise("JavaReceiveObj");
        // No ids expects 995 and, since null fields are left out, an error result with no items
        // key.
        manager.QueryProductDetails(INAPP);
        assertEquals(995, code("QueryProductDetails"));
        assertFalse(last("QueryProductDetails").has("items"));
    }

    @Test
    public void queryProductDetailsSendsOneTimePrices() {
        GooglePayManager.Initialise("JavaReceiveObj");
        // Ids are one comma-separated string; gems_500 at index 1 shows results keep the requested
        // order.
        manager.QueryProductDetails(INAPP, "gems_100,gems_500");
        JsonObject item = last("QueryProductDetails").getAsJsonArray("items").get(1).getAsJsonObject();
        assertEquals("gems_500", item.get("productId").getAsString());
        JsonObject price = item.getAsJsonObject("oneTimeDetails");
        // Micros are millionths of the unit, so 3990000 is 3.99.
        assertEquals(3990000, price.get("priceAmountMicros").getAsLong());
        assertEquals("$3.99", price.get("formattedPrice").getAsString());
        assertEquals("USD", price.get("priceCurrencyCode").getAsString());
        assertFalse(item.has("subscriptionOfferDetailsItemList"));
        // Details from the last query stay on the manager for lookup by id.
        assertEquals("gems_500", manager.GetProductDetails("gems_500").getProductId());
    }

    @Test
    public void queryProductDetailsSendsSubscriptionOffersWithPhasesInOrder() {
        GooglePayManager.Initialise("JavaReceiveObj");
        manager.QueryProductDetails(SUBS, new String[]{"vip_monthly"});
        JsonObject item = last("QueryProductDetails").getAsJsonArray("items").get(0).getAsJsonObject();
        assertFalse(item.has("oneTimeDetails"));
        JsonObject trial = item.getAsJsonArray("subscriptionOfferDetailsItemList").get(1).getAsJsonObject();
        assertEquals("vip_monthly-trial", trial.get("offerToken").getAsString());
        assertEquals("free-trial", trial.getAsJsonArray("offerTags").get(0).getAsString());
        // Index 1 is the trial offer, its phases in order: one free week (P1W, 0 micros, one
        // cycle), then monthly 4990000 micros, that is 4.99, with recurrenceMode 1, Play's
        // INFINITE_RECURRING.
        JsonObject first = trial.getAsJsonArray("pricingPhaseList").get(0).getAsJsonObject();
        JsonObject then = trial.getAsJsonArray("pricingPhaseList").get(1).getAsJsonObject();
        assertEquals("P1W", first.get("billingPeriod").getAsString());
        assertEquals(0, first.get("priceAmountMicros").getAsLong());
        assertEquals(1, first.get("billingCycleCount").getAsInt());
        assertEquals("P1M", then.get("billingPeriod").getAsString());
        assertEquals(4990000, then.get("priceAmountMicros").getAsLong());
        assertEquals(1, then.get("recurrenceMode").getAsInt());
    }

    @Test
    public void paidPurchaseIsOwnedThenConsumedOnce() {
        // Set before the flow so the billing stub pays, giving code 0 and one purchase in state 1,
        // Play's PURCHASED.
        BillingClient.paying = true;
        GooglePayManager.Initialise("JavaReceiveObj");
        manager.QueryProductDetails(INAPP, "gems_100");
        manager.Purchase("gems_100");
        assertEquals(0, code("Purchase"));
        JsonObject bought = last("Purchase").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("gems_100", bought.getAsJsonArray("productIds").get(0).getAsString());
        assertEquals(1, bought.get("purchaseState").getAsInt());
        String token = bought.get("purchaseToken").getAsString();

        manager.QueryPurchases(INAPP);
        assertEquals(0, code("QueryPurchases"));
        // JsonArray.contains compares by value, so the query must return a purchase with the same
        // ids, token and state.
        assertTrue(last("QueryPurchases").getAsJsonArray("items").contains(bought));

        manager.Consume(token);
        assertEquals(0, code("Consume"));
        // The first Consume removed the purchase, so repeating it expects ITEM_NOT_OWNED.
        manager.Consume(token);
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, code("Consume"));
    }

    @Test
    public void purchaseSubscriptionBuysTheOffer() {
        BillingClient.paying = true;
        GooglePayManager.Initialise("JavaReceiveObj");
        manager.QueryProductDetails(SUBS, "vip_monthly");
        manager.PurchaseSubscription("vip_monthly", 1);
        // Subscriptions report under the Purchase method too.
        assertEquals(0, code("Purchase"));
        JsonObject bought = last("Purchase").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("vip_monthly", bought.getAsJsonArray("productIds").get(0).getAsString());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndOnlyTheLatestQueryIsPurchasable() {
        GooglePayManager.Initialise("JavaReceiveObj");
        manager.QueryProductDetails(INAPP, "gems_100");
        manager.Purchase("gems_100");
        // An unpaid flow ends USER_CANCELED with a null list, so the message has no items.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, code("Purchase"));
        assertFalse(last("Purchase").has("items"));

        // The SUBS query replaces the details that Purchase looks up, so gems_100 is refused with
        // 995.
        manager.QueryProductDetails(SUBS, "vip_monthly");
        manager.Purchase("gems_100");
        assertEquals(995, code("Purchase"));
    }

    @Test
    public void disconnectThenInitialiseBuildsANewClient() {
        GooglePayManager.Initialise("JavaReceiveObj");
        manager.QueryProductDetails(INAPP, "gems_100");
        BillingClient first = GooglePayManager.Client();
        // Disconnect also drops the client, so Client() is null.
        manager.Disconnect();
        assertFalse(manager.IsReady());
        assertNull(GooglePayManager.Client());
        // Without a client, Connect and Purchase expect 996; only Initialise builds a new client.
        manager.Connect();
        assertEquals(996, code("Init"));
        manager.Purchase("gems_100");
        assertEquals(996, code("Purchase"));

        GooglePayManager.Initialise("JavaReceiveObj");
        assertEquals("", last("Init").get("ErrorMessage").getAsString());
        assertTrue(manager.IsReady());
        assertNotEquals(first, GooglePayManager.Client());
    }
}
