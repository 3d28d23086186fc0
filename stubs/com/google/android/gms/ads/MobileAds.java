// Stands in for AdMob's MobileAds: initialization has nothing to set up and completes at once;
// a request configuration is logged with its test device ids.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() { });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        Log.d("MobileAds", "test device ids: " + configuration.testDeviceIds);
    }
}
