/*
 * Button whose background and text colors switch on touch, driven by ColorButtonTouchListener
 * reading this class's package-private fields. Integer color fields take precedence over the
 * string fields, which are parsed with Color.parseColor. A value of 0 or an empty string means
 * unset. useShape chooses between coloring the GradientDrawable and setting the view's background
 * color.
 */
package com.quarirel.book.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * ColorButton类
 *<br>Description:自定义按钮的类
 *
 */
public final class ColorButton extends Button {
	
	/** 按钮正常的颜色 */
	int normalColorRes = 0;
	
	/** 按钮被按下的颜色 */
	int pressedColorRes = 0;
	
	private int cornerRadius = 0;
	private int strokeColor = 0;
	private int strokeWidth = 0;
	
	String normalColor = "";
	String pressedColor = ""; 
	
	/** 自定义按钮的Shape对象 */
	GradientDrawable shape;                            
	/**
	 * This starts false, so the constructors take the setBackgroundColor path.
	 */
	Boolean useShape = false;                        
	
	String textColor = "";
	String textPressedColor = "";
	
	int textColorRes = 0;
	
	/**
	 * ColorButton构造方法
	 * @param context
	 */
	public ColorButton(Context context) {
		this(context, null);
	}

	/**
	 * ColorButton构造方法
	 * @param context
	 * @param attrs
	 */
	private ColorButton(Context context, AttributeSet attrs) {
		this(context, null, 0);
	}

	/**
	 * ColorButton构造方法
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private ColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		if (useShape) {
			if (shape == null)                    
				shape = new GradientDrawable();    
			shape.setColor(Color.TRANSPARENT);   
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
		this.setGravity(Gravity.CENTER);  
		// The touch listener swaps in the pressed colors on press and restores the normal ones on
		// release or cancel.
		setOnTouchListener(new ColorButtonTouchListener(this));
		
	}

	/**
	 * 设置按钮正常的颜色
	 * @param normalColorRes
	 */
	public final void setNormalColorRes(int normalColorRes) {
		this.normalColorRes = normalColorRes;
		// The value is passed straight to setColor or setBackgroundColor, so it is a color value
		// rather than a resource id. 0 resets the background to transparent.
		if (this.normalColorRes == 0) {
			if (useShape) {
			    if (shape == null)
			        shape = new GradientDrawable();              
			    shape.setColor(Color.TRANSPARENT);                               
			} else { 
				setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			if (useShape) {                                     
			    if (shape == null)                               
			        shape = new GradientDrawable();              
			    shape.setColor(normalColorRes);                  
			} else {
				setBackgroundColor(normalColorRes);
			}
		}
	}

	/**
	 * 设置按钮按下时的颜色
	 * @param pressedColorRes
	 */
	public final void setPressedColorRes(int pressedColorRes) {
		// Only stored here; it takes effect on the next ACTION_DOWN.
		this.pressedColorRes = pressedColorRes;
	}

	/**
	 * 将按钮文字的颜色设为白色
	 * @param i
	 */
	public final void setWhiteText(int i) {
		// Recording white in textColorRes makes the touch listener restore white rather than black
		// on release.
		textColorRes = Color.WHITE;
		setTextColor(Color.WHITE);
	}

}
