package com.quarirel.book.view.readingpage;

import android.os.Handler;
import android.os.Message;

/**
 * An internal handler for auto reading.
 *
 */
final class AutoTurnHandler extends Handler {

    /**
     * The controller to handle messages to.
     */
    private TouchTurnController controller;

    /**
     * Constructor.
     *
     * @param controller the TouchTurnController to handle messages to.
     */
    AutoTurnHandler(final TouchTurnController controller) {
        super();
        this.controller = controller;
    }

    /**
     * @see Handler#handleMessage(android.os.Message)
     * advances the auto reading on each tick
     */
    @Override
    public final void handleMessage(Message msg) {
        // Ticks that arrive after release, or other message types, are dropped.
        if (this.controller.handler == null || 1 != msg.what) {
            return;
        }
        //wait while a touch is in progress
        if (0L != this.controller.touchDownTime) {
            this.controller.scheduleNextTick();
        } else {
            //determine the percentage of screen amount that is used for an auto scroll
            double delta = this.controller.owner.viewHeight * this.controller.settings.getAutoReadFactor() / 600.0;
            this.controller.autoReadProgress += delta;
            // The fractional part is carried to the next tick, so slow speeds still advance.
            int pixels = (int) this.controller.autoReadProgress;
            if(pixels > 0) {
                this.controller.autoReadProgress-= pixels;
                if(!this.controller.advanceAutoRead(pixels)){
                    // Stops ticking when the next page cannot be prepared.
                    return;
                }
            }
            this.controller.scheduleNextTick();
        }
    }


}
