// Stands in for AdMob's OnInitializationCompleteListener: told when initialization completed.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
