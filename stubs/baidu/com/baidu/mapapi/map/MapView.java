/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer that no registry serves.
 * Draws no tiles: a plain background with each marker's picture at its projected point (the view's
 * centre is the map's centre). A tap near a marker goes to BaiduMap's OnMarkerClickListener; the
 * info window's view is a child placed above its point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    /** 点中标注的半径 */
    private static final float TAP_RADIUS_DP = 24f;

    private final BaiduMap map = new BaiduMap(this);
    private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.RED);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffece8df);
        Projection projection = map.getProjection();
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Overlay overlay : map.overlays()) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Point point = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.icon == null ? null : icon(marker.icon.resourceId);
            if (icon != null) {
                // 图片底边中点落在标注点上
                canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(point.x, point.y, radius, paint);
            }
        }
    }

    private Bitmap icon(int resourceId) {
        Bitmap bitmap = icons.get(resourceId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            icons.put(resourceId, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow();
        if (window == null) {
            return;
        }
        // 信息窗底边中点在其坐标点上方 yOffset 处
        View child = window.view;
        Point point = map.getProjection().toScreenLocation(window.position);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int childLeft = point.x - width / 2;
        int childTop = point.y - window.yOffset - height;
        child.layout(childLeft, childTop, childLeft + width, childTop + height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Marker marker = markerAt(event.getX(), event.getY());
            if (marker != null) {
                map.markerTapped(marker);
            }
        }
        return true;
    }

    /** 离点按处最近、且在点中半径以内的标注 */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        float best = TAP_RADIUS_DP * getResources().getDisplayMetrics().density;
        Marker found = null;
        for (Overlay overlay : map.overlays()) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Point point = projection.toScreenLocation(marker.getPosition());
            // 图片在点的上方，按图片中部算
            Bitmap icon = marker.icon == null ? null : icon(marker.icon.resourceId);
            float centerY = icon == null ? point.y : point.y - icon.getHeight() / 2f;
            float distance = (float) Math.hypot(x - point.x, y - centerY);
            if (distance <= best) {
                best = distance;
                found = marker;
            }
        }
        return found;
    }
}
