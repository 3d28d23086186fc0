/*
 * Drives the game activity's shell features through Robolectric. These are the splash logo,
 * permission prompts keyed by request code, PermissionsHelper's index strings, the web view or
 * store choice, SMS sending, Facebook page links and the like button, volume keys and battery
 * updates. The activity and permission shadows turn native callbacks into strings in
 * NativeCalls.calls. Most steps call an activity method, idle the main looper, then check started
 * intents, dialogs or views.
 */
package org.cocos2dx.cpp;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.internal.telephony.ISms;
import com.facebook.share.widget.LikeView;
import com.sellenex.poker.R;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp", shadows = {NativeCalls.Activity.class, NativeCalls.Permissions.class})
public class NativeShellTest {
	// CAM and MIC are the permissions requested below through the indices 3 and 8.
	static final String CAM = Manifest.permission.CAMERA, MIC = Manifest.permission.RECORD_AUDIO, URL = "https://example.com/help";
	SellenexAppActivity a;
	ShadowActivity sa;

	@Before
	public void setUp() {
		NativeCalls.calls.clear();
		a = Robolectric.buildActivity(SellenexAppActivity.class).setup().get();
		sa = shadowOf(a);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Returns the first child of the platform content frame, which is the activity's root layout.
	static ViewGroup content(Activity act) {
		return (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void install(String pkg, int version) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = version;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	static void grant(String... perms) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
	}

	// Feeds the result straight to the activity and idles, so any dialog or callback it posts has
	// run before the assertions.
	void answer(int code, String[] perms, int... results) {
		a.onRequestPermissionsResult(code, perms, results);
		idle();
	}

	// Throws NullPointerException when no dialog has been shown yet.
	String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// The battery intent is sent sticky, and both level and scale are passed, so the percentage
	// can be derived from them.
	void battery(int level, int scale) {
		a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
		idle();
	}

	@Test
	public void splashLogoShowsThenFadesAndGoes() throws Exception {
		// The logo is the root layout's second child.
		ImageView logo = (ImageView) content(a).getChildAt(1);
		assertEquals(R.drawable.topofun, shadowOf(logo.getDrawable()).getCreatedFromResId());
		a.onCloseLogoActivity();
		// The fade is polled for up to 500 rounds of 10 ms sleeps, about five seconds, until the
		// logo is detached. Afterwards its alpha is 0 and the root keeps one child.
		for (int i = 0; i < 500 && logo.getParent() != null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNull(logo.getParent());
		assertEquals(0, logo.getImageAlpha());
		assertEquals(1, content(a).getChildCount());
	}

	@Test
	public void phoneStateAskedAndDenialOpensSettings() {
		// The check returns false and asks for READ_PHONE_STATE under request code 2.
		assertFalse(a.checkPhoneStatePermission());
		assertEquals(2, sa.getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.READ_PHONE_STATE, sa.getLastRequestedPermission().requestedPermissions[0]);
		// Earlier starts are cleared so the next started activity is the settings screen opened by
		// the dialog.
		sa.clearNextStartedActivities();
		answer(2, new String[] {Manifest.permission.READ_PHONE_STATE}, PERMISSION_DENIED);
		assertEquals(a.getString(R.string.get_phone_state_permission_tip), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = sa.getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:" + a.getPackageName(), settings.getDataString());
	}

	@Test
	public void permissionAnswersByRequestCode() {
		String[] store = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// A store-permission denial under code 1 shows the storage tip dialog.
		answer(1, store, PERMISSION_DENIED);
		assertEquals(a.getString(R.string.get_phone_store_permission_tip), dialogMessage());
		// After the reset, a grant under code 2 and empty result arrays under codes 1, 2 and 1001
		// must show no dialog and start nothing.
		ShadowAlertDialog.reset();
		answer(2, new String[] {Manifest.permission.READ_PHONE_STATE}, PERMISSION_GRANTED);
		answer(1, new String[0], new int[0]);
		answer(2, new String[0], new int[0]);
		answer(1001, new String[0], new int[0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(sa.getNextStartedActivity());
		// Code 1 opens AlbumActivity only when the permission is really granted. It makes no
		// native call.
		grant(store);
		answer(1, store, PERMISSION_GRANTED);
		assertEquals(AlbumActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		assertTrue(NativeCalls.calls.isEmpty());
		// Code 1001 reports back by index in request order, 1 for granted and 0 for denied. MIC
		// maps to 8 and CAM to 3, giving "8:0|3:1".
		answer(1001, new String[] {MIC, CAM}, PERMISSION_DENIED, PERMISSION_GRANTED);
		assertEquals(Arrays.asList("nativeOnPermissionsResult(8:0|3:1)"), NativeCalls.calls);
	}

	@Test
	public void nativePermissionRequestReachesGame() {
		// The index string "3|8" asks for CAM then MIC under code 1001, and returns 1.
		assertEquals(1, PermissionsHelper.getInstance().requestPermissions("3|8"));
		assertEquals(1001, sa.getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] {CAM, MIC}, sa.getLastRequestedPermission().requestedPermissions);
		answer(1001, new String[] {CAM, MIC}, PERMISSION_GRANTED, PERMISSION_DENIED);
		assertEquals(Arrays.asList("nativeOnPermissionsResult(3:1|8:0)"), NativeCalls.calls);
		// The int overload requests the single permission for its index.
		assertEquals(1, PermissionsHelper.getInstance().requestPermissions(8));
		assertEquals(1001, sa.getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] {MIC}, sa.getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void permissionIndexStrings() {
		PermissionsHelper h = PermissionsHelper.getInstance();
		// An unknown index (99) or a comma separator returns 0, and no request is made.
		assertEquals(0, h.requestPermissions("3|99"));
		assertEquals(0, h.requestPermissions("3,8"));
		assertNull(sa.getLastRequestedPermission());
		grant(CAM);
		// Once every listed permission is granted, 2 comes back for both overloads without any
		// request.
		assertEquals(2, h.requestPermissions(3));
		assertEquals(2, h.requestPermissions("3"));
		assertNull(sa.getLastRequestedPermission());
		// If any listed permission is missing, all of them are requested in the given order,
		// including the granted CAM.
		assertEquals(1, h.requestPermissions("8|3"));
		assertArrayEquals(new String[] {MIC, CAM}, sa.getLastRequestedPermission().requestedPermissions);
		grant(MIC);
		assertEquals(2, h.requestPermissions("8|3"));
	}

	@Test
	public void webViewOrStore() {
		// Without Play services, the help URL opens in AppWebView for a result.
		a.showWebView(URL, "market://details?id=x");
		Intent web = sa.getNextStartedActivityForResult().intent;
		assertEquals(AppWebView.class.getName(), web.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(AppWebView.class, web).setup().get();
		idle();
		assertEquals(URL, shadowOf((WebView) content(page).getChildAt(0)).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		// An empty url extra makes AppWebView finish at once.
		assertTrue(Robolectric.buildActivity(AppWebView.class, new Intent().putExtra("url", "")).setup().get().isFinishing());

		// With Play services but no store launcher, the web view is still used. The literal string
		// "null" as a market link also falls back to it once the store exists.
		install("com.google.android.gms", 1);
		a.showWebView(URL, "market://details?id=x");
		assertEquals(URL, sa.getNextStartedActivityForResult().intent.getStringExtra("url"));
		ComponentName store = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(store, launcher);
		a.showWebView(URL, "null");
		assertEquals(URL, sa.getNextStartedActivityForResult().intent.getStringExtra("url"));
		// With a resolvable store launcher, a real market link opens the store component directly.
		a.showWebView(URL, "market://details?id=x");
		Intent s = sa.getNextStartedActivity();
		assertEquals(store, s.getComponent());
		assertEquals("market://details?id=x", s.getDataString());
	}

	@Test
	public void smsSendsPartsAndReportsResult() {
		// The proxy stands in for the "isms" binder service. asBinder returns a Binder, int
		// methods return 0, boolean methods return false and everything else returns null, so
		// SmsManager can send without a real service.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
				(p, m, x) -> m.getName().equals("asBinder") ? new Binder() : m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null));
		// A 200-character text is split into parts. The last part sent is expected to hold
		// characters 153 to 199, 47 in total.
		String text = new String(new char[200]).replace('\0', 'a');
		a.sendSMS("5551234", text);
		ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", last.getDestinationAddress());
		assertEquals(text.substring(153), last.getText());
		Intent sent = shadowOf(last.getSentIntent()).getSavedIntent();
		// Answering the sent intent with RESULT_ERROR_NO_SERVICE must pass that same code to the
		// native result callback.
		a.sendOrderedBroadcast(sent, null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
		idle();
		assertEquals(Arrays.asList("sendSMSResultCallback(" + SmsManager.RESULT_ERROR_NO_SERVICE + ")"), NativeCalls.calls);

		a.sendSMSSelecMessager("5551234", "hi");
		Intent view = sa.getNextStartedActivity();
		assertEquals("smsto:5551234", view.getDataString());
		assertEquals("hi", view.getStringExtra("sms_body"));
		// Both helpers start nothing until the com.android.mms package is installed.
		AppJNIHelper.openSms("5551234", "yo");
		AppJNIHelper.showSMSView("x");
		assertNull(sa.getNextStartedActivity());
		install("com.android.mms", 1);
		AppJNIHelper.openSms("5551234", "yo");
		Intent to = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, to.getAction());
		assertEquals("smsto:5551234", to.getDataString());
		assertEquals("yo", to.getStringExtra("sms_body"));
		AppJNIHelper.showSMSView("x");
		Intent view2 = sa.getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms x", view2.getType() + " " + view2.getStringExtra("sms_body"));
	}

	@Test
	public void facebookPageAndLikeButton() {
		String link = "https://www.facebook.com/p";
		// With no Facebook app installed, the page link itself is opened.
		a.openFaceBookApp(link);
		assertEquals(link, sa.getNextStartedActivity().getDataString());
		install("com.facebook.katana", 3002849);
		a.openFaceBookApp(link);
		assertEquals("fb://page/YOUR_FACEBOOK_PAGE_ID", sa.getNextStartedActivity().getDataString());
		install("com.facebook.katana", 3002850);
		a.openFaceBookApp(link);
		assertEquals("fb://facewebmodal/f?href=" + link, sa.getNextStartedActivity().getDataString());

		// The like view is captured before it is created and shown, so the same instance can be
		// followed through add, update and removal.
		LikeView like = a.m_fbLikeView;
		a.createFbLikeBtn("page1");
		idle();
		assertSame(content(a), like.getParent());
		assertEquals("page1", like.getTag());
		// Before any position is set, the top padding is -400. setFbLikeBtnPosition(10, 50) later
		// makes it 50.
		assertEquals(-400, like.getPaddingTop());
		a.setFbLikeBtnPosition(10, 50);
		a.setFbLikeBtnVisible(false);
		a.setNativeForegroundColor(Color.RED);
		idle();
		assertEquals(50, like.getPaddingTop());
		assertEquals(View.INVISIBLE, like.getVisibility());
		assertEquals(Color.RED, like.getCurrentTextColor());
		// Visibility is restored before removal, and removing only detaches the view from the
		// root.
		a.setFbLikeBtnVisible(true);
		a.removeFbLikeBtn();
		idle();
		assertEquals(View.VISIBLE, like.getVisibility());
		assertNull(like.getParent());
	}

	@Test
	public void volumeKeysMoveMusicVolume() {
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Each volume key moves the music stream by one step and is consumed. From 5, one up then
		// two downs gives 6 and then 4.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void batteryLevelChangesReachGame() {
		// A repeated 40/100 reading is reported only once. 30 of a 200 scale becomes 30 * 100 /
		// 200 = 15.
		battery(40, 100);
		battery(40, 100);
		battery(30, 200);
		assertEquals(Arrays.asList("nativeOnBatteryChanged(40)", "nativeOnBatteryChanged(15)"), NativeCalls.calls);
	}
}
