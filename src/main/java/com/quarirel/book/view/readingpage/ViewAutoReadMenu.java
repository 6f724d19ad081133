/*
 * Auto-read control panel for the reading screen. Its speed buttons step the shared auto-read
 * speed in ReaderSettings within 1..20 and redraw the number after each change. Every other click,
 * such as the stop button, is passed to the OnPageChangeListener by view id. containsPoint
 * hit-tests only the settings sub-view, not the whole panel.
 */
package com.quarirel.book.view.readingpage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.ReaderSettings;

public class ViewAutoReadMenu extends VisibleRectLinearLayout implements
		View.OnClickListener {
	private OnPageChangeListener listener;
	private TextView speedText;
	private View settingView;
	/**
	 * Taken from the app singleton when the view is built, so speed changes are written straight
	 * into the shared settings that the auto reader reads.
	 */
	private ReaderSettings settings = QuariRelApp.getInstance().getReaderSettings();

	public ViewAutoReadMenu(Context context) {
		super(context);
		initViews(context);
	}

	public ViewAutoReadMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void updateSpeedText() {
		speedText.setText(String.valueOf(settings.getAutoReadSpeed()));
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_auto_read_menu, this, true);
		findViewById(R.id.btnAutoReadSlowDown).setOnClickListener(this);
		findViewById(R.id.btnAutoReadSpeedUp).setOnClickListener(this);
		findViewById(R.id.btnAutoReadStop).setOnClickListener(this);
		speedText = (TextView) findViewById(R.id.speedNumber);
		settingView = findViewById(R.id.viewAutoReadSetting);
		updateSpeedText();
	}

	public final void setListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Reuses the inherited visibleRect and creates it on first use. x and y must be in the same
	 * global coordinates that getGlobalVisibleRect returns, not view-local ones.
	 */
	@Override
	public final boolean containsPoint(int x, int y) {
		if (visibleRect == null) {
			visibleRect = new Rect();
		}
		settingView.getGlobalVisibleRect(visibleRect);
		return visibleRect.contains(x, y);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Speed only moves while it is inside the range: at 20 speed-up does nothing, and at 1
		// slow-down does nothing, so the text is left as it is.
		if (R.id.btnAutoReadSpeedUp == id) {
			if (settings.getAutoReadSpeed() < 20) {
				settings.setAutoReadSpeed(settings.getAutoReadSpeed() + 1);
				updateSpeedText();
			}
		} else if (R.id.btnAutoReadSlowDown == id) {
			if (settings.getAutoReadSpeed() > 1) {
				settings.setAutoReadSpeed(settings.getAutoReadSpeed() - 1);
				updateSpeedText();
			}
		} else if (listener != null) {
			listener.onMenuItemClick(v.getId());
		}
	}
}
