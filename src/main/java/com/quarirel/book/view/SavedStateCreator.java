/*
 * Rebuilds CheckedSavedState objects from a parcel and allocates typed arrays of them, for
 * restoring ImageViewWithCheck's saved checked flag.
 */
package com.quarirel.book.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自定义按钮保存状态的Creator
 *
 */
final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new CheckedSavedState(source);
	}
	
	@Override
	public final Object[] newArray(int size) {
		return new CheckedSavedState[size];
	}

}
