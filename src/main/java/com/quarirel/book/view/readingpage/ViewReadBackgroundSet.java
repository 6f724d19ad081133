/*
 * Background picker with eight checkable buttons kept in one CheckGroup. A check made in the group
 * goes to onIdChecked, which turns the button id into an index from 0 to 7 for the
 * BackgroundChangeListener. checkBackground goes the other way, from an index to a check in the
 * group. Only the last button gets a long-click handler.
 */
package com.quarirel.book.view.readingpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.quarirel.book.R;
import com.quarirel.book.activity.ActivityRead;
import com.quarirel.book.view.CheckGroup;
import com.quarirel.book.view.ImageViewWithCheck;
import com.quarirel.book.view.OnIdCheckedListener;

public class ViewReadBackgroundSet extends VisibleRectLinearLayout implements View.OnLongClickListener, OnIdCheckedListener {
	private CheckGroup backgroundGroup;
	private BackgroundChangeListener listener;
	private ActivityRead activity;

	public ViewReadBackgroundSet(Context context) {
		super(context);
		initViews(context);
	}

	public ViewReadBackgroundSet(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_readbackground_set, this, true);
		backgroundGroup = new CheckGroup();
		ImageViewWithCheck checkView = (ImageViewWithCheck) findViewById(R.id.bnReadBg0);
		// Each button is locked to checked before joining the group.
		checkView.lockChecked(true);
		backgroundGroup.addButton(checkView);
		checkView = (ImageViewWithCheck) findViewById(R.id.bnReadBg1);
		checkView.lockChecked(true);
		backgroundGroup.addButton(checkView);
		checkView = (ImageViewWithCheck) findViewById(R.id.bnReadBg2);
		checkView.lockChecked(true);
		backgroundGroup.addButton(checkView);
		checkView = (ImageViewWithCheck) findViewById(R.id.bnReadBg3);
		checkView.lockChecked(true);
		backgroundGroup.addButton(checkView);
		checkView = (ImageViewWithCheck) findViewById(R.id.bnReadBg4);
		checkView.lockChecked(true);
		backgroundGroup.addButton(checkView);
		checkView = (ImageViewWithCheck) findViewById(R.id.bnReadBg5);
		checkView.lockChecked(true);
		backgroundGroup.addButton(checkView);
		checkView = (ImageViewWithCheck) findViewById(R.id.bnReadBg6);
		checkView.lockChecked(true);
		backgroundGroup.addButton(checkView);
		checkView = (ImageViewWithCheck) findViewById(R.id.bnReadBg7);
		// Only bnReadBg7 handles long clicks.
		checkView.setOnLongClickListener(this);
		checkView.lockChecked(true);
		backgroundGroup.addButton(checkView);
		backgroundGroup.setOnIdCheckedListener(this);
	}

	@Override
    public final void onIdChecked(int id) {
		if (listener != null) {
			// Stays 0 for bnReadBg0 and for any id not listed, so both report background 0.
			int i = 0;

			switch (id) {
				case R.id.bnReadBg1:
					i = 1;
					break;

				case R.id.bnReadBg2:
					i = 2;
					break;

				case R.id.bnReadBg3:
					i = 3;
					break;

				case R.id.bnReadBg4:
					i = 4;
					break;
				case R.id.bnReadBg5:
					i = 5;
					break;
				case R.id.bnReadBg6:
					i = 6;
					break;
				case R.id.bnReadBg7:
					i = 7;
					break;
			}
			// Nothing is reported when no listener is set.
			listener.onBackgroundChanged(i);
		}
	}

	public final void setActivity(ActivityRead activity) {
		this.activity = activity;
	}

	public final void setListener(BackgroundChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns what checkById reports for indexes 1 to 7.
	 */
	public final boolean checkBackground(int bgType) {
		boolean checked;
		switch (bgType) {
		case 0:
			// No break: case 0 falls into default, so index 0 checks bnReadBg0 and returns true.
			backgroundGroup.checkById(R.id.bnReadBg0);
		default:
			// Any index outside 0..7 returns true without checking a button.
			checked = true;
			break;
		case 1:
			checked = backgroundGroup.checkById(R.id.bnReadBg1);
			break;
		case 2:
			checked = backgroundGroup.checkById(R.id.bnReadBg2);
			break;
		case 3:
			checked = backgroundGroup.checkById(R.id.bnReadBg3);
			break;
		case 4:
			checked = backgroundGroup.checkById(R.id.bnReadBg4);
			break;
		case 5:
			checked = backgroundGroup.checkById(R.id.bnReadBg5);
			break;
		case 6:
			checked = backgroundGroup.checkById(R.id.bnReadBg6);
			break;
		case 7:
			checked = backgroundGroup.checkById(R.id.bnReadBg7);
			break;
		}

		return checked;
	}

	@Override
    public boolean onLongClick(View v) {
		ActivityRead.doNothing();
		return true;
	}
}
