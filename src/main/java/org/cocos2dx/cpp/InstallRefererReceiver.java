/*
 * Handles a broadcast by storing the app's install referrer in the "Cocos2dxPrefsFile" shared
 * preferences under "referrer". If the installed Play Store's version code is below a fixed
 * threshold, or cannot be read (-1), it uses the intent's "referrer" extra. Otherwise it connects
 * an InstallReferrerClient and, when setup reports OK, reads the referrer with click and
 * install-begin timestamps appended. An unsupported API, an unavailable service or a connect
 * exception falls back to the intent extra. mContext and mIntent keep the broadcast's arguments
 * for that asynchronous listener.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallRefererReceiver extends BroadcastReceiver {
    private String TAG = getClass().getSimpleName();
    private Context mContext;
    private Intent mIntent;
    private InstallReferrerClient mReferrerClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        //Referrer来源
        Log.i(TAG, "onReceive");
        try {
            //判断是否支持新api
            int playStoreVersionCode = getGooglePlayVersionCode(context);
            mContext = context;
            mIntent = intent;
            // A Play Store that is missing or unreadable reports -1 and also takes this path.
            if (playStoreVersionCode < 80837300) {
                Log.d(TAG, "get old source data");
            	getInstallReferrerData();
            } else {
            	// 官方新的api
				connectReferrerClient();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
    }
    
    private void getInstallReferrerData() {
    	Log.i(TAG, "getInstallReferrerData");
        // 从获得的intent中取出referrer字段
		Bundle extras = mIntent.getExtras();
		// Without extras nothing is stored.
		if (null != extras) {
			String referrer = extras.getString("referrer");
			sendRefToServer(referrer, false);
		}
    }
    
    private int getGooglePlayVersionCode(Context context) {
    	Log.i(TAG, "getGooglePlayVersionCode");
		try {
			return context.getPackageManager().getPackageInfo("com.android.vending", 0).versionCode;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
    
    /**
	   * 创建连接
	   */
    private void connectReferrerClient() {
    	Log.d(TAG, "getConnect!");
        try {
        	mReferrerClient = InstallReferrerClient.newBuilder(mContext).build();
            mReferrerClient.startConnection(installReferrerStateListener);
        } catch (Exception e) {
        	Log.d(TAG, "getConnect "+e.toString());
        	// 走老接口
        	getInstallReferrerData();
        }
    }

    /**
	   * 谷歌state监听
	   */
	private InstallReferrerStateListener installReferrerStateListener = new InstallReferrerStateListener() {
		@Override
		public void onInstallReferrerSetupFinished(int responseCode) {
			Log.d(TAG, "onInstallReferrerSetupFinished code : " + responseCode);

			// Any other response code stores nothing.
			switch (responseCode) {
			case InstallReferrerClient.InstallReferrerResponse.OK:
				// Connection established
				Log.d(TAG, "connect google play succeed!");
				readReferrerFromApi();
				break;
			case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				// API not available on the current Play Store app
				Log.d(TAG, "connect google play fail : API not available on the current Play Store app!");
				getInstallReferrerData();
				break;
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				// Connection couldn't be established
				Log.d(TAG, "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE");
				getInstallReferrerData();
				break;
			default:
				break;
			}
			// Called only after readReferrerFromApi has returned, so the read has already finished
			// on the open connection.
			mReferrerClient.endConnection();
		}
		@Override
		public void onInstallReferrerServiceDisconnected() {
			Log.d(TAG, "onInstallReferrerServiceDisconnected");
		}
	} ;
	
	/**
	   * 获取Install来源信息
	   */
	private void readReferrerFromApi() {
		Log.d(TAG, "getMessage");
		try {
			ReferrerDetails response = mReferrerClient.getInstallReferrer();
			String installReferrer = response.getInstallReferrer();
			long referrerClickTime = response.getReferrerClickTimestampSeconds();
			// Example: referrer "utm_source=x" with a click time of 100 and an install time of 200
			// becomes
			// "utm_source=x&referrerClickTimestampSeconds=100&installBeginTimestampSeconds=200".
			String referrerClick = "&referrerClickTimestampSeconds=" + referrerClickTime;
			installReferrer += referrerClick;
			// 首次安装时间
			long installTimestamp = response.getInstallBeginTimestampSeconds();
			String installTime = "&installBeginTimestampSeconds=" + installTimestamp;
			installReferrer = installReferrer + installTime;

			sendRefToServer(installReferrer, true);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendRefToServer(String referrer, boolean fromReferrerApi) {
		Log.d(TAG, "sendRefToServer referrer: " + referrer);
		// commit() writes synchronously and replaces any earlier value, whichever path supplied
		// the referrer.
		mContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
	}
	
}
