/*
 * Hosts the Cocos2d-x game surface and exposes static methods that the JavaScript side calls
 * through the engine bridge. Most of these reach the running activity through the static instance
 * that onCreate sets. onCreate sets up helper singletons, a fading splash overlay, a notification
 * channel and attribution, then wipes downloaded hot-update assets when the installed version code
 * has changed. Results go back to script through callJS, which builds a call into a registered
 * function table and evaluates it on the GL thread. The splash fade runs on a background thread:
 * it lowers an alpha counter and posts handler messages, and the UI thread then redraws or removes
 * the overlay. Lifecycle callbacks are forwarded to the helpers.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.sellenex.poker.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.javascript.util.StreamTool;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Splash overlay inflated by initLogo. Null means no overlay is attached, and
     * refreshSplashView resets it to null once the fade ends, which also ends the fade thread's
     * loop.
     */
    private ConstraintLayout mSplashView = null;
    /**
     * Overlay opacity from 0 to 255, where 255 is fully opaque. initLogo resets it to 255, and
     * each fade tick lowers it by 8.
     */
    int logo_alpha = 255;
    /**
     * Created once by initLogo on the thread that calls it, which is the main thread for both
     * callers. Every message it receives just triggers refreshSplashView.
     */
    Handler mHandler = null;
    static final String TAG = "AppActivity";
    /**
     * Returned unchanged by getFcmToken. It starts as an empty string, not null.
     */
    public static String mFcmToken = "";
    /**
     * The activity that static bridge methods act on. Each onCreate that passes the task-root
     * check overwrites it.
     */
    private static AppActivity instance = null;
    private static final String FACEBOOK_REWARDED_VIDEO_AD_PLACEMENT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";

    /**
     * Returns the activity itself, not the application context, so callers can start activities
     * and run code on its UI thread. It may be null.
     */
    public static AppActivity getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //停止创建
        if(!this.isTaskRoot()){
            // When this activity is not the root of its task, setup stops here. It is not
            // finished, and the static instance and helpers keep whatever an earlier onCreate gave
            // them.
            return;
        }

        // Gives the GL view focus so key and touch input goes to the game.
        getGLSurfaceView().requestFocus();
        // Static bridge methods that use getContext() get null until this line runs.
        instance = this;
        // initLogo attaches the overlay to mFrameLayout, so it must run after super.onCreate and
        // before the script side can call nativeBootFinish.
        initLogo();
        // helper
        FacebookHelper.getInstance().init(this);
        GoogleLoginHelper.getInstance().init(this);
        GooglePayHelper.getInstance().init(this);
        PermissionUtil.getInstance().init(this);
        FirebaseHelper.getInstance().init(this);
        // Gives the messaging service a reference to this activity.
        MFirebaseMessagingService.setAppActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Creates the notification channel early, so notifications posted later on Android O and
        // above have a channel to use.
        InitFcm();
        //close android P dialog
        closeAndroidPDialog();

        adjustInit();

        //获取referrer
        fetchDeferredAppLink();
        //sdk ad相关
        GoogleRewardedVideoAdHelper.getInstance().init(this);
        FacebookRewardedVideoAdHelper.getInstance().init(this);

        //位置信息
        AppLocationHelper.getInstance().init(this);

        // Runs last because it calls getVersionCode, which needs the static instance set above. It
        // also opens and closes the engine's local storage before the script side starts.
        checkDelHotUpdate();
    }

    /**
     * Keeps the stored version code in step with the installed one. On first launch it only
     * records the code. After an app update it deletes the downloaded hot-update folder, so assets
     * from the old version are not loaded. Example: stored "12" and installed 13 deletes the
     * folder and stores "13". getVersionCode returns 0 when the lookup fails, which also counts as
     * a change.
     */
    private void checkDelHotUpdate()
    {
        //清除本地资源
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        String lastVerCode = Cocos2dxLocalStorage.getItem("LAST_VER_CODE");
        if (lastVerCode == null)
        {
            Cocos2dxLocalStorage.setItem("LAST_VER_CODE", String.valueOf(getVersionCode()));
        }
        else
        {
            if (Integer.parseInt(lastVerCode) != getVersionCode())
            {
                // The folder lies under the engine's writable path, the same root that stores
                // downloaded assets.
                deleteHotUpdateFile(Cocos2dxHelper.getWritablePath() + "/blackjack-remote-asset");
                Cocos2dxLocalStorage.setItem("LAST_VER_CODE", String.valueOf(getVersionCode()));
            }
        }
        Cocos2dxLocalStorage.destroy();
    }

    /**
     * Wraps the path in a File and hands it to the recursive overload.
     */
    private void deleteHotUpdateFile(String fileName)
    {
        File file = new File(fileName);
        deleteHotUpdateFile(file);
    }

    /**
     * Deletes depth-first: every child is removed before its parent directory, because File.delete
     * only removes empty directories. A path that does not exist is a no-op.
     */
    private void deleteHotUpdateFile(File file)
    {
        if (file.isDirectory())
        {
            File files[] = file.listFiles();
            for (int i=0; i<files.length; i++)
            {
                this.deleteHotUpdateFile(files[i]);
            }
            // The directory itself goes only after the loop has emptied it.
            file.delete();
        }
        else
        {
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Gives AdjustHelper the activity first, then initialises it for the production environment
     * with a five-element array of zeros. onResume, onPause and commonReportEvent later use the
     * same static helper.
     */
    private void adjustInit()
    {
        Integer[] eventArr = {0,0,0,0,0};
        AdjustHelper.initActivity(this);
        AdjustHelper.init("YOUR_ADJUST_APP_TOKEN", "production",eventArr);

    }

    /**
     * Uses reflection on framework internals. The second block fetches the current ActivityThread
     * through its static currentActivityThread method and sets its mHiddenApiWarningShown flag to
     * true. ActivityThread checks that flag before showing the Android 9 warning dialog about
     * non-SDK interface use. Each block has its own try, so a failure in the first does not stop
     * the second, and both failures are only logged.
     */
    private void closeAndroidPDialog(){
        try {
            // Looks up a hidden constructor and makes it accessible. The result is not kept; only
            // the reflective lookup itself happens.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // Passing null as the target works because currentActivityThread is static.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            Log.i(TAG, "closeAndroidPDialog: faile"+e.getMessage());
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The chooser asks for RGB565 colour, no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
         //create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all three helpers in turn. No request code is filtered here, so
        // each helper sees codes that belong to the others.
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        GooglePayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        Log.w(TAG, "onResume: ");
        super.onResume();

        // The helpers are resumed after super.onResume, once the activity and GL view are active
        // again.
        GooglePayHelper.getInstance().onResume();
        AdjustHelper.onResume();
        GoogleRewardedVideoAdHelper.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each helper is paused after super.onPause, so it sees the activity already paused.
        AdjustHelper.onPause();
        GooglePayHelper.getInstance().onPause();
        GoogleRewardedVideoAdHelper.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        // Releases the payment helper before super.onDestroy tears down the activity.
        GooglePayHelper.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Replaces the stored intent so that later getIntent calls, such as GetFcmData, read the
        // extras of this newest intent and not the launch intent.
        setIntent(intent);

        // 通知js onNewIntent
        callJS("onActivityNewIntent", "");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outSavedInstanceState) {
        super.onSaveInstanceState(outSavedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the sign-in helper needs onStart.
        GoogleLoginHelper.getInstance().onStart();
    }

    //commons.start
    static void openWebView(String url) {
        // Opens url with whichever ACTION_VIEW handler the system picks. An empty string does
        // nothing. A missing handler or a null static instance throws inside the try, and the
        // exception is only logged.
        Log.d("openWebView", url);
        try {
            if (!url.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                AppActivity.getContext().startActivity(intent);
            }
        } catch (Exception ex) {
            Log.e("openWebView ", ex.toString());
        }
    }

    static void openAppMarket(String packageName) {
        // Opens the store's market: URI through a chooser titled "SELECT". If starting it throws,
        // it falls back to the store's web page for the same package through openWebView.
        Log.d("openAppMarket", packageName);
        try {
            String url = "market://details?id=" + packageName;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            AppActivity.getContext().startActivity(Intent.createChooser(i, "SELECT"));
        } catch (Exception e) {
            e.printStackTrace();
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            openWebView(url);
        }
    }
    //commons.end

    private void initLogo() {
        // Shows the splash and arms the fade. It inflates and attaches an overlay only when none
        // is attached, so a reboot during a fade reuses the existing view. isFading and the alpha
        // are reset on every call, so a running fade starts over from opaque. It must run on the
        // main thread because it touches views and creates the handler.
        Log.d("appActivity", "onGameLoadInit");
        if (mSplashView == null) {
            mSplashView = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.splash_slogan, null);
            mFrameLayout.addView(mSplashView);
        }

        isFading = true;
        logo_alpha = 255;
        if (mHandler == null) {
            // The no-argument Handler binds to the calling thread's Looper, which is the main
            // thread for both callers of initLogo. Its messages therefore reach refreshSplashView
            // on the UI thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        refreshSplashView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    /**
     * Runs on the UI thread for each fade tick. It applies the current alpha: 255 maps to 1.0, and
     * 127 maps to about 0.498. Once isFading is false, it detaches the overlay and nulls the
     * field.
     */
    void refreshSplashView() {
        if (mSplashView != null) {
            mSplashView.setAlpha(logo_alpha / 255f);
            mSplashView.invalidate();
        }
        if(!isFading){
            mFrameLayout.removeView(mSplashView);
            mSplashView = null;
        }
    }

    /**
     * Static entry that starts the splash fade on the running activity. It throws if no activity
     * has been registered.
     */
    static void nativeBootFinish() {
        Log.d(TAG, "nativeBootFinish finished");
        AppActivity.getContext().closeLogo();
    }

    /**
     * Static entry that brings the splash back in full opacity through showLogo.
     */
    static void nativeReboot() {
        Log.d(TAG, "nativeReboot start");
        AppActivity.getContext().showLogo();
    }

    /**
     * Posts initLogo to the UI thread, because it adds views and may create the handler. Posting
     * does not wait for it to run.
     */
    public void showLogo() {
        Log.d("appActivity", "onGameReLoad");
        try {
            AppActivity.getContext().runOnUiThread(
                    new Runnable() {
                        public void run() {
                            Log.d(TAG, "show logo");
                            initLogo();
                        }
                    }
            );
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * True while the splash should stay up. initLogo sets it, and updatelogoAlpha clears it when
     * the alpha reaches 0. The fade thread and the UI thread both read it.
     */
    boolean isFading = true;

    /**
     * Starts a background thread that ticks about every 10 ms until the fade ends. From 255 the
     * alpha falls by 8 per tick: 247, 239 and so on down to 7 after 31 ticks. The 32nd tick sets
     * it to 0 and clears isFading, so a full fade takes about 320 ms plus scheduling delay.
     */
    public void closeLogo() {
        Log.d("appActivity", "onGameLoadComplete");
        try {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "remove logo");
                            // The loop stops once the last tick clears isFading, or right away if
                            // the splash view is already gone.
                            while (isFading) {
                                if (mSplashView != null) {
                                    try {
                                        // The sleep comes before each update, so the first visible
                                        // change happens about 10 ms after closeLogo.
                                        Thread.sleep(10);
                                        updatelogoAlpha();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
            ).start();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Runs on the fade thread and posts one message per call, so the UI thread redraws once per
     * tick.
     */
    private void updatelogoAlpha() {
        // Example: at 7, 7 - 8 = -1 fails the test, so the alpha is clamped to 0 instead of going
        // negative.
        if (logo_alpha - 8 >= 0) {
            logo_alpha -= 8;
        } else {
            logo_alpha = 0;
            // Clearing isFading here makes the next refreshSplashView call, from the message sent
            // just below, remove the splash view.
            isFading = false;
        }
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            mHandler.sendMessage(msg);
        }
    }

    //common.start

    public void startThreadGetHttpData(String httpUrl) {
        // Shorthand for a GET request with no body.
        startThreadGetHttpData(httpUrl, "GET", "");
    }

    /**
     * Fire-and-forget: getHttpData runs on a new thread, and its returned body is discarded. It
     * goes through the static instance, not this object.
     */
    public void startThreadGetHttpData(final String url, final String method, final String postData) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        AppActivity.getContext().getHttpData(url, method, postData);
                    }
                }
        ).start();
    }

    /**
     * Blocking request with 5-second connect and read timeouts. A body is written only when
     * postData is non-empty. Only HTTP 200 returns the response text. Any other status, any
     * exception (including a null postData) and any read failure return null. The connection is
     * disconnected in every case.
     */
    public String getHttpData(String url, String method, String postData) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod(method);
            if (postData.length() > 0) {
                // Output must be enabled before getOutputStream is called, and the body is fully
                // written and closed before the response is requested.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                OutputStream os = conn.getOutputStream();
                os.write(postData.getBytes());
                os.flush();
                os.close();
            }
            // Reading the response code is what sends the request and waits for the reply, so
            // timeouts show up here as exceptions.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                byte[] bytes = StreamTool.read(is);
                is.close();
                return new String(bytes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Returns false when there is no active network or when the connectivity service cannot be
     * reached. Otherwise it returns whether the active network reports itself available.
     */
    public static boolean networkReachable() {
        boolean bRet = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            if (network != null) {
                bRet = network.isAvailable();
            }
        } catch (Exception e) {
            Log.w("networkReachable", "ConnectivityManager can not get");
        }
        return bRet;
    }

    /**
     * Both null and empty input give "". Otherwise the result is single-line Base64 text: "hi"
     * becomes "aGk=". That output uses only letters, digits, +, / and =, so it can sit inside the
     * quoted JavaScript strings built below.
     */
    public static String eventDataEncode(String data) {
        if (null == data)
            return "";
        if (data.isEmpty())
            return "";
        data = new String(Base64.encode(data.getBytes(), Base64.NO_WRAP));
        return data;
    }

    /**
     * The inverse of eventDataEncode, with the same null and empty handling. Input that is not
     * valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String eventDataDecode(String data) {
        if (data == null)
            return "";
        if (data.isEmpty())
            return "";
        data = new String(Base64.decode(data.getBytes(), Base64.NO_WRAP));
        return data;
    }

    /**
     * Builds a JavaScript statement that dispatches a custom engine event named function, with a
     * JSON string as its user data. Example: function "pay", code 1, message "ok" and data "x"
     * give the user data {"result": 1, "message": "ok" , "data": "eA=="}. The data field is
     * Base64, and the message is inserted as is.
     */
    public void dispatchNativeResultEvent(String function, int resultCode, String resultMessage, String resultData) {
        // The \\\" sequences become \" in the JavaScript source, and JavaScript turns them back
        // into plain quotes inside the setUserData string literal.
        String data = "{\\\"result\\\": " + resultCode + ", \\\"message\\\": \\\"" + resultMessage + "\\\" , \\\"data\\\": \\\"" + AppActivity.eventDataEncode(resultData) + "\\\"}";
        String eventStr = "var event = new cc.Event.EventCustom(\"" + function + "\", false);event.setUserData(\"" + data + "\");cc.director.dispatchEvent(event);";
        Log.d(TAG, eventStr);
        callJS(eventStr);
    }

    /**
     * A null array becomes "[]". The array's text is then wrapped in the outer brackets of the
     * two-string overload, so the function receives one array argument. Example:
     * [{"responseCode":1}] becomes apply(null,[[{"responseCode":1}]]).
     */
    public void callJS(String function, JSONArray jsonArray) {
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        String jargs = jsonArray.toString();
        callJS(function, jargs);
    }

    /**
     * jargs is raw JavaScript argument-list text. Example: "\"abc\"" gives apply(null,["abc"]),
     * "4" passes the number 4, and "" passes no arguments. The function must already be registered
     * in jsb.__REGFUN__ by script; otherwise the evaluation fails and the error is only logged.
     */
    public void callJS(String function, String jargs) {
        if (jargs == null) {
            jargs = "";
        }
        final String js = "jsb[\"__REGFUN__\"][\"" + function + "\"].apply(null,[" + jargs + "]);";
        callJS(js);
    }

    public void callJS(final String jscode) {
        // Evaluation is posted to the GL thread, where the engine's JavaScript context runs. Calls
        // can therefore come from any thread and return before the script has run.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "JSCODE:" + jscode);
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(jscode);
                } catch (Exception e) {
                    Log.e(TAG, "RUN JSCODE ERROR: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 提供给js调用的function
     */

    public static String getVersionName() {
        // Reads this package's own PackageInfo. Any failure, including a null static instance,
        // returns "".
        try {
            PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return pi.versionName;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Uses the int versionCode field. Any failure returns 0, which checkDelHotUpdate treats as a
     * version change.
     */
    public static int getVersionCode() {
        try {
            PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String getNativePackageName() {
        try {
            // Returns the package name recorded in PackageInfo, or "" on any failure.
            PackageInfo pi = AppActivity.getContext().getPackageManager().getPackageInfo(AppActivity.getContext().getPackageName(), 0);
            return pi.packageName;
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getTimeZone() {
        try {
            // Returns the default zone's ID, such as "Europe/Paris", or "" if reading it fails.
            String currentTimeZone = TimeZone.getDefault().getID();
            return currentTimeZone;
        } catch (Exception ex) {
            Log.e(TAG, "getTimeZone ERROR: " + ex.getMessage());
            return "";
        }
    }
    //common.end

    //region 分享,登录,礼物,付款什么的
    public static void login(String profile) {
        // This and the following Facebook entries only forward to the FacebookHelper singleton
        // that onCreate initialised. They add no checks of their own.
        FacebookHelper.getInstance().login(profile);
    }

    public static void login(String profile, String permissions) {
        FacebookHelper.getInstance().login(profile, permissions);
    }

    public static boolean isLoggedIn() {
        return FacebookHelper.getInstance().isLoggedIn();
    }

    public static void logout() {
        FacebookHelper.getInstance().logout();
    }

    public static void getMeProfiles(String function) {
        FacebookHelper.getInstance().getMeProfiles(function);
    }

    public static void getFriendProfiles(String function) {
        FacebookHelper.getInstance().getFriendProfiles(function);
    }

    public static void share(String url, String extBack) {
        FacebookHelper.getInstance().share(url, extBack);
    }

    public static void invite(String appLinkUrl, String previewImageUrl) {
        FacebookHelper.getInstance().invite(appLinkUrl, previewImageUrl);
    }


    //google SignIn
    public static void googleLogin(String serverId, String function) {
        // Sign-in, sign-out and revoke only forward to GoogleLoginHelper. Sign-in results come
        // back through onActivityResult.
        GoogleLoginHelper.getInstance().SignIn(serverId, function);
    }

    //google SignOut
    public static void googleLogout() {
        GoogleLoginHelper.getInstance().logout();
    }

    //google revokeAccess
    public static void revokeAccess() {
        GoogleLoginHelper.getInstance().revokeAccess();
    }


    //endregion

    //region terminal
    public static String getTerminalInfo() {
        // Device-information strings come straight from PermissionUtil.
        return PermissionUtil.getInstance().getTerminalInfo();
    }

    public static String getOtherDeviceInfo() {
        return PermissionUtil.getInstance().getOtherDeviceInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dispatches on the request code that getPermissions or the helpers used. Code 1 looks
        // only at the first result. Codes 3 and 4 need every entry granted. Code 2 does nothing.
        // When a request is interrupted, Android delivers empty arrays, and then only a log line
        // is written and no script callback fires.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //如果请求被拒绝，那么通常grantResults数组为空
        if(permissions.length >= 1 && grantResults.length >= 1){
            if(requestCode == 1)
            {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Retries the album selection with the type saved when the permission was
                    // requested. With the permission now granted, the retry skips the check and
                    // opens AlbumActivity.
                    startAlbumSelection(sAlbumSelectionType);
                }
                else
                {
                    callJS("onRequestPermissionsAlbumFail", "");
                }
            }
            else if(requestCode == 2)
            {

            }
            else if (requestCode == 3)
            {
                boolean bGranted = true;
                for (int i = 0; i < grantResults.length; ++i)
                {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                        bGranted = false;
                        break;
                    }
                }

                if (bGranted)
                {
                    Log.d("PermissionsResult", "grantResults is success");
                    // No arguments are passed to the script callback on success or failure for
                    // code 3.
                    callJS("onRequestPermissionsSucc", "");
                }
                else
                {
                    callJS("onRequestPermissionsFail", "");
                }
            }
            else if (requestCode == 4)
            {

                boolean bGranted = true;
                for (int i = 0; i < grantResults.length; ++i)
                {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                        bGranted = false;
                        break;
                    }
                }

                if (bGranted)
                {
                    Log.d("PermissionsResult", "grantResults is success");
                    // The "4" is argument-list text, so the callback receives the number 4:
                    // apply(null,[4]).
                    callJS("onApplyLocationPermissionsucc", "4");
                }
                else
                {
                    callJS("onApplyLocationPermissionfail", "4");
                }
            }
        }
        else {
            Log.d("PermissionsResult", "grantResults length is 0");
        }
    }

    /**
     * Opens the system app-details screen for this package, where the user can grant permissions
     * by hand. Failures are only logged.
     */
    public static void openSettingActivity() {
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Log.d("AppActivity", "getPackageName(): " + getContext().getPackageName());
            localIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
            getContext().startActivity(localIntent);
        } catch (Exception e) {
            Log.d("openSettingActivity", "openSettingActivity Exception");
        }
    }

    /**
     * The album type waiting on the storage permission. It holds only one pending request, so a
     * second request before the result arrives overwrites the first type.
     */
    static int sAlbumSelectionType;

    /**
     * Returns 1 when AlbumActivity was started. It returns 0 when it had to ask for permission
     * first, or on any exception. The storage check applies only from API 23 up to API 32; below
     * 23 and from API 33 on, it opens the album directly. Example: on API 30 without the
     * permission, it requests with code 1 and returns 0, and onRequestPermissionsResult later
     * calls it again.
     */
    public static int startAlbumSelection(int type)
    {
        try {
            Log.d("appActivity", "startAlbumSelection");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            {
                //版本判断

                if(ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {

                    getPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    // The type is saved right after the request is made. The request is
                    // asynchronous, and its result arrives later on the main thread, where the
                    // saved type is read.
                    sAlbumSelectionType = type;
                    Log.d("appActivity", "startAlbumSelection if  : " + type);
                    return 0;
                }
            }

            Intent intent = new Intent(Cocos2dxHelper.getActivity(), AlbumActivity.class);
            intent.putExtra("type", type);
            Cocos2dxHelper.getActivity().startActivity(intent);
            Log.d("appActivity", "startAlbumSelection else  : " + type);
            return 1;
        } catch (Exception e) {
            Log.d("appActivity", "startAlbumSelection Exception : " + e.toString());
            return 0;
        }
    }

    /**
     * The result comes back to onRequestPermissionsResult with the same requestCode. Exceptions
     * are only logged.
     */
    public static void getPermissions(String[] permissions, int requestCode)
    {
        try
        {
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, requestCode);
        }
        catch (Exception e)
        {
            Log.d("getPermissions", e.getMessage());
        }
    }
    //endregion

    //region Fcm

    /**
     * referrer start
     */

    private void fetchDeferredAppLink()
    {
        // Asks the Facebook SDK for a deferred app link. The callback runs later, off the caller's
        // thread. It builds a utm-style referrer and hands it to s2sReferrerReceiver, which is
        // initialised and executed only the first time. Later calls just replace the referrer. A
        // null result is only logged.
        AppLinkData.fetchDeferredAppLinkData(this,  //than 'this' is your Activity or Application context
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        Log.d("AppLinkData","AppLinkData.fetchDeferredAppLinkData onDeferredAppLinkDataFetched");

                        try {

                            if(appLinkData == null)
                            {
                                Log.d("AppLinkData","AppLinkData is null");
                            }else {
                                String ref = appLinkData.getRef();
                                Uri targetUrl = appLinkData.getTargetUri();
                                // A link without a target URI throws here, and the catch below
                                // logs it.
                                String targetUrlText = targetUrl.toString();

                                // A target without the "app://" marker carries no campaign content.
                                int marker = targetUrlText.indexOf("app://");
                                String utmContent = marker < 0 ? "" : targetUrlText.substring(marker + 6, targetUrlText.length());

                                // Example: content "spring" and ref "abc" give
                                // utm_source=facebook&utm_medium=cpc&utm_content=spring&fb_ref=abc.
                                String referrer ="utm_source=facebook&utm_medium=cpc&utm_content="+utmContent;

                                if(ref != null)
                                {
                                    referrer += "&fb_ref="+ref;
                                }

                                s2sReferrerReceiver referrerReceiver = s2sReferrerReceiver.getInstance();
                                // Initialisation and execute run once per receiver instance. After
                                // that only the stored referrer changes.
                                if(!referrerReceiver.isInit()){
                                    referrerReceiver.init(Cocos2dxHelper.getActivity());
                                    referrerReceiver.setReferrer(referrer);
                                    referrerReceiver.execute();
                                }else {
                                    referrerReceiver.setReferrer(referrer);
                                }

                                Log.d("AppLinkData","AppLinkData ref:"+referrer);
                            }

                        }catch (Exception e)
                        {
                            Log.e("AppLinkData","AppLinkData Exception:"+e.toString());
                            e.printStackTrace();
                        }


                    }
                }
        );
    }

    public static String getFcmToken(){
        // Returns the static field as is; this method never fetches a new token.
        return mFcmToken;
    }

    /**
     * Each extra becomes a JSON entry under its own key. Any exception during the loop is logged,
     * and the keys added so far are still returned.
     */
    public static String GetFcmData(){
        JSONObject jsonObject = new JSONObject();
        try {
            // Reads the extras of the latest intent (onNewIntent calls setIntent). With no extras
            // the result is "{}".
            if (AppActivity.getContext().getIntent().getExtras() != null) {
                for (String key : AppActivity.getContext().getIntent().getExtras().keySet()) {
                    Object value = AppActivity.getContext().getIntent().getExtras().get(key);
                    Log.d(TAG, "FCM : Key: " + key + " Value: " + value);
                    jsonObject.put(key, value);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "GetFcmDataError: " + e.toString());
        }
        Log.d(TAG, "FCM GetFcmData JAVA RETURN: " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Notification channels exist only on Android O and above, so older versions skip this.
     * Creating a channel whose ID already exists does not add a second one.
     */
    private void InitFcm(){
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Reads the messaging service's static Token, a separate field from mFcmToken.
     */
    public static String getNewToken(){

        Log.d("AppActivity","JSCALL getNewToken!!ret="+MFirebaseMessagingService.Token);

        return MFirebaseMessagingService.Token;
    }
    //endregion

    public static void copyStrToClip(final String copyStr)
    {
        // The clipboard is written on the UI thread under the label "mytext". A null static
        // instance makes the post throw, and that is only logged.
        try {
            Log.i("copyStrToClip:", copyStr);
            getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("mytext", copyStr));
                }
            });
        } catch (Exception e) {
            Log.e("copyStrToClip", e.toString());
        }
    }

    /**
     * Reads the clipboard on the UI thread and always answers callBack when it is non-empty. A
     * plain-text first item is passed as a quoted Base64 string, and every other case passes no
     * arguments. Example: clipboard "hi" gives apply(null,["aGk="]). An empty callBack means no
     * callback at all.
     */
    public static void getSysClipboardText(final String callBack)
    {
        try {
            getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        Log.d(TAG, "getSysClipboardText start: ");
                        // Clips without a text/plain type, such as HTML-only clips, fall through
                        // to the empty callback.
                        if (clipboard.hasPrimaryClip()
                                && clipboard.getPrimaryClipDescription().hasMimeType("text/plain")) {
                            ClipData primaryClip = clipboard.getPrimaryClip();
                            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                                // An item with no text makes getText() return null, so toString
                                // throws. The catch below then sends the empty callback.
                                String text = primaryClip.getItemAt(0).getText().toString();
                                String encoded;
                                if (text != null) {
                                    encoded = AppActivity.eventDataEncode(text);
                                } else {
                                    encoded = "";
                                }
                                Log.d(TAG, "getSysClipboardText onResume: " + encoded);
                                if (callBack.length() > 0) {
                                    AppActivity.getContext().callJS(callBack, "\"" + encoded + "\"");
                                    // The return stops the fall-through below from sending a
                                    // second, empty callback.
                                    return;
                                }
                            }
                        }
                        Log.d(TAG, "getSysClipboardText start 1111: ");
                        if (callBack.length() > 0) {
                            Log.d(TAG, "getSysClipboardText start 2222: ");
                            AppActivity.getContext().callJS(callBack, "");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getSysClipboardText msg onLog" + e.toString());
                        if (callBack.length() > 0) {
                            AppActivity.getContext().callJS(callBack, "");
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("getSysClipboardText", e.toString());
            if (callBack.length() > 0) {
                getContext().callJS(callBack, "");
            }
        }
    }

    /**
     * Runs on a new thread because getAdvertisingIdInfo must not be called on the main thread. A
     * callback is sent only when Play services report SUCCESS; otherwise nothing is sent. The
     * script receives [{"responseCode":1,"extraMessage":"\"<id>\""}], where the quotes are part of
     * the string. A failed lookup gives "\"null\"".
     */
    public static void getAdvertisingId(final String callBack)
    {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "getAdvertisingId");
                    int status = GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(Cocos2dxHelper.getActivity());
                    Log.d(TAG, "getAdvertisingId checkPlayServices result " + status);
                    if (status == ConnectionResult.SUCCESS) {
                        String advertId = null;
                        AdvertisingIdClient.Info adInfo;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppActivity.getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                            adInfo = null;
                        }
                        if (adInfo != null) {
                            advertId = adInfo.getId();
                        }
                        Log.d(TAG, " advertId : " + advertId);
                        JSONObject mJSON = new JSONObject();
                        try {
                            mJSON.put("responseCode", 1);
                            mJSON.put("extraMessage", "\"" + advertId + "\"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(mJSON);
                        AppActivity.getContext().callJS(callBack, jsonArray);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAndroidID()
    {
        String androidId;
        try {
            // Returns "" both when the setting is missing and when reading it throws.
            androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            androidId = "";
        }
        return androidId != null ? androidId : "";
    }

    /**
     * Only NameNotFoundException is turned into false, so other exceptions, such as a null static
     * instance, reach the caller. On Android 11 and later, packages that the app's manifest does
     * not make visible also read as not installed.
     */
    public static boolean isAppInstalled(String packageName)
    {
        try {
            Log.d(TAG, "isAppInstalled packageName:" + packageName);
            getContext().getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a smsto: intent with the body in the sms_body extra. When the named messaging package
     * is installed, the intent is started directly and the system picks the handler. Otherwise a
     * chooser opens only if some activity resolves it, and if none does, nothing happens.
     */
    public static void startSMS(String phone, String body)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + phone));
            intent.putExtra("sms_body", body);
            if (isAppInstalled("com.android.mms")) {
                Cocos2dxHelper.getActivity().startActivity(intent);
            } else if (intent.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager()) != null) {
                Cocos2dxHelper.getActivity().startActivity(Intent.createChooser(intent, "select sms app"));
            }
        } catch (Exception e) {
            Log.e("AppJniHelper", "openSms:" + e);
        }
    }

    // 0: 未连接, 1: 移动网络, 2: WIFI
    public static int getConnectStatus()
    {
        // Mobile is checked before Wi-Fi, so when both report CONNECTED the result is 1.
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.getActiveNetworkInfo();
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
            Log.i("通知", "GPRS网络已连接");
            return 1;
        }
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
            Log.i("通知", "WIFI网络已连接");
            return 2;
        }
        return 0;
    }

    // 格式: level_scale_status
    public static String getBatteryStatusInfo()
    {
        // Registering a null receiver for the sticky battery broadcast returns the last such
        // intent without subscribing to updates. Example: level 57, scale 100 and a charging
        // status give "57_100_under charge". A missing status extra reads as 0, which matches no
        // case and gives "unknown".
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent intent = getContext().registerReceiver(null, filter);
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 0);
        int status = intent.getIntExtra("status", 0);
        String statusStr;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                statusStr = "no battery";
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                statusStr = "under charge";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusStr = "discharge";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusStr = "not charged";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                statusStr = "charged";
                break;
            default:
                statusStr = "unknown";
                break;
        }
        return level + "_" + scale + "_" + statusStr;
    }

    public static void openFacebookPage(String pageId, String pageUrl)
    {
        Log.w(TAG, "openFacebookFans ");
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getFacebookPageURL(getContext(), pageId, pageUrl)));
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
            } catch (Exception e2) {
                Log.e(TAG, e.toString());
            }
        }
    }

    // 已安装facebook时用fb://page打开，否则用网页地址
    private static String getFacebookPageURL(Context context, String pageId, String pageUrl)
    {
        // Presence is tested by asking for the package's info. A NameNotFoundException is what
        // selects the web address.
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.facebook.katana", 0);
            return "fb://page/" + pageId;
        } catch (PackageManager.NameNotFoundException e) {
            return pageUrl;
        }
    }

    public static void commonReportEvent(String eventToken, String key, String value)
    {
        try {
            AdjustHelper.createEvent(eventToken);
            AdjustHelper.addEventCallbackParameter(key, value);
            AdjustHelper.trackEvent();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    //region firebase分享
    public static void share2AppSetSocialConfig(String mTitle ,String mDescription,String mImageUrl)
    {
        // Only stores the social-preview fields on the FirebaseHelper singleton for later link
        // building.
        FirebaseHelper.getInstance().setSocialParam(mTitle, mDescription, mImageUrl);
    }
    public static void share2AppSetHostDoman(String host)
    {
        // Only stores the host on FirebaseHelper for later link building.
        FirebaseHelper.getInstance().setUrl(host);
    }


    /**
     * Parses url and wraps it in a deep link through FirebaseHelper. That result is then passed on
     * to build the short link, together with the title and description.
     */
    public static void share2AppShowActivity(String url,String title,String mDescription)
    {
        Uri uri = Uri.parse(url);
        Log.d("AppActivity","getDynamicLink startCreateLink1: "+url);

        Uri buildDeepLinkUri = FirebaseHelper.getInstance().buildDeepLink(uri, 0);

        FirebaseHelper.getInstance().buildShortDeepLink(buildDeepLinkUri,title,mDescription);
    }
    public static void InviteGetUrlData(final String type)
    {
        Log.d("AppActivity","getDynamicLink InviteGetUrlData start");
        FirebaseHelper.getInstance().getDataUrl(
                new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String ret) {
                        Log.d("AppActivity","getDynamicLink onSuccess InviteGetUrlData type="+type+",ret="+ret);
                        JSONObject mJSON = new JSONObject();
                        try {
                            mJSON.put("responseCode", 1);
                            mJSON.put("extraMessage", "\""+ret+"\"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(mJSON);
                        FirebaseHelper.getInstance().mContent.callJS(type,jsonArray);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("AppActivity","getDynamicLink onFailure InviteGetUrlData type="+type);
                        JSONObject mJSON = new JSONObject();
                        try {
                            mJSON.put("responseCode", 0);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(mJSON);
                        FirebaseHelper.getInstance().mContent.callJS(type,jsonArray);
                    }
                }
        );

    }
    public static void getShortDeepLink(String shortDeepLink,String type)
    {
        Log.d("AppActivity","getDynamicLink getShortDeepLink: "+shortDeepLink+"callBack:"+type);
        FirebaseHelper.getInstance().getShortDeepLink(shortDeepLink, type);
    }
//endregion
    ///////////////////////////////////////////////////////////////////

    public static void shareAction(String content ,String title, String subject)
    {
        // Shares plain text through a system chooser whose title is subject, with title as the
        // subject extra. Failures, such as no available activity, are only logged.
        try
        {
            Log.d("AppActivity", "content:" + content +"title:"+title+"action:"+subject);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.setType("text/plain");
            Cocos2dxHelper.getActivity().startActivity(Intent.createChooser(intent, subject));
        }
        catch (Exception e)
        {
            Log.e(TAG, "shareLINE:" + e);
        }
    }

    public static void shareAction_SpecialFbMessenger(String  content,String fb_content,String  title, String subject)
    {
        Log.e(TAG, "shareAction_SpecialFbMessenger:");
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        List<ResolveInfo> resInfo = Cocos2dxHelper.getActivity().getPackageManager().queryIntentActivities(mIntent, PackageManager.GET_SIGNATURES);
        Log.e(TAG, "resInfo,size(): = " + resInfo.size());
        if (!resInfo.isEmpty()) {

            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("text/plain");
                ActivityInfo activityInfo = info.activityInfo;
                // Entries without a package or class name are skipped, because setClassName needs
                // both.
                if (activityInfo.packageName == null || activityInfo.name == null)
                    continue;
                // Activities flagged as multiprocess are left out of the share targets.
                if ((activityInfo.flags & ActivityInfo.FLAG_MULTIPROCESS) != 0)
                    continue;

                if (activityInfo.packageName.contains("facebook")) {
                    targeted.putExtra(Intent.EXTRA_TEXT, fb_content);
                } else {
                    targeted.putExtra(Intent.EXTRA_TEXT, content);
                }
                targeted.setClassName(activityInfo.packageName, activityInfo.name);
                targetedShareIntents.add(targeted);
            }

            // The first target becomes the chooser's main intent, and the rest go in as initial
            // intents. When every target was skipped, nothing is started.
            if (targetedShareIntents.isEmpty()) {
                return;
            }
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), subject);
            if (chooserIntent == null) {
                return;
            }
            // The remaining targets are passed as a Parcelable array, the type that
            // EXTRA_INITIAL_INTENTS expects. Example: with three targets, the first is the
            // chooser's main intent and the other two are listed as extra entries.
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            try {
                Cocos2dxHelper.getActivity().startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "shareAction_SpecialFbMessenger:"+ ex);
            }
        }
    }

    //region 定位功能 start
    public static boolean checkLocationPermission(){
        // Returns PermissionUtil's answer unchanged.
        Log.d("AppActivity","checkLocationPermission:");
        return PermissionUtil.getInstance().checkLocationPermission();
    }

    public static void applyLocationPermission()
    {
        Log.d("AppActivity", "applyLocationPermission:");
        // The result of this request comes back through onRequestPermissionsResult with code 4 and
        // is reported to script as described there.
        PermissionUtil.getInstance().applyLocationPermission();
    }

    public static void reqLocationInfo(boolean isRequest)
    {
        Log.d("AppActivity", "setLocationListener:");
        // Forwards the flag to AppLocationHelper, which onCreate initialised.
        AppLocationHelper.getInstance().reqLocationInfo(isRequest);

    }

    public static String getLocationInfo()
    {
        Log.d("AppActivity", "getLocationInfo:");
        // Returns whatever address text AppLocationHelper currently holds.
        return AppLocationHelper.getInstance().getAddress();

    }
    //endregion

    ///////////////////////////////////////////
    public static void chatInWhatsApp(String  phone)
    {
        // setPackage limits the intent to the WhatsApp package. When that app is missing, starting
        // it throws, and the exception is only printed, with no web fallback.
        try{
            String text = "https://api.whatsapp.com/send?phone="+phone;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
            intent.setPackage("com.whatsapp");
            Cocos2dxHelper.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    * 上报事件
    * */
    public static void reportInJavaUnToken(String eventCode)
    {
        // Forwards the event code to AppEventHelper without extra parameters.
        Log.d("AppActivity","reportInJava eventCode: "+eventCode);
        AppEventHelper.report(eventCode);
    }

    public static String getCurrentSYSLauguage()
    {
        // Returns the default locale's language code, such as "en". Java's Locale can still report
        // older codes for some languages, such as "iw" for Hebrew.
        String language = Locale.getDefault().getLanguage();
        Log.d("AppActivity","getCurrentSYSLauguage mCurrentLanguage: "+language);
        return language;
    }
}
