// Stands in for the Facebook SDK's AppLinkData. The deferred link recorded for this install is the system property
// facebook.deferredAppLink: the target URI, optionally followed by a space and the ref; unset means no link.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public static final String PROPERTY = "facebook.deferredAppLink";

    private final Uri targetUri;
    private final String ref;

    private AppLinkData(Uri targetUri, String ref) {
        this.targetUri = targetUri;
        this.ref = ref;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    // Answers on a worker thread, as the SDK does.
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        new Thread(() -> {
            String link = System.getProperty(PROPERTY);
            AppLinkData data = null;
            if (link != null) {
                String[] parts = link.trim().split("\\s+", 2);
                data = new AppLinkData(Uri.parse(parts[0]), parts.length > 1 ? parts[1] : null);
            }
            completionHandler.onDeferredAppLinkDataFetched(data);
        }).start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public String getRef() {
        return ref;
    }
}
