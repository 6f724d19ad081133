package com.quarirel.book.service;

/**
 * Finishes any interrupted book first, then drains the waiting queue and saves the queue after
 * each change.
 */
final class DownloadWorker implements Runnable {
	private BookDownloadService service;

	DownloadWorker(BookDownloadService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// 优先处理恢复点
		if (this.service.downloadingIds.size() > 0) {
			int bookId = (Integer)this.service.downloadingIds.iterator().next();
			this.service.downloadBook(bookId);

			// The id is removed whether downloadBook finished or stopped early.
			synchronized (this.service) {
				this.service.downloadingIds.remove(bookId);
			}
			this.service.saveQueue();
		}

		while (this.service.waitingIds.size() > 0) {
			int bookId;
			synchronized (this.service) {
				bookId = (Integer)this.service.waitingIds.iterator().next();

				this.service.waitingIds.remove(bookId);
				this.service.downloadingIds.add(bookId);
			}

			this.service.saveQueue();
			this.service.downloadBook(bookId);

			synchronized (this.service) {
				this.service.downloadingIds.remove(bookId);
			}
			this.service.saveQueue();
		}

		// running is cleared before stopSelf so a later start can launch a new worker. Under the
		// service's lock, a book queued since the last check starts that worker here, and the
		// service stops only when none did.
		synchronized (this.service) {
			this.service.running = false;
			this.service.startDownloadThread();
			if (!this.service.running) {
				this.service.stopSelf();
			}
		}
	}
}
