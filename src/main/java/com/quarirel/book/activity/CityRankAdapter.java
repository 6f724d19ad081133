/*
 * List adapter for the book city rank list. Rows read city.rankItems live, and each entry is a map
 * whose rankName and book_name values fill the two text views of an inflated rank row. Row views
 * are reused through a holder kept in the view's tag.
 */
package com.quarirel.book.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarirel.book.R;

import java.util.Map;

final class CityRankAdapter extends BaseAdapter {
	private ActivityBookCity city;

	CityRankAdapter(ActivityBookCity city) {
		this.city = city;
	}

	@SuppressWarnings("rawtypes")
	public int getCount() {
        // Reads the list on every call, so after changing rankItems the caller must call
        // notifyDataSetChanged.
        return city.rankItems.size();
    }

    public Object getItem(int position) {
        return city.rankItems.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressWarnings("rawtypes")
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            CityRankViewHolder holder = new CityRankViewHolder(this);
            // Inflated with a null parent, so the list does not supply layout parameters for the
            // root.
            v = LayoutInflater.from(city).inflate(R.layout.view_rank_item, null);
            holder.rankNameView = (TextView) v.findViewById(R.id.textRankName);
            holder.bookNamesView = (TextView) v.findViewById(R.id.textRankBookNames);
            v.setTag(holder);
        }
        // Works for both fresh and recycled views, because each view's tag holds its holder.
        CityRankViewHolder holder = (CityRankViewHolder) v.getTag();
        holder.rankNameView.setText((CharSequence) ((Map) city.rankItems.get(position)).get("rankName"));
        holder.bookNamesView.setText((CharSequence) ((Map) city.rankItems.get(position)).get("book_name"));

        return v;
    }
}
