/*
 * Sets up BillingClient's static lists of products for sale and owned purchases, and feeds
 * purchases to the listener it holds, as a finished billing flow would. The statics outlive a
 * test, so reset belongs before each one.
 */
package com.android.billingclient.api;

import java.util.Arrays;

import org.json.JSONException;

/** Plays the Play Store in tests: what it sells, what the user owns and buys. */
public class PlayStore {
    public static void reset() {
        BillingClient.products.clear();
        BillingClient.owned.clear();
    }

    public static void sell(String sku) throws JSONException {
        BillingClient.products.add(new SkuDetails("{\"productId\":\"" + sku + "\"}"));
    }

    public static Purchase own(String token) throws JSONException {
        // The purchase JSON holds only the token, and the signature is derived from it, so
        // own("t1") signs as "sig-t1".
        Purchase p = new Purchase("{\"purchaseToken\":\"" + token + "\"}", "sig-" + token);
        BillingClient.owned.add(p);
        return p;
    }

    public static void buy(String token) throws JSONException {
        // The purchase is added to the owned list first, so it stays there after the listener is
        // handed it with an OK result.
        BillingClient.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Arrays.asList(own(token)));
    }
}
