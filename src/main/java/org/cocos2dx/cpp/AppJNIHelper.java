/*
 * Static helpers that let the game reach Android services: device and SIM identifiers, network and
 * signal state, clipboard, local notifications, Facebook app events, share and messaging intents,
 * and a set of emulator probes. Most results are plain return values. The two slow jobs, the
 * advertising id and the periodic ping, run on background threads and report through the declared
 * native methods; the advertising id is posted to the GL thread first. Shared static state is
 * small: needPing gates the ping loop, and eventLogger is created lazily and reused. The
 * identifier path runs getIMEI through getWifiMac, getUniqueUUID and getimei with its vendor
 * probes, then stores the chosen id in shared preferences.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.topfun.tool.LocalNotification;
import com.topfun.tool.notification.Notification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJNIHelper {

	/**
	 * Log tag for the device-info and file helpers.
	 */
	private static String LogTag = "AppJNIHelper";
	private static boolean mIsGsmSignaInit = false;
	/**
	 * Log tag shared by checkPlayServices, the emulator probes and the phone-number and language
	 * getters.
	 */
	private static String TAG = "WriteToFile"; 
	private static String TAG1 = "ReadToFile";
	/**
	 * Loop condition of the ping thread. stopStatPing clears it and nothing in this class sets it
	 * back to true, so after a stop any later getAveragePing thread exits after its first delay
	 * without pinging.
	 */
	private static boolean needPing = true;
	
	/**
	 * Created on first use by fbLogEventOfPurchaseSucess or logEvent, then reused by both.
	 */
	private static AppEventsLogger eventLogger = null;

	/**
	 * Opens the system details screen for this app's own package; any failure, such as no matching
	 * settings activity, is only logged.
	 */
	private static void openSetting() {
		try {
			Intent localIntent = new Intent();
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", Cocos2dxHelper.getActivity().getPackageName(), null));
			Cocos2dxHelper.getActivity().startActivity(localIntent);
		}
		catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}
	}

	/**
	 * Implemented in native code. It receives the advertising id from getAdvertiserId, always on
	 * the GL thread and never with null.
	 */
	public native static void nativeSendGoogleAdid2Server(String data);

	/**
	 * Exact-name linear scan over every installed package; returns false when nothing matches. The
	 * SMS and share helpers use it to choose between a direct launch and a chooser.
	 */
	public static boolean isAPPInstalled(String pkgName) {
		PackageManager pkg = Cocos2dxHelper.getActivity().getPackageManager();
		List<PackageInfo> pkgs = pkg.getInstalledPackages(0);
		for (int i = 0; i < pkgs.size(); i++) {
			String name = pkgs.get(i).packageName;
			if (name.equals(pkgName))
				return true;
		}
		return false;
	}

	/**
	 * Implemented in native code. It receives the ping target and the trimmed summary text, called
	 * directly from the ping thread rather than posted to the GL thread.
	 */
	private native static void nativeReportPingVal(String url, String ret);

	/**
	 * Delegates to AppDeviceInfo after calling its getInstance. Any exception is logged and turned
	 * into an empty string, so callers cannot tell a failure from empty data.
	 */
	public static String getDeviceInfo() {
		Log.d(LogTag, "getDeviceInfo will start.");
		try {
			AppDeviceInfo.getInstance();
			return AppDeviceInfo.getDeviceInfo();
		} catch (Exception e) {
			Log.e("AppJNIHelper", "getDeviceInfo Exception : " + e.toString());
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same wrapper pattern as getDeviceInfo, around AppDeviceInfo.CreateDeviceInfo.
	 */
	public static String CreateDeviceInfo() {
		Log.d(LogTag, "CreateDeviceInfo will start.");
		try {
			AppDeviceInfo.getInstance();
			return AppDeviceInfo.CreateDeviceInfo();
		} catch (Exception e) {
			Log.e("AppJNIHelper", "CreateDeviceInfo Exception : " + e.toString());
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds an ampersand-separated key:value string of the form
	 * model:M&version_release:R&wifi_mac:...&uuid:...&imei:.... It stores the chosen imei in the
	 * "SellenexAppActivity" preferences under key "imie". Returns an empty string if anything
	 * throws, including a SecurityException from a telephony call.
	 */
	public static String getIMEI() {
		try {

			String mac = getWifiMac();
			// Hyphens are stripped, so the 36-character UUID text becomes 32 hex characters.
			final String uuid = getUniqueUUID().replaceAll("-", "");

			String retMessage = "";
			retMessage += "model:" + Build.MODEL;
			retMessage += "&version_release:" + Build.VERSION.RELEASE;
			retMessage += "&wifi_mac:" + mac;
			retMessage += "&uuid:" + uuid;

			// The dual-SIM pair goes into the string only when both slots were found. A single
			// found slot is left out of the string but can still serve as the fallback below.
			String[] imeis = getimei();
			if (imeis[0] != null && imeis[1] != null) {
				retMessage += "&imei1:" + imeis[0] + "&imei2:" + imeis[1];
			}
			String imei = "";
			SharedPreferences preferences = Cocos2dxHelper.getActivity().getSharedPreferences("SellenexAppActivity", Context.MODE_PRIVATE);
			// From Android 10 on, no hardware id is read. A random 32-character id is generated
			// once and read back from preferences on later calls, so the value stays stable until
			// app data is cleared.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				imei = preferences.getString("imie", "");
				if (imei.equals("")) {
					imei = getRandomUUID();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("imie", imei);
					editor.commit();
				}
				retMessage = retMessage + "&imei:" + imei;
				Log.d("getIMEI", " imei : " + retMessage);
				return retMessage;
			}

			TelephonyManager telephonyManager = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// Needs phone-state permission; without it the SecurityException is caught below and
			// the whole method returns an empty string.
			imei = telephonyManager.getDeviceId();

			// Used when the telephony id is empty or all zeros. The fallback order is the slot 0
			// id, then the slot 1 id, then the Wi-Fi MAC, else an empty string. For example, an
			// empty device id with imeis = {null, "X"} gives imei = "X", whatever the MAC.
			if (TextUtils.isEmpty(imei) ? true : !check(imei)) {
				String imei1 = imeis[0];
				String imei2 = imeis[1];

				if (imei1 == null || TextUtils.isEmpty(imei1)) {
					if (imei2 == null || TextUtils.isEmpty(imei2)) {
						if (mac == null || TextUtils.isEmpty(mac)) {
							Log.d("getIMEI", " imei null ");
							imei = "";
						} else {
							imei = mac;
						}
					} else {
						imei = imei2;
					}
				} else {
					imei = imei1;
				}
			}

			// Below Android 10 this is written on every call; the Android 10+ branch reads back
			// this stored value if one exists.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("imie", imei);
			editor.commit();
			retMessage = retMessage + "&imei:" + imei;
			Log.d("getIMEI", " imei : " + retMessage);
			return retMessage;

		} catch (SecurityException e) {
			Log.e("getIMEI", " SecurityException : " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("AppJNIHelper getIMEI", " Exception : " + e.toString());
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Fire-and-forget. The lookup runs on a new thread because the Play services id call blocks,
	 * and the result goes to native code on the GL thread. Nothing is sent when Play services is
	 * unavailable or no id is obtained.
	 */
	public static void getAdvertiserId() {
		Log.e("AppJNIHelper", "getAdvertiserId()  m_advertiserId ");
		new Thread(new Runnable() {
			public void run() {
				String googleAdId = null;
				try {
					if (checkPlayServices()) {
						Log.d("getAdvertiserId", "run");
						AdvertisingIdClient.Info adInfo = null;
						try {
							adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxHelper.getActivity());
						} catch (GooglePlayServicesNotAvailableException e) {
							e.printStackTrace();
						} catch (GooglePlayServicesRepairableException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// adInfo stays null when any of the three lookups above failed. The
						// NullPointerException from getId is caught here, so googleAdId simply
						// stays null.
						try {
							googleAdId = adInfo.getId();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						final String adId = googleAdId;
						PluginWrapper.runOnGLThread(new Runnable() {
							public void run() {
								try {
									if (adId != null) {
										nativeSendGoogleAdid2Server(adId);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns the connected Wi-Fi MAC with colons removed, so aa:bb:cc:dd:ee:ff becomes
	 * aabbccddeeff. Returns an empty string when no MAC is available or on error.
	 */
	private static String getWifiMac() {
		String mac = "";
		try {
			WifiManager wifiManager = (WifiManager) Cocos2dxHelper.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
					mac = wifiInfo.getMacAddress().replaceAll(":", "");
				}
			}
		} catch (Exception e) {
			Log.e("AppJNIHelper getWifiMac", " Exception : " + e.toString());
			e.printStackTrace();
		}

		return mac;
	}

	/**
	 * Deterministic per build. The seed is "35" followed by seven digits, each the length modulo
	 * 10 of a Build field, so a 7-letter BRAND contributes 7. The seed's hashCode fills the high
	 * 64 bits and the serial's hashCode the low 64 bits, each sign-extended from int. The same
	 * device properties always give the same UUID text.
	 */
	public static String getUniqueUUID() {
		String uuid = "";
		try {
			String seed = "35";
			seed += Build.BOARD.length() % 10;
			seed += Build.BRAND.length() % 10;
			seed += Build.CPU_ABI.length() % 10;
			seed += Build.DEVICE.length() % 10;
			seed += Build.MANUFACTURER.length() % 10;
			seed += Build.MODEL.length() % 10;
			seed += Build.PRODUCT.length() % 10;
			String serial = "serial";
			try {
				// Read by reflection, so a missing or inaccessible SERIAL field falls back to the
				// literal "serial" instead of failing.
				serial = android.os.Build.class.getField("SERIAL").get(null).toString();
			} catch (Exception ex) {
				serial = "serial";
			}

			uuid = new UUID(seed.hashCode(), serial.hashCode()).toString();
			Log.d("AppJniHelper", "getUniqueUUID length : " + uuid.length() + "getUniqueUUID = " + uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uuid;
	}

	/**
	 * Overwrites sdcard/<filename>.txt with the id's bytes; for example, filename uid gives
	 * sdcard/uid.txt. Does nothing unless external storage reports mounted, and swallows write
	 * errors.
	 */
	public static void writeFileToDir(String writeUniqueID, String filename) {
		Log.d(LogTag, "writeFileToDir will start.");
		try {

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File myFile = new File("sdcard/" + filename + ".txt");
				Log.d(LogTag, ": writeFileToDir file path: " + myFile.getPath());
				FileOutputStream fOut = new FileOutputStream(myFile);

				fOut.write(writeUniqueID.getBytes());
				fOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns only the first line of sdcard/<filename>.txt. Gives an empty string when the file is
	 * missing or reading fails, and null when the file exists but is empty; getUniqueID treats
	 * both as no stored id.
	 */
	public static String getFileToDir(String filename) {
		Log.d(LogTag, "getFileToDir will start.");
		String firstLine = "";
		try {

			File myFile = new File("sdcard/" + filename + ".txt");
			Log.d(LogTag, ": getFileToDir file path:" + myFile.getPath());
			if (myFile.exists()) {
				FileInputStream fIn = new FileInputStream(myFile);
				BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
				firstLine = myReader.readLine();
				myReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return firstLine;
	}

	/**
	 * A stored id wins over _strUUID. The given id is written to the file only when reading
	 * returned "" or null (an empty file).
	 */
	public static String getUniqueID(String filename, String _strUUID) {
		String strUUID = _strUUID;
		String storedId = getFileToDir(filename);
		if (storedId == null || storedId.isEmpty()) {
			// If this write silently fails, the next call again finds no stored id and returns
			// whatever id it is given.
			writeFileToDir(strUUID, filename);

		} else {
			strUUID = storedId;
		}
		return strUUID;
	}

	/**
	 * Random UUID without hyphens, 32 hex characters; a new value on every call.
	 */
	public static String getRandomUUID() {
		String uuid = "";
		try {
			uuid = java.util.UUID.randomUUID().toString().replaceAll("-", "");
		} catch (Exception e) {
			Log.e("AppJNIHelper getUUID", " Exception : " + e.toString());
			e.printStackTrace();
		}
		return uuid;
	}


	/**
	 * Rejects empty text and the all-zero strings of 15 and 14 digits; any other non-null text
	 * passes. A null argument throws, so getIMEI tests for empty first.
	 */
	public static boolean check(String imei) {
		if ((imei.isEmpty()) || (imei.equals("000000000000000"))
				|| (imei.equals("00000000000000"))) {
			return false;
		}

		return true;
	}

	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW; an unparsable URL or a missing
	 * handler is only logged.
	 */
	public static void openURL(String url) {
		try {
			Intent myIntent = new Intent();
			myIntent.setAction(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(url));
			Cocos2dxHelper.getActivity().startActivity(myIntent);
		} catch (Exception e) {
			Log.e("AppJNIHelper openURL", " Exception : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * True when an active network exists and reports available; false when there is no active
	 * network or on any error.
	 */
	public static boolean isNetworkReachable() {
		boolean bIsReachable = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) Cocos2dxHelper
					.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				bIsReachable = networkInfo.isAvailable();
			}

		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}
		return bIsReachable;
	}

	/**
	 * Only whether the package lookup throws matters; the version string built here is discarded.
	 * NameNotFoundException means false, while other exceptions are not caught and reach the
	 * caller.
	 */
	public static boolean isInstallPackage() {
		boolean isInstalled = false;
		try {
			Integer.toString(Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppJNIHelper", e.toString());
		}
		return isInstalled;
	}

	/**
	 * Reports whether the Wi-Fi network type is available, not whether it is the active one. A
	 * null context or an error gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			try {
				NetworkInfo wifiNetInfo = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNetInfo != null) {
					return wifiNetInfo.isAvailable();
				}

			}

			catch (Exception e) {
				Log.e("AppJNIHelper", e.toString());
			}

		}
		return false;
	}

	/**
	 * Same check for the mobile network type.
	 */
	public static boolean isMobileConnected(Context context) {
		if (context != null) {
			try {
				NetworkInfo mobileNetInfo = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileNetInfo != null) {
					return mobileNetInfo.isAvailable();
				}
			}
			catch (Exception e) {
				Log.e("AppJNIHelper", e.toString());
			}
		}
		return false;
	}

	/**
	 * Returns the ConnectivityManager type constant of the active network. Returns -1 when there
	 * is none, it is unavailable, the context is null or the lookup throws.
	 */
	public static int getConnectedType(Context context) {
		if (context != null) {
			try {
				NetworkInfo activeNetInfo = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					return activeNetInfo.getType();
				}
			}

			catch (Exception e) {
				Log.e("AppJNIHelper", e.toString());
			}
		}

		return -1;
	}

	/**
	 * Posts the clipboard write to the main thread and returns at once. The clip label is fixed,
	 * and failures inside the posted task are only logged.
	 */
	public static void copyStrToClip(final String copyStr) {

		try {
			Log.i("AppJNIHelper", copyStr);

			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					try {
						ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("mytext", copyStr);
						clipboard.setPrimaryClip(clip);
					} catch (Exception ex) {
						Log.e("AppJNIHelper", ex.toString());
					}
				}
			});


		}

		catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}

	}

	/**
	 * Reads on the calling thread. Returns the text of the first clip item, or an empty string
	 * when the clipboard is empty, the item has no text, or an error occurs.
	 */
	public static String getStrFromClip() {
		try {
			ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
				return clip.getItemAt(0).getText().toString();
			}
		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}
		return "";
	}

	/**
	 * Unlike getConnectedType, this does not check availability. It returns the active network's
	 * type, -1 when there is none, and 0 if the lookup throws.
	 */
	public static int getNetworkType() {
		int netWorkType = 0;
		try {
			android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) Cocos2dxHelper
					.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo == null) {
				netWorkType = -1;
			} else {
				netWorkType = networkInfo.getType();
			}

		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}

		return netWorkType;
	}

	/**
	 * Encodes the network kind in the thousands. Wi-Fi gives 1000 plus a level of 0 to 5. Mobile
	 * gives 2001 plus (dBm + 85) / 10 with Java truncation toward zero: -60 dBm gives 25/10 = 2,
	 * so 2003, and -105 dBm gives -20/10 = -2, so 1999. Any other type gives -1.
	 */
	public static int getSignalLevel() {
		int Level = -1;
		int netWorkType = getNetworkType();
		Log.d("getSignalLevel", "netWorkType" + netWorkType);
		if (netWorkType == ConnectivityManager.TYPE_WIFI) {
			Log.d("getSignalLevel", "Level:" + getWiFiLevel());
			return getWiFiLevel() + 1000;
		} else if (netWorkType == ConnectivityManager.TYPE_MOBILE) {

			Log.d("getSignalLevel", "Level:" +getMobileDbm());
			return (getMobileDbm() + 85) / 10 + 2000 + 1;
		} else {
			Log.d("getSignalLevel", "error");
		}
		return Level;
	}

	/**
	 * The running loop ends at its next condition check, which comes after the current ping round
	 * and its 60-second pause.
	 */
	public static void stopStatPing() {
		needPing = false;
	}

	/**
	 * Starts one background thread per call, so calling it twice starts two independent loops.
	 * Each thread waits 5 seconds, then every 60 seconds runs a three-packet ping with a 3-second
	 * deadline and reports the summary to native code. It stops when needPing is false or the
	 * thread is interrupted.
	 */
	public static void getAveragePing(final String url) {
		Log.d("getAveragePing", url);
		try {
			Thread pingThread = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						return;
					}

					while (needPing) {
						java.lang.Process process = null;
						try {
							// API levels up to JELLY_BEAN use Runtime.exec with one command
							// string. Newer levels use ProcessBuilder with separate arguments and
							// stderr merged into stdout, so error text is read by the same loop.
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
							// If below 4.2
							{
								Log.d("getAveragePing", "shiny interface");
								String command = "/system/bin/ping -w 3 -c 3 " + url;
								Log.d("getAveragePing", command);
								process = Runtime.getRuntime().exec(command);
								
							}else//4.2 and above	
							{
								Log.d("getAveragePing", "ProcessBuilder interface");
								process = new ProcessBuilder().command("/system/bin/ping", "-w", "3", "-c", "3", url).redirectErrorStream(true).start();
							}
							InputStream in = process.getInputStream();
							BufferedReader	reader = new BufferedReader(new InputStreamReader(in));
							StringBuffer output = new StringBuffer();
							int lineCount = 0;
							String line = "";
							// Lines are appended without separators, so the summary lines run
							// together in one string.
							while ((line = reader.readLine()) != null) {
								output.append(line);
								lineCount++;
							}
							reader.close();
							Log.i("PING Count", ""+lineCount);
							if(lineCount>0){								
								String ret = output.toString();
								Log.i("PING String", ret);
								// Everything after the last "statistics" word (10 characters) is
								// kept and trimmed. For example, "--- host ping statistics ---3
								// packets transmitted..." becomes "---3 packets transmitted...".
								// No match, or a match at index 0, sends nothing.
								int sIdx = ret.lastIndexOf("statistics");
								if( sIdx> 0)
								{
									ret = ret.substring( sIdx +10);
									ret = ret.trim();
									Log.i("PING latency", ret);
									nativeReportPingVal(url, ret);
								}
								
							}
							process.destroy();

						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							// An interrupt during this pause ends the loop, just as one during the
							// initial 5-second wait ends the thread.
							Thread.sleep(60000);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			});
			pingThread.start();
		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}
	}

	/**
	 * Schedules through LocalNotification with "at" in epoch seconds, so now = 1,000,000 and
	 * afterTime = 60 give 1,000,060. Returns the notification's id, the value to pass to
	 * cancelNofity. JSON errors are only printed, and an exception from schedule is not caught.
	 */
	public static int scheduleNotify(String text, int afterTime) {

		Log.d("AppJNIHelper", "scheduleNotify:" + new Date().toString());
		JSONObject data = new JSONObject();
		try {
			data.put("smallIcon", "ic_stat_gcm");
			data.put("icon", "icon");
			data.put("at", new Date().getTime() / 1000 + afterTime);
			data.put("text", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Notification notification = LocalNotification.getInstance().schedule(data);
		Log.d("AppJNIHelper", "scheduleNotify:notificationID:" + String.format("%d", notification.getId()));
		return notification.getId();
	}

	/**
	 * Cancels by the id scheduleNotify returned; any exception is only logged.
	 */
	public static void cancelNofity(int identifier) {
		try {
			Log.d("AppJNIHelper", "cancelNofity");
			LocalNotification.getInstance().cancel(identifier);
		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}
	}

	/**
	 * Logs one purchase of price whole units in the fixed currency code, with item count 1,
	 * content type "product" and content id "1000". Unlike logEvent it has no try block, so SDK
	 * errors reach the caller.
	 */
	public static void fbLogEventOfPurchaseSucess(int price) {
		Log.d("AppJNIHelper", "fbLogEventOfPurchaseSucess + price = " + price);
		if (eventLogger == null) {
			eventLogger = AppEventsLogger.newLogger(Cocos2dxHelper.getActivity());
		}
		Bundle params = new Bundle();
		params.putLong(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "1000");
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "THB");
		eventLogger.logPurchase(new BigDecimal(price), Currency.getInstance("THB"), params);
	}

	/**
	 * Logs a named event with no parameters through the shared logger; errors are logged under a
	 * different tag and swallowed.
	 */
	public static void logEvent(String EventName) {
		
		try {
			Log.d("AppJNIHelper", "logEvent");
			if (eventLogger == null) {
				eventLogger = AppEventsLogger.newLogger(Cocos2dxHelper.getActivity());
			}
			
			eventLogger.logEvent(EventName);
			
		} catch (Exception e) {

			Log.d("AlbumActivity", e.toString());
		}

	}

	/**
	 * Tries the vendor-specific dual-SIM probes in a fixed order and returns the first pair with
	 * both slots non-null. Otherwise it returns an array of two nulls. A probe that fills only one
	 * slot is discarded.
	 */
	public static String[] getimei() {
		String[] imeis = new String[2];
		try {
			String[] temp = getImeiSamsung();
			if (temp[0] != null && temp[1] !=null) {
				return temp;
			}

			temp = IMEI_initQualcommDoubleSim();
			if (temp[0] != null && temp[1] != null) {
				return temp;
			}

			temp = IMEI_initMtkSecondDoubleSim();
			if (temp[0] != null && temp[1] != null) {
				return temp;
			}

			temp = IMEI_initMtkDoubleSim();
			if (temp[0] != null && temp[1] != null) {
				return temp;
			}
			
			temp = IMEI_initSpreadDoubleSim();
			if (temp[0] != null && temp[1] != null) {
				return temp;
			}
		} catch (Exception e) {
			Log.e("AppJNIHelper getimei", e.toString());
		}

		return imeis;
	}

	/**
	 * Accepts ids of 11 to 19 characters, so a 15-digit IMEI passes and a 10-character value
	 * fails. Throws on null.
	 */
	private static Boolean checkimei(String imei) {
		Integer length = imei.length();
		if (length > 10 && length < 20) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the slot constants from the hidden Phone class, falling back to 0 and 1, then calls
	 * TelephonyManager.getDeviceIdGemini(int) for each slot. A slot is kept only if checkimei
	 * passes. If the second call throws, the first slot's value is still returned.
	 */
	private static String[] IMEI_initMtkDoubleSim() {
		String[] imeis = new String[2];
		try {
			TelephonyManager telephonyManager = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
			Integer SIM_ID_1 = 0;
			Integer SIM_ID_2 = 1;																						// default
			try {
				java.lang.reflect.Field f = phoneClass.getField("GEMINI_SIM_1");
				f.setAccessible(true);
				SIM_ID_1 = (Integer) f.get(null);
				Field f2 = phoneClass.getField("GEMINI_SIM_2");
				f2.setAccessible(true);
				SIM_ID_2 = (Integer) f2.get(null);
			} catch (Exception e) {
				SIM_ID_1 = 0;
				SIM_ID_2 = 1;
			}
			// getDeclaredMethod finds only methods declared on TelephonyManager itself, not ones
			// added by a subclass.
			Method m = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
			String imei = ((String) m.invoke(telephonyManager, SIM_ID_1)).trim();
			if (checkimei(imei)) {
				imeis[0] = imei;
			}
			imei = ((String) m.invoke(telephonyManager, SIM_ID_2)).trim();
			if (checkimei(imei)) {
				imeis[1] = imei;
			}

		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}
		return imeis;
	}

	/**
	 * Uses the same slot constants but gets a per-slot TelephonyManager from the static
	 * getDefault(int) and reads getDeviceId from each. Because getDefault is static, the receiver
	 * passed to invoke is ignored.
	 */
	private static String[] IMEI_initMtkSecondDoubleSim() {
		String[] imeis = new String[2];
		try {
			TelephonyManager telephonyManager = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
			Integer SIM_ID_1 = 0;
			Integer SIM_ID_2 = 1;																						// default
			try {
				Field f = phoneClass.getField("GEMINI_SIM_1");
				f.setAccessible(true);
				SIM_ID_1 = (Integer) f.get(null);
				Field f2 = phoneClass.getField("GEMINI_SIM_2");
				f2.setAccessible(true);
				SIM_ID_2 = (Integer) f2.get(null);
			} catch (Exception e) {
				SIM_ID_1 = 0;
				SIM_ID_2 = 1;
			}
			Method m = TelephonyManager.class.getMethod("getDefault", int.class);
			String imei = ((TelephonyManager) m.invoke(telephonyManager, SIM_ID_1)).getDeviceId().trim();
			if (checkimei(imei)) {
				imeis[0] = imei;
			}
			imei = ((TelephonyManager) m.invoke(telephonyManager, SIM_ID_2)).getDeviceId().trim();
			if (checkimei(imei)) {
				imeis[1] = imei;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}
		return imeis;
	}

	/**
	 * Slot 0 comes from the normal telephony service. Slot 1 comes from the service whose name
	 * PhoneFactory.getServiceName returns for index 1. Both values must pass checkimei.
	 */
	private static String[] IMEI_initSpreadDoubleSim() {
		String[] imeis = new String[2];

		try {
			Class<?> phoneFacClz = Class.forName("com.android.internal.telephony.PhoneFactory");
			Method getServiceName = phoneFacClz.getMethod("getServiceName", String.class, int.class);
			String serviceName_1 = (String) getServiceName.invoke(phoneFacClz, Context.TELEPHONY_SERVICE, 1);
			String imei_0 = ((TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().trim();
			if (checkimei(imei_0)) {
				imeis[0] = imei_0;
			}
			String imei_1 = ((TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(serviceName_1)).getDeviceId().trim();
			if (checkimei(imei_1)) {
				imeis[1] = imei_1;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}

		return imeis;
	}

	/**
	 * Uses the "phone_msim" system service and its getDeviceId(int) for slots 0 and 1. If the
	 * class is absent, the lookup throws before either slot is filled.
	 */
	public static String[] IMEI_initQualcommDoubleSim() {
		String[] imeis = new String[2];
		try {
			Class<?> msimTelephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object msimTelephonyService = Cocos2dxHelper.getActivity().getSystemService("phone_msim");
			Integer DefaultSIM = 0;
			Integer sim2 = 1;
			Method m = msimTelephonyManagerClass.getMethod("getDeviceId", int.class);
			String imei = ((String) m.invoke(msimTelephonyService, DefaultSIM)).trim();
			if (checkimei(imei)) {
				imeis[0] = imei;
			}
			imei = ((String) m.invoke(msimTelephonyService, sim2)).trim();
			if (checkimei(imei)) {
				imeis[1] = imei;
			}
		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}
		return imeis;
	}

	/**
	 * Raw SDK level, for example 29 on Android 10.
	 */
	public static int getBuildVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Maps the current RSSI to six buckets, 0 to 5. Returns 0 when there is no BSSID or on error,
	 * so a 0 can also mean no reading.
	 */
	public static Integer getWiFiLevel() {
		try {
			WifiManager wifiManager = (WifiManager) Cocos2dxHelper.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo.getBSSID() != null) {
				return WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 6);
			}

		} catch (Exception e) {
			Log.e("AppJNIHelper", e.toString());
		}

		return 0;
	}

	/**
	 * Signals that a reflective per-slot lookup failed for any reason and carries the method name;
	 * getImeiSamsung catches it to switch to the other method name.
	 */
	private static class GeminiMethodNotFoundException extends Exception {

		private static final long serialVersionUID = -996812356902545308L;

		public GeminiMethodNotFoundException(String info) {
			super(info);
		}
	}

	/**
	 * Values from this path skip the checkimei() length test. If either Gemini call throws, the
	 * plain getDeviceId(int) lookup is tried for both slots.
	 */
	private static String[] getImeiSamsung() {
		String[] imeis = new String[2];
		try {
			imeis[0] = getDeviceIdBySlot(Cocos2dxHelper.getActivity(), "getDeviceIdGemini", 0);
			imeis[1] = getDeviceIdBySlot(Cocos2dxHelper.getActivity(), "getDeviceIdGemini", 1);
		} catch (GeminiMethodNotFoundException e) {
			e.printStackTrace();
			try {
				imeis[0] = getDeviceIdBySlot(Cocos2dxHelper.getActivity(), "getDeviceId", 0);
				imeis[1] = getDeviceIdBySlot(Cocos2dxHelper.getActivity(), "getDeviceId", 1);
			} catch (GeminiMethodNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		return imeis;

	}

	/**
	 * Looks the method up on the runtime class of the system TelephonyManager, so public methods
	 * of a subclass are found, then calls it with the slot index. Any failure, including an
	 * exception thrown inside the target method, becomes GeminiMethodNotFoundException. A null
	 * result returns null.
	 */
	private static String getDeviceIdBySlot(Context ctx, String predictedMethodName, int slotID) throws GeminiMethodNotFoundException {
		String imei = null;
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Class<?> telephonyClass = telephonyManager.getClass();
			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getDeviceIdMethod = telephonyClass.getMethod(predictedMethodName, parameter);
			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;
			Object deviceId = getDeviceIdMethod.invoke(telephonyManager, obParameter);
			if (deviceId != null) {
				imei = deviceId.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}
		return imei;
	}

	/**
	 * Does nothing below KitKat. Otherwise it sets immersive-sticky full-screen flags on the decor
	 * view from the UI thread.
	 */
	public static void hideNavigationBar() {
		Log.d("AppJNIHelper", "hideNavigationBar j");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Cocos2dxHelper.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.d("AppJNIHelper", ex.toString());
						}
					}
				});
			}
			catch (Exception e) {
				Log.d("AppJNIHelper", e.toString());
			}
		}
	}

	/**
	 * Opens the messaging screen with a prefilled body. When package com.android.mms is installed,
	 * the intent starts directly. Otherwise a chooser is shown only if some activity resolves the
	 * intent, so nothing happens when none does.
	 */
	public static void showSMSView(String message) {
		try {
			Intent it = new Intent(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_DEFAULT);
			it.setType("vnd.android-dir/mms-sms");
			it.putExtra("sms_body", message);
			if (isAPPInstalled("com.android.mms")) {
				Cocos2dxHelper.getActivity().startActivity(it);
			}
			else {
				ComponentName resInfo = it.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager());
				if (resInfo != null) {
					Intent chooserIntent = Intent.createChooser(it, "select sms app");
					Cocos2dxHelper.getActivity().startActivity(chooserIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like showSMSView but targets a number through an smsto: URI with ACTION_SENDTO.
	 */
	public static void openSms(String strPhone, String strBody) {
		try {
			final Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + strPhone));
			intent.putExtra("sms_body", strBody);
			if (isAPPInstalled("com.android.mms")) {
				Cocos2dxHelper.getActivity().startActivity(intent);
			}
			else {
				ComponentName resInfo = intent.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager());
				if (resInfo != null) {
					Intent chooserIntent = Intent.createChooser(intent, "select sms app");
					Cocos2dxHelper.getActivity().startActivity(chooserIntent);
				}
			}
		} catch (Exception e) {
			Log.e("AppJniHelper", "openSms:" + e);
		}
	}

	/**
	 * Always goes through a chooser, and only when some app resolves the intent; otherwise nothing
	 * is shown.
	 */
	public static void openEmail(String sendto, String subject, String body) {
		try {
			final Intent email = new Intent(Intent.ACTION_SENDTO);
			email.setType("plain/text");
			email.setData(Uri.parse("mailto:"));
			// EXTRA_EMAIL is read as a String array by mail apps
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { sendto });
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			email.putExtra(Intent.EXTRA_TEXT, body);
			if (email.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager()) != null) {
				Intent chooserIntent = Intent.createChooser(email, "select email app");
				Cocos2dxHelper.getActivity().startActivity(chooserIntent);
			}
		} catch (Exception e) {
			Log.e("AppJniHelper", "openEmail:" + e);
		}
	}

	/**
	 * Parses an intent: URI but launches a fresh intent carrying only its action, data and
	 * package. Extras, categories, component and flags from the string are dropped. Parse errors
	 * and missing handlers are only logged.
	 */
	public static void openIntent(String strIntent) {
		try {
			Intent newIntent = null;
			Intent parsedIntent = null;
			parsedIntent = Intent.parseUri(strIntent, Intent.URI_INTENT_SCHEME);
			newIntent = new Intent(parsedIntent.getAction());
			newIntent.setData(parsedIntent.getData());
			newIntent.setPackage(parsedIntent.getPackage());
			Cocos2dxHelper.getActivity().startActivity(newIntent);
		} catch (Exception e) {
			Log.e("AppJniHelper", "openIntent:" + e);
		}
	}

	/**
	 * Opens the URL in package com.facebook.orca only when it is installed; otherwise it just
	 * logs. setPackage keeps other apps from handling the URL.
	 */
	public static void openMessenger(String strUrl) {
		try {
			if (isAPPInstalled("com.facebook.orca")) {
				final Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.setData(Uri.parse(strUrl));
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.DONUT) {
					mIntent.setPackage("com.facebook.orca");
				}
				Cocos2dxHelper.getActivity().startActivity(mIntent);
			}
			else {
				Log.e("AppJniHelper", "openMessenger: fail don`t install app");
			}

		} catch (Exception e) {
			Log.e("AppJniHelper", "shareMessenger:" + e);
		}

	}

	public static void shareLINE(String strLine) {
		try {
			if (isAPPInstalled("jp.naver.line.android")) {
				PackageManager pm = Cocos2dxHelper.getActivity().getPackageManager();
				Intent lineIntent = new Intent(Intent.ACTION_VIEW);
				lineIntent.setData(Uri.parse("line://msg/text/?" + strLine));
				List<ResolveInfo> resInfo = pm.queryIntentActivities(lineIntent, PackageManager.GET_SIGNATURES);
				if (resInfo != null && resInfo.size() > 0) {
					Cocos2dxHelper.getActivity().startActivity(lineIntent);
				}
			}

			else {
				Log.e("AppJniHelper", "shareLINE: fail don`t install app");
			}

		} catch (Exception e) {
			Log.e("AppJniHelper", "shareLINE:" + e);
		}
	}

	/**
	 * Sends text/plain directly to package com.facebook.orca, only when it is installed.
	 */
	public static void shareMessenger(String strUrl) {
		try {
			if (isAPPInstalled("com.facebook.orca")) {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_TEXT, strUrl);
				share.setType("text/plain");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
					share.setPackage("com.facebook.orca");
				}
				Cocos2dxHelper.getActivity().startActivity(share);
			}
			else {
				Log.e("AppJniHelper", "shareMessenger: fail don`t install app");
			}
		} catch (Exception e) {
			Log.e("AppJniHelper", "shareMessenger:" + e);
		}
	}

	/**
	 * Same as shareMessenger, but targets package com.facebook.katana.
	 */
	public static void shareFacebook(String strUrl) {
		try {
			if (isAPPInstalled("com.facebook.katana")) {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_TEXT, strUrl);
				share.setType("text/plain");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
					share.setPackage("com.facebook.katana");
				}
				Cocos2dxHelper.getActivity().startActivity(share);
			}
			else {
				Log.e("AppJniHelper", "shareMessenger: fail don`t install app");
			}
		} catch (Exception e) {
			Log.e("AppJniHelper", "shareMessenger:" + e);
		}
	}

	/**
	 * Generic text share through a chooser titled strChooser, with strUrl as the text and strTitle
	 * as the subject.
	 */
	public static void shareAction(String strUrl, String strTitle, String strChooser) {
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_TEXT, strUrl);
			i.putExtra(Intent.EXTRA_SUBJECT, strTitle);
			i.setType("text/plain");
			Cocos2dxHelper.getActivity().startActivity(Intent.createChooser(i, strChooser));
		} catch (Exception e) {
			Log.e("AppJniHelper", "shareLINE:" + e);
		}
	}

	/**
	 * Builds one explicit share intent per non-system ACTION_SEND handler. Packages whose name
	 * contains "facebook" get strUrlFB; all others get strUrl. Unlike the other share helpers, a
	 * failure in the package query is not caught.
	 */
	public static void shareAction_SpecialFbMessenger(String strUrl, String strUrlFB, String strTitle, String strChooser) {
		Log.e("AppJniHelper", "shareAction_SpecialFbMessenger:");
		Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
		targetShareIntent.setType("text/plain");
		List<ResolveInfo> resInfo = Cocos2dxHelper.getActivity().getPackageManager().queryIntentActivities(targetShareIntent, PackageManager.GET_SIGNATURES);
		Log.e("AppJniHelper", "resInfo,size(): = " + resInfo.size());
		if (!resInfo.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(Intent.ACTION_SEND);
				targetedShare.setType("text/plain");
				ActivityInfo activityInfo = info.activityInfo;
				String packageName = activityInfo.packageName;
				// Skips entries lacking a package or activity name, and skips system apps.
				if (packageName != null && activityInfo.name != null && (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					if (packageName.contains("facebook")) {
						targetedShare.putExtra(Intent.EXTRA_TEXT, strUrlFB);
					}
					else {
						targetedShare.putExtra(Intent.EXTRA_TEXT, strUrl);
					}
					targetedShare.setClassName(activityInfo.packageName, activityInfo.name);
					targetedShareIntents.add(targetedShare);
				}
			}

			// The first kept target becomes the chooser's base intent and the rest are passed as
			// initial intents. When every target was a system app, nothing is started.
			if (targetedShareIntents.isEmpty()) {
				return;
			}
			// remove(0) takes the base intent out of the list, so it is not listed twice when the
			// rest become initial intents.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), strChooser);
			if (chooserIntent == null) {
				return;
			}

			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
			try {
				Cocos2dxHelper.getActivity().startActivity(chooserIntent);
			} catch (ActivityNotFoundException ex) {
				Log.e("AppJniHelper", "shareAction_SpecialFbMessenger:" + ex);
			}
		}
	}

	/**
	 * True only when Play services reports SUCCESS; any other code gives false, including one a
	 * user could resolve by updating.
	 */
	public static boolean checkPlayServices() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Cocos2dxHelper.getActivity());

		Log.d(TAG, "checkPlayServices result " + resultCode);

		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Name-based emulator heuristics over Build fields, where the first matching string test
	 * decides. Returns false if reading a field throws.
	 */
	private static boolean checkDeviceInfo() {
		try {
			boolean isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("google_sdk") || Build.MODEL.toLowerCase().contains("droid4x") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("vbox86") || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk_x86") || Build.PRODUCT.equals("vbox86p") || Build.BOARD.toLowerCase().contains("nox") || Build.BOOTLOADER.toLowerCase().contains("nox") || Build.HARDWARE.toLowerCase().contains("nox") || Build.PRODUCT.toLowerCase().contains("nox") || Build.SERIAL.toLowerCase().contains("nox");
			Log.d(TAG, "isEmulator checkDeviceInfo result = " + isEmulator);
			if (isEmulator)
			{
				return true;
			}
			else {
				boolean result = Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
				if (result) return true;
				result |= "google_sdk".equals(Build.PRODUCT);
				if (result) return true;
			}
			return false;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Treats Bluetooth as missing when there is no default adapter or its name is empty. An
	 * exception yields false, not true.
	 */
	public static boolean notHasBlueTooth() {
		try {
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if (ba == null) {
				return true;
			}
			String name = ba.getName();

			Log.d(TAG, "notHasBlueTooth name: " + name);

			if (TextUtils.isEmpty(name)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * True when the device reports no light sensor; false when one exists or the lookup throws.
	 */
	public static boolean checkLightSensorManager() {
		try {
			SensorManager sensorManager = (SensorManager) Cocos2dxActivity.getContext().getSystemService(Context.SENSOR_SERVICE);
			Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			Log.d(TAG, "isEmulator sensor8 = " + lightSensor);

			if (lightSensor == null) {
				return true;
			}
			return false;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	public static boolean notHasBaseband() {
		try {
			String baseBandVersion = Build.getRadioVersion();

			Log.d(TAG, "notHasBaseband baseBandVersion: " + baseBandVersion);

			if (TextUtils.isEmpty(baseBandVersion)) {
				return true;
			}

			return baseBandVersion.contains("1.0.0.0");

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Works only on Android 10 and later. Returns the dBm of the first reported cell signal, or -1
	 * when the API is absent, no cells are reported, or the call throws. getSignalLevel feeds this
	 * into its mobile formula, so a -1 there becomes 2009.
	 */
	public static int getMobileDbm() {
		try {
			TelephonyManager tMgr = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			SignalStrength signal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? tMgr.getSignalStrength() : null;
			if (signal != null) {
				for (CellSignalStrength strength : signal.getCellSignalStrengths()) {
					return strength.getDbm();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return -1;
	}

	/**
	 * Returns an empty string unless READ_PHONE_NUMBERS is granted; otherwise returns whatever the
	 * line-1 number query gives.
	 */
	public static String getPhoneNumber() {
		Log.d(TAG, "getPhoneNumber");
		try {
			TelephonyManager tMgr = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (ContextCompat.checkSelfPermission(Cocos2dxActivity.getContext(), Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			return tMgr.getLine1Number();
		} catch (Exception e) {
			Log.e("getPhoneNumber", " Exception : " + e.toString());
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Thin wrapper that turns any exception into an empty string.
	 */
	public static String getLanguage() {
		Log.d(TAG, "getLanguage");
		try {
			return Cocos2dxHelper.getCurrentLanguage();
		} catch (Exception e) {
			Log.e("getLanguage", " Exception : " + e.toString());
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Runs the probes in this order and short-circuits, so later probes run only when earlier ones
	 * return false: build strings, Bluetooth, light sensor, baseband. Each probe returns false on
	 * its own errors, so an error alone never flags an emulator.
	 */
	public static boolean isEmulator() {
		return checkDeviceInfo() || notHasBlueTooth() || checkLightSensorManager() || notHasBaseband();
	}
}
