// Stands in for Audience Network's AdSettings: it keeps the test devices.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    public enum IntegrationErrorMode { INTEGRATION_ERROR_CALLBACK_MODE }

    private static final Set<String> testDevices = new HashSet<>();

    // The stand-in always reports errors to the ad's listener.
    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static void clearTestDevices() {
        testDevices.clear();
    }
}
