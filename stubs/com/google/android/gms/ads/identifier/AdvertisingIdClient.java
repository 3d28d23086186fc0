// Stands in for Play services' AdvertisingIdClient: one advertising id for this install, made on first use and kept in
// the app's SharedPreferences "com.google.android.gms.ads.identifier"; without Play services there is none.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * There is no main-thread check here, while the library throws IllegalStateException on the
     * main thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
        if (!prefs.contains("id")) {
            prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        return new Info(prefs.getString("id", null));
    }

    /**
     * Info lacks isLimitAdTrackingEnabled, which the library's Info has.
     */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
