/*
 * Hands bound clients the BookDownloadService that created it, returned by getService.
 */
package com.quarirel.book.service;

import android.os.Binder;

/**
 * 服务绑定器
 */
public final class DownloadBinder extends Binder {
	private BookDownloadService service;

	public DownloadBinder(BookDownloadService service) {
		this.service = service;
	}

	public BookDownloadService getService() {
		return service;
	}
}
