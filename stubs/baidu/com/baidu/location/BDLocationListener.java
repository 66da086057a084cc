/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
 * LocationClient hands on to Android's LocationManager and Geocoder; listeners get its results here.
 */
package com.baidu.location;

public interface BDLocationListener {

    /** 一次定位的结果；没有位置或没有城市时 getCity() 为 null */
    void onReceiveLocation(BDLocation location);

    /** 周边兴趣点结果（本替身不做兴趣点查询，不会调用） */
    void onReceivePoi(BDLocation poi);
}
