/*
 * Parcels the checked flag after the base view state, as the int 1 or 0.
 */
package com.quarirel.book.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * 自定义按钮保存的状态: whether the ImageViewWithCheck is checked.
 */
final class CheckedSavedState extends View.BaseSavedState {

	public static final Parcelable.Creator CREATOR = new SavedStateCreator();

	boolean checked;

	CheckedSavedState(Parcelable superState) {
		super(superState);
	}

	CheckedSavedState(Parcel source) {
		super(source);
		// Read after the superclass so the order matches writeToParcel; any nonzero int reads as
		// checked.
		checked = source.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(checked ? 1 : 0);
	}
}
