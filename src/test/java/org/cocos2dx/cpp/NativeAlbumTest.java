/*
 * Drives the native shell's album flow end to end under Robolectric. The shell asks for storage
 * permission and starts AlbumActivity. AlbumActivity asks for a picked image, may send it on to
 * CropImage, and hands the pixels to the native getImgByte. Results between activities are passed
 * by hand through the shadows' receiveResult, and NativeCalls records each native call, so the
 * tests compare the ordered list of calls.
 */
package org.cocos2dx.cpp;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;

import com.topfun.android.cocos2dx.libcropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Both shadows are needed, so that the shell's native methods and AlbumActivity's getImgByte are
 * recorded rather than run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp", shadows = {NativeCalls.Activity.class, NativeCalls.Album.class})
public class NativeAlbumTest {
	SellenexAppActivity a;

	@Before
	public void setUp() {
		// calls and Album.bytes are static, so they are cleared before each test.
		NativeCalls.calls.clear();
		NativeCalls.Album.bytes = null;
		a = Robolectric.buildActivity(SellenexAppActivity.class).setup().get();
	}

	Uri image(int w, int h) throws Exception {
		File f = new File(a.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The shadow decoder is given the picture's size as a hint for this uri.
		ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(f), w, h);
		return Uri.fromFile(f);
	}

	AlbumActivity album(int type) {
		return Robolectric.buildActivity(AlbumActivity.class, new Intent(a, AlbumActivity.class).putExtra("type", type)).setup().get();
	}

	// Answers the activity's pending request with the given code and data. It then returns
	// whatever the activity started for result next, such as the crop screen, or null.
	static ShadowActivity.IntentForResult pick(Activity act, int code, Intent data) {
		ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		shadowOf(act).receiveResult(req.intent, code, data);
		return shadowOf(act).getNextStartedActivityForResult();
	}

	@Test
	public void albumPickCropsTo650AndGameGetsPixels() throws Exception {
		a.startAlbumSelection(2);
		// Before the album opens, the shell asks for write permission with request code 1.
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		// Drops the activities started before the grant, so the next one is the album started by
		// the permission result.
		shadowOf(a).clearNextStartedActivities();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		a.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent start = shadowOf(a).getNextStartedActivity();
		assertEquals(2, start.getIntExtra("type", 0));
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, start).setup().get();
		ShadowActivity.IntentForResult crop = pick(album, RESULT_OK, new Intent().setData(image(800, 600)));
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		CropImage screen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		// Goes from the content root to CropImage's root layout, then to its second child, the
		// button row, where Save follows Cancel.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals("Save", ((Button) buttons.getChildAt(1)).getText());
		buttons.getChildAt(1).performClick();
		// Hands CropImage's result back to the album, as the system would once the crop screen
		// finishes.
		shadowOf(album).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The 800x600 pick is cut to a square, and the game gets 650x650 pixels at four bytes
		// each.
		assertEquals(Arrays.asList("getImgByte(650,650)"), NativeCalls.calls);
		assertEquals(650 * 650 * 4, NativeCalls.Album.bytes.length);
		assertTrue(album.isFinishing());
	}

	@Test
	public void albumScalesType1AndReportsCancelAndFailure() throws Exception {
		// Type 1 scales instead of cropping: 2000x1500 divided by 2000/1024 gives 1024x768, and
		// 600x900 divided by 900/768 gives 512x768.
		pick(album(1), RESULT_OK, new Intent().setData(image(2000, 1500)));
		pick(album(1), RESULT_OK, new Intent().setData(image(600, 900)));
		// An unreadable uri, an OK without data and a missing file each report 0,0. A user cancel
		// and a cancelled crop each report -1,0.
		pick(album(1), RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		pick(album(2), RESULT_CANCELED, null);
		pick(album(2), RESULT_OK, null);
		pick(album(2), RESULT_OK, new Intent().setData(Uri.parse("file:///nonexistent/x.png")));
		AlbumActivity album = album(2);
		ShadowActivity.IntentForResult crop = pick(album, RESULT_OK, new Intent().setData(image(80, 60)));
		shadowOf(album).receiveResult(crop.intent, RESULT_CANCELED, null);
		assertEquals(Arrays.asList("getImgByte(1024,768)", "getImgByte(512,768)", "getImgByte(0,0)", "getImgByte(-1,0)", "getImgByte(0,0)", "getImgByte(0,0)", "getImgByte(-1,0)"), NativeCalls.calls);
		// The last call, from the cancelled crop, carried no pixels.
		assertNull(NativeCalls.Album.bytes);
	}

	@Test
	public void ratioFitsLongerSide() {
		AlbumActivity al = new AlbumActivity();
		assertEquals(1.0, al.getRatioSize(1024, 768, 1024, 768), 0);
		assertEquals(1.0, al.getRatioSize(768, 1024, 1024, 1024), 0);
		assertEquals(1025 / 1024.0, al.getRatioSize(1025, 768, 1024, 768), 0);
		// With equal sides the width bound decides, giving 2000/1024.
		assertEquals(2000 / 1024.0, al.getRatioSize(2000, 2000, 1024, 768), 0);
		assertEquals(769 / 768.0, al.getRatioSize(700, 769, 1024, 768), 0);
		assertEquals(1200 / 1024.0, al.getRatioSize(1200, 1000, 1024, 768), 0);
		// Only the longer side is measured: 1100x1200 against 1024x1300 gives 1.0, although 1100
		// exceeds 1024.
		assertEquals(1.0, al.getRatioSize(1100, 1200, 1024, 1300), 0);
		// Bounds that are not positive leave the ratio at 1.
		assertEquals(1.0, al.getRatioSize(100, 50, -10, -10), 0);
	}
}
