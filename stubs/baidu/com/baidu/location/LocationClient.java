/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
 * It hands on to Android: LocationManager.getLastKnownLocation gives the point and
 * Geocoder.getFromLocation gives the city (Address.getLocality(), e.g. "北京市") and the address.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * 取一次位置并同步交给每个已注册的监听器。没有位置或查不到城市时，结果的 getCity() 为 null。
     */
    public void requestLocation() {
        if (!started) {
            return;
        }
        BDLocation result = new BDLocation();
        Location location = lastKnownLocation();
        if (location != null) {
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
            if ("all".equals(option.addrType)) {
                Address address = geocode(location);
                if (address != null) {
                    result.city = address.getLocality();
                    if (address.getMaxAddressLineIndex() >= 0) {
                        result.addrStr = address.getAddressLine(0);
                    }
                }
            }
        }
        // 监听器里可能 stop() 或再注册，所以遍历一份拷贝
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }

    /** 网络优先时先网络后 GPS，否则先 GPS；不开 GPS 时只用网络 */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> providers = new ArrayList<String>();
        if (option.priority == LocationClientOption.NetWorkFirst || !option.openGps) {
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (option.openGps) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        } else {
            providers.add(LocationManager.GPS_PROVIDER);
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                // 没有定位权限：试下一个
            } catch (IllegalArgumentException e) {
                // 设备上没有这个定位源
            }
        }
        return null;
    }

    private Address geocode(Location location) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            // 没有地理编码服务或网络不通
        } catch (IllegalArgumentException e) {
            // 坐标越界
        }
        return null;
    }
}
