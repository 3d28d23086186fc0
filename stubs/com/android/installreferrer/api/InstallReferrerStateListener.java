// Stands in for the Play Store's Install Referrer listener: told how a connection to the referrer service ended.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
