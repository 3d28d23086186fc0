/*
 * Bridges the app's use of the Facebook SDK for login, profile and friend queries, link sharing
 * and game requests. It reports each outcome through AppActivity.dispatchNativeResultEvent, using
 * a caller-chosen event type and a code of 0 (success), 1 (cancel) or 2 (error). getInstance
 * returns one shared instance, and init must run first to store the activity and create the
 * CallbackManager. login, share and invite register their callbacks on that manager, and the
 * dialogs' results reach those callbacks when onActivityResult hands them to it. Profile and
 * friend queries run as asynchronous Graph requests and send the JSON text on success.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * These are the result codes passed as the second argument of dispatchNativeResultEvent; every
     * callback in this class sends one of these three.
     */
    private int RESULT_SUCCESS = 0;
    private int RESULT_CANCEL = 1;
    private int RESULT_ERROR = 2;

    /**
     * Created lazily on the first getInstance call; init later replaces the activity and callback
     * manager on this same instance.
     */
    private static FacebookHelper instance = null;
    private AppActivity mContent = null;
    private CallbackManager callbackManager = null;

    static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }

        return instance;
    }

    /**
     * Must run before login, share or invite, which return early while mContent or callbackManager
     * is null. Calling it again creates a new CallbackManager, so callbacks registered on the old
     * one stop receiving results passed through onActivityResult.
     */
    public void init(AppActivity context) {
        mContent = context;
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Hands activity results to the CallbackManager, which routes them to the login, share or
     * invite callback registered on it. Before init it only logs and drops the result, and
     * exceptions from the SDK are logged, not rethrown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }
        
        Log.e("FacebookHelper","onActivityResult:requestCode= "+requestCode + ";resultCode="+resultCode);   
		try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
		 } catch (Exception e) {
            e.printStackTrace();
            Log.e("FacebookHelper", "Exception e:" + e);
	    } 
    }

    /**
     * The default login asks for the public_profile and email read permissions.
     */
    public void login(final String callbackEventType) {
        login(callbackEventType, Arrays.asList("public_profile", "email"));
    }

    /**
     * Takes the permissions as one comma-separated string. The pieces are not trimmed, so
     * "public_profile, email" yields "public_profile" and " email" with a leading space, and an
     * empty string yields a list holding one empty permission.
     */
    public void login(String callbackEventType, String permissionsListString) {
        if (mContent == null || callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }
		
        String[] arr = permissionsListString.split(",");
        List<String> permissionsList = new ArrayList<>();
        for (String single: arr) {
            permissionsList.add(single);
        }

        login(callbackEventType, permissionsList);
    }

    /**
     * Registers the result callback on the shared LoginManager before starting the login, so the
     * later outcome is reported under this call's event type. The event carries only the result
     * code, with empty strings for the other two arguments.
     */
    public void login(final String callbackEventType, List<String> permissionsList) {
        if (mContent == null || callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("FacebookHelper", "login: success");
                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_SUCCESS, "", "");
            }

            @Override
            public void onCancel() {
                Log.d("FacebookHelper", "login: cancel");
                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_CANCEL, "", "");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("FacebookHelper", "login: error");
                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_ERROR, "", "");
            }
        });


        // If this throws, the caller receives an error result event.
        try {
            LoginManager.getInstance().logInWithReadPermissions(mContent, permissionsList);
        } catch (Exception ex) {
            Log.w("FacebookHelper", "login NATIVE_ONLY: " + ex.getMessage());
            mContent.dispatchNativeResultEvent(callbackEventType, RESULT_ERROR, "", "");
        }
    }

    /**
     * Reports whether the package com.facebook.katana is installed by asking PackageManager for
     * its info; a NameNotFoundException means it is absent. It reads mContent, so init must have
     * run.
     */
    public boolean isInstallFbApp() {
        PackageManager pm = mContent.getPackageManager();
        boolean bIsInstall = true;
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            bIsInstall = false;
        }

        Log.i("isInstallFbApp", "bIsInstall : " + bIsInstall);
        return bIsInstall;
    }

    /**
     * Logged in means a current access token exists and has not expired; no network call is made.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public void logout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
            Log.w("FacebookHelper", "logout: " + ex.getMessage());
        }
    }

    /**
     * Requests the current user's id, name, email, gender and a 400x400 picture. The callback
     * reports an error only when no JSON object came back.
     */
    public void getMeProfiles(final String callbackEventType) {
        try {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (object == null) {
                                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_ERROR, "", "");
                            } else {
                                try {
                                    // Flattens the picture before sending, so
                                    // {"id":"1","picture":{"data":{"url":"u"}}} becomes
                                    // {"id":"1","head":"u"}.
                                    JSONObject subObject = object.getJSONObject("picture");
                                    subObject = subObject.getJSONObject("data");
                                    String picUrl = subObject.getString("url");
                                    object.put("head", picUrl);
                                    object.remove("picture");
                                    mContent.dispatchNativeResultEvent(callbackEventType, RESULT_SUCCESS, "", object.toString());
                                } catch (Exception ex) {
                                    // If picture, data or url is missing, the object is still
                                    // reported as a success, without a head field.
                                    mContent.dispatchNativeResultEvent(callbackEventType, RESULT_SUCCESS, "", object.toString());
								}
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name, email, gender, picture.width(400).height(400)");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception ex) {
            // If building or sending the request throws, the failure is only logged and no event
            // reaches the caller.
            Log.w("FacebookHelper", "getMeProfiles: " + ex.getMessage());
        }
    }

    /**
     * Fetches the user's friends, asking for name and user_ids with a limit of 50. A non-null
     * array is sent as JSON text, and a null array gives an error with an empty payload. If
     * building the request throws, it is only logged and no event is sent.
     */
    public void getFriendProfiles(final String callbackEventType) {
        try {
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray array, GraphResponse response) {
                            if (array != null) {
                                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_SUCCESS, "", array.toString());
                            } else
                                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_ERROR, "", "");
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "name, user_ids");
            parameters.putString("limit", "50");
            request.setParameters(parameters);
            request.executeAsync();

        } catch (Exception ex) {
            Log.w("FacebookHelper", "getFriendProfiles: " + ex.getMessage());
        }
    }

    /**
     * Shares a link described by a JSON string such as {"link":"L","quote":"Q"}. Each key is
     * optional and defaults to an empty string, and unparsable JSON returns with only a log and no
     * event.
     */
    public void share(String msg, final String callbackEventType) {
        if (mContent == null || callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }

        Log.d("FacebookHelper", "share msg:" + msg);
        String url;
        String message;
        try {
            JSONObject jObject = new JSONObject(msg);
            url = jObject.has("link") ? jObject.getString("link") : "";
            message = jObject.has("quote") ? jObject.getString("quote") : "";
        } catch (Exception ex) {
            Log.w("FacebookHelper", "share parse json error");
            return;
        }

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // An absent link becomes Uri.parse(""), and the quote is set only when it is non-empty.
        builder.setContentUrl(Uri.parse(url));
        if (!message.isEmpty()) {
            builder.setQuote(message);
        }

        ShareLinkContent shareLinkContent = builder.build();

        ShareDialog shareDialog = new ShareDialog(mContent);
        // The callback is registered before the dialog opens. Its outcome arrives later through
        // onActivityResult and carries a null payload.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("FacebookHelper", "share: success");
                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_SUCCESS, "", null);
            }

            @Override
            public void onCancel() {
                Log.d("FacebookHelper", "share: cancel");
                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_CANCEL, "", null);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FacebookHelper", "share: error");
                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_ERROR, "", null);
            }
        });

        // The availability check is made against the ShareOpenGraphContent type. When that check
        // fails, or when show throws, the method returns after logging and no result event is
        // sent.
        if (!ShareDialog.canShow(ShareOpenGraphContent.class)) {
            Log.d("FacebookHelper", "share: ShareDialog can not show");
            return;
        }

        try {
            shareDialog.show(shareLinkContent);
        } catch (Exception ex) {
            Log.w("FacebookHelper", "share: " + ex.getMessage());
        }
    }

    /**
     * Sends a game request from a JSON string such as {"message":"M","id":"7"}. Both keys default
     * to empty strings, and bad JSON returns with only a log.
     */
    public void invite(String msg, final String callbackEventType) {
        if (mContent == null || callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }

        String id;
        String message;
        try {
            JSONObject jObject = new JSONObject(msg);
            message = jObject.has("message") ? jObject.getString("message") : "";
            id = jObject.has("id") ? jObject.getString("id") : "";
        } catch (Exception ex) {
            Log.w("FacebookHelper", "invite parse json error");
            return;
        }

        Log.d("FacebookHelper", "invite id: " + id + ", message: " + message);

        // The id is attached as the request's data field.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setData(id)
                .build();

        GameRequestDialog requestDialog = new GameRequestDialog(mContent);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d("FacebookHelper", "invite: success");
                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_SUCCESS, "", null);
            }

            @Override
            public void onCancel() {
                Log.d("FacebookHelper", "invite: cancel");
                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_CANCEL, "", null);
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("FacebookHelper", "invite: error");
                mContent.dispatchNativeResultEvent(callbackEventType, RESULT_ERROR, "", null);
            }
        });

        // If the dialog cannot show this content, or show throws, no result event reaches the
        // caller. Otherwise the outcome arrives through onActivityResult with a null payload.
        if (!requestDialog.canShow(content)) {
            Log.d("FacebookHelper", "invite: GameRequestDialog can not show");
            return;
        }

        try {
            requestDialog.show(content);
        } catch (Exception ex) {
            Log.w("FacebookHelper", "invite: " + ex.getMessage());
        }
    }
}
