/*
 * Exercises the static device, network, sharing and notification helpers against Robolectric
 * shadows of the system services. Each test stages state through those shadows: installed
 * packages, connectivity, storage, clipboard, alarms, telephony, sensors or Bluetooth. It then
 * calls an AppJNIHelper or AppDeviceInfo method and asserts the return value or side effect. Calls
 * back into native code appear as strings in the static NativeCalls.calls list. Each test
 * therefore starts by clearing that list and the cached device id, and then builds a fresh
 * activity. Work posted to the main looper only runs when a test calls idle().
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * Listing org.cocos2dx.cpp under instrumentedPackages makes Robolectric instrument that package,
 * so the two NativeCalls shadows can take effect on its classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp", shadows = {NativeCalls.Activity.class, NativeCalls.JNIHelper.class})
public class NativeHelpersTest {
	private Application app;
	// setup() drives the activity through create, start and resume, so every test begins with a
	// fully started activity.
	private SellenexAppActivity a;

	@Before
	public void setUp() throws Exception {
		// The list is static and survives from one test to the next in the same JVM, so stale
		// entries would break the exact-list assertions.
		NativeCalls.calls.clear();
		// sID is nulled through reflection so no device id cached by an earlier test leaks in.
		// Both device-info tests rely on the id being read or created again from the files.
		Field sID = AppDeviceInfo.class.getDeclaredField("sID");
		sID.setAccessible(true);
		sID.set(null, null);
		app = RuntimeEnvironment.getApplication();
		a = Robolectric.buildActivity(SellenexAppActivity.class).setup().get();
	}

	// A PackageInfo that carries only the package name is enough for the installed-package checks
	// these tests trigger.
	private void install(String... pkgs) {
		for (String p : pkgs) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = p;
			shadowOf(app.getPackageManager()).installPackage(pi);
		}
	}

	// Runs the tasks already queued on the main looper without moving its clock forward.
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Files.writeString creates or truncates the file and writes it as UTF-8, so each call
	// replaces the whole previous content.
	private static void write(File f, String s) throws Exception {
		Files.writeString(f.toPath(), s);
	}

	private static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	@Test
	public void deviceIdentity() throws Exception {
		// External storage must be mounted, or the id would not be mirrored to the two external
		// files checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String id = AppJNIHelper.CreateDeviceInfo();
		assertTrue(id.startsWith("&RUUID:"));
		assertEquals(id, AppJNIHelper.getDeviceInfo());
		File ext = Environment.getExternalStorageDirectory();
		assertEquals(id, read(new File(ext, ".sellenex_account_install.dat")));
		assertEquals(id, read(new File(Environment.getExternalStoragePublicDirectory(".com.sellenex.game"), ".kunkaaccount.dat")));
		// The IMEI string is built from the dash-free unique UUID plus a 32-hex-digit value kept
		// under the "imie" preference. A second call must return the same string.
		String imei = AppJNIHelper.getIMEI();
		String stored = app.getSharedPreferences("SellenexAppActivity", Context.MODE_PRIVATE).getString("imie", "");
		assertTrue(stored.matches("[0-9a-f]{32}"));
		assertTrue(imei.contains("&uuid:" + AppJNIHelper.getUniqueUUID().replace("-", "")));
		assertTrue(imei.endsWith("&imei:" + stored));
		assertEquals(imei, AppJNIHelper.getIMEI());
		// Two random UUIDs drawn in a row must differ, unlike the unique UUID above, which stays
		// stable.
		assertNotEquals(AppJNIHelper.getRandomUUID(), AppJNIHelper.getRandomUUID());
		// getUniqueID persists into a relative "sdcard" directory under the working directory. The
		// first value, "u1", is kept and "u2" is ignored. The finally block deletes the id file so
		// reruns start empty, and removes the directory only if this test created it.
		File dir = new File("sdcard");
		boolean made = dir.mkdir();
		try {
			assertEquals("u1", AppJNIHelper.getUniqueID("tB-test", "u1"));
			assertEquals("u1", AppJNIHelper.getUniqueID("tB-test", "u2"));
		} finally {
			new File(dir, "tB-test.txt").delete();
			if (made) dir.delete();
		}
		// The advertiser id is only fetched once the Play services package is present.
		install("com.google.android.gms");
		AppJNIHelper.getAdvertiserId();
		// The result arrives asynchronously. The loop polls for up to 200 rounds of 10 ms, about
		// two seconds, and idles the main looper each round until the native callback is recorded.
		for (int i = 0; i < 200 && NativeCalls.calls.isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
		// The expected id is whatever sits in that preferences file, so the assertion never
		// depends on a fixed value.
		String adId = app.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE).getString("id", null);
		assertEquals(List.of("nativeSendGoogleAdid2Server(" + adId + ")"), NativeCalls.calls);
	}

	@Test
	public void deviceInfoFilesPriorityAndSync() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File ext = Environment.getExternalStorageDirectory(), dir = Environment.getExternalStoragePublicDirectory(".com.sellenex.game");
		// There are three copies of the id: f1 in the app's files directory, f2 at the external
		// storage root and f3 in the public directory.
		File f1 = new File(a.getFilesDir(), ".sellenex_account_install.dat"), f2 = new File(ext, f1.getName()), f3 = new File(dir, ".kunkaaccount.dat");
		dir.mkdirs();
		// With no copies present the id is "", and reading it must not create any file.
		assertEquals("", AppDeviceInfo.getDeviceInfo());
		assertFalse(f1.exists() || f2.exists() || f3.exists());
		// A lone internal copy "A" wins and is copied to both external locations.
		write(f1, "A");
		assertEquals("A", AppDeviceInfo.getDeviceInfo());
		assertEquals("A|A", read(f2) + "|" + read(f3));
		// While f1 and f3 still hold "A", a changed f2 loses and is overwritten back to "A".
		write(f2, "B");
		assertEquals("A", AppDeviceInfo.getDeviceInfo());
		assertEquals("A", read(f2));
		// Once f3 is gone, f2's "B" wins over f1's "A", and f1 and f3 are rewritten with "B".
		f3.delete();
		write(f2, "B");
		assertEquals("B", AppDeviceInfo.getDeviceInfo());
		assertEquals("B|B", read(f1) + "|" + read(f3));
		// With external storage read-only, the internal "C" is returned and the public copy stays
		// at "B".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		write(f1, "C");
		assertEquals("C", AppDeviceInfo.getDeviceInfo());
		assertEquals("B", read(f3));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty public copy does not count. CreateDeviceInfo returns f2's "B" and writes it
		// back over f1's "C" and the empty f3.
		write(f3, "");
		assertEquals("B", AppDeviceInfo.CreateDeviceInfo());
		assertEquals("B|B", read(f1) + "|" + read(f3));
		// A public copy changed to "D" afterwards does not change what CreateDeviceInfo returns.
		write(f3, "D");
		assertEquals("B", AppDeviceInfo.CreateDeviceInfo());
	}

	// Registers a NetworkInfo for the type and makes it the active network only when connected. A
	// disconnected call clears the active network, so callers must set the disconnected type
	// before the connected one.
	private void network(int type, boolean connected) {
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		NetworkInfo.DetailedState st = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo info = ShadowNetworkInfo.newInstance(st, type, 0, connected, connected);
		shadowOf(cm).setNetworkInfo(type, info);
		shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
	}

	@Test
	public void networkState() {
		// Mobile is registered as disconnected first, so the following wifi call leaves wifi as
		// the active network.
		network(ConnectivityManager.TYPE_MOBILE, false);
		network(ConnectivityManager.TYPE_WIFI, true);
		assertTrue(AppJNIHelper.isNetworkReachable());
		assertEquals(ConnectivityManager.TYPE_WIFI, AppJNIHelper.getConnectedType(a));
		assertEquals(ConnectivityManager.TYPE_WIFI, AppJNIHelper.getNetworkType());
		assertTrue(AppJNIHelper.isWifiConnected(a));
		assertFalse(AppJNIHelper.isMobileConnected(a));
		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, true);
		assertTrue(AppJNIHelper.isMobileConnected(a));
		assertFalse(AppJNIHelper.isWifiConnected(a));
		assertEquals(ConnectivityManager.TYPE_MOBILE, AppJNIHelper.getConnectedType(a));
		// With no active network, the connection type, the network type and the signal level all
		// report -1.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(AppJNIHelper.isNetworkReachable());
		assertEquals(-1, AppJNIHelper.getConnectedType(a));
		assertEquals(-1, AppJNIHelper.getNetworkType());
		assertEquals(-1, AppJNIHelper.getSignalLevel());
	}

	@Test
	public void signalLevelWifiAndMobile() {
		network(ConnectivityManager.TYPE_WIFI, true);
		// A connected wifi with no connection info yields 1000.
		assertEquals(1000, AppJNIHelper.getSignalLevel());
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// At 60% strength the wifi level reads 3, and the signal level 1003 matches 1000 plus that
		// level.
		ShadowWifiManager.setSignalLevelInPercent(0.6f);
		assertEquals(3, (int) AppJNIHelper.getWiFiLevel());
		assertEquals(1003, AppJNIHelper.getSignalLevel());
		// A mobile network without any signal strength gives -1 dBm.
		network(ConnectivityManager.TYPE_MOBILE, true);
		assertEquals(-1, AppJNIHelper.getMobileDbm());
		// An LTE cell with RSRP -105 is reported as -105 dBm, and the signal level becomes 1999.
		shadowOf(a.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-105).build())).build());
		assertEquals(-105, AppJNIHelper.getMobileDbm());
		assertEquals(1999, AppJNIHelper.getSignalLevel());
	}

	@Test
	public void clipboardCopyThenReadAndEmpty() {
		// An empty clipboard reads as "", not null.
		assertEquals("", AppJNIHelper.getStrFromClip());
		AppJNIHelper.copyStrToClip("invite-42");
		// The copied text is only read back after idle() has run the queued main-looper work.
		idle();
		assertEquals("invite-42", AppJNIHelper.getStrFromClip());
	}

	@Test
	public void localNotificationScheduledShownAndCancelled() {
		// The expected trigger time is taken just before scheduling, so a 2000 ms tolerance is
		// allowed below.
		long at = System.currentTimeMillis() + 3600_000;
		int id = AppJNIHelper.scheduleNotify("Come back", 3600);
		int other = AppJNIHelper.scheduleNotify("Later", 60);
		assertNotEquals(id, other);
		ShadowAlarmManager am = shadowOf(a.getSystemService(AlarmManager.class));
		// The alarm is picked as the one due later than one minute before the expected time. This
		// excludes the 60-second alarm, which is due about 3540 s earlier.
		ShadowAlarmManager.ScheduledAlarm alarm = am.getScheduledAlarms().stream().filter(x -> x.getTriggerAtMs() > at - 60_000).findFirst().get();
		assertEquals(at, alarm.getTriggerAtMs(), 2000);
		// Firing the alarm and idling lets the notification be posted under the id returned by
		// scheduleNotify.
		am.fireAlarm(alarm);
		idle();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals("Come back", shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Cancelling removes both the shown notification and its alarm. Only the earlier 60-second
		// alarm is left.
		AppJNIHelper.cancelNofity(id);
		assertNull(shadowOf(nm).getNotification(id));
		assertEquals(1, am.getScheduledAlarms().size());
		assertTrue(am.getScheduledAlarms().get(0).getTriggerAtMs() < at - 60_000);
	}

	@Test
	public void appEventsLogged() {
		AppJNIHelper.fbLogEventOfPurchaseSucess(30);
		AppJNIHelper.logEvent("level_up");
		// Both events are read back in call order from the log tag, and the purchase line begins
		// with the amount and "THB".
		List<String> logged = ShadowLog.getLogsForTag("AppEventsLogger").stream().map(l -> l.msg).collect(Collectors.toList());
		assertEquals(2, logged.size());
		assertTrue(logged.get(0).startsWith("purchase 30 THB"));
		assertEquals("event level_up", logged.get(1));
	}

	// Each call consumes the next activity start recorded by the application shadow, and returns
	// null when none is queued.
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	// Fails unless the intent is a chooser, and then returns the wrapped target intent.
	private static Intent inner(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	// A package named "system..." is a system app.
	private void resolves(Intent intent, String... pkgs) {
		for (String p : pkgs) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = p;
			// Each entry gets its own activity class name, so the intents built from it can target
			// a concrete component.
			ri.activityInfo.name = p + ".Share";
			ri.activityInfo.applicationInfo = new ApplicationInfo();
			ri.activityInfo.applicationInfo.flags = p.startsWith("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
			ri.activityInfo.flags = ActivityInfo.FLAG_MULTIPROCESS;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
		}
	}

	@Test
	public void openAndShare() {
		assertFalse(AppJNIHelper.isAPPInstalled("com.facebook.orca") || AppJNIHelper.isInstallPackage());
		AppJNIHelper.openMessenger("fb-messenger://user/1");
		AppJNIHelper.shareLINE("hi");
		assertNull(started());
		install("com.facebook.orca", "com.facebook.katana", "jp.naver.line.android");
		assertTrue(AppJNIHelper.isAPPInstalled("com.facebook.orca") && AppJNIHelper.isInstallPackage());
		AppJNIHelper.openURL("https://example.com/a");
		assertEquals("https://example.com/a", started().getDataString());
		AppJNIHelper.openIntent("intent://host/p#Intent;scheme=app;package=com.x;S.k=v;end");
		Intent i = started();
		assertEquals("app://host/p|com.x|null", i.getDataString() + "|" + i.getPackage() + "|" + i.getExtras());
		AppJNIHelper.openMessenger("fb-messenger://user/1");
		assertEquals("com.facebook.orca", started().getPackage());
		AppJNIHelper.shareMessenger("u1");
		i = started();
		assertEquals("com.facebook.orca|u1", i.getPackage() + "|" + i.getStringExtra(Intent.EXTRA_TEXT));
		AppJNIHelper.shareFacebook("u2");
		assertEquals("com.facebook.katana", started().getPackage());
		resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/?hi")), "jp.naver.line.android");
		AppJNIHelper.shareLINE("hi");
		assertEquals("line://msg/text/?hi", started().getDataString());
		// Email goes through a chooser once a mailto: handler resolves. The address is passed as a
		// one-element array.
		resolves(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "com.mail");
		AppJNIHelper.openEmail("a@b.c", "subj", "body");
		i = inner(started());
		assertArrayEquals(new String[] {"a@b.c"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
		AppJNIHelper.shareAction("u3", "title", "pick");
		i = inner(started());
		assertEquals("u3|title", i.getStringExtra(Intent.EXTRA_TEXT) + "|" + i.getStringExtra(Intent.EXTRA_SUBJECT));
		// When the only send target is a system app, the special share starts no activity at all.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		resolves(send, "system.bluetooth");
		AppJNIHelper.shareAction_SpecialFbMessenger("u4", "fb4", "title", "pick");
		assertNull(started());
		// These entries are added next to the system one. The chooser targets the Messenger
		// component with the "fb4" text, and the other app receives "u4" as the single initial
		// intent. The length of 1 shows the system app was left out.
		resolves(send, "com.facebook.orca", "com.other");
		AppJNIHelper.shareAction_SpecialFbMessenger("u4", "fb4", "title", "pick");
		Intent chooser = started();
		i = inner(chooser);
		Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, rest.length);
		assertEquals("com.facebook.orca:fb4 com.other:u4", i.getComponent().getPackageName() + ":" + i.getStringExtra(Intent.EXTRA_TEXT)
				+ " " + ((Intent) rest[0]).getComponent().getPackageName() + ":" + ((Intent) rest[0]).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deviceChecks() {
		// Play services count as available only after that package is installed.
		assertFalse(AppJNIHelper.checkPlayServices());
		install("com.google.android.gms");
		assertTrue(AppJNIHelper.checkPlayServices());
		assertEquals(35, AppJNIHelper.getBuildVersionCode());
		shadowOf(a.getSystemService(TelephonyManager.class)).setLine1Number("+6620000000");
		// Without READ_PHONE_NUMBERS the phone number comes back as "" even though a line number
		// is set.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_NUMBERS);
		assertEquals("", AppJNIHelper.getPhoneNumber());
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
		assertEquals("+6620000000", AppJNIHelper.getPhoneNumber());
		assertEquals(Locale.getDefault().getLanguage(), AppJNIHelper.getLanguage());
		// The decor view's visibility flags are checked only after idle() has run the queued
		// main-looper work.
		AppJNIHelper.hideNavigationBar();
		idle();
		assertEquals(0x1706, a.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void isEmulatorWhenAnyCheckFinds() {
		// Each condition below is set up so that exactly one emulator check trips at a time, and
		// isEmulator must follow it. Here no light sensor exists yet.
		ShadowBuild.setRadioVersion("21.40");
		assertTrue(AppJNIHelper.checkLightSensorManager());
		assertTrue(AppJNIHelper.isEmulator());
		// Adding a light sensor clears the only tripping check, so the device no longer counts as
		// an emulator.
		shadowOf(a.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		assertFalse(AppJNIHelper.isEmulator());
		// This radio version alone makes notHasBaseband and isEmulator true. It is reset to
		// "21.40" afterwards.
		ShadowBuild.setRadioVersion("1.0.0.0");
		assertTrue(AppJNIHelper.notHasBaseband() && AppJNIHelper.isEmulator());
		ShadowBuild.setRadioVersion("21.40");
		// An empty Bluetooth adapter name alone trips the Bluetooth check.
		BluetoothAdapter.getDefaultAdapter().setName("");
		assertTrue(AppJNIHelper.notHasBlueTooth() && AppJNIHelper.isEmulator());
		BluetoothAdapter.getDefaultAdapter().setName("phone");
		// With the Bluetooth name restored, a "generic" fingerprint alone still marks an emulator.
		ShadowBuild.setFingerprint("generic/sdk/x");
		assertTrue(AppJNIHelper.isEmulator());
	}
}
