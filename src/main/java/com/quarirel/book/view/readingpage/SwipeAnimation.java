package com.quarirel.book.view.readingpage;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a PageView horizontally to a target left. It moves the view itself, so the view keeps
 * its new left after the end, which is reported through the AnimationListener.
 */
final class SwipeAnimation extends Animation {
    private PageView target;
    private int startLeft;
    private int endLeft;

    SwipeAnimation() {
        // Every slide lasts 300 ms.
        setDuration(300L);
    }

    /**
     * Slides view from its current left to left.
     */
    final void animateTo(PageView view, int left) {
        this.target = view;
        // Starts from the view's current left, so a slide begun mid-move continues from there.
        this.startLeft = view.getLeft();
        this.endLeft = left;
        view.startAnimation(this);
    }

    /**
     * Stops the slide where it is. A slide that is still running reports its end.
     */
    final void stopSwipe() {
        if (this.target != null) {
            this.target.clearAnimation();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, a slide from 0 to -1080 at time 0.5 gives left -540.
        int left = this.startLeft + (int) ((this.endLeft - this.startLeft) * interpolatedTime);
        // Offsets by the difference from the current left, so each frame lands exactly on left
        // instead of adding up.
        this.target.offsetLeftAndRight(left - this.target.getLeft());
    }
}
