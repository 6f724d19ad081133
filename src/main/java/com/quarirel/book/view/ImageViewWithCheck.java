package com.quarirel.book.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.quarirel.book.R;

/**
 * 可选中的自定义按钮类
 *
 */
public class ImageViewWithCheck extends ImageView implements Checkable {
	
	/** 自定义按钮的状态 */
	private static final int[] CHECKED_STATE = {R.attr.is_checked};
	
	/** 记录按钮是否被选中 */
	boolean checked = false;
	
	/** 记录按钮是否被锁住 */ 
	boolean checkLocked = false;   
	
	/** 自定义按钮选中状态改变的监听器 */
	private OnCheckChangedListener checkListener; 
	
	/**
	 * Create a new {@link ImageViewWithCheck} view with the given context.
	 * 构造方法
	 * @param context
	 */
	public ImageViewWithCheck(Context context) {
		super(context);
		setupClickListener();
	}

	/**
	 * 
	 * Create a new {@link ImageViewWithCheck} view with the given context and attribute set.
	 * 构造方法
	 * @param context
	 * @param attrs
	 */
	public ImageViewWithCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClickListener();
	}

	/**
	 * Create a new {@link ImageViewWithCheck} view with the given context, attribute set, and style.
	 * 构造方法
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ImageViewWithCheck(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupClickListener();
	}

	/**
	 * 给自定义按钮设置点击监听器
	 */
	private void setupClickListener() {
		// Clicks toggle the checked state through ToggleClickListener, which reads checked and
		// checkLocked directly.
		this.setOnClickListener(new ToggleClickListener(this));
	}

	/**
	 * 设置自定义按钮选中状态改变的监听器
	 * @param listener
	 */
	public final void setCheckListener(OnCheckChangedListener listener) {
		this.checkListener = listener;
	}

	/**
	 * 锁定自定义按钮的状态
	 * @param isLock
	 */
	public final void lockChecked(boolean isLock) {
		this.checkLocked = isLock;  
	}

	/**
	 * 返回自定义按钮的状态
	 * @return
	 */
	@Override
	public boolean isChecked() {
		return checked;  
	}
	
	/**
	 * 选中时合并自定义的选中状态
	 */
	@Override
	public int[] onCreateDrawableState(int extraSpace) {    	
		// One extra slot is asked for, so that mergeDrawableStates has room for the single
		// CHECKED_STATE entry.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {        
			mergeDrawableStates(drawableState, CHECKED_STATE);  
		}
		return drawableState;
	}
	
	/**
	 * 当配置发生改变的时候恢复按钮的状态
	 */
	@Override 
	public void onRestoreInstanceState(Parcelable state) {  
		// This assumes the state was produced by onSaveInstanceState below. Any other Parcelable
		// type makes the cast throw.
		CheckedSavedState savedState = (CheckedSavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// This goes through setChecked, so the listener fires and the drawable refreshes only when
		// the restored value differs from the current one.
		setChecked(savedState.checked);
	}
	
	/**
	 * 当配置发生改变的时候保存按钮的状态
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		CheckedSavedState savedState = new CheckedSavedState(superState);
		savedState.checked = isChecked();
		return savedState;
	}
	
	/**
	 * 设置按钮的状态
	 */
	@Override
	public void setChecked(boolean check) {
		// Setting the same value again does nothing: no listener call and no drawable refresh.
		// CheckGroup relies on this to avoid looping when it unchecks buttons.
		if (check != checked) {
			checked = check;
			if (checkListener != null) {
				checkListener.onCheckChanged(this, check);
			}
			// This rebuilds the drawable state, so onCreateDrawableState adds or drops the checked
			// state.
			refreshDrawableState();
		}
	}
	
	/**
	 * 切换按钮的选中状态
	 */
	@Override
	public void toggle() {
	       setChecked(!checked);   
	}	
}
