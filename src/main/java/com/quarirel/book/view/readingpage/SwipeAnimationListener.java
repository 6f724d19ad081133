/*
 * Forwards the end of a swipe animation to the controller's page-turn callback.
 */
package com.quarirel.book.view.readingpage;

import android.view.animation.Animation;

final class SwipeAnimationListener
    implements android.view.animation.Animation.AnimationListener
{

    public final void onAnimationEnd(Animation animation)
    {
        // Only the controller's current listener acts; clearing the field first makes repeated or
        // stale end events do nothing, so showNextPage fires once.
        if(this.controller.animationListener == this){
            this.controller.animationListener = null;

            if (this.controller.endListener != null) {
                this.controller.endListener.showNextPage();
            }
        }
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
    }

    SwipeAnimationListener(SwipeController controller)
    {
        super();
        this.controller = controller;
    }

    private SwipeController controller;
}
