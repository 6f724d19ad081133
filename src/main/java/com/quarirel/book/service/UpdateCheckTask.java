/*
 * Asks CatalogManager which shelf books have new chapters. If any do, it posts one notification
 * that opens MainActivity on the bookshelf tab, then calls notifyChanged on the bookshelf. It runs
 * on a thread started by NovelUpdateService and clears the service's updating flag at the end,
 * which lets the next start command launch another check.
 */
package com.quarirel.book.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;

import com.quarirel.book.MainActivity;
import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.model.ChapterPage;

import java.util.List;

final class UpdateCheckTask implements Runnable {
    private NovelUpdateService service;

    UpdateCheckTask(NovelUpdateService service) {
        this.service = service;
    }

    @Override
    @SuppressWarnings("deprecation")
	public final void run() {
        List<ChapterPage> updatedBooks = CatalogManager.getInstance().checkForUpdates(this.service.bookStore);
        // A null or empty result posts nothing, but the flag below is still cleared.
        if (updatedBooks != null && updatedBooks.size() > 0) {
            if (this.service.notificationManager == null) {
                this.service.notificationManager = ((NotificationManager)this.service.getSystemService("notification"));
            }

            String tickerText;
			String contentText;
            // For one book, the ticker names it with that entry's chapterCount, and the content
            // text is the entry's title.
            if (updatedBooks.size() == 1) {
                tickerText = this.service.buildUpdatedTitles(updatedBooks) + "更新了" + updatedBooks.get(0).chapterCount + "章！";
                contentText = updatedBooks.get(0).title;
            } else {
                // The ticker names the first updated book, or none if that book is no longer on the
                // shelf.
                tickerText = this.service.buildUpdatedTitles(updatedBooks.subList(0, 1)) + "等" + updatedBooks.size() + "本书更新了！";
                contentText = this.service.buildUpdatedTitles(updatedBooks);
            }

            Intent contentIntent = new Intent(QuariRelApp.getInstance().getAppContext(), MainActivity.class);
            contentIntent.putExtra("tab_tag", "book_shelf");

            PendingIntent contentPendingIntent = PendingIntent.getActivity(this.service, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
            notification.setLatestEventInfo(this.service, tickerText, contentText, contentPendingIntent);
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 500;
            notification.ledOffMS = 1000;
            if (QuariRelApp.getInstance().notifySound) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }

            // BookDownloadService uses the same id, so this notice and the download progress
            // notice replace each other.
            this.service.notificationManager.notify(12345678, notification);
            this.service.bookStore.notifyChanged();
        }

        // Cleared only after the notice is posted, so a start command that arrives during the
        // check does not launch a second thread.
        this.service.updating.set(false);
    }
}
