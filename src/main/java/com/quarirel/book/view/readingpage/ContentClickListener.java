package com.quarirel.book.view.readingpage;

import android.view.View;

/**
 * Refreshes the page when the content is clicked.
 *
 */
final class ContentClickListener implements View.OnClickListener {

    /**
     * ViewBookContentMgr Under Control
     */
    private ViewBookContentMgr manager;
    /**
     * Constructor.
     *
     * @param vbc the manager
     */
    ContentClickListener(final ViewBookContentMgr vbc) {
        this.manager = vbc;
    }
    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        this.manager.refreshPage();
    }

}
