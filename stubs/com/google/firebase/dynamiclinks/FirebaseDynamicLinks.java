// Stands in for Firebase Dynamic Links' FirebaseDynamicLinks: links are built locally (see DynamicLink), and the link
// an app was opened with is the "link" query parameter of the intent's data, or else the data itself.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    public static FirebaseDynamicLinks getInstance() {
        return new FirebaseDynamicLinks();
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return new Task<>(null, null);
        }
        String link = data.getQueryParameter("link");
        return new Task<>(new PendingDynamicLinkData(link == null ? data : Uri.parse(link)), null);
    }
}
