package com.quarirel.book.view.readingpage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that remembers its visible rect.
 * 
 */
public abstract class VisibleRectLinearLayout extends LinearLayout {

    /**
     * The visible rect of this view.
     */
    protected Rect visibleRect;

    /**
     * Creates a VisibleRectLinearLayout.
     * 
     * @param context
     *            a Context
     */
    public VisibleRectLinearLayout(final Context context) {
        super(context);
        this.visibleRect = null;
    }

    /**
     * Creates a VisibleRectLinearLayout.
     * 
     * @param context
     *            a Context
     * @param attr
     *            a AttributeSet
     */
    public VisibleRectLinearLayout(final Context context, final AttributeSet attr) {
        super(context, attr);
        this.visibleRect = null;
    }

    /**
     * Determines if the global visible rect of this view contains the point.
     * 
     * @param x
     *            the x coordinate
     * @param y
     *            the y coordinate
     * @return true if the view contains the point, false otherwise
     */
    public boolean containsPoint(final int x, final int y) {
        if (this.visibleRect == null) {
            this.visibleRect = new Rect();
        }

        // When the view is not visible, getGlobalVisibleRect returns false and the rect content is
        // not meaningful. That return value is ignored here.
        this.getGlobalVisibleRect(this.visibleRect);
        return this.visibleRect.contains(x, y);
    }
}
