/*
 * Periodically checks shelf books for new chapters. Each start command launches an UpdateCheckTask
 * thread when the network is up and no check is running, then schedules the next start through
 * AlarmManager, so every run re-arms the timer. The updating flag is shared with UpdateCheckTask,
 * which clears it when done. The task also reads bookStore and notificationManager and calls
 * buildUpdatedTitles to build its notice text.
 */
package com.quarirel.book.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.model.BookshelfManager;
import com.quarirel.book.model.ChapterPage;
import com.quarirel.book.view.BookCatalogHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NovelUpdateService extends Service {
    BookshelfManager bookStore;
    NotificationManager notificationManager;
    /**
     * 300000 ms is five minutes, the delay of each alarm set in onStartCommand.
     */
    private long checkIntervalMs = 300000L;

    AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Looks up each updated entry by its gid and skips ids missing from the shelf.
     */
    final String buildUpdatedTitles(List<ChapterPage> updatedBooks) {
        StringBuilder builder = new StringBuilder();
        for (ChapterPage book : updatedBooks) {
            BookInfo bookObj = bookStore.findBook(book.gid);
            if (bookObj != null) {
                // Titles are joined with no separator, e.g. 《A》《B》 for two books.
                builder.append("《").append(bookObj.name).append("》");
            }
        }
        return builder.toString();
    }

    public static void start() {
        Context context = QuariRelApp.getInstance();
        Intent intent = new Intent(context, NovelUpdateService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // onCreate runs before onStartCommand, so bookStore is set before any check thread reads
        // it.
        bookStore = QuariRelApp.getInstance().getBookShelf();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getAndSet lets only one check thread run at a time. It is tried only with a network, so
        // an offline start leaves the flag clear for the next one.
        if (BookCatalogHelper.isNetworkAvailable(QuariRelApp.getInstance().getAppContext()) && !updating.getAndSet(true)) {
            new Thread(new UpdateCheckTask(this)).start();
        }

        // 加入一个AlarmManager
        Intent intent2 = new Intent(this, NovelUpdateService.class);
        // FLAG_CANCEL_CURRENT cancels the earlier pending intent, so only the alarm set here can
        // start the next check.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The delay is measured from boot time, and the alarm can wake the device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + this.checkIntervalMs, pendingIntent);
        return START_STICKY;
    }
}
