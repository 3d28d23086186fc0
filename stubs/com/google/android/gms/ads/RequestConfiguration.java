// Stands in for AdMob's RequestConfiguration: carries the test device ids to MobileAds.
package com.google.android.gms.ads;

import java.util.List;

/**
 * Holds only test device ids, not the SDK's content-rating settings.
 */
public class RequestConfiguration {
    final List<String> testDeviceIds;

    RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static final class Builder {
        private List<String> testDeviceIds;

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
