/*
 * Gives tests a shared, ordered log of the shell's native calls. Each shadow method formats its
 * name and arguments as text and appends it through record. The Album shadow also keeps
 * getImgByte's last size and bytes for checks. Tests clear calls themselves, since the list is
 * static and outlives each test.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the native game's side in tests: each shadow records the calls into the shell's
 * {@code native} methods. Use with {@code @Config(instrumentedPackages = "org.cocos2dx.cpp",
 * shadows = {...})}.
 */
public final class NativeCalls {
	public static final List<String> calls = new ArrayList<>();

	static void record(String call) {
		// Adds are locked so that records from more than one thread do not corrupt the ArrayList.
		synchronized (calls) {
			calls.add(call);
		}
	}

	@Implements(SellenexAppActivity.class)
	public static class Activity extends ShadowActivity {
		@Implementation
		protected static void nativeSendGoogleMsgRegid2Server(String key) {
			record("nativeSendGoogleMsgRegid2Server(" + key + ")");
		}

		@Implementation
		protected static void nativeOnBatteryChanged(int battery) {
			record("nativeOnBatteryChanged(" + battery + ")");
		}

		@Implementation
		protected static void sendSMSResultCallback(int callback) {
			record("sendSMSResultCallback(" + callback + ")");
		}

		@Implementation
		protected static void albumSelectionCallback(String cropedImgUrl, int type) {
			record("albumSelectionCallback(" + cropedImgUrl + "," + type + ")");
		}
	}

	@Implements(AlbumActivity.class)
	public static class Album extends ShadowActivity {
		/**
		 * These hold the arguments of the latest call only; each call overwrites them.
		 */
		public static int width, height;
		public static byte[] bytes;

		@Implementation
		protected static void getImgByte(int w, int h, byte[] img) {
			width = w;
			height = h;
			bytes = img;
			record("getImgByte(" + w + "," + h + ")");
		}
	}

	@Implements(AppJNIHelper.class)
	public static class JNIHelper {
		@Implementation
		protected static void nativeSendGoogleAdid2Server(String data) {
			record("nativeSendGoogleAdid2Server(" + data + ")");
		}

		@Implementation
		protected static void nativeReportPingVal(String url, String ret) {
			// ret is left out of the record, so only the url can be checked.
			record("nativeReportPingVal(" + url + ")");
		}
	}

	@Implements(PermissionsHelper.class)
	public static class Permissions {
		@Implementation
		protected static void nativeOnPermissionsResult(String permissions) {
			record("nativeOnPermissionsResult(" + permissions + ")");
		}
	}
}
