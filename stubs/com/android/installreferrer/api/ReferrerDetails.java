// Stands in for the Play Store's Install Referrer details; the stand-in client never connects, so none are made.
package com.android.installreferrer.api;

public interface ReferrerDetails {
    String getInstallReferrer();

    long getReferrerClickTimestampSeconds();

    long getInstallBeginTimestampSeconds();
}
