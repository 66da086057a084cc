/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
 * Options of LocationClient, which hands on to Android's LocationManager and Geocoder.
 */
package com.baidu.location;

public class LocationClientOption {

    /** 网络定位优先 */
    public static final int NetWorkFirst = 2;

    boolean openGps;
    /** 坐标类型；本替身不换算，给出的是 Android 的 WGS84 坐标 */
    String coorType;
    int priority;
    /** "all" 时结果带城市和地址 */
    String addrType;
    String prodName;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
