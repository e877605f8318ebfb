/*
 * Runs one session through GooglePayManager in call order, from Initialise to Disconnect; the
 * manager answers Unity only by message, so the printed lines are the output and nothing is
 * asserted.
 */
package com.fenraren.example;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.fenraren.googlebillinglibrary.GooglePayManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part under Robolectric, the Android host, calling the library as a
 * game would. Each message for Unity is printed by the UnityPlayer stand-in. The billing
 * stand-in stays unpaid, so flows end cancelled and nothing is owned.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Must come before Initialise, which answers 999 when no activity is set.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shows the Android Log lines that EnableLog(true) allows beside Unity's messages.
        ShadowLog.stream = System.out;

        GooglePayManager.Initialise("JavaReceiveObj");
        GooglePayManager manager = GooglePayManager.Instance();
        manager.EnableLog(true);
        manager.QueryProductDetails(BillingClient.ProductType.INAPP, "gems_100,gems_500");
        manager.Purchase("gems_100");
        manager.QueryPurchases(BillingClient.ProductType.INAPP);
        // Nothing is owned in an unpaid run, so this Consume answers ITEM_NOT_OWNED.
        manager.Consume("token-from-an-earlier-purchase");
        manager.QueryProductDetails(BillingClient.ProductType.SUBS, "vip_monthly");
        manager.PurchaseSubscription("vip_monthly", 0);
        manager.Disconnect();
    }
}
