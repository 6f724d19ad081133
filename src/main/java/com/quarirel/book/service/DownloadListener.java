package com.quarirel.book.service;

/**
 * Callbacks run on the download thread, not the UI thread.
 */
public interface DownloadListener {
	/**
	 * 单本书籍下载进度
	 * @param bookId
	 * @param completedIdx
	 */
	void onProgress(int bookId, int completedIdx);

	/**
	 * 缓存队列变化
	 */
	void onQueueChanged();
}
