/*
 * Reading menu overlay that passes every tap to an OnPageChangeListener as the tapped view's id.
 * The host tells items apart by id. onCheckChanged forwards a fixed id. setLandscape swaps the
 * orientation icon and label. containsPoint reports whether a screen point falls on the top or
 * main menu strip, for the visible-rect check this class overrides.
 */
package com.quarirel.book.view.readingpage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.view.ImageViewWithCheck;
import com.quarirel.book.view.OnCheckChangedListener;

public class ViewReadMenu extends VisibleRectLinearLayout implements View.OnClickListener, OnCheckChangedListener {
	private OnPageChangeListener listener;
	private TextView screenText;
	private View screenIcon;
	private View topMenu;
	private View mainMenu;
	private View cacheBookContent;

	public ViewReadMenu(Context context) {
		super(context);
		initViews(context);
	}

	public ViewReadMenu(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_read_menu, this, true);

		screenIcon = findViewById(R.id.menu_screen_icon);
		screenText = (TextView) findViewById(R.id.menu_screen_text);
		findViewById(R.id.textMenuDayNight);
		findViewById(R.id.iconMenuDayNight);

		topMenu = findViewById(R.id.viewTopMenu);
		mainMenu = findViewById(R.id.viewMainMenu);
		cacheBookContent = findViewById(R.id.cache_book_content);
		findViewById(R.id.bnBack).setOnClickListener(this);
		findViewById(R.id.bnInfoTranscoding).setOnClickListener(this);
		findViewById(R.id.readError).setOnClickListener(this);
		cacheBookContent.setOnClickListener(this);
		// Transcoding and error entries get listeners and are then hidden, so they only respond if
		// made visible again.
		findViewById(R.id.bnInfoTranscoding).setVisibility(View.GONE);
		findViewById(R.id.readError).setVisibility(View.GONE);
		findViewById(R.id.menu_book_contents).setOnClickListener(this);
		findViewById(R.id.menu_read_setting).setOnClickListener(this);
		findViewById(R.id.menu_progress).setOnClickListener(this);
		findViewById(R.id.menu_read_bg).setOnClickListener(this);
		findViewById(R.id.menu_rotate_screen).setOnClickListener(this);
		findViewById(R.id.menu_download).setOnClickListener(this);
		findViewById(R.id.day_night_switch_or_luminance_set).setOnClickListener(this);
		findViewById(R.id.auto_read).setOnClickListener(this);
	}

	@Override
    public final void onCheckChanged(ImageViewWithCheck checkedView, boolean isChecked) {
		if (listener != null) {
			// Forwards the same id whatever view changed and whatever its new state, so the host
			// handles it like the day/night item's click.
			listener.onMenuItemClick(R.id.day_night_switch_or_luminance_set);
		}
	}

	public final void setListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public final void setLandscape(boolean isLandscape) {
		if (isLandscape) {
			screenIcon.setBackgroundResource(R.drawable.icon_screen_h);
			screenText.setText("横屏");
		}
		else {
			screenIcon.setBackgroundResource(R.drawable.icon_screen_v);
			screenText.setText("竖屏");
		}
	}

	@Override
    public final boolean containsPoint(int x, int y) {
		boolean contains = true;
		// The inherited rect is created on first use and then reused for each hit test.
		if (visibleRect == null) {
			visibleRect = new Rect();
		}

		// Global rects are in screen coordinates, so x and y must be screen coordinates too.
		topMenu.getGlobalVisibleRect(visibleRect);

		if (!visibleRect.contains(x, y)) {
			mainMenu.getGlobalVisibleRect(visibleRect);
			if (!visibleRect.contains(x, y)) {
				visibleRect.contains(x, y);
				// A point counts only when it is in neither strip; gaps between the two strips
				// return false.
				contains = false;
			}

		}

		return contains;
	}

	@Override
    public void onClick(View view) {
		if (listener != null) {
			listener.onMenuItemClick(view.getId());
		}
	}
}
