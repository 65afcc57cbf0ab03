/*
 * Keeps the latest device position in two public volatile fields, fed by one shared
 * LocationListener. init must run before start, because start reads permissions and the location
 * service through the stored application context. start pushes each enabled provider's last known
 * fix in straight away and then registers for updates on the main looper; onLocationChanged
 * overwrites both fields on every fix.
 */
package cn.caltanex.twjrgl.ui.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * 定位：高德定位 SDK 无法获得，改用系统的 LocationManager（GPS 与网络定位）
 */
public final class GDLocation implements LocationListener {

    /**
     * Created eagerly, so every caller shares one listener and one pair of coordinates.
     */
    private static final GDLocation INSTANCE = new GDLocation();

    /** 两次定位的最小间隔（毫秒） */
    private static final long MIN_TIME = 2000;

    /** 最近一次定位的纬度，没有定位时为 0（网页桥接线程也会读取） */
    public volatile double myBDlatitude;
    /** 最近一次定位的经度，没有定位时为 0 */
    public volatile double myBDlongitude;

    /**
     * Holds only the application context, so no activity is kept alive by the singleton.
     */
    private Context mContext;

    public static GDLocation getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 开始定位：有定位权限时，从已开启的定位方式接收更新（回调在主线程），并先取最后一次已知位置；
     * 可在任意线程调用，重复调用只会替换原来的请求
     */
    @SuppressLint("MissingPermission")
    public void start() {
        boolean fine = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine or coarse permission it returns silently, leaving the coordinates as they
        // were, which is 0 before any fix.
        if (!fine && !isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 只有粗略定位权限时不能使用 GPS
        String[] providers = fine
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            // Disabled providers are skipped; when every allowed provider is off, nothing is
            // registered and the coordinates stay unchanged.
            if (!manager.isProviderEnabled(provider)) {
                continue;
            }
            // Providers run GPS first, then network, so when both have a cached fix the network
            // one is applied last and stands until the next update.
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            }
            // A minimum distance of 0 means updates are limited only by the 2000 ms interval for
            // each provider.
            manager.requestLocationUpdates(provider, MIN_TIME, 0, this, Looper.getMainLooper());
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both fields are replaced on every fix, with no check of accuracy or age.
        myBDlatitude = location.getLatitude();
        myBDlongitude = location.getLongitude();
    }

    // 以下三个方法在 API 30 以前的系统中是抽象方法，必须实现

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
