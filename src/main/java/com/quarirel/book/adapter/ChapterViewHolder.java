/*
 * Keeps a chapter row's name and cache views so that recycled rows skip the view lookups.
 */
package com.quarirel.book.adapter;

import android.widget.TextView;

final class ChapterViewHolder
{
	public TextView nameView;
	public TextView cacheView;
}
