// Stands in for AdMob's ServerSideVerificationOptions: the user id and custom data sent with a reward's verification.
package com.google.android.gms.ads.rewarded;

/**
 * Has no getUserId or getCustomData getters, which the SDK's class offers.
 */
public class ServerSideVerificationOptions {
    final String userId;
    final String customData;

    private ServerSideVerificationOptions(String userId, String customData) {
        this.userId = userId;
        this.customData = customData;
    }

    public static final class Builder {
        private String userId;
        private String customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(userId, customData);
        }
    }
}
