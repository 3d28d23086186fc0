/*
 * Drives AppActivity, its album, crop and notification-tap activities, and the messaging service
 * under Robolectric. It checks startup housekeeping, device and network queries, HTTP helpers,
 * permission callbacks, image picking and cropping, push notifications, the clipboard and the
 * intents the game launches. Unlike the services test, js() here never clears ShadowLog: each call
 * returns every bridge line logged so far as a list, and assertions compare the whole accumulated
 * list. store() gives tests the same key-value storage the script uses, and await() polls for
 * results produced on background threads.
 */
package org.cocos2dx.javascript;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.RemoteMessage;
import com.sellenex.poker.R;
import com.sun.net.httpserver.HttpServer;
import com.topfun.android.cocos2dx.libcropimage.CropImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.cocos2dx.javascript.util.EncryptUtil;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ScriptShellTest {
    AppActivity a;

    @Before public void setUp() {
        // Each test starts from a freshly created and resumed activity; tests that need another
        // launch call start again.
        a = start(null);
    }

    static AppActivity start(Intent i) {
        // A null intent gives the default launch, and setup runs create, start and resume before
        // the instance is returned.
        return Robolectric.buildActivity(AppActivity.class, i).setup().get();
    }

    static List<String> js() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> r = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) r.add(l.msg);
        return r;
    }

    static String fn(String f, String args) {
        return "jsb[\"__REGFUN__\"][\"" + f + "\"].apply(null,[" + args + "]);";
    }

    static void await(BooleanSupplier c) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, roughly five seconds. The
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertTrue(c.getAsBoolean());
    }

    static String store(String key, String value) {
        // Opens the database, writes only when value is non-null, reads the key, then closes it
        // again, so each call stands alone; store(key, null) is a pure read.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        if (value != null) Cocos2dxLocalStorage.setItem(key, value);
        String r = Cocos2dxLocalStorage.getItem(key);
        Cocos2dxLocalStorage.destroy();
        return r;
    }

    void install(String p) {
        android.content.pm.PackageInfo i = new android.content.pm.PackageInfo();
        i.packageName = p;
        // Sets only the package name, which is enough for the installed-app and intent checks
        // below.
        shadowOf(a.getPackageManager()).installPackage(i);
    }

    static int splashes(ViewGroup f) {
        int n = 0;
        // Splash overlays are the ConstraintLayout children of the GL view's parent, so the count
        // is 1 while the splash shows and 0 after it is removed.
        for (int i = 0; i < f.getChildCount(); i++) if (f.getChildAt(i) instanceof ConstraintLayout) n++;
        return n;
    }

    @Test public void startShowsSplashAndClearsHotUpdateOnNewVersion() throws Exception {
        // Startup creates the default notification channel and records the version code 48 under
        // LAST_VER_CODE.
        assertNotNull(a.getSystemService(NotificationManager.class).getNotificationChannel(a.getString(R.string.default_notification_channel_id)));
        assertEquals("48", store("LAST_VER_CODE", null));
        File hot = new File(Cocos2dxHelper.getWritablePath() + "/blackjack-remote-asset/js");
        assertTrue(hot.mkdirs());
        new FileOutputStream(new File(hot, "a.js")).close();
        // A restart with the same recorded version keeps the hot-update scripts.
        start(null);
        assertTrue(hot.exists());
        // Recording an older version makes the next start delete the whole remote-asset directory
        // (the parent of js) and record 48 again. Every helper singleton then points at the newest
        // activity.
        store("LAST_VER_CODE", "41");
        a = start(null);
        assertFalse(hot.getParentFile().exists());
        assertEquals("48", store("LAST_VER_CODE", null));
        for (Object h : new Object[] {PermissionUtil.getInstance().getAppActivity(), FirebaseHelper.getInstance().mContent,
                AppLocationHelper.getInstance().getAppActivity(), GoogleRewardedVideoAdHelper.getInstance().getAppActivity(),
                FacebookRewardedVideoAdHelper.getInstance().getAppActivity()}) assertSame(a, h);
        ViewGroup f = (ViewGroup) a.getGLSurfaceView().getParent();
        assertEquals(1, splashes(f));
        // Alpha 51 of 255 gives 0.2 on the logo view, the second child of the frame.
        a.logo_alpha = 51;
        a.refreshSplashView();
        assertEquals(0.2f, f.getChildAt(1).getAlpha(), 0.001f);
        a.logo_alpha = 255;
        // Boot finish removes the splash asynchronously, hence the polling.
        AppActivity.nativeBootFinish();
        await(() -> splashes(f) == 0);
        // After a reboot the splash returns. A second boot finish still leaves it in place after
        // 50 ms and an idle, and only a later poll sees it gone.
        AppActivity.nativeReboot();
        assertEquals(1, splashes(f));
        AppActivity.nativeBootFinish();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, splashes(f));
        await(() -> splashes(f) == 0);
    }

    @Test public void deferredAppLinkBecomesReferrer() throws Exception {
        s2sReferrerReceiver.getInstance().init(null);
        System.setProperty("facebook.deferredAppLink", "app://promo42 ref7");
        try {
            start(null);
            await(() -> "utm_source=facebook&utm_medium=cpc&utm_content=promo42&fb_ref=ref7".equals(store("referrer", null)));
        } finally {
            System.clearProperty("facebook.deferredAppLink");
        }
    }

    @Test public void httpReturnsBodyOnlyOn200() throws Exception {
        // Port 0 picks a free port. The handler echoes "METHOD body", queues the same text for the
        // test, and answers 200 only for /ok, 404 otherwise.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
        s.createContext("/", x -> {
            byte[] b = (x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes())).getBytes();
            got.add(new String(b));
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/ok") ? 200 : 404, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        String u = "http://127.0.0.1:" + s.getAddress().getPort();
        try {
            // getHttpData returns the body on 200 and null on 404. A GET with an empty body echoes
            // "GET ".
            assertEquals("POST a=1&b=2", a.getHttpData(u + "/ok", "POST", "a=1&b=2"));
            assertEquals("GET ", a.getHttpData(u + "/ok", "GET", ""));
            assertNull(a.getHttpData(u + "/no", "GET", ""));
            got.clear();
            // The threaded variant returns nothing, so the server's queue shows that it issued a
            // GET; the wait is up to five seconds.
            a.startThreadGetHttpData(u + "/ok");
            assertEquals("GET ", got.poll(5, TimeUnit.SECONDS));
        } finally {
            s.stop(0);
        }
        // Once the server is stopped the connection fails, and getHttpData returns null as well.
        assertNull(a.getHttpData(u + "/ok", "GET", ""));
    }

    @Test public void smallQueries() throws Exception {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // Trace of getConnectStatus: 1 in the default environment, 0 after mobile is marked
        // disconnected, 2 once wifi is connected. A null active network makes networkReachable
        // false.
        assertTrue(AppActivity.networkReachable());
        assertEquals(1, AppActivity.getConnectStatus());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, AppActivity.getConnectStatus());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, AppActivity.getConnectStatus());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppActivity.networkReachable());
        // The event data codec is base64 both ways; a null input to encode and an empty input to
        // decode both give an empty string.
        assertEquals("aGk=", AppActivity.eventDataEncode("hi"));
        assertEquals("hi", AppActivity.eventDataDecode("aGk="));
        assertEquals("", AppActivity.eventDataEncode(null) + AppActivity.eventDataDecode(""));
        assertEquals("1.0.9.5 48 com.sellenex.poker", AppActivity.getVersionName() + " " + AppActivity.getVersionCode() + " " + AppActivity.getNativePackageName());
        assertEquals(java.util.TimeZone.getDefault().getID(), AppActivity.getTimeZone());
        Locale l = Locale.getDefault();
        // Locale default is JVM-wide, so it is restored in finally; the language query returns
        // only the language code.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("ja", AppActivity.getCurrentSYSLauguage());
        } finally {
            Locale.setDefault(l);
        }
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", AppActivity.getAndroidID());
        assertFalse(AppActivity.isAppInstalled("com.whatsapp"));
        install("com.whatsapp");
        assertTrue(AppActivity.isAppInstalled("com.whatsapp"));
    }

    @Test public void batteryStatusText() {
        // The status extra indexes this array; 0 and 6 both give unknown, so values outside the
        // known range fall back to it. Output is level_scale_text, e.g. 57_100_charged for status
        // 5.
        String[] want = {"unknown", "no battery", "under charge", "discharge", "not charged", "charged", "unknown"};
        for (int s = 0; s < want.length; s++) {
            a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100).putExtra("status", s));
            assertEquals("57_100_" + want[s], AppActivity.getBatteryStatusInfo());
        }
    }

    @Test public void callJsAndEventQuoting() throws Exception {
        // A JSONArray is serialised with its quotes and backslashes escaped, and a null array
        // becomes []. A string is inserted as given, and a null string gives an empty argument
        // list. The event sends its message raw and its data base64-encoded.
        a.callJS("cb", new JSONArray().put(new JSONObject().put("k", "a\"b\\c")));
        a.callJS("cb", (JSONArray) null);
        a.callJS("cb", "\"abc\"");
        a.callJS("cb", (String) null);
        a.dispatchNativeResultEvent("fb_event", 1, "ok", "x\"y\\z");
        assertEquals(List.of("jsb[\"__REGFUN__\"][\"cb\"].apply(null,[[{\"k\":\"a\\\"b\\\\c\"}]]);",
                "jsb[\"__REGFUN__\"][\"cb\"].apply(null,[[]]);",
                "jsb[\"__REGFUN__\"][\"cb\"].apply(null,[\"abc\"]);",
                "jsb[\"__REGFUN__\"][\"cb\"].apply(null,[]);",
                "var event = new cc.Event.EventCustom(\"fb_event\", false);event.setUserData(\"{\\\"result\\\": 1, \\\"message\\\": \\\"ok\\\" , \\\"data\\\": \\\"eCJ5XHo=\\\"}\");cc.director.dispatchEvent(event);"),
                js());
    }

    // From Android 10 an app that is not privileged gets SecurityException for the serial.
    @Implements(Build.class)
    public static class UnprivilegedBuild {
        /**
         * Makes every serial read throw, forcing device info down the path where the generated
         * uuid fills the imei slot.
         */
        @Implementation protected static String getSerial() {
            throw new SecurityException("not privileged");
        }
    }

    @Test @Config(shadows = UnprivilegedBuild.class) public void deviceInfoKeepsOneUuidInItsFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES);
        String t = AppActivity.getTerminalInfo(), o = AppActivity.getOtherDeviceInfo();
        // The uuid sits between the 6-character "&uuid:" prefix and "&cpu:"; its 36 characters are
        // the standard UUID text form.
        String uuid = o.substring(6, o.indexOf("&cpu:"));
        assertEquals(36, uuid.length());
        assertTrue(t, t.startsWith("model:" + Build.MODEL + "&version_release:" + Build.VERSION.RELEASE + "&"));
        assertTrue(t, t.endsWith("&imei:" + uuid));
        PermissionUtil p = PermissionUtil.getInstance();
        File f1 = new File(a.getFilesDir(), p.FILENAME), f2 = new File(Environment.getExternalStorageDirectory(), p.FILENAME);
        // Neither stored file holds the uuid as plain text.
        for (File f : new File[] {f1, f2}) assertFalse(new String(Files.readAllBytes(f.toPath())).contains(uuid));
        f1.delete();
        f2.delete();
        // Deleting both files still yields the same info, and both files are written again.
        assertEquals(o, AppActivity.getOtherDeviceInfo());
        assertTrue(f1.exists() && f2.exists());
        shadowOf(a.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // Without phone-state permission the imsi field becomes empty rather than the text null.
        assertEquals(o.replace("&imsi:null&", "&imsi:&"), AppActivity.getOtherDeviceInfo());
    }

    @Test public void encodedDeviceFileKeepsNonAsciiJson() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PermissionUtil p = PermissionUtil.getInstance();
        File f3 = new File(Environment.getExternalStoragePublicDirectory(p.DIREENAME), p.FILENAME2);
        f3.getParentFile().mkdirs();
        // A public-directory file holding XOR-encoded JSON supplies the uuid; non-ASCII characters
        // must survive the round trip.
        Files.write(f3.toPath(), EncryptUtil.getInstance().XORencode("{\"uuid\":\"\u00e4\u4e2d-1\"}", "XOR_KEY_PLACEHOLDER").getBytes());
        assertTrue(AppActivity.getOtherDeviceInfo().startsWith("&uuid:\u00e4\u4e2d-1&"));
        f3.delete();
        new File(Environment.getExternalStorageDirectory(), p.FILENAME).delete();
        // With the public file and the external copy deleted, the same uuid still comes back from
        // the copy kept in app files.
        assertTrue(AppActivity.getOtherDeviceInfo().startsWith("&uuid:\u00e4\u4e2d-1&"));
        f3.delete();
        new File(Environment.getExternalStorageDirectory(), p.FILENAME).delete();
        // An internal file that is not base64 yields a fresh uuid. The "&cpu:" index of 42 is 6
        // for "&uuid:" plus 36, and a second call returns the same info.
        Files.write(new File(a.getFilesDir(), p.FILENAME).toPath(), "##not base64##".getBytes());
        String o = AppActivity.getOtherDeviceInfo();
        assertEquals(42, o.indexOf("&cpu:"));
        assertEquals(o, AppActivity.getOtherDeviceInfo());
    }

    @Test public void permissionAnswersReachScript() {
        ShadowActivity s = shadowOf(a);
        // Without phone-state permission the terminal info is empty, and a request with code 3 is
        // made.
        assertEquals("", AppActivity.getTerminalInfo());
        ShadowActivity.PermissionsRequest r = s.getLastRequestedPermission();
        assertEquals(3, r.requestCode);
        // Trace: all granted gives Succ, one denied gives Fail, and empty arrays send nothing.
        // Code 4 passes 4 to the location callbacks, and a denied storage grant under code 1 gives
        // AlbumFail.
        a.onRequestPermissionsResult(3, r.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        a.onRequestPermissionsResult(3, r.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        a.onRequestPermissionsResult(3, new String[0], new int[0]);
        AppActivity.applyLocationPermission();
        r = s.getLastRequestedPermission();
        assertEquals(4, r.requestCode);
        a.onRequestPermissionsResult(4, r.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        a.onRequestPermissionsResult(4, r.requestedPermissions, new int[] {PERMISSION_DENIED, PERMISSION_GRANTED});
        String[] w = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        a.onRequestPermissionsResult(1, w, new int[] {PERMISSION_DENIED});
        assertEquals(List.of(fn("onRequestPermissionsSucc", ""), fn("onRequestPermissionsFail", ""), fn("onApplyLocationPermissionsucc", "4"),
                fn("onApplyLocationPermissionfail", "4"), fn("onRequestPermissionsAlbumFail", "")), js());
        // With the storage grant, the album opens with the selection type recorded before the
        // request.
        AppActivity.sAlbumSelectionType = 1;
        a.onRequestPermissionsResult(1, w, new int[] {PERMISSION_GRANTED});
        Intent i = s.getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("type", 0));
    }

    static void press(Activity c, String text) {
        // The dialog's buttons are the children of the second child of the content view's first
        // child. Every child is cast to Button, and each one whose text matches is clicked.
        ViewGroup b = (ViewGroup) ((ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < b.getChildCount(); i++) if (((Button) b.getChildAt(i)).getText().toString().equals(text)) b.getChildAt(i).performClick();
    }

    Uri image(int w, int h) throws Exception {
        // Each call overwrites the same cache file, so earlier URIs from image() now point at the
        // newest bitmap.
        File f = new File(a.getCacheDir(), "pick.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return Uri.fromFile(f);
    }

    // Starts the album as the game does and answers its gallery pick; returns the album.
    AlbumActivity pick(int type, int result, Uri data) {
        // startAlbumSelection returns 1 when it starts the album. The album is built from that
        // intent, and its gallery pick is answered with the given code and URI.
        assertEquals(1, AppActivity.startAlbumSelection(type));
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ShadowActivity s = shadowOf(album);
        Intent p = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, p.getAction());
        s.receiveResult(p, result, new Intent().setData(data));
        return album;
    }

    @Test public void albumAnswersImagePath() throws Exception {
        String path = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp_photo.jpg").getPath();
        String ok = fn("get_img_path", "1,\"" + path + "\""), no = fn("get_img_path", "0");
        Uri big = image(1000, 400);
        // The hints supply dimensions that the shadow decoder cannot read from the file itself.
        ShadowBitmapFactory.provideWidthAndHeightHints(big, 1000, 400);
        // Type 1 saves the pick straight to the pictures path; this 1000x400 source comes out 384
        // pixels high.
        pick(1, Activity.RESULT_OK, big);
        assertEquals(List.of(ok), js());
        assertEquals(384, BitmapFactory.decodeFile(path).getHeight());
        // Type 2 with a pick opens the cropper on the fixed path, and Save leaves a 400-pixel-high
        // image.
        pick(2, Activity.RESULT_CANCELED, null);
        ShadowActivity s = shadowOf(pick(2, Activity.RESULT_OK, image(800, 600)));
        Intent c = s.getNextStartedActivityForResult().intent;
        assertEquals(path, c.getStringExtra("image-path"));
        CropImage crop = Robolectric.buildActivity(CropImage.class, c).setup().get();
        press(crop, "Save");
        s.receiveResult(c, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(400, BitmapFactory.decodeFile(path).getHeight());
        s = shadowOf(pick(2, Activity.RESULT_OK, image(800, 600)));
        // Cancelling the crop reports failure.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Uri thin = Uri.fromFile(new File(a.getCacheDir(), "thin.png")), gone = Uri.fromFile(new File(a.getCacheDir(), "gone.png"));
        ShadowBitmapFactory.provideWidthAndHeightHints(thin, 2000, 1);
        // A 2000x1 image and a missing file each close the album. The full list traces as: type 1
        // ok, cancelled pick, saved crop, cancelled crop, thin image, missing file.
        assertTrue(pick(1, Activity.RESULT_OK, thin).isFinishing());
        assertTrue(pick(2, Activity.RESULT_OK, gone).isFinishing());
        assertEquals(List.of(ok, no, ok, no, no, no), js());
    }

    static Intent crop(String path, int x, int y) {
        return new Intent().putExtra("image-path", path).putExtra("aspectX", x).putExtra("aspectY", y);
    }

    @Test public void cropSavesCentredAspectAtOutputSize() throws Exception {
        String path = image(800, 600).getPath();
        // Trace on an 800x600 source: explicit output size wins over a 1:1 aspect and gives
        // 300x200. 2:1 keeps full width and gives 800x400. 1:2 keeps full height and gives
        // 300x600.
        Intent[] in = {crop(path, 1, 1).putExtra("outputX", 300).putExtra("outputY", 200), crop(path, 2, 1), crop(path, 1, 2)};
        String[] want = {"300x200", "800x400", "300x600"};
        for (int k = 0; k < in.length; k++) {
            // Saving overwrites the source path, so it is rewritten at 800x600 before each crop.
            image(800, 600);
            CropImage c = Robolectric.buildActivity(CropImage.class, in[k]).setup().get();
            press(c, "Save");
            assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
            assertEquals(path, shadowOf(c).getResultIntent().getStringExtra("image-path"));
            Bitmap b = BitmapFactory.decodeFile(path);
            assertEquals(want[k], b.getWidth() + "x" + b.getHeight());
        }
        CropImage c = Robolectric.buildActivity(CropImage.class, in[0]).setup().get();
        // Cancel returns RESULT_CANCELED and finishes the cropper.
        press(c, "Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
    }

    @Test public void pushNotificationTapOpensGameWithExtras() throws Exception {
        // The token is static, so it is reset before the service is created.
        MFirebaseMessagingService.Token = null;
        MFirebaseMessagingService s = Robolectric.setupService(MFirebaseMessagingService.class);
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        // A message with a title but no body posts no notification.
        s.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "T").build());
        assertEquals(0, shadowOf(nm).size());
        s.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "T").addData("body", "B").addData("d", "{\"k\":1}").build());
        Notification n = shadowOf(nm).getNotification(MFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("T B", shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
        // The tap goes to NotificationClickReceiver, which finishes at once and starts the game.
        // GetFcmData then returns the three data entries as JSON.
        n.contentIntent.send();
        NotificationClickReceiver r = Robolectric.buildActivity(NotificationClickReceiver.class, shadowOf(a.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(r.isFinishing());
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, shadowOf(r).getNextStartedActivity()).setup();
        JSONObject d = new JSONObject(AppActivity.GetFcmData());
        assertEquals("3 T B {\"k\":1}", d.length() + " " + d.get("title") + " " + d.get("body") + " " + d.get("d"));
        // A second tap while the game runs arrives through newIntent and replaces the stored data.
        s.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "Table 12").addData("body", "is waiting").build());
        shadowOf(nm).getNotification(MFirebaseMessagingService.NOTIFICATION_ID).contentIntent.send();
        r = Robolectric.buildActivity(NotificationClickReceiver.class, shadowOf(a.getApplication()).getNextStartedActivity()).setup().get();
        game.newIntent(shadowOf(r).getNextStartedActivity());
        d = new JSONObject(AppActivity.GetFcmData());
        assertEquals("Table 12 is waiting", d.get("title") + " " + d.get("body"));
        // After two token refreshes, both getters return the last token.
        s.onNewToken("t1");
        s.onNewToken("t2");
        assertEquals("t2 t2", AppActivity.getNewToken() + " " + AppActivity.getFcmToken());
    }

    @Test public void clipboardCopyAndReadBack() {
        // An empty clipboard answers with no argument, and a filled one answers with its text
        // base64-encoded. An empty callback name sends nothing, so only two lines appear.
        AppActivity.getSysClipboardText("cb");
        AppActivity.copyStrToClip("say \"hi\"\\");
        AppActivity.getSysClipboardText("cb");
        AppActivity.getSysClipboardText("");
        assertEquals("say \"hi\"\\", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(List.of(fn("cb", ""), fn("cb", "\"" + Base64.getEncoder().encodeToString("say \"hi\"\\".getBytes()) + "\"")), js());
    }

    @Test public void advertisingIdOnlyWithPlayServices() throws Exception {
        // Without the play services package only a log line appears. After installing it, the
        // callback carries the id JSON-quoted, the same value AdvertisingIdClient reports.
        AppActivity.getAdvertisingId("ad");
        await(() -> ShadowLog.getLogsForTag("AppActivity").stream().anyMatch(l -> l.msg.contains("checkPlayServices result")));
        install("com.google.android.gms");
        AppActivity.getAdvertisingId("ad");
        await(() -> !js().isEmpty());
        String id = AdvertisingIdClient.getAdvertisingIdInfo(a).getId();
        assertEquals(List.of(fn("ad", "[{\"responseCode\":1,\"extraMessage\":\"\\\"" + id + "\\\"\"}]")), js());
    }

    String next() {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started. A plain intent is shown as its URI; a chooser is
        // shown as its wrapped intent, its title, then each initial intent.
        if (i == null) return null;
        Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (in == null) return i.toUri(0);
        String r = in.toUri(0) + " " + i.getCharSequenceExtra(Intent.EXTRA_TITLE);
        Parcelable[] more = i.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        for (int k = 0; more != null && k < more.length; k++) r += " " + ((Intent) more[k]).toUri(0);
        return r;
    }

    ResolveInfo sender(String pkg) {
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new android.content.pm.ActivityInfo();
        r.activityInfo.packageName = pkg;
        // The activity name is the package plus .Send, which toUri abbreviates to /.Send in the
        // expected component strings.
        r.activityInfo.name = pkg + ".Send";
        return r;
    }

    @Test public void openAndShareStartIntents() {
        String send = "#Intent;action=android.intent.action.SEND;type=text/plain;";
        AppActivity.startSMS("0812345678", "hi");
        AppActivity.openWebView("");
        // Before the messaging package is installed, startSMS starts nothing, and an empty web URL
        // never starts anything either.
        assertNull(next());
        install("com.android.mms");
        AppActivity.startSMS("0812345678", "hi");
        assertEquals("smsto:0812345678#Intent;action=android.intent.action.SENDTO;S.sms_body=hi;end", next());
        AppActivity.chatInWhatsApp("555");
        assertEquals("https://api.whatsapp.com/send?phone=555#Intent;package=com.whatsapp;end", next());
        AppActivity.openFacebookPage("42", "https://fb.com/p");
        assertEquals("https://fb.com/p", next());
        install("com.facebook.katana");
        AppActivity.openFacebookPage("42", "https://fb.com/p");
        assertEquals("fb://page/42", next());
        // The chooser wraps a SEND intent with subject t and text c, titled s.
        AppActivity.shareAction("c", "t", "s");
        assertEquals(send + "S.android.intent.extra.SUBJECT=t;S.android.intent.extra.TEXT=c;end s", next());
        Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo multi = sender("com.multi");
        multi.activityInfo.flags = android.content.pm.ActivityInfo.FLAG_MULTIPROCESS;
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, multi);
        // A target flagged multiprocess alone leads to nothing being started. With both packages
        // present, the chooser's main intent goes to com.facebook.orca with text fc, and the extra
        // initial intent goes to the other package with text c.
        AppActivity.shareAction_SpecialFbMessenger("c", "fc", "t", "s");
        assertNull(next());
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, sender("com.facebook.orca"));
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, sender("com.whatsapp"));
        AppActivity.shareAction_SpecialFbMessenger("c", "fc", "t", "s");
        assertEquals(send + "component=com.facebook.orca/.Send;S.android.intent.extra.TEXT=fc;end s "
                + send + "component=com.whatsapp/.Send;S.android.intent.extra.TEXT=c;end", next());
        AppActivity.openWebView("https://x.y/z");
        assertEquals("https://x.y/z", next());
        // The market intent is shown with its chooser title SELECT.
        AppActivity.openAppMarket("p.q");
        assertEquals("market://details?id=p.q SELECT", next());
        AppActivity.openSettingActivity();
        assertEquals("package:com.sellenex.poker#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;end", next());
    }
}
