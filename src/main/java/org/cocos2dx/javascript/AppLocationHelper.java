/*
 * Reads the device location and turns it into a one-line address string for the game.
 * reqLocationInfo checks the location permission, then handles GPS and network in that order. For
 * each it either reverse-geocodes the provider's last known fix at once, or registers a listener
 * that stores the next fix and unregisters itself. getAddress returns the last geocoded string,
 * which is empty until a lookup succeeds. One lazily created instance is used, and init must
 * supply the activity before any method that reads mContent.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppLocationHelper
{
    final private String TAG = getClass().getSimpleName();
    private static  AppLocationHelper instance = null;
    private AppActivity mContent = null;
    /**
     * Static field written by reqLocationInfo and by both listeners, and read by
     * location2AddressInfo.
     */
    private static Location mLocation;
    private LocationManager mLocationManager = null;
    /**
     * Provider last handled by reqLocationInfo; when both providers are available it ends up as
     * the network provider.
     */
    private String locationProvider = null;
    /**
     * Address joined with "|". It stays empty until a lookup finds an address and keeps its old
     * value when a later lookup finds none.
     */
    private String addressInfo = "";

    /**
     * Not synchronized; the instance is created on the first call.
     */
    static AppLocationHelper getInstance ()
    {
        if (instance == null)
            instance = new AppLocationHelper();

        return instance;
    }

    public void init(AppActivity content)
    {
        mContent = content;
    }

    /**
     * 判断定位是否开启，GPS和网络定位开启一个就认为是开启的
     * @return true 表示开启
     */
    public boolean isLocationProviderEnabled() {
        LocationManager locationManager
                = (LocationManager) mContent.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off; otherwise either provider being enabled counts
        // as on.
        if (locationManager == null) {
            return false;
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }

        return false;
    }

    /**
     * Unregisters both listeners; it does nothing until reqLocationInfo has fetched the manager.
     */
    public void removeListener() {
        if (mLocationManager != null) {
            Log.d(TAG, "removeListener !");
            mLocationManager.removeUpdates(networkListener);
            mLocationManager.removeUpdates(gpsLocationListener);
        }
    }
    /**
     * With updateLocation true, cached fixes are skipped and listeners are always registered.
     */
    public void reqLocationInfo(boolean updateLocation)
    {
        Log.d(TAG, "reqLocationInfo !updateLocation: "+updateLocation);
        //获取地理位置管理器
        mLocationManager = (LocationManager) mContent.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            Log.d(TAG, "reqLocationInfo locationManager is null ");
            return;
        }

        // Without location permission the method returns without doing anything, and no callback
        // follows.
        if(PermissionUtil.getInstance().checkLocationPermission()){
            //获取所有可用的位置提供器
            List<String> providers = mLocationManager.getProviders(true);
            Log.d(TAG, "getProviders!"+providers);

            // The two providers are handled one after the other. With both cached, the address is
            // geocoded twice and the network result overwrites the GPS one. removeListener after a
            // cached network fix also cancels a GPS listener registered earlier in the same call.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果是GPS
                locationProvider = LocationManager.GPS_PROVIDER;
                mLocation = mLocationManager.getLastKnownLocation(locationProvider);
                if (mLocation != null && !updateLocation) {
                    Log.d(TAG, " gps location not null !");
                    //如果不为空,解析地址信息
                    location2AddressInfo();
                    removeListener();
                } else {
                    Log.d(TAG, "gps location is null ! or "+updateLocation);
                    Log.d(TAG, "requestLocationUpdates gps locationProvider:"+locationProvider);
                    //监视地理位置变化
                    mLocationManager.requestLocationUpdates(locationProvider, 5 * 1000, 10, gpsLocationListener, Looper.getMainLooper());
                    Log.d(TAG, "requestLocationUpdates gps !");
                }
            }

            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //如果是Network
                locationProvider = LocationManager.NETWORK_PROVIDER;
                mLocation = mLocationManager.getLastKnownLocation(locationProvider);
                if (mLocation != null && !updateLocation) {
                    Log.d(TAG, "network location not null !");
                    //解析地址信息
                    location2AddressInfo();
                    removeListener();
                } else {
                    Log.d(TAG, "network location is null ! or "+updateLocation);
                    Log.d(TAG, "requestLocationUpdates network locationProvider:"+locationProvider);
                    //监视地理位置变化
                    mLocationManager.requestLocationUpdates(locationProvider, 5 * 1000, 10, networkListener, Looper.getMainLooper());
                    Log.d(TAG, "requestLocationUpdates network");
                }
            }

            // With neither provider usable, the system location settings are opened; this method
            // does not wait for the user to return.
            if (!providers.contains(LocationManager.GPS_PROVIDER)
                    && !providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //没有可用的位置提供器
                System.out.println("=====NO_PROVIDER=====");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContent.startActivity(intent);
            }
        }
    }

    LocationListener networkListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        // Only stores the fix and stops this listener; it does not geocode, so addressInfo changes
        // only when reqLocationInfo later finds a cached fix.
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "network onLocationChanged !");
            mLocation = location;
            if (location != null) {
                //获取到位置后停止监听
                Log.d(TAG, "network onLocationChanged removeUpdates!");
                mLocationManager.removeUpdates(this);
            }
        }
    };

    LocationListener gpsLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        // Same as the network listener: it stores the fix and stops updates, with no geocoding.
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "gps onLocationChanged !");
            mLocation = location;
            if (mLocation != null) {
                //获取到位置后停止监听
                Log.d(TAG, "gps onLocationChanged removeUpdates!");
                mLocationManager.removeUpdates(this);
            }
        }
    };

    /**
     * Reverse-geocodes mLocation, retrying up to 20 times while the result is null or empty.
     * Because the catch sits outside the loop, an IOException ends all retries. The Geocoder call
     * runs on whatever thread called reqLocationInfo.
     */
    private void location2AddressInfo()
    {
        List<Address> addressList = new ArrayList< Address >() ;
        Geocoder geoCoder = new Geocoder( mContent );
        try {
            for (int i = 0; (addressList == null || addressList.isEmpty()) && i < 20; i++) {
                addressList = geoCoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
                Log.d(TAG, "location not null and req addressList count:" + i);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "location not null and addressList! :" + addressList);
        String countryName = "";
        String countryCode = "";
        String adminArea = "";
        String locality = "";
        String subLocality = "";
        String featureName = "";
        if (addressList != null && !addressList.isEmpty()) {
            Address address = addressList.get(0);//得到Address实例
            countryName = address.getCountryName();//得到国家名称
            countryCode = address.getCountryCode();//得到国家代码
            adminArea = address.getAdminArea();
            locality = address.getLocality();
            subLocality = address.getSubLocality();
            featureName = address.getFeatureName();
            // Address lines are only printed and are not part of addressInfo.
            for (int i = 0; address.getAddressLine(i) != null; i++) {
                String addressStr = address.getAddressLine(i);
                System.out.println("addressLine=====" + addressStr);
            }
            // A null field becomes the text "null" when joined, so a missing sub-locality gives
            // "name|code|area|city|null|feature".
            addressInfo = countryName + "|" + countryCode + "|" + adminArea + "|" + locality + "|" + subLocality + "|" + featureName;
            Log.d(TAG, "location not null and addressInfo! :" + addressInfo);
        }
    }

    public String getAddress()
    {
        Log.d(TAG, "getAddress !"+addressInfo);
        return addressInfo;
    }

    public AppActivity getAppActivity()
    {
        return mContent;
    }

}
