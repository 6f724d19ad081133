/*
 * Keeps the reader's overlay pages keyed by id and shows at most one at a time. Pages start
 * invisible when added. Showing a page hides the current one first, and hiding refreshes the
 * reading content and resumes auto-read.
 */
package com.quarirel.book.activity;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.TreeMap;

import com.quarirel.book.view.readingpage.VisibleRectLinearLayout;

final class ReadingPageManager {

	/**
	 * Keyed by id; addPage refuses a duplicate id and keeps the first view.
	 */
	private TreeMap<Integer, VisibleRectLinearLayout> pages;

	private VisibleRectLinearLayout currentPage;

	private ActivityRead activity;

	public ReadingPageManager(ActivityRead activity) {
		this.activity = activity;
		pages = new TreeMap<Integer, VisibleRectLinearLayout>();
		currentPage = null;
	}

	public boolean hasCurrentPage() {
		return currentPage != null;
	}

	public boolean showPage(Integer id) {
		hideCurrentPage();
		// The current page is hidden even when the id is unknown, so an unknown id leaves no page
		// showing and returns false.
		currentPage = pages.get(id);
		if (currentPage == null) {
			return false;
		}
		// Page 13 is the only one that adds FLAG_FORCE_NOT_FULLSCREEN; hideCurrentPage clears it again.
		if (id.intValue() == 13) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		currentPage.setVisibility(View.VISIBLE);
		return true;
	}

	public boolean addPage(Integer id, VisibleRectLinearLayout view) {
		if (pages.containsKey(id)) {
			return false;
		}
		pages.put(id, view);
		view.setVisibility(View.INVISIBLE);
		return true;
	}

	public void hideCurrentPage() {
		if (currentPage != null) {
			Window window = activity.getWindow();
			// Cleared on every hide, whether or not the page being hidden had set it.
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			currentPage.setVisibility(View.INVISIBLE);
			currentPage = null;
			// Content is refreshed whenever an overlay is closed, and an auto-read paused for the
			// overlay goes on.
			activity.contentMgr.refreshPage();
			activity.contentMgr.runAutoRead();
		}
	}

	public VisibleRectLinearLayout getCurrentPage() {
		return currentPage;
	}
}
