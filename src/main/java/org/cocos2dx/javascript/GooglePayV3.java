/*
 * Bridges the script game's pay calls to the Play Billing client and answers through
 * AppActivity.callJS. init must run first: it builds the client, registers this object as the
 * purchase listener and starts connecting. Every call that reaches the client checks isReady and,
 * while the connection is down, answers its failure value at once. A purchase runs in two steps:
 * payForProduct looks up the product and launches the billing flow, then the outcome arrives in
 * onPurchasesUpdated, which consumes each purchase and sends its data and signature to the game.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay on the Play Billing Library; answers the script game as GooglePayV1 does.
 */
public class GooglePayV3 extends BaseGooglePay implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePayHelper";
    private AppActivity m_activity;
    private BillingClient billingClient;

    @Override
    public void init(AppActivity activity) {
        m_activity = activity;
        // The library requires enablePendingPurchases before build. The listener set here receives
        // every purchase result, whichever call started it.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup result is only logged; the other methods learn the connection state
                // through isReady.
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    private void querySkuDetails(List<String> skus, SkuDetailsResponseListener listener) {
        // Only in-app products are queried, so subscriptions are not found here.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    @Override
    public void payForProduct(final String productId, String extraInfo, final String callbackType) {
        Log.d(TAG, "showPayment: sku=" + productId + ",orderId=" + extraInfo);
        if (!billingClient.isReady()) {
            // -1 is the library's code for a disconnected service, so the game reads the same kind
            // of number from both paths.
            m_activity.callJS(callbackType, "-1");
            return;
        }
        querySkuDetails(Arrays.asList(productId), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int response = billingResult.getResponseCode();
                if (response == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        // An OK answer with no details means the product is not sold, and this is
                        // reported as ITEM_UNAVAILABLE.
                        response = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                    } else {
                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                        // Only one product was asked for, so the first detail is that product. The
                        // code sent next tells only whether the flow opened; the purchase result
                        // comes later in onPurchasesUpdated.
                        response = billingClient.launchBillingFlow(m_activity, params).getResponseCode();
                    }
                }
                Log.d(TAG, "payForProduct: sku=" + productId + ",response=" + response);
                m_activity.callJS(callbackType, response + "");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: responseCode=" + responseCode);
        // The game gets every result code, including a user cancel, before any consuming starts.
        m_activity.callJS("GooglePayonPurchasesUpdated", responseCode + "");
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // ITEM_ALREADY_OWNED means an earlier purchase is still owned. Consuming all owned
            // items frees it and delivers it to the game.
            checkOwnedGoods();
        } else if (purchases != null) {
            for (Purchase purchase : purchases) {
                consume(purchase);
            }
        }
    }

    private void consume(final Purchase purchase) {
        // Consuming makes the product buyable again; the token identifies which purchase is meant.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.d(TAG, "onConsumeResponse: " + billingResult.getResponseCode() + ",purchaseData=" + purchase.getOriginalJson());
                JSONObject dataObj = new JSONObject();
                try {
                    dataObj.put("responseCode", billingResult.getResponseCode());
                    dataObj.put("purchaseData", purchase.getOriginalJson());
                    dataObj.put("purchaseTokenSign", purchase.getSignature());
                    // This is sent for every consume answer, failed ones included, so the game
                    // must read responseCode to tell them apart.
                    m_activity.callJS("OnConsumeProductSuccess", dataObj.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "onConsumeResponse: " + e.toString());
                }
            }
        });
    }

    @Override
    public void queryInventoryAsyc(String products, final String callbackType) {
        // Fail's ordinal is 0, so this is {responseCode:0}.
        final String fail = "{responseCode:" + ResponseCode.Fail.ordinal() + "}";
        if (!billingClient.isReady()) {
            m_activity.callJS(callbackType, fail);
            return;
        }
        // The product ids arrive as one comma-separated text: "a,b" asks for a and b.
        querySkuDetails(Arrays.asList(products.split(",")), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "querySkuDetail-fail");
                    m_activity.callJS(callbackType, fail);
                    return;
                }
                // As GooglePayV1 sends it: the list of details' JSON texts.
                ArrayList<String> details = new ArrayList<>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    details.add(skuDetails.getOriginalJson());
                }
                JSONObject dataCallObj = new JSONObject();
                try {
                    dataCallObj.put("responseCode", ResponseCode.Success.ordinal());
                    dataCallObj.put("data", details);
                    m_activity.callJS(callbackType, dataCallObj.toString());
                } catch (JSONException e) {
                    m_activity.callJS(callbackType, fail);
                }
            }
        });
    }

    @Override
    public void checkOwnedGoods() {
        if (!billingClient.isReady()) {
            return;
        }
        // queryPurchases answers synchronously, without a listener.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Every owned in-app purchase is consumed, so items still owned from an earlier run
            // reach the game through OnConsumeProductSuccess.
            for (Purchase purchase : result.getPurchasesList()) {
                consume(purchase);
            }
        }
    }

    @Override
    public void onResume() {
        // Both resume and pause sweep the owned items, so a purchase left unconsumed is picked up
        // at the next resume or pause.
        checkOwnedGoods();
    }

    @Override
    public void onPause() {
        checkOwnedGoods();
    }

    @Override
    public void onDestroy() {
        // After endConnection, isReady is false, so later calls answer with their failure value.
        billingClient.endConnection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void destory() {
        billingClient.endConnection();
    }
}
