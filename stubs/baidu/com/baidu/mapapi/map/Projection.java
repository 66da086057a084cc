/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer that no registry serves.
 * Map point -> view pixel: the view's centre is the map's centre, at a fixed scale.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    /** 每度多少 dp：约 45dp 一公里，3 公里的范围落在手机屏上 */
    static final float DP_PER_DEGREE = 5000f;

    private final MapView view;
    private final LatLng center;

    Projection(MapView view, LatLng center) {
        this.view = view;
        this.center = center;
    }

    public Point toScreenLocation(LatLng latLng) {
        float scale = DP_PER_DEGREE * view.getResources().getDisplayMetrics().density;
        int x = view.getWidth() / 2 + Math.round((float) (latLng.longitude - center.longitude) * scale);
        int y = view.getHeight() / 2 - Math.round((float) (latLng.latitude - center.latitude) * scale);
        return new Point(x, y);
    }
}
