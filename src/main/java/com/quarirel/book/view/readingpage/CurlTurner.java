package com.quarirel.book.view.readingpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a page with a fold edge that follows the finger. While turning, its view lies over the
 * pages and draws the turning page left of the edge, the page behind it right of the edge, and a
 * shade along the edge.
 */
final class CurlTurner implements PageSwipeListener {
    private final View view;
    /**
     * The range starts empty; settle sets the real one before each start.
     */
    private final ValueAnimator animator = ValueAnimator.ofInt(0, 0);
    private final Paint shadePaint = new Paint();
    private PageTurnCallback endListener;
    private PageView fromPage, toPage;
    /**
     * Set by setSize, which must run before bindPages because startEdge is computed from width.
     */
    private int width, height;
    /**
     * The x of the fold edge: width shows all of the turning page, 0 none of it.
     */
    private int edge;
    /**
     * The edge when the drag began; each move adds the finger's offset from touchStartX to it.
     */
    private int startEdge;
    private int touchStartX;
    /**
     * Set while the settle animation runs, so its end is reported once.
     */
    private boolean settling;

    CurlTurner(ViewBookContentMgr manager) {
        this.view = new View(manager.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawCurl(canvas);
            }
        };
        // Hidden until bindPages, so it does not cover the pages between turns.
        this.view.setVisibility(View.GONE);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                edge = (Integer) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls this after a cancel, so a cancelled settle ends through
                // finish too.
                finish();
            }
        });
    }

    final void setEndListener(PageTurnCallback endListener) {
        this.endListener = endListener;
    }

    final void setSize(int w, int h) {
        // For example, a width of 1080 gives a shade band 54 px wide.
        this.width = w;
        this.height = h;
        // The shade is a 1/20 width band that darkens toward the edge.
        this.shadePaint.setShader(new LinearGradient(0, 0, w / 20, 0, 0x66000000, Color.TRANSPARENT,
                Shader.TileMode.CLAMP));
    }

    final View getView() {
        return this.view;
    }

    @Override
    public final void startTurn(int startX, int startY, boolean forward) {
        this.touchStartX = startX;
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
        // For example, startEdge 1080 and a finger moving from 900 to 600 gives edge 780. edge is
        // not clamped to 0..width.
        this.edge = this.startEdge + (int) event.getX() - this.touchStartX;
        this.view.invalidate();
    }

    @Override
    public final void bindPages(PageView from, PageView to) {
        this.fromPage = from;
        this.toPage = to;
        // The turning page starts where the manager placed it: at 0 it covers the screen, at
        // -width it is still folded away.
        this.startEdge = from.getLeft() + this.width;
        this.edge = this.startEdge;
        this.view.setVisibility(View.VISIBLE);
        // Brought to the front so it draws over the page views.
        this.view.bringToFront();
        this.view.invalidate();
    }

    @Override
    public final void settle(boolean turnPage) {
        // Set before start, so the animator's end reports the turn.
        this.settling = true;
        // A turn runs the edge to 0, where the turning page is gone; otherwise it returns to
        // width.
        this.animator.setIntValues(this.edge, turnPage ? 0 : this.width);
        this.animator.start();
    }

    @Override
    public final void release() {
        // As in SwipeController, a cut-short settle still reports its end before stopping.
        finish();
        // cancel makes finish run again, but settling is already false, so the end is reported
        // once.
        this.animator.cancel();
    }

    private void finish() {
        this.view.setVisibility(View.GONE);
        // Only a settle reports an end. setEndListener must be called before any settle ends.
        if (this.settling) {
            this.settling = false;
            this.endListener.showNextPage();
        }
    }

    private void drawCurl(Canvas canvas) {
        canvas.save();
        // The turning page shows only left of the edge.
        canvas.clipRect(0, 0, this.edge, this.height);
        canvas.drawBitmap(this.fromPage.getRenderedBitmap(), 0, 0, null);
        canvas.restore();
        canvas.save();
        // The page behind shows only right of the edge.
        canvas.clipRect(this.edge, 0, this.width, this.height);
        canvas.drawBitmap(this.toPage.getRenderedBitmap(), 0, 0, null);
        // Moves the origin to the edge, so the gradient, which starts at x 0, begins at the edge.
        canvas.translate(this.edge, 0);
        canvas.drawRect(0, 0, this.width / 20, this.height, this.shadePaint);
        canvas.restore();
    }
}
