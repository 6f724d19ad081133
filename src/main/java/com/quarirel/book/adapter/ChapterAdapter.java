/*
 * Shows the chapters of a ChapterList as rows, with a ChapterViewHolder kept in each row's tag.
 * Each row shows the chapter name and, when the chapter is cached, a cache marker. The name's
 * colour gives the chapter's state: red for the bookmarked chapter, black for a read chapter and
 * grey for the rest.
 */
package com.quarirel.book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.catalog.ChapterList;
import com.quarirel.book.model.BookCatalogItem;

public final class ChapterAdapter extends BaseAdapter
{
	private Context context;
	private ChapterList chapters;
	
	public ChapterAdapter(Context context, ChapterList chapters)
	{
		this.context = context;
		this.chapters = chapters;
	}
	
	public final int getCount()
	{
		return chapters.size();
	}
	
	public final Object getItem(int position)
	{
		return chapters.getChapter(position);
	}

	public final long getItemId(int position)
	{
		// The id is the chapter's sort value, not its position.
		return chapters.getChapter(position).getSort();
	}

	public final View getView(int position, View convertView,ViewGroup parent)
	{
		ChapterViewHolder viewHolder;
		if (convertView != null)
		{
			// Recycled rows already carry a holder, so findViewById runs only for newly inflated
			// rows.
			viewHolder = (ChapterViewHolder) convertView.getTag();
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.view_chapter_item, null, true);
			viewHolder = new ChapterViewHolder();
			TextView nameView = (TextView) convertView.findViewById(R.id.textChapterName);
			// The white background is set once at inflation and kept when the row is reused.
			nameView.setBackgroundColor(Color.WHITE);
			TextView cacheView = (TextView) convertView.findViewById(R.id.view_chapter_item_text_cache);
			viewHolder.nameView = nameView;
			viewHolder.cacheView = cacheView;
			convertView.setTag(viewHolder);
		}
		BookCatalogItem chapter = chapters.getChapter(position);
		viewHolder.nameView.setText(chapter.getName());
		if(chapter.isCached()){
			viewHolder.cacheView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.cacheView.setVisibility(View.GONE);
		}
		// The bookmark is 1-based, so a bookmark of 3 marks position 2 red, and this check wins
		// over the read state.
		if(chapters.getBook().bookmark == position + 1)
		{
			viewHolder.nameView.setTextColor(Color.RED);
		}
		else if(chapter.isReaded())
		{
			viewHolder.nameView.setTextColor(Color.BLACK);
		}
		else
		{
			viewHolder.nameView.setTextColor(Color.GRAY);
		}		
		return convertView;
	}

}
