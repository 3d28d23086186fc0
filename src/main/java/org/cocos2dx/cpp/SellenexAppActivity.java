/*
 * Hosts the Cocos2d-x game activity and connects the native game code to Android features: battery
 * level and SMS results go to native callbacks, picked album images come back through
 * albumSelectionCallback, and permission prompts, web or store pages, a Like view and push-token
 * registration are handled here. A splash logo is laid over the game view in onCreate.
 * onCloseLogoActivity then starts a background thread that calls updatelogoAlpha every 10 ms. Each
 * call lowers logo_alpha and posts a message, so the UI-thread Handler applies the alpha and
 * removes the logo once fading ends. startGoogleMsgReg fetches the Firebase token, passes it to
 * native code on the GL thread, and stores it with the app versionCode so getRegistrationId can
 * reject it after an update.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.facebook.FacebookException;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.sellenex.poker.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * The logo fields are shared between the fade thread, which writes them, and the UI-thread
 * handler, which reads them; the native callbacks are reached from the UI thread, the GL thread
 * and broadcast receivers.
 */
public class SellenexAppActivity extends Cocos2dxActivity
{

	private final static String TAG = "SellenexAppActivity";
	private BroadcastReceiver mBatteryInfoReceiver = null;
	/**
	 * Holds the last percentage sent to native code; it starts at 0, so a first broadcast
	 * reporting 0% is not forwarded.
	 */
	private int currentBattery = 0;
	private BroadcastReceiver mGcntest = null;
	private BroadcastReceiver mSMSSentReceiver = null;

	/**
	 * Created once in onCreate and reused by createFbLikeBtn, removeFbLikeBtn and the setters,
	 * each of which checks for null first.
	 */
	LikeView m_fbLikeView = null;

	//Google Message
	public static final String PROPERTY_REG_ID = "66629015632";
	static final String GOOGLETAG = "Google Message";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	AtomicInteger msgId = new AtomicInteger();
	String regid;
	/**
	 * This preference key stores the versionCode next to the token so getRegistrationId can tell
	 * that the app was updated.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Native receiver for the push token; sendRegistrationIdToBackend only calls it from inside
	 * runOnGLThread.
	 */
	public static native void nativeSendGoogleMsgRegid2Server(String key);

	Context context;

	// splash logo, faded out once the game has loaded
	private ImageView mLogoView = null;
	/**
	 * Alpha from 255 down to 0; it is written by the fade thread and read by mHandler on the UI
	 * thread.
	 */
	int logo_alpha = 255;
	/**
	 * Stays true until updatelogoAlpha clamps alpha to 0; the handler then removes the logo and
	 * the fade loop ends.
	 */
	boolean isFading = true;

	private AudioManager mAudioManager;
	/**
	 * Static so the requested type survives the permission round trip; onRequestPermissionsResult
	 * passes it back to startAlbumSelection once access is granted.
	 */
	static int sAlbumSelectionType;
	@Override
    protected void onLoadNativeLibraries() {
        super.onLoadNativeLibraries();
    }

	/**
	 * Built in onCreate with the no-argument constructor, so it is bound to the looper of the
	 * thread running onCreate, the UI thread.
	 */
	Handler mHandler;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		MFirebaseMessagingService.setAppActivity(this);

		mBatteryInfoReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Converts the raw level to a percentage with integer division, e.g. level 45 of
				// scale 50 gives 45*100/50 = 90; a missing level reads 0 and a missing scale reads
				// 100.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Only changes are forwarded, so repeated broadcasts at the same level do not
				// reach native code.
				if (level != currentBattery)
				{
					currentBattery = level;
					nativeOnBatteryChanged(level);
				}
			}
		};
		// ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current state at
		// once; onDestroy unregisters this receiver.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		mSMSSentReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The result code is the one SmsManager sets on the sent PendingIntent from
				// sendSMS; a multipart message fires this once for each part.
				sendSMSResultCallback(getResultCode());
			}
		};
		// This action string must match the Intent built in sendSMS, or the result never arrives.
		registerReceiver(mSMSSentReceiver, new IntentFilter("SENT_SMS_ACTION"));

		//load splash logo
		context = this.getApplicationContext();

		mLogoView = new ImageView(this);
		mLogoView.setImageResource(R.drawable.topofun);
		mLogoView.setScaleType(ScaleType.CENTER_CROP);

		// Added as the last child of the frame layout, so it is drawn over the game view until the
		// handler removes it.
		mFrameLayout.addView(mLogoView);

		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				try
				{
					// Both branches set the image alpha on a 0–255 scale; the API level picks
					// which ImageView method is used.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
					{
						if (mLogoView != null)
						{
							Log.d("updatelogoAlpha", "" + logo_alpha);
							mLogoView.setAlpha(logo_alpha);
							mLogoView.invalidate();
						}
					} else
					{
						if (mLogoView != null)
						{
							Log.d("updatelogoAlpha", "" + logo_alpha);
							mLogoView.setImageAlpha(logo_alpha);
							mLogoView.invalidate();
						}
					}

					// Runs after the final alpha of 0 has been applied; setting mLogoView to null
					// also stops the fade thread's loop.
					if (!isFading)
					{
						Log.d("SellenexAppActivity", "remove logo come here");
						mFrameLayout.removeView(mLogoView);
						mLogoView = null;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		//for fblikbtn
		if (m_fbLikeView == null)
		{
			// Set up with a default page; createFbLikeBtn later replaces the object id before the
			// view is shown.
			m_fbLikeView = new LikeView(this);
			Log.d("appActivity", "m_fbLikeView = " + m_fbLikeView.toString());
			m_fbLikeView.setObjectIdAndType(
					"https://www.facebook.com/examplepage",
					LikeView.ObjectType.PAGE);
			m_fbLikeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.BOTTOM);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		PluginWrapper.onResume();
		//Facebook
		FacebookWrapper.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		PluginWrapper.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the two receivers registered in onCreate before the superclass tears down.
		unregisterReceiver(mBatteryInfoReceiver);
		unregisterReceiver(mSMSSentReceiver);
		super.onDestroy();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
		// create stencil buffer
		view.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		// The plugins are given the surface view here because this is where it is created.
		PluginWrapper.init(this);
		PluginWrapper.setGLSurfaceView(view);
		FacebookWrapper.onCreate(this, "YOUR_FACEBOOK_APP_ID", "YOUR_APPSFLYER_KEY");	//initial facebook
		return view;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PluginWrapper gets the first chance; super runs only when it did not handle the result,
		// while the Facebook proxy always sees it.
		if (!PluginWrapper.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		//facebook
		FacebookWrapper.getProxy().onActivityResult(requestCode, resultCode, data);

    	// Only request code 1001 carries an album result, with extras "imageUrl" and "type".
    	if (requestCode == 1001) {

    		// Make sure the request was successful
    		if (resultCode != RESULT_OK) {

    			// On failure native code gets "-1" as the URL together with the original type.
    			int type = data.getExtras().getInt("type");
        		albumSelectionCallback("-1", type);
    			Log.e("appActivity", "onActivityResult resultCode err");
    			return;
    		}

		 	String imgurl	= data.getExtras().getString("imageUrl");
		 	Log.d("appActivity imgurl", imgurl.toString());

		 	int type = data.getExtras().getInt("type");
    		albumSelectionCallback(imgurl, type);

    		Log.d("appActivity", "onActivityResult");
    	}
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	private static final int PERMISSION_GETImage_REQUEST_CODE = 1;
	private static final int PERMISSION_READ_PHONE_STATE_REQUEST_CODE = 2;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Returns before super and PermissionsHelper are notified when either array is empty.
		if (permissions.length < 1 || grantResults.length < 1) {
			Log.d("PermissionsResult","grantResults length is 0");
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

		// A granted storage request retries album selection with the saved type; a denial shows
		// the settings dialog.
		if (requestCode == PERMISSION_GETImage_REQUEST_CODE) {

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				startAlbumSelection(sAlbumSelectionType);
			} else {

				openSettingActivity(context.getResources().getString(R.string.get_phone_store_permission_tip));
			}
		} else if (requestCode == PERMISSION_READ_PHONE_STATE_REQUEST_CODE) {
			// For the phone-state request only a denial needs action, so a grant falls through
			// silently.
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				openSettingActivity(context.getResources().getString(R.string.get_phone_state_permission_tip));
			}
		}
	}

	/**
	 * Builds the dialog on the UI thread so callers on any thread can use it; the positive button
	 * opens this app's details screen in system settings.
	 */
	public void openSettingActivity(final String message){
		try {
			final SellenexAppActivity activity = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.get_permission);
					builder.setIcon(R.drawable.ic_stat_gcm);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
							Log.d(TAG, "getPackageName(): " + getPackageName());
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
					});
					builder.setNegativeButton(R.string.cancel, null);
					builder.create().show();
				}
			});
		} catch (Exception e){
			Log.d("openSettingActivity", "openSettingActivity Exception");
			e.printStackTrace();
		}
	}


	public boolean checkPhoneStatePermission()
	{
		//get the permission
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			if ((Cocos2dxHelper.getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE))
					!= PackageManager.PERMISSION_GRANTED)
			{
				Cocos2dxHelper.getActivity().requestPermissions(
						new String[]{
								Manifest.permission.READ_PHONE_STATE,
						},
						PERMISSION_READ_PHONE_STATE_REQUEST_CODE);

				// False means a request is pending; the answer arrives in
				// onRequestPermissionsResult with code 2.
				return false;

			}
		}
		return true;
	}


	//////webview////////////////
	private WebView m_webView;

	//////Battery receiver////////////////
	public static native void nativeOnBatteryChanged(int battery);

	//////SMSBroadReceiver///////////////

	public static native void sendSMSResultCallback(int callback);

	//////Album///////////////
	public void startAlbumSelection(int type)
	{
		Log.d("appActivity", "startAlbumSelection");
		// Saved before the permission check so a grant in onRequestPermissionsResult can restart
		// with the same type.
		sAlbumSelectionType = type;
		try {
	    	// On API 23+ without storage permission, it asks and returns; AlbumActivity is
	    	// launched only when the permission is already held.
	    	if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
				if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(
							new String[]{
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
							},
							PERMISSION_GETImage_REQUEST_CODE);
					return;
				}
			}

			Intent intent = new Intent(this,AlbumActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Receives the picked image URL, or "-1" when the pick was cancelled or failed, with the type
	 * passed to startAlbumSelection.
	 */
	public static native void albumSelectionCallback(String cropedImgUrl,int type);
	//////End//////////////////////

	//////OpenFacebookApp///////////////
	public void openFaceBookApp(String fbLink)
	{
		Log.d("appActivity", "openFaceBookApp");

		try
		{

			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// drops to the catch and opens fbLink directly.
			PackageInfo info = this.getPackageManager()
					.getPackageInfo("com.facebook.katana", 0);
			int versionCode = info.versionCode;
			Log.d("openFaceBookApp", Integer.toString(versionCode));
			if (versionCode >= 3002850)
			{
				Uri uri = Uri.parse("fb://facewebmodal/f?href=" + fbLink);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else
			{
				Uri uri = Uri.parse("fb://page/" + "YOUR_FACEBOOK_PAGE_ID");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(fbLink)));
		}
	}
	//////Send SMS///////////////
	public void sendSMS(String phoneNumber,String message)
    {
		Log.d("sendSMS", "sendSMS");
    	SmsManager smsManager = SmsManager.getDefault();
    	// Both PendingIntents use request code 0; the sent action is the one mSMSSentReceiver
    	// reports to native code.
    	PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SENT_SMS_ACTION"), 0);
    	PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("DELIVERED_SMS_ACTION"), 0);
    	// divideMessage splits long text into SMS-sized parts, and each part is sent separately
    	// with the same PendingIntents.
    	ArrayList<String> parts =   smsManager.divideMessage(message);
    	for(String part:parts)
    	{
    		smsManager.sendTextMessage(phoneNumber, null, part, sentPI, deliveredPI);
    	}
    }
	//////End//////////////////////

	//////showWebView///////////////
	public void showWebView(String webViewUrl,String appStoreUrl)
	{
		Log.d("appActivity", "showWebView");
		Log.d("appActivity appStoreUrl", "" + appStoreUrl);

		// Play Services status and the store launch intent together decide between the store and
		// the in-app web view.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		Log.d("appActivity appStoreUrl", "" + status);
		Intent storeIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");

		// Falls back to the in-app web view when Play Services is unavailable, the store app has no
		// launch intent (disabled or missing) or appStoreUrl is null. The literal text "null"
		// counts as missing.
		if (status != ConnectionResult.SUCCESS || appStoreUrl == null || appStoreUrl.equalsIgnoreCase("null")
				|| storeIntent == null) {
			Intent intent = new Intent(this, AppWebView.class);
			Log.d("show ", "webViewUrl");
			intent.putExtra("url", webViewUrl);

			// Started for a result with code 1002, which onActivityResult only forwards to the
			// plugins and the Facebook proxy.
			startActivityForResult(intent, 1002);
		}
		else {
			Log.d("show ", "appStoreUrl");
			// Points the store launch intent at its URL-handler activity and passes appStoreUrl as
			// data.
			storeIntent.setComponent(new ComponentName("com.android.vending",
					"com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
			storeIntent.setData(Uri.parse(appStoreUrl));
			startActivity(storeIntent);
		}
	}
	////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Volume keys are consumed and move the music stream by one step, showing the system
	    // volume UI, e.g. 5 becomes 4 on volume down; other keys go to super.
	    int count = 1;
	    int currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    switch (keyCode)
	    {
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume - count, AudioManager.FLAG_SHOW_UI);
	        return true;
	    case KeyEvent.KEYCODE_VOLUME_UP:    
	        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume + count, AudioManager.FLAG_SHOW_UI);
	        return true;
	    default:
	        return super.onKeyDown(keyCode, event);
	    }
	}

	private boolean checkPlayServices()
	{
		// Returns true only for ConnectionResult.SUCCESS.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		Log.d("checkPlayServices"," result "+resultCode);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			return false;
		}
		return true;
	}

	/**
	 * Saves the token with the current versionCode; commit writes synchronously, and any exception
	 * is only logged.
	 */
	public void storeRegistrationId(String regid)
	{
		try
		{
			final SharedPreferences prefs = getPreferences(this);
			int appVersion = getAppVersion(this);
			Log.i(TAG, "Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, regid);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);
			editor.commit();
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex.toString());
		}
	}

	/**
	 * Returns "" when no token is stored, when the stored version differs from the current one, or
	 * on any exception.
	 */
	private String getRegistrationId()
	{
		try
		{
			Log.d(TAG, "getRegistrationId");
			final SharedPreferences prefs = getPreferences(this);
			String registrationId = prefs.getString(PROPERTY_REG_ID, "");
			if (registrationId.isEmpty())
			{
				Log.i(TAG, "Registration not found.");
				return "";
			}
			Log.d(TAG, "id stored");
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(this);
			if (registeredVersion != currentVersion)
			{
				Log.i(TAG, "App version changed.");
				return "";
			}
			return registrationId;
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex.toString());
		}

		return "";
	}

	/**
	 * Reads this package's versionCode; NameNotFoundException is rethrown unchecked.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private SharedPreferences getPreferences(Context context)
	{
		// The context argument is not used; the preference file is named after TAG and opened in
		// private mode.
		return getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public void sendRegistrationIdToBackend(final String regid)
	{
		// A null token is dropped; any other value is handed to native code on the GL thread.
		if (regid == null)
		{
			return;
		}
		try
		{
			runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					nativeSendGoogleMsgRegid2Server(regid);
				}
			});
		} catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
		}
	}

	public void onCloseLogoActivity()
	{
		Log.d("appActivity", "onGameLoadComplete");

		try
		{
			// Each pass sleeps 10 ms and steps the alpha, so the 32 steps from 255 take roughly
			// 320 ms plus scheduling delay.
			Thread thr= new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.d(TAG, "remove logo");
					// Stops once alpha reaches 0 (isFading false) or the logo has been removed.
					while(isFading && mLogoView != null)
					{
						try {
							Thread.sleep(10);
							Log.d("thread", " updatelogoAlpha ");
							updatelogoAlpha();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thr.start();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each call drops alpha by 8 and clamps at 0. From 255 that takes 32 calls: 31 steps reach 7,
	 * then 7 - 8 < 0 sets 0 and clears isFading.
	 */
	private void updatelogoAlpha()
	{

		int delta = 8;

		if ((logo_alpha - delta) >= 0) {
			logo_alpha -= delta;
		} else {
			logo_alpha = 0;
			isFading = false;
		}

		// Posts an empty message so the handler applies the new alpha on the UI thread, since this
		// runs on the fade thread.
		mHandler.sendMessage(mHandler.obtainMessage());
	}

	public void sendSMSSelecMessager(String phoneNumber,String smsMessenger)
	{
		Log.d("sendSMSSelecMessager", "sendSMS");
		Log.d("sendSMSSelecMessager", "phoneNum = " + phoneNumber);
		Log.d("sendSMSSelecMessager", "smsContent = " + smsMessenger);
		try
		{
			// Opens a messaging app prefilled with the number and body; the user sends it, so
			// unlike sendSMS no sent callback reaches native code.
			Uri uri = Uri.parse("smsto:"+phoneNumber);
			Intent i = new Intent(Intent.ACTION_VIEW,uri);
			i.putExtra("sms_body",smsMessenger);
			startActivity(i);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//Implement Facebook Like
	public void createFbLikeBtn(final String objId)
	{
		// Runs on the UI thread; a second call without removeFbLikeBtn makes addView throw because
		// the view already has a parent, and the catch only logs it.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{

					if (m_fbLikeView != null)
					{
						m_fbLikeView.setObjectIdAndType(
								objId,
								LikeView.ObjectType.PAGE);
						m_fbLikeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.BOTTOM);
						mFrameLayout.addView(m_fbLikeView);
						// The negative top padding of -400 shifts the button's content upward;
						// setFbLikeBtnPosition later overwrites this padding.
						m_fbLikeView.setPadding(0, -400, 0, 0);
						m_fbLikeView.setOnErrorListener(new LikeView.OnErrorListener()
						{
							@Override
							public void onError(FacebookException error)
							{
								Log.e("createFBLikeButton", " onErrorListener onError : " + error.toString());
							}
						});
					}

				} catch (Exception ex)
				{
					Log.e("showFBLikeButton", " Exception : " + ex.toString());
					ex.printStackTrace();
				}
			}
		});
	}

	public void removeFbLikeBtn()
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Log.d("SellenexAppActivity", "removeFbLikeBtn");

					if (m_fbLikeView != null)
					{
						// Detaches the view but keeps the instance, so createFbLikeBtn can add it
						// again.
						mFrameLayout.removeView(m_fbLikeView);
					}

				} catch (Exception ex)
				{
					Log.e("removeFbLikeBtn", " Exception : " + ex.toString());
					ex.printStackTrace();
				}
			}
		});
	}

	public void setFbLikeBtnVisible(final boolean isVisible)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{

					if (m_fbLikeView != null)
					{
						if (isVisible)
						{
							m_fbLikeView.setVisibility(View.VISIBLE);
						} else
						{
							// INVISIBLE hides the button but keeps its layout space.
							m_fbLikeView.setVisibility(View.INVISIBLE);
						}
					}

				} catch (Exception ex)
				{
					Log.e("removeFbLikeBtn", " Exception : " + ex.toString());
					ex.printStackTrace();
				}
			}
		});
	}

	public void setFbLikeBtnPosition(final int x,final int y)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{

					if (m_fbLikeView != null)
					{
						// The y value becomes the top padding and the button is centred
						// horizontally.
						m_fbLikeView.setPadding(0, y, 0, 0);
						m_fbLikeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
					}

				} catch (Exception ex)
				{
					Log.e("removeFbLikeBtn", " Exception : " + ex.toString());
					ex.printStackTrace();
				}
			}
		});
	}


	public void setNativeForegroundColor(final int color)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (m_fbLikeView != null)
					{
						// The colour int goes straight to the LikeView foreground.
						m_fbLikeView.setForegroundColor(color);
					}

				} catch (Exception ex)
				{
					Log.e("removeFbLikeBtn", " Exception : " + ex.toString());
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Joins lines without separators, so "a\nb" becomes "ab"; a read error is logged and the text
	 * read so far is returned.
	 */
	static String inputStream2String(InputStream is) {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null){
				buffer.append(line);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return buffer.toString();
	}

	private void AppsFlyerSendLoginTrack(String strType)
	{
	}

	public void startGoogleMsgReg()
	{
		Log.d(TAG," startGoogleMsgReg ");
		if (AppJNIHelper.checkPlayServices())
		{
			// The fetch is asynchronous; on success the token is first sent to native code, then
			// stored, and on failure nothing is stored.
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
					{
						@Override
						public void onComplete(Task<InstanceIdResult> task)
						{
							if (!task.isSuccessful())
							{
								Log.w(TAG, "getInstanceId failed", task.getException());
								return;
							}
							//get token
							String token = task.getResult().getToken();

							//send to backend
							sendRegistrationIdToBackend(token);
							//save token
							storeRegistrationId(token);
							Log.d(TAG, "FirebaseInstanceId getInstanceId received");
						}
					});
		} else
		{
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		// Logged right away, before the asynchronous token result arrives.
		Log.d(TAG," start to send intent ");
	}

}
