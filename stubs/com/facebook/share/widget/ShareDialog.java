// Stands in for the Facebook SDK's ShareDialog: shown when the Facebook app is installed, started for result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface + 1;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_QUOTE = "quote";

    // canShow is static; it asks the package manager of the activity the last dialog was made for.
    private static Activity lastActivity;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        lastActivity = activity;
    }

    /**
     * Checks only for the Facebook app, while the SDK also counts its web dialog, which can share
     * links without the app.
     */
    public static boolean canShow(Class<?> contentType) {
        return facebookAppInstalled(lastActivity);
    }

    static boolean facebookAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // Result carries no post id, unlike the SDK's Sharer.Result.
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra(EXTRA_LINK, String.valueOf(content.getContentUrl()))
                .putExtra(EXTRA_QUOTE, content.getQuote());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
