/*
 * Runs Google Sign-In through a lazily created singleton bound to one AppActivity. init stores the
 * activity and builds a sign-in client that asks for the default profile plus email. SignIn
 * launches the sign-in screen with request code RC_SIGN_IN, and the activity must forward its
 * onActivityResult here so the result becomes a login event with a success, cancel or error code.
 * isLoggedIn and isExpired read the last signed-in account cached by the library, while logout and
 * revokeAccess act on the client and only log their completion.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleLoginHelper {

    private static final String TAG = "GoogleLoginHelper";

    private static GoogleLoginHelper instance = null;
    
    /**
     * Set by init; SignIn checks it for null, while the other methods use it without a check.
     */
    private AppActivity mContent = null;

    private static final String GOOGLE_LOGIN_EVENT = "google_Login_event";
    private static final String GOOGLE_GET_ME_PROFILES_EVENT = "google_get_me_profiles_event";

    /**
     * Result codes sent with GOOGLE_LOGIN_EVENT: 0 for success, 1 for a user cancel, 2 for any
     * other failure.
     */
    private int RESULT_SUCCESS = 0;
    private int RESULT_CANCEL = 1;
    private int RESULT_ERROR = 2;

    /**
     * Request code that ties the sign-in activity result back to this helper in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    private TextView mStatusTextView;

    /**
     * Status code that handleSignInResult reports as a cancel rather than an error.
     */
    private static final int GOOGLE_CANCEL_CODE = 12501;
    private CallbackManager callbackManager = null;
   

    /**
     * Returns the one shared helper, creating it on first call; init must still be called on it.
     */
    static GoogleLoginHelper getInstance() {
        if (instance == null) {
            instance = new GoogleLoginHelper();
        }
        return instance;
    }

    /**
     * Builds the client with DEFAULT_SIGN_IN plus the email scope; must run before SignIn, logout
     * or revokeAccess, which all use mGoogleSignInClient.
     */
    public void init(AppActivity mContent) {
        this.mContent = mContent;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)           
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this.mContent, gso);
    }

    /**
     * Only logs and looks up the cached account; the returned account is discarded.
     */
    public void onStart() {       
        Log.w(TAG, "GoogleSignInAccount is onStart");
        GoogleSignIn.getLastSignedInAccount(mContent);        
    }
    /**
     * True when the library holds a cached account from an earlier sign-in; no network call is
     * made.
     */
    public boolean isLoggedIn()
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContent);
        return account != null;
    }
    /**
     * Treats a missing account as expired, so it returns true both when signed out and when the
     * cached account has expired.
     */
    public boolean isExpired(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContent);
        if (account != null) {
            return account.isExpired();
        }
        return true;
    }
    

    /**
     * Returns without effect if init has not run; otherwise splits permissions on commas, e.g.
     * "a,b" gives a two-entry list. A null permissions string throws here.
     */
    public void SignIn(String account, String permissions) {
        if(mContent == null){
            Log.w(TAG, "mContent is not init");
            return;
        }

        String[] parts = permissions.split(",");
        List<String> list = new ArrayList<String>();
        for (String str : parts) {
            list.add(str);
        }
        signInWithPermissions(account, list);
    }

    /**
     * Launches the client's sign-in activity; the outcome arrives later through onActivityResult
     * with RC_SIGN_IN.
     */
    private void signInWithPermissions(String account, List<String> permissions) {

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        Log.w(TAG, "SignIn signInIntent="+signInIntent);
        mContent.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Must be called from the activity's own onActivityResult; other request codes are ignored,
     * and resultCode is not read because success or failure is taken from the task built from
     * data.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Log.w(TAG, "requestCode="+requestCode);
        if (requestCode == RC_SIGN_IN) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }   
    }

    /**
     * getResult throws ApiException on failure, which picks cancel or error; on success the
     * profile fields go into a JSON string with keys name, id, email and head.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.w(TAG, "handleSignInResult handleSignInResult");
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.w(TAG, "google success ="+account.getId());

            JSONObject jData = new JSONObject();
            String name = account.getDisplayName();
            String open_id = account.getId();
            String email = account.getEmail();
            Uri iconUri = account.getPhotoUrl();
            try {
                jData.put("name", name);
                jData.put("id", open_id);
                jData.put("email", email);
                // A null name, email or photo drops that key, since JSONObject.put with null
                // removes the entry.
                jData.put("head", iconUri);
                mContent.dispatchNativeResultEvent(GOOGLE_LOGIN_EVENT, RESULT_SUCCESS, "", jData.toString());
            } catch (Exception e) {
                Log.w(TAG, "put data err:"+e.getMessage());
                mContent.dispatchNativeResultEvent(GOOGLE_LOGIN_EVENT, RESULT_ERROR, "", "");
            }
        } catch (ApiException e) {
            Log.w(TAG, "google signInResult:failed=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed message:" + e.getMessage());
            // Status 12501 is reported as RESULT_CANCEL; every other status is RESULT_ERROR.
            if(e.getStatusCode()== GOOGLE_CANCEL_CODE) {
                mContent.dispatchNativeResultEvent(GOOGLE_LOGIN_EVENT, RESULT_CANCEL, "", "");
            }
            else{
                mContent.dispatchNativeResultEvent(GOOGLE_LOGIN_EVENT, RESULT_ERROR, "", "");
            }
        }
    }   

    /**
     * Signs out through the client; completion is only logged and no event is sent.
     */
    public void logout() {
         if(mGoogleSignInClient != null){
                mGoogleSignInClient.signOut()
                .addOnCompleteListener(mContent, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.w(TAG, "google logout success");
                        
                    }
                });
         }else{
             Log.w(TAG, "google logout mGoogleSignInClient is null");
         }       
    }

    /**
     * Revokes the app's access for the signed-in account; as with logout, only a log line marks
     * completion.
     */
    public void revokeAccess(){
         if(mGoogleSignInClient != null){
            mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(mContent, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.w(TAG, "google revokeAccess success");
                        
                    }
                });
        }else{
            Log.w(TAG, "google revokeAccess mGoogleSignInClient is null");
        }
    }

}
