/*
 * Shows the chapter list of one book, taken from the shelf cache by its gid, and opens the reader
 * at a tapped chapter. Chapters come from the catalog manager when the book is on the shelf and
 * already has chapters. Otherwise a network or cache load task is posted to a background
 * HandlerThread while a loading dialog shows. showChapters(boolean) switches between the list and
 * the failure view, and the retry button runs the same loading again.
 */
package com.quarirel.book.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.adapter.ChapterAdapter;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.catalog.ChapterList;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.model.BookCatalogItem;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.view.BookCatalogHelper;

import java.util.List;

public class ActivityBookCatalog extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private int bookGid = -1;
	private int catalogType = -1;
	/**
	 * Holds the book's bookmark, which is 1-based as in ChapterAdapter; it is used to scroll the
	 * list to the current chapter.
	 */
	private int currentChapterIndex = 0;

	BookInfo book;
	ChapterList chapterData;
	ProgressDialog progressDialog;
	Handler uiHandler;
	
	private HandlerThread loaderThread;
	private Handler loaderHandler;
	private ListView chapterList;
	private ChapterAdapter chapterAdapter;
	
	private void loadChapters()
	{
		// A shelved book whose catalog is null or empty falls through to a network load, while a
		// book not on the shelf is read through the cache load task.
		if(QuariRelApp.getInstance().getBookShelf().containsBook(this.book.gid))  //已经入架
		{
			List chapters = CatalogManager.getInstance().getCatalog(book).getChapters();
			if(chapters!=null && chapters.size()>0)
			{
				chapterData.setChapters(chapters);
				showChapters(true);	
			}
			else
			{
				CatalogNetworkLoadTask task = new CatalogNetworkLoadTask(this);
				progressDialog = BookCatalogHelper.showLoading(progressDialog, this);
				loaderHandler.post(task);
			}
		}
		else  //未入架
		{			
			CatalogCacheLoadTask task = new CatalogCacheLoadTask(this);
			progressDialog = BookCatalogHelper.showLoading(progressDialog, this);
			loaderHandler.post(task);
		}	
	}
	
	public final void showChapters(boolean success)
	{
		if(success == true)
		{
			chapterAdapter.notifyDataSetChanged();
			// Type 0 scrolls to the bookmarked chapter, so a bookmark of 5 selects row 4; any
			// other type scrolls to the last chapter.
			if(catalogType == 0)
			{
			   chapterList.setSelection(this.currentChapterIndex-1);
			}
			else
			{	
				chapterList.setSelection(chapterList.getCount()-1);  
			}
			chapterList.setVisibility(View.VISIBLE);
			View loadingFailView = findViewById(R.id.activity_book_catalog_loading_fail);
			loadingFailView.setVisibility(View.GONE);
		}
		else
		{
			chapterList.setVisibility(View.GONE);
			View loadingFailView = findViewById(R.id.activity_book_catalog_loading_fail);
			loadingFailView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		BookCatalogItem chapter = chapterData.getChapter(position);
		// The reader starts at position 0 of the chapter, which is identified by its gid, nid and
		// sequence.
		Intent intent = new Intent(this, ActivityRead.class);
		intent.putExtra("gid", chapter.getGid());
		intent.putExtra("nid", chapter.getNid());
		intent.putExtra("readPosition", 0);
		intent.putExtra("sequence", chapter.getSequence());  
		// 跳转到阅读页面后，删除掉目录页
		startActivity(intent);
		finish();
	}
	
	/**
	 * Opens the catalog for a book already held in the shelf cache under gid; type 0 means scroll
	 * to the bookmark.
	 */
	public static void start(Context context, int gid, int type)
	{
		Intent intent = new Intent(context, ActivityBookCatalog.class);
		intent.putExtra("gid", gid);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.bnBack)
		{
			finish();
		}
		else if(view.getId() == R.id.bnReTry)
		{
			loadChapters();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_catalog);
		Intent intent = getIntent();
		this.bookGid = intent.getIntExtra("gid", -1);
		// Type defaults to 0 here, so an intent without it scrolls to the bookmark.
		this.catalogType = intent.getIntExtra("type", 0);
		QuariRelApp appInstance =  QuariRelApp.getInstance();
		this.book = appInstance.bookshelfCache.getBook(this.bookGid);
		this.currentChapterIndex = this.book.bookmark;
		this.chapterData = new ChapterList(this.book);
		// The loader thread and its handler must exist before loadChapters runs, because it posts
		// its tasks to loaderHandler.
		loaderThread = new HandlerThread("bookcatalog");
		loaderThread.start();	
		loaderHandler = new Handler(loaderThread.getLooper());
		uiHandler = new CatalogHandler(this);
		chapterList = (ListView) findViewById(R.id.listBookChapters);
		chapterAdapter = new ChapterAdapter(this, chapterData);
		chapterList.setAdapter(chapterAdapter);
		TextView headerView = (TextView) findViewById(R.id.textHeader);
		headerView.setText(this.book.name);
		
		chapterList.setOnItemClickListener(this);
		findViewById(R.id.bnBack).setOnClickListener(this);
		findViewById(R.id.bnReTry).setOnClickListener(this);
		loadChapters();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the loader thread's looper and dismisses a dialog that is still showing, so it is
		// not left attached to the finished activity.
		loaderThread.quit();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
