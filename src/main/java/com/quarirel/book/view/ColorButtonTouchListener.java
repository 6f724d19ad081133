/*
 * Gives a ColorButton its pressed look on ACTION_DOWN and restores its normal look on ACTION_UP or
 * ACTION_CANCEL. Colors are written into either the button's shape or its background, depending on
 * useShape. For each color the integer field wins over the string field, and a string is parsed
 * with Color.parseColor only when it is non-empty.
 */
package com.quarirel.book.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义按钮点击的事件处理
 *
 */
final class ColorButtonTouchListener implements View.OnTouchListener {
	
	private ColorButton button;
	
	/**
	 * 自定义按钮的方法
	 * @param  button
	 */
	ColorButtonTouchListener(ColorButton button) {
		this.button = button;
	}

	/**
	 * 设置按钮点击时候的状态
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The pressed background is the integer color, or else the parsed string. With neither
			// set, the background stays as it is.
			if (this.button.pressedColorRes != 0) {                                       
			    if (this.button.useShape) {                                               
			    	if (this.button.shape == null)                                        
			    		this.button.shape = new GradientDrawable();                         
			    	this.button.shape.setColor(this.button.pressedColorRes);               
			    } else {                                                                  
			    	this.button.setBackgroundColor(this.button.pressedColorRes);           	
			    }                                                                         
		    }                                                                             
		    else if (!this.button.pressedColor.equals("")) {                              
			    if (this.button.useShape) {                                               
			    	if (this.button.shape == null)                                        
			    		this.button.shape = new GradientDrawable();                         
			    	this.button.shape.setColor(Color.parseColor(this.button.pressedColor));
			    } else {
			    	this.button.setBackgroundColor(Color.parseColor(this.button.pressedColor));
			    }
		    }
			// The pressed text color is applied only when a string is given; there is no integer
			// field for it.
			if (!this.button.textPressedColor.equals("")) {
				this.button.setTextColor(Color.parseColor(this.button.textPressedColor));
			}
			break;
			
		// ACTION_UP and ACTION_CANCEL restore the colors. Other actions leave the pressed colors
		// in place.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// The normal background is the integer color, or else the parsed string, or else
			// transparent.
			if ((this.button.normalColorRes != 0) || (!this.button.normalColor.equals(""))) {
				if (this.button.normalColorRes != 0) {
					if (this.button.useShape) {
						if (this.button.shape == null)
							this.button.shape = new GradientDrawable();
						this.button.shape.setColor(this.button.normalColorRes);
					} else {
						this.button.setBackgroundColor(this.button.normalColorRes);
					}
				} else if (this.button.useShape) {
					if (this.button.shape == null)
						this.button.shape = new GradientDrawable();
					this.button.shape.setColor(Color.parseColor(this.button.normalColor));
				} else {
					this.button.setBackgroundColor(Color.parseColor(this.button.normalColor));
				}
			} else if (this.button.useShape) {
				if (this.button.shape == null)
					this.button.shape = new GradientDrawable();
				this.button.shape.setColor(Color.TRANSPARENT);
			} else {
				this.button.setBackgroundColor(Color.TRANSPARENT);
			}
			// Text falls back to black when neither textColorRes nor textColor is set, so after
			// setWhiteText it returns to white instead.
			if ((this.button.textColorRes != 0) || (!this.button.textColor.equals("")))
				if (this.button.textColorRes != 0)
					this.button.setTextColor(this.button.textColorRes);
				else
					this.button.setTextColor(Color.parseColor(this.button.textColor));
			else
				this.button.setTextColor(Color.BLACK);
		}
		// Returning false leaves the event unconsumed, so the Button still handles its press and
		// click.
		return false;
	}
}
