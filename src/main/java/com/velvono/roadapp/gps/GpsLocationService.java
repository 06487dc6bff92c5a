/*
 * Wraps the platform LocationManager's GPS provider and relays fixes, provider status and the
 * number of satellites used in a fix to one LocationCallback. start first pushes the last known
 * GPS fix, if any, then registers a location listener and a GNSS status callback that both deliver
 * on the main thread. stop unregisters both and resets the running flag and the satellite count.
 * The isRunning flag turns a repeated start or stop into a no-op. The callback must be set before
 * start to receive the cached first fix.
 */
package com.velvono.roadapp.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

/**
 * GPS 定位服务 - 通过 Android LocationManager 获取 GPS 坐标，
 * 并通过 GnssStatus 监听卫星数量。
 * <p>
 * 坐标输出格式：纬度(°)、经度(°)、海拔(米)、精度(米)、时间戳(ms)
 * 卫星数：参与定位的卫星数
 */
public class GpsLocationService {

    /** 定位回调（在主线程回调） */
    public interface LocationCallback {
        /** GPS 定位成功 */
        void onLocationChanged(double latitude, double longitude, double altitude, float accuracy, long timestamp);

        /** GPS 状态变化（可用性） */
        void onStatusChanged(String provider, int status);

        /** 卫星数量变化 */
        void onSatelliteCountChanged(int count);
    }

    private final Context context;
    private final LocationManager locationManager;
    private LocationCallback callback;
    private GnssStatus.Callback gnssCallback;
    private boolean isRunning = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 最近一次参与定位的卫星数 */
    private int satelliteCount = 0;

    public GpsLocationService(Context context) {
        // Keeps the application context rather than the one passed in, so the service holds no
        // reference to the component that created it.
        this.context = context.getApplicationContext();
        // getSystemService may give null; start and isGpsEnabled test for it, and stop runs only
        // after start succeeded with a non-null manager.
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The listeners read this field on every event, so replacing it, even while running, redirects
     * later deliveries.
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始定位
     * @param minTimeMs 最小时间间隔（毫秒）
     * @param minDistanceM 最小距离变化（米）
     * @return 是否成功开始（没有定位权限、无定位服务或注册失败时返回 false）
     */
    public boolean start(long minTimeMs, float minDistanceM) {
        // When already running this returns true without re-registering, so new minTimeMs and
        // minDistanceM values take effect only after stop.
        if (isRunning) return true;
        // Only fine location permission is checked; without it nothing is registered.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            if (locationManager == null) return false;

            // 使用 GPS_PROVIDER，先回调一次最后已知位置
            Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnown != null && callback != null) {
                callback.onLocationChanged(
                        lastKnown.getLatitude(),
                        lastKnown.getLongitude(),
                        lastKnown.getAltitude(),
                        lastKnown.getAccuracy(),
                        lastKnown.getTime()
                );
            }

            // Updates are delivered on the main looper, so the listener calls LocationCallback on
            // the main thread.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    minTimeMs,
                    minDistanceM,
                    locationListener,
                    Looper.getMainLooper()
            );

            // 注册 GNSS 状态回调获取卫星数
            gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    int count = 0;
                    // Counts only satellites flagged as used in the current fix, not every
                    // satellite the status reports.
                    for (int i = 0; i < status.getSatelliteCount(); i++) {
                        if (status.usedInFix(i)) count++;
                    }
                    satelliteCount = count;
                    if (callback != null) {
                        final int finalCount = count;
                        // The count is copied into a final local for the lambda, and delivery is
                        // queued on the main handler rather than made inline.
                        mainHandler.post(() -> callback.onSatelliteCountChanged(finalCount));
                    }
                }
            };
            // Registered with mainHandler, so the status events themselves also arrive on the main
            // thread.
            locationManager.registerGnssStatusCallback(gnssCallback, mainHandler);

            // Set only after both registrations succeed; an exception before this point leaves it
            // false and start returns false.
            isRunning = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 停止定位 */
    public void stop() {
        if (!isRunning) return;
        try {
            // Errors while unregistering are only logged; the flag and the count are reset
            // regardless, so start can run again.
            locationManager.removeUpdates(locationListener);
            if (gnssCallback != null) {
                locationManager.unregisterGnssStatusCallback(gnssCallback);
                gnssCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        satelliteCount = 0;
        isRunning = false;
    }

    public boolean isRunning() { return isRunning; }

    /** 检查 GPS 提供者是否可用 */
    public boolean isGpsEnabled() {
        // Reports whether the GPS provider is enabled in system settings, whether or not updates
        // are running.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Android 位置监听器 */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (callback != null) {
                callback.onLocationChanged(
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAltitude(),
                        location.getAccuracy(),
                        location.getTime()
                );
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (callback != null) {
                callback.onStatusChanged(provider, status);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };
}
