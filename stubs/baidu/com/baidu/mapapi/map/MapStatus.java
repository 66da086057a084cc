/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer that no registry serves.
 * What the map shows: only its centre here.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    /** 地图中心 */
    public final LatLng target;

    MapStatus(LatLng target) {
        this.target = target;
    }
}
