/*
 * Builds a GestureDetector whose fling handler reports a horizontal swipe direction to the
 * OnGestureResult callback given in the constructor; callers pass touch events to the returned
 * detector.
 */
package com.jalnebex.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势识别：水平滑动时回调方向，2 向左滑，3 向右滑
 */
public class BuileGestureExt {
	public static final int GESTURE_LEFT = 2;
	public static final int GESTURE_RIGHT = 3;
	private static final float MIN_DISTANCE_DIP = 60.0F;// 最短滑动距离
	private static final float MIN_VELOCITY = 100.0F;// 最小滑动速度（像素/秒）

	private Context context;
	private OnGestureResult onGestureResult;

	public BuileGestureExt(Context context, OnGestureResult onGestureResult) {
		this.context = context;
		this.onGestureResult = onGestureResult;
	}

	public GestureDetector Buile() {
		// Converted to pixels once per detector: at density 2, 60 dip means 120 pixels.
		final int minDistance = ToolMethod.dip2px(context, MIN_DISTANCE_DIP);
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// 只处理以水平方向为主、距离和速度都够的滑动
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > minDistance
						&& Math.abs(velocityX) > MIN_VELOCITY) {
					// A finger moving left gives negative dx: dx -150, dy 40 and velocityX -800 at
					// density 2 report GESTURE_LEFT, while a mainly vertical fling returns false
					// for other handlers.
					onGestureResult.onGestureResult(dx < 0 ? GESTURE_LEFT : GESTURE_RIGHT);
					return true;
				}
				return false;
			}
		});
	}

	public interface OnGestureResult {
		void onGestureResult(int direction);
	}
}
