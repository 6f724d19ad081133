/*
 * Background service that answers every request with a short toast saying the operation is not
 * supported yet. Its constructor builds a PendingIntent that opens MainActivity on the book_shelf
 * tab.
 */
package com.quarirel.book.view;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;

import com.quarirel.book.MainActivity;
import com.quarirel.book.application.QuariRelApp;

/**
 * 下载服务，目前只提示暂不支持该操作
 *
 */
@SuppressLint("NewApi")
public class DownloadService extends IntentService {
	public DownloadService(){
		super("DownloadService");
		Intent intent = new Intent(QuariRelApp.getInstance().getAppContext(), MainActivity.class);
		intent.putExtra("tab_tag", "book_shelf");
		PendingIntent pendingIntent = PendingIntent.getActivity(QuariRelApp.getInstance().getAppContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		QuariRelApp.getInstance().showToast("暂不支持该操作",Toast.LENGTH_SHORT);
	}
}
