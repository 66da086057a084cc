/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer that no registry serves.
 * The map of one MapView: its centre, its markers, the marker-tap listener and one info window.
 */
package com.baidu.mapapi.map;

import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private LatLng center = new LatLng(0, 0);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private OnMarkerClickListener markerClickListener;
    private InfoWindow infoWindow;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        view.requestLayout();
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return new MapStatus(center);
    }

    public Projection getProjection() {
        return new Projection(view, center);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    /** 去掉所有覆盖物和信息窗 */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** 同一时间只显示一个信息窗，新的替换旧的 */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        // 按内容大小量，MapView.onLayout 把它放到坐标点上方
        view.addView(window.view, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    List<Overlay> overlays() {
        return overlays;
    }

    InfoWindow infoWindow() {
        return infoWindow;
    }

    /** MapView 在点中某个标注时调用 */
    void markerTapped(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }
}
