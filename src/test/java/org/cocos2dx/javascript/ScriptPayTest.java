/*
 * Checks GooglePayHelper's script-bridge answers against the PlayStore fake. Results are compared
 * as concatenated call(name, argument) strings with the script output that js() returns. Before
 * each test the fake is reset, the activity is set up, and js() is called once to discard the
 * script output produced during setup.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.ScriptServicesTest.call;
import static org.cocos2dx.javascript.ScriptServicesTest.js;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.PlayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScriptPayTest {
    ActivityController<AppActivity> shell;

    @Before
    public void setUp() {
        PlayStore.reset();
        shell = Robolectric.buildActivity(AppActivity.class).setup();
        js();
    }

    /**
     * Builds the expected consume-success callback. The token is nested in escaped purchase JSON,
     * and the signature is "sig-" plus the token.
     */
    private static String consumed(String token) {
        return call("OnConsumeProductSuccess", "{\"responseCode\":0,\"purchaseData\":\"{\\\"purchaseToken\\\":\\\"" + token
                + "\\\"}\",\"purchaseTokenSign\":\"sig-" + token + "\"}");
    }

    @Test
    public void payInPlayedStore() throws Exception {
        // Only "chips" is on sale, so querying "chips,gold" returns just that product.
        PlayStore.sell("chips");
        GooglePayHelper.querySkuDetail("chips,gold", "cbQ");
        GooglePayHelper.showPayment("chips", "order-1", "cbPay");
        // The expected order is the query answer, the pay answer, the purchase update, then the
        // consumption of t1.
        PlayStore.buy("t1");
        assertEquals(call("cbQ", "{\"responseCode\":1,\"data\":\"[{\\\"productId\\\":\\\"chips\\\"}]\"}") + call("cbPay", "0")
                + call("GooglePayonPurchasesUpdated", "0") + consumed("t1"), js());
        // An already-owned purchase is consumed when owned goods are checked.
        PlayStore.own("t2");
        GooglePayHelper.checkOwnedGoods("");
        assertEquals(consumed("t2"), js());
        assertEquals(0, GooglePayHelper.isGoogleAvailable());
        ScriptServicesTest.install("com.google.android.gms");
        assertEquals(1, GooglePayHelper.isGoogleAvailable());
    }

    @Test
    public void payAnswers() {
        // Before V1 is selected, an unsold product gives an empty list and pay code 4. Under V1,
        // paying answers -1. After V3, the query answers "{responseCode:0}" and pay gives 4.
        GooglePayHelper.querySkuDetail("chips", "cbQ");
        GooglePayHelper.showPayment("chips", "o", "cbPay");
        GooglePayHelper.useGooglePayV1();
        GooglePayHelper.showPayment("chips", "o", "cbPay");
        GooglePayHelper.querySkuDetail("chips", "cbQ");
        GooglePayHelper.useGooglePayV3();
        GooglePayHelper.showPayment("chips", "o", "cbPay");
        assertEquals(call("cbQ", "{\"responseCode\":1,\"data\":\"[]\"}") + call("cbPay", "4")
                + call("cbPay", "-1") + call("cbQ", "{responseCode:0}") + call("cbPay", "4"), js());
        // After the activity is destroyed, payment answers -1 and the query answers
        // "{responseCode:0}".
        shell.pause().stop().destroy();
        GooglePayHelper.showPayment("chips", "o", "cbPay");
        GooglePayHelper.querySkuDetail("chips", "cbQ");
        assertEquals(call("cbPay", "-1") + call("cbQ", "{responseCode:0}"), js());
    }
}
