/*
 * Holds a rank row's two text views, so getView does not have to look them up again.
 */
package com.quarirel.book.activity;

import android.widget.TextView;

final class CityRankViewHolder {
    public TextView rankNameView;
    public TextView bookNamesView;

    CityRankViewHolder(CityRankAdapter adapter) {
    }
}
