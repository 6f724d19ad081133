package com.quarirel.book.view.readingpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * listener of battery state.
 */
final class BatteryReceiver extends BroadcastReceiver {

    /**
     * The phone battery view to handle message.
     */
    private ViewPhoneBattery battery;

    /**
     * @param phoneBattery The phone battery view to handle message.
     */
    BatteryReceiver(final ViewPhoneBattery phoneBattery) {
        this.battery = phoneBattery;
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Uses the level and scale extras of the battery broadcast.
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        // Integer math; for example, level 45 on scale 50 gives 90. A missing scale gives −1, and
        // a scale of 0 would throw.
        battery.batteryLevel = level * 100 / scale;
        this.battery.invalidate();
    }
}
