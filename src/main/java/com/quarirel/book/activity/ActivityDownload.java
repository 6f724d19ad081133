/*
 * Shows the download list and binds to the book download service for as long as the screen exists:
 * the binding is made in onCreate and released in onDestroy. The list adapter, message handler,
 * item-click listener and close listener are each built with this activity, and that is how they
 * reach the package-visible fields below.
 */
package com.quarirel.book.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookshelfManager;
import com.quarirel.book.service.BookDownloadService;
import com.quarirel.book.view.NavigationBar;

import java.util.LinkedHashSet;

public class ActivityDownload extends BaseActivity {

	private ListView bookListView;
	Handler handler;
	DownloadListAdapter adapter;
	BookDownloadService downloadService;
	BookshelfManager bookManager;
	/**
	 * These are raw sets, and a LinkedHashSet keeps insertion order, so iterating the ids follows
	 * the order in which they were added.
	 */
	LinkedHashSet downloadingIds, waitingIds;
	private ServiceConnection serviceConnection = new DownloadServiceConnection(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		bookListView = (ListView) findViewById(R.id.listBooks);
		bookManager = QuariRelApp.getInstance().getBookShelf();
		bindService(new Intent(this, BookDownloadService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		NavigationBar navbar = (NavigationBar) findViewById(R.id.navBar);
		View left = navbar.getLeftView();
		left.setOnClickListener(new DownloadCloseClickListener(this));

		adapter = new DownloadListAdapter(this);
		bookListView.setAdapter(adapter);

		handler = new DownloadHandler(this);

		bookListView.setOnItemClickListener(new DownloadItemClickListener(this));
	}

	@Override
	public void onDestroy() {
		// This pairs with bindService in onCreate so the service connection is released when the
		// screen closes.
		unbindService(serviceConnection);
		super.onDestroy();
	}
}
