// Stands in for the Facebook SDK's GraphRequest. Without a token the answer is an error; with one, "me" is the
// token's user with the user's picture URL, and the friends list is empty, as the stand-in knows no friends.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    // The stand-in answers the fields it knows whatever is asked.
    public void setParameters(Bundle parameters) {
    }

    // Answers on the main thread, as the SDK does.
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = new GraphResponse(accessToken == null ? "no access token" : null);
            if (meCallback != null) {
                meCallback.onCompleted(accessToken == null ? null : me(), response);
            } else {
                friendsCallback.onCompleted(accessToken == null ? null : new JSONArray(), response);
            }
        });
    }

    private JSONObject me() {
        try {
            String id = accessToken.getUserId();
            JSONObject data = new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture");
            return new JSONObject().put("id", id).put("picture", new JSONObject().put("data", data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
