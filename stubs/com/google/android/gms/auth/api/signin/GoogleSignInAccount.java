// Stands in for Google Sign-In's GoogleSignInAccount: the account a sign-in result carried, as GoogleSignIn keeps it.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import java.util.Map;

/**
 * Has no id token, server auth code or granted scopes, unlike the library's account.
 */
public class GoogleSignInAccount {
    private final Map<String, ?> values;

    GoogleSignInAccount(Map<String, ?> values) {
        this.values = values;
    }

    public String getId() {
        return (String) values.get(GoogleSignIn.EXTRA_ID);
    }

    public String getEmail() {
        return (String) values.get(GoogleSignIn.EXTRA_EMAIL);
    }

    public String getDisplayName() {
        return (String) values.get(GoogleSignIn.EXTRA_DISPLAY_NAME);
    }

    public Uri getPhotoUrl() {
        String url = (String) values.get(GoogleSignIn.EXTRA_PHOTO_URL);
        return url == null ? null : Uri.parse(url);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= (Long) values.get(GoogleSignIn.EXTRA_EXPIRATION_TIME_SECS);
    }
}
