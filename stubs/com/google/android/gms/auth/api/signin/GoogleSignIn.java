// Stands in for Google Sign-In's GoogleSignIn. The sign-in screen (GoogleSignInClient.ACTION_SIGN_IN) answers with a
// result intent: an account is the string extras EXTRA_ID (needed), EXTRA_EMAIL, EXTRA_DISPLAY_NAME, EXTRA_PHOTO_URL
// and the long EXTRA_EXPIRATION_TIME_SECS (epoch seconds, never expiring if left out); a failure is the int extra
// EXTRA_STATUS_CODE; no account and no status (or no intent) is a cancel, ApiException 12501. The account is kept in
// the app's SharedPreferences PREFS until signOut() or revokeAccess().
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_EXPIRATION_TIME_SECS = "expirationTimeSecs";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    static final String PREFS = "com.google.android.gms.signin";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.contains(EXTRA_ID) ? new GoogleSignInAccount(prefs.getAll()) : null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            int status = data == null ? 12501 : data.getIntExtra(EXTRA_STATUS_CODE, 12501);
            return new Task<>(null, new ApiException(status));
        }
        // The real sign-in screen stores the account itself; the stand-in stores it for the app here.
        Context app = ActivityThread.currentApplication();
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(EXTRA_ID, data.getStringExtra(EXTRA_ID))
                .putString(EXTRA_EMAIL, data.getStringExtra(EXTRA_EMAIL))
                .putString(EXTRA_DISPLAY_NAME, data.getStringExtra(EXTRA_DISPLAY_NAME))
                .putString(EXTRA_PHOTO_URL, data.getStringExtra(EXTRA_PHOTO_URL))
                .putLong(EXTRA_EXPIRATION_TIME_SECS, data.getLongExtra(EXTRA_EXPIRATION_TIME_SECS, Long.MAX_VALUE))
                .commit();
        return new Task<>(getLastSignedInAccount(app), null);
    }
}
