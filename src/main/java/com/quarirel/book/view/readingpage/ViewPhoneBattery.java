/*
 * Draws a small battery icon whose fill width follows the field batteryLevel, read as a percentage
 * of the inner width. A BatteryReceiver built with this view is registered for
 * ACTION_BATTERY_CHANGED through register() and removed through unregister(), so callers pair
 * those two calls. All parts are drawn with one Paint, whose color setBarColor sets.
 */
package com.quarirel.book.view.readingpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewPhoneBattery extends View {
	/**
	 * Read as a percentage in onDraw; nothing in this class assigns it, and it is left
	 * package-private.
	 */
	int batteryLevel;
	private BroadcastReceiver batteryReceiver;
	private IntentFilter batteryFilter;
	private Paint paint;
	private Rect bounds;

	public ViewPhoneBattery(Context context) {
		super(context);
		init();
	}

	public ViewPhoneBattery(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		init();
	}

	public ViewPhoneBattery(Context context, AttributeSet attrSet, int defStyle) {
		super(context, attrSet, defStyle);
		init();
	}

	private void init() {
		bounds = new Rect();
		paint = new Paint();
		// 监听手机电池电量信息
		batteryReceiver = new BatteryReceiver(this);
		batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	}

	public final void register() {
		// Sticky ACTION_BATTERY_CHANGED means the current state arrives soon after registering,
		// not only on the next change.
		getContext().registerReceiver(batteryReceiver, batteryFilter);
	}

	public final void setBarColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public final void unregister() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException;
		// swallowing it lets unregister be called more than once.
		try {
			getContext().unregisterReceiver(batteryReceiver);
		}
		catch (Exception e) {
		}
	}

	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		int nubWidth = 3;
		// Reserves the rightmost 3 pixels for the nub, so the body outline ends at the reduced
		// width.
		width = width - nubWidth;
		/* 上边 */
		bounds.left = 0;
		bounds.right = width;
		bounds.top = 0;
		bounds.bottom = 2;
		canvas.drawRect(bounds, paint);

		/* 左边 */
		bounds.left = 0;
		bounds.right = 2;
		bounds.top = 0;
		bounds.bottom = height;
		canvas.drawRect(bounds, paint);

		/* 右边 */
		bounds.left = width - 2;
		bounds.right = width;
		bounds.top = 0;
		bounds.bottom = height;
		canvas.drawRect(bounds, paint);

		/* 底边 */
		bounds.left = 0;
		bounds.right = width - 2;
		bounds.top = height - 2;
		bounds.bottom = height;
		canvas.drawRect(bounds, paint);

		/* 底座 */
		bounds.left = width;
		bounds.right = width + nubWidth;
		bounds.top = 3;
		bounds.bottom = height - 3;
		// Nub sits just outside the body, inset 3 pixels top and bottom.
		canvas.drawRect(bounds, paint);

		/* 电量 */
		width -= 6;// 两侧各留3点间隙
		bounds.left = 3;
		// Inner width excludes a 3-pixel gap on each side; e.g. measured width 30 gives body 27,
		// inner 21, and level 50 gives right = 21*50/100+3 = 13, using integer division.
		bounds.right = width * batteryLevel / 100 + 3;
		bounds.top = 3;
		bounds.bottom = height - 3;
		canvas.drawRect(bounds, paint);
	}
}
