/*
 * Called by ImageViewWithCheck whenever setChecked actually changes its state.
 */
package com.quarirel.book.view;

/**
 * 自定义按钮选中状态改变的监听器
 * 
 *
 */
public interface OnCheckChangedListener {
	void onCheckChanged(ImageViewWithCheck view, boolean isChecked);
}
