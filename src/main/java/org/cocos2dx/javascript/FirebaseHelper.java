/*
 * Builds Firebase Dynamic Links for sharing and reads any dynamic link the launching intent
 * carries, through a lazily created singleton tied to one AppActivity. init must run first: it
 * stores the activity, which later calls use as listener scope, as callJS target and for starting
 * the share chooser, and it initializes the Firebase app. setUrl and setSocialParam fill shared
 * state (domain prefix, social preview tags) that the link builders read. buildShortDeepLink
 * shortens a link, opens a text share chooser with it and reports "1" or the error text to a
 * script callback. getShortDeepLink builds a long link from a play URL, shortens it and reports a
 * JSON array, while getDataUrl hands the incoming link string to caller listeners.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseHelper{
        
    private static final String TAG = "FirebaseHelper";

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static FirebaseHelper instance = null;

    /**
     * Stays null until setSocialParam runs; buildDeepLink reads it on each call, so it must be set
     * first for links to carry preview tags.
     */
    private DynamicLink.SocialMetaTagParameters socialParam = null;

    /**
     * Set by init; Firebase listeners are scoped to it, results go back through its callJS, and
     * shareDeepLink starts the chooser from it.
     */
    public AppActivity mContent = null;

    /**
     * Domain prefix for long links built by buildDeepLink; setUrl overwrites it together with
     * shortUrl.
     */
    private String url = "https://app-links.example";
    /**
     * Domain prefix for the short-link requests; starts equal to url, and setUrl keeps the two the
     * same.
     */
    private String shortUrl = "https://app-links.example"; 
    /**
     * Title for the share chooser and subject; no method of this class assigns it, so
     * shareDeepLink uses its default title.
     */
    private String selectTitle = "";
    /**
     * Share message template; buildShortDeepLink replaces it with a non-empty shareMsg, and an
     * empty shareMsg keeps the previous text.
     */
    private String shareText = "";

    /**
     * Default share text that shareDeepLink uses when shareText is empty.
     */
    private static final String SHARE_PREFIX_TEXT = "เข้าเล่นเกมผ่านคำเชิญลิงค์นี้จะได้รับรางวัลชิปนะ รีบมาเล่นด้วยกัน ";

    /**
     * Returns the one shared helper, creating it on first call; init must still be called on it
     * before any link method.
     */
    static FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    /**
     * Stores the activity and initializes the default Firebase app with it; call once before any
     * link method.
     */
    public void init(AppActivity mContent) {
        this.mContent = mContent;
        FirebaseApp.initializeApp(mContent);       
    }

    /**
     * Builds the social preview tags (title, description, image parsed from url) that
     * buildDeepLink attaches; a later call replaces the previous set.
     */
    public void setSocialParam(String title, String text, String url) {
        Log.d(TAG, "setSocialParam title:"+title);
        Log.d(TAG, "setSocialParam desc:"+text);
        Log.d(TAG, "setSocialParam picurl:"+url);
        socialParam = new DynamicLink.SocialMetaTagParameters.Builder()
                .setDescription(text)
                .setTitle(title)
                .setImageUrl(Uri.parse(url))
                .build();
    }

    /**
     * Sets both the long-link and short-link domain prefix to the same value.
     */
    public void setUrl(String url) {
        shortUrl = url;
        this.url = url;
    }

    /**
     * Builds the long dynamic link synchronously: url as domain prefix, socialParam as preview
     * tags, minVersion as the minimum Android app version and deepLink as the target.
     * getShortDeepLink calls it with minVersion 0.
     */
    public Uri buildDeepLink(Uri deepLink, int minVersion) {
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setDomainUriPrefix(url)
            .setSocialMetaTagParameters(socialParam)
            .setAndroidParameters(
                new DynamicLink.AndroidParameters.Builder()
                    .setMinimumVersion(minVersion)
                    .build())
            .setLink(deepLink)
            .buildDynamicLink();

        Log.d(TAG, "getDynamicLink buildDeepLink: " + dynamicLink.getUri());
        return dynamicLink.getUri();
    }

    /**
     * Requests a short link for an already built long link; on success it opens the share chooser
     * and sends "1" to callBack, on failure it sends the exception text. The request is
     * asynchronous, so the method returns before either happens.
     */
    public void buildShortDeepLink(Uri deepLink, String shareMsg, final String callBack) {        
        // An empty shareMsg keeps the shareText stored by an earlier call; any other value becomes
        // the template for this and later shares.
        if("".equals(shareMsg)){
            this.shareText = this.shareText;
        }else{
            this.shareText = shareMsg;
        }

        // The listener is registered with the activity as scope, so it is removed if the activity
        // stops before the request completes.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(deepLink)
            .setDomainUriPrefix(shortUrl)
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
            .addOnCompleteListener(mContent, new OnCompleteListener<ShortDynamicLink>() {
                @Override
                public void onComplete(Task<ShortDynamicLink> task) {
                    if (task.isSuccessful()) {                       
                        Uri shortLink = task.getResult().getShortLink();
                        Log.d(TAG, "getDynamicLink createLink success:"+shortLink.toString());
                        shareDeepLink(shortLink.toString());
                        // The argument is the three-character literal "1" with its quotes, so it
                        // reads as a string literal rather than a number.
                        mContent.callJS(callBack, "\"1\"");
                    }else{                       
                        Log.e(TAG, "getDynamicLink onComplete-error! Msg:"+task.getException().toString());
                        // Sends the exception text wrapped in the same double quotes.
                        mContent.callJS(callBack, "\""+task.getException().toString()+"\"");
                    }                              
                }
            });
    }

    /**
     * Turns playUrl into a long dynamic link via buildDeepLink, shortens it asynchronously, and
     * sends callBack a one-element JSON array whose object holds responseCode 1 and the short
     * link, or 0 and the quoted error text. It always returns an empty string; the real result
     * arrives only through callBack.
     */
    public String getShortDeepLink( String playUrl, final String callBack) { 
        try {
            // An empty playUrl skips the request, so callBack is never called; a null playUrl
            // throws here and is caught below, also without a callback.
            if(playUrl.length() > 0){
                Uri deepLink = Uri.parse(playUrl);
                Uri longLink = buildDeepLink(deepLink,0);
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(longLink)
                    .setDomainUriPrefix(shortUrl)
                    .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                    .addOnCompleteListener(mContent, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {                       
                            Uri shortLink = task.getResult().getShortLink();
                            Log.d(TAG, "getDynamicLink createLink success:"+shortLink.toString());

                            
                            // Each put has its own try, so a failure on one key still lets the
                            // other be added.
                            JSONObject json_data = new JSONObject();
                            try{
                                json_data.put("responseCode", 1);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try{
                                json_data.put("extraMessage", shortLink.toString());
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Wraps the object in a one-element array, e.g.
                            // [{"responseCode":1,"extraMessage":"<short link>"}].
                            JSONArray json_data_array = new JSONArray();
                            json_data_array.put(json_data);
                            mContent.callJS(callBack, json_data_array);
                        }else{                       
                            Log.e(TAG, "getDynamicLink onComplete-error! Msg:"+task.getException().toString());

                            JSONObject json_data = new JSONObject();
                            try{
                                json_data.put("responseCode", 0);
                                // Both keys share one try here, and the error text keeps its
                                // surrounding quotes inside the JSON string value.
                                json_data.put("extraMessage", "\""+task.getException().toString()+"\"");
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                           
                            JSONArray json_data_array = new JSONArray();
                            json_data_array.put(json_data);
                            mContent.callJS(callBack, json_data_array);
                        }                              
                    }
                }); 
            }
        }catch (Exception e) {
            // Catches failures while building or requesting the link, such as a bad playUrl; these
            // are only logged and callBack is not called.
            Log.e(TAG, "getShortDeepLink Exception:"+e.toString());
            e.printStackTrace();
        }

        return "";       
    }

    /**
     * Opens a system share chooser with a plain text message built from the stored template and
     * the short link.
     */
    private void shareDeepLink(String urlLink) {
        String selectTitle = this.selectTitle;
        // Falls back to the fixed English title when no title is stored.
        if(selectTitle == ""){
            selectTitle = "Invite Friend";
        }

        Intent sendIntent = new Intent();       
        
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, selectTitle);
        // "{0}" in the share text is replaced with the download message, which carries urlLink
        String textStr = shareText == "" ? SHARE_PREFIX_TEXT : shareText;
		// The short link is percent-encoded with Uri.encode so it fits as the url query parameter;
		// a template without "{0}" is sent unchanged.
		textStr = textStr.replace("{0}", "http://game.example/share.php?url=" + Uri.encode(urlLink) + "&game_type=1 click the link and open in browser to download; or copy this message ₱ UOAX679 ₱ and open → Tongits Fun←");

        sendIntent.putExtra(Intent.EXTRA_TEXT,  textStr);   
                       
        mContent.startActivity(Intent.createChooser(sendIntent, selectTitle));
    }

    /**
     * Reads the dynamic link, if any, from the activity's current intent and passes its string to
     * successCb, or "" when there is none; failures go to failureCb. Either listener may be null,
     * and that outcome is then only logged.
     */
    public void getDataUrl(OnSuccessListener<String> successCb, OnFailureListener failureCb){
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(mContent.getIntent())
            .addOnSuccessListener(mContent, new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                    Uri deepLink = null;
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                        Log.e(TAG, "getDynamicLink onSuccess: " + deepLink);
                    } else {
                        Log.e(TAG, "getDynamicLink onSuccess: have no deepLinkData");
                    }
                    if(successCb != null){
                        // Turns a missing link into "" so successCb always receives a non-null
                        // string.
                        String url = deepLink == null ? "" : deepLink.toString();
                        successCb.onSuccess(url);
                    }
                }
            })
            .addOnFailureListener(mContent, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w(TAG, "getDynamicLink:onFailure", e);
                    if(failureCb != null){
                        failureCb.onFailure(e);
                    }
                }
            });
    }
}
