// Stands in for the Facebook SDK's LoginResult; the new token itself becomes AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
