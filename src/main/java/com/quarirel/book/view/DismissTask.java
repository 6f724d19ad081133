/*
 * Waits 200 ms and then dismisses the dialog; an interrupt only prints its stack trace, and the
 * dismissal still happens.
 */
package com.quarirel.book.view;

import android.app.ProgressDialog;

/*
 * 延迟关闭加载提示框
 */
final class DismissTask implements Runnable {
	private final ProgressDialog dialog;
	DismissTask (ProgressDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void run() {
		try {
			Thread.sleep(200L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		dialog.dismiss();
	}
}
