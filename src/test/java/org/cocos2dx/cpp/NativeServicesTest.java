/*
 * Covers push registration, push message handling, the notification-tap receiver and the
 * install-referrer receiver. Each runs against a fresh activity, with native callbacks captured as
 * strings in NativeCalls.calls through the activity shadow. The tests inspect results through
 * SharedPreferences files, posted notifications and activity starts, flushing the main looper
 * wherever the code under test posts work.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp", shadows = NativeCalls.Activity.class)
public class NativeServicesTest {
	private Application app;
	private SellenexAppActivity a;

	@Before
	public void setUp() {
		NativeCalls.calls.clear();
		app = RuntimeEnvironment.getApplication();
		a = Robolectric.buildActivity(SellenexAppActivity.class).setup().get();
	}

	private void install(String pkg, int version) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = version;
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushTokenSentOnGlThreadAndStoredWithVersion() {
		// Without Play services, registration posts nothing and stores no token.
		a.startGoogleMsgReg();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeCalls.calls.isEmpty());
		assertFalse(prefs("SellenexAppActivity").contains("66629015632"));
		install("com.google.android.gms", 1);
		a.startGoogleMsgReg();
		// The native call is not made synchronously. It only shows up after the main looper is
		// idled.
		assertTrue(NativeCalls.calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// The expected token is read from the Firebase preferences rather than fixed, and must
		// also be stored in the activity's preferences along with an app version of 48.
		String token = prefs("com.google.firebase.iid").getString("token", null);
		assertEquals(List.of("nativeSendGoogleMsgRegid2Server(" + token + ")"), NativeCalls.calls);
		assertEquals(token, prefs("SellenexAppActivity").getString("66629015632", null));
		assertEquals(48, prefs("SellenexAppActivity").getInt("appVersion", 0));
	}

	/**
	 * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on
	 * kv[i + 1].
	 */
	private static RemoteMessage message(String... kv) {
		RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm");
		for (int i = 0; i < kv.length; i += 2) {
			b.addData(kv[i], kv[i + 1]);
		}
		return b.build();
	}

	@Test
	public void pushMessageShownIdsKeptAndNewTokenStored() {
		MFirebaseMessagingService s = Robolectric.buildService(MFirebaseMessagingService.class).create().get();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Advances the main-looper clock by five minutes before the first message is handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		s.onMessageReceived(message("title", "T", "message", "M", "imgid", "1001", "push_id", "p1"));
		Notification n = shadowOf(nm).getNotification(MFirebaseMessagingService.NOTIFICATION_ID);
		assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("M", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping must reach NotificationClickReceiver with the message's push_id as an extra.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationClickReceiver.class.getName(), tap.getComponent().getClassName());
		assertEquals("p1", tap.getStringExtra("push_id"));
		nm.cancelAll();
		// Of a title-less p2 message and a full p2 message, only one notification ends up shown.
		s.onMessageReceived(message("message", "no title", "push_id", "p2"));
		s.onMessageReceived(message("title", "T", "message", "M", "push_id", "p2"));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// After another 61 seconds, a data-only p2 message arrives. The stored push_ids list ends
		// as "p1,p2,p2", keeping the repeats in arrival order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		s.onMessageReceived(message("push_id", "p2"));
		assertEquals("p1,p2,p2", prefs("Cocos2dxPrefsFile").getString("push_ids", null));
		// A new token replaces the stored registration token directly.
		s.onNewToken("tok2");
		assertEquals("tok2", prefs("SellenexAppActivity").getString("66629015632", null));
	}

	@Test
	public void notificationTapSavesClickIdAndOpensGame() {
		// The click id is saved in the Cocos2dx preferences. The activity starts with
		// FLAG_ACTIVITY_NEW_TASK because the start comes from a receiver, not an activity.
		broadcast(new Intent(app, NotificationClickReceiver.class).putExtra("push_id", "p9"));
		assertEquals("p9", prefs("Cocos2dxPrefsFile").getString("push_click_id", null));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SellenexAppActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void installReferrerFromExtraAlsoWhenApiUnavailable() {
		// The two installs use store version codes one apart. With either one, the referrer extra
		// is stored, and the latest broadcast overwrites the earlier value.
		Intent i = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
		install("com.android.vending", 80837299);
		broadcast(new Intent(i).putExtra("referrer", "utm_source=a"));
		assertEquals("utm_source=a", prefs("Cocos2dxPrefsFile").getString("referrer", null));
		install("com.android.vending", 80837300);
		broadcast(new Intent(i).putExtra("referrer", "utm_source=b"));
		assertEquals("utm_source=b", prefs("Cocos2dxPrefsFile").getString("referrer", null));
	}
}
