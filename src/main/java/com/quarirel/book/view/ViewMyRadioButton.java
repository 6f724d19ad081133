package com.quarirel.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.quarirel.book.R;

/**
 * 自定义单选按钮
 *
 */
public class ViewMyRadioButton extends RadioButton {
	
	/** 画笔 */
	private Paint indicatorPaint;
	/** 绘制一个矩形区域 */
	private Rect indicatorRect;

	/**
	 * 使用指定的Context创建RadioButton实例
	 * @param context
	 */
	public ViewMyRadioButton(Context context) {
		super(context);
		initPaint(context);
	}

	/**
	 * 使用指定的Context创建RadioButton实例，并将XML中的属性应用
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public ViewMyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	/**
	 * 使用指定的Context创建RadioButton实例，并将XML中的属性和style定义的属性应用
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ViewMyRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	/**
	 * 初始化画笔
	 * @param c
	 */
	private void initPaint(Context c) {
		indicatorPaint = new Paint();
		indicatorPaint.setColor(c.getResources().getColor(R.color.tab_selected_color_new));
		indicatorRect = new Rect();
	}

	/**
	 * 绘制矩形区域用来指示当按钮被选择时候的提示
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isChecked()) {
			// The measured size is read on each draw, so the indicator follows the current layout.
			int mHeight = getMeasuredHeight();
			int mWidth = getMeasuredWidth();
			indicatorRect.left = 0;
			// The indicator is a 4 pixel strip along the bottom edge across the full width. For a
			// height of 48 it spans from 44 to 48. The value is raw pixels, not dp.
			indicatorRect.top = mHeight - 4;
			indicatorRect.bottom = mHeight;
			indicatorRect.right = mWidth;
			canvas.drawRect(indicatorRect, indicatorPaint);
		}
	}
}
