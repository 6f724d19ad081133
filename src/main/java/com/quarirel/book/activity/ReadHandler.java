/*
 * Main-thread handler for the reader. Message 13 is a clock tick that updates the time text and
 * reschedules itself every 30 seconds. Messages 200 and 500 pass a success or failure load result
 * to the content manager.
 */
package com.quarirel.book.activity;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import java.lang.ref.WeakReference;

final class ReadHandler extends Handler {
	private WeakReference readRef;

	public ReadHandler(ActivityRead read) {
		this.readRef = new WeakReference(read);
	}

	@Override
	public void handleMessage(Message msg) {
		ActivityRead read = (ActivityRead) readRef.get();
		if ((read != null) && (read.uiHandler != null)) {
			if (msg.what == 13) {
				long currentTime = System.currentTimeMillis();
				read.timeText.setText(DateFormat.format("kk:mm", currentTime));
				read.uiHandler.sendEmptyMessageDelayed(13, 30 * 1000L);
				// The screen may sleep only when content is idle and no touch happened within
				// autoReadDelay of now.
				if ((!read.contentMgr.isBusy()) && (read.lastTouchTime + ActivityRead.autoReadDelay < currentTime)) {
					read.allowScreenSleep();
				}
			} else if (msg.what == 200) {
				read.contentMgr.onLoadResult(true);
			} else if (msg.what == 500) {
				read.contentMgr.onLoadResult(false);
			}
		}
	}
}
