/*
 * Picks the best enabled location provider, reports a cached fix straight away, then subscribes to
 * ongoing updates and forwards them to the caller's listener. getInstance builds a new object on
 * every call, so the listener and LocationManager belong to one instance, and removeListener must
 * be called on that same instance to stop updates. After removeListener, getLngAndLat no longer
 * registers for updates because locationListener is null.
 */
package com.torreren.volunteer.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class GPSUtils {

    private OnLocationResultListener mOnLocationListener;

    private LocationManager locationManager;

    private Context mContext;

    private GPSUtils(Context mContext) {
        this.mContext = mContext;
    }

    public static GPSUtils getInstance(Context mContext) {
        return new GPSUtils(mContext);
    }

    /**
     * onLocationResult receives the immediate cached fix; OnLocationChange receives each later
     * update.
     */
    public interface OnLocationResultListener {
        void OnLocationChange(Location location);

        void onLocationResult(Location location);
    }

    public String getLngAndLat(OnLocationResultListener mListener) {
        this.mOnLocationListener = mListener;
        String provider = null;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);//获取可用的Provider

        // Preference order is GPS, then network, then the passive provider, which only receives
        // fixes requested by other apps.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {//有GPS信号（包括基站）
            provider = LocationManager.GPS_PROVIDER;//高精度的GPS
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {//仅基站（有网络信号）
            provider = LocationManager.NETWORK_PROVIDER;//低精度
        } else {//无网络
            provider = LocationManager.PASSIVE_PROVIDER;//被动方式
        }

        Location location = locationManager.getLastKnownLocation(provider);//获取最后已知位置
        // When there is no cached fix and GPS was chosen, network is tried if it is enabled;
        // otherwise the same provider is asked again.
        if (location == null) {
            if (provider.equals(LocationManager.GPS_PROVIDER) && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            location = locationManager.getLastKnownLocation(provider);
        }
        if (location != null && mOnLocationListener != null){
            mOnLocationListener.onLocationResult(location);
        }
        if (locationListener != null){
            // Updates arrive at most every 3000 ms and only after a move of 100 metres, on
            // whichever provider was settled on above, which may be network after the fallback.
            locationManager.requestLocationUpdates(provider,3000,100,locationListener);
        }
        return null;
    }

    /**
     * 定位回调，位置更新时通知监听者
     */
    public LocationListener locationListener = new LocationListener() {

        /**
         * 当坐标改变的时候调用
         */
        @Override
        public void onLocationChanged(Location location) {

            // Forwards each update; nothing happens when no listener was passed in.
            if (mOnLocationListener!= null){
                mOnLocationListener.OnLocationChange(location);
            }

        }

        /**
         * 状态改变的时候执行
         * Called when the provider status changes. This method is called when a provider is unable to fetch
         a location or if the provider has recently become available after a period of unavailability.

         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public void removeListener(){
        // locationManager is null until getLngAndLat runs, so calling this first only clears the
        // listener reference.
        if (locationListener != null && locationManager != null){
            locationManager.removeUpdates(locationListener);
        }
        locationManager = null;
        if (locationListener != null){
            locationListener = null;
        }


    }


}
