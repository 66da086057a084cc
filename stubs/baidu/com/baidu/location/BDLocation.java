/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
 * A location result filled in by LocationClient from Android's LocationManager and Geocoder.
 */
package com.baidu.location;

public class BDLocation {

    double latitude;
    double longitude;
    /** 城市名，如 "北京市"；未知时为 null */
    String city;
    /** 地址文字；未知时为 null */
    String addrStr;

    public String getCity() {
        return city;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
