/*
 * Toggles the ImageViewWithCheck on click unless it is locked and checked, so a locked button can
 * be checked but not unchecked.
 */
package com.quarirel.book.view;

import android.view.View;

/**
 * 自定义点击事件监听器
 *
 */
final class ToggleClickListener implements View.OnClickListener {
	
	private ImageViewWithCheck view;
	
	/**
	 * 构造方法
	 * @param view
	 */
	ToggleClickListener(ImageViewWithCheck view) {
		this.view = view;
	}

	/**
	 * 按钮未锁定或未选中时切换它的状态
	 */
	@Override
	public final void onClick(View v) {
		if (!view.checkLocked || !view.checked) {
			view.toggle();
		}
	}
}
