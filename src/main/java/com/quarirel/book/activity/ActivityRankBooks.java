/*
 * Lists the books of one ranking, twenty per request, and pages through them with a footer button.
 * The launch parameters arrive as intent extras written by start(). onCreate reads them, wires the
 * list, footer and navigation bar, and then makes the first request. Each request shows a loading
 * dialog and goes through the shared request queue, and the response and error listeners are given
 * this activity so they can work on its adapter, book list and footer. onDestroy dismisses any
 * dialog that is still showing.
 */
package com.quarirel.book.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.Response;
import com.quarirel.book.R;
import com.quarirel.book.adapter.BookInfoAdapter;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookSummary;
import com.quarirel.book.network.RequestManager;
import com.quarirel.book.view.BookCatalogHelper;
import com.quarirel.book.view.ListFooterView;
import com.quarirel.book.view.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ActivityRankBooks extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	private ListView bookListView;
	private NavigationBar navBar;
	ListFooterView footerView;
	/**
	 * This is a one-based page index sent as page_id, and the footer button raises it before each
	 * later request.
	 */
	int page = 1;
	private String rankTitle = "起点总排行";
	/**
	 * These defaults are used when the activity is opened without a rank_name extra.
	 */
	private String rankType = "0";
	private String bookType = "5";
	private Response.ErrorListener errorListener = new RankBooksErrorListener(
			this);
	BookInfoAdapter adapter;
	List books = new ArrayList();
	ProgressDialog progressDialog;

	/**
	 * Nothing happens when the network check fails, so no dialog appears. The array lists
	 * bookType, rankType and page in the same order as the template's type, ranktype and page_id
	 * slots. For example, the defaults on page 2 pass "5", "0" and "2".
	 */
	private void loadBooks() {
		if (QuariRelApp.getInstance().checkNetwork(true)) {
			progressDialog = BookCatalogHelper.showLoading(progressDialog, this);
			RequestManager
					.addRequest(
							BookCatalogHelper
									.buildUrl(
											"http://api.easou.com/api/bookapp/rank_book.m?cid=eef_&type={#####}&ranktype={#####}&page_id={#####}&count=20",
											new String[] { bookType, rankType,
													String.valueOf(page) }), null,
							new RankBooksResponseListener(this), errorListener);
		}
	}

	/**
	 * The extra keys must match those read in onCreate: rank_name, type and rank_type.
	 */
	public static void start(Context ctx, String rankTitle, String bookType,
			String rankType) {
		Intent i = new Intent(ctx, ActivityRankBooks.class);
		i.putExtra("rank_name", rankTitle);
		i.putExtra("type", bookType);
		i.putExtra("rank_type", rankType);
		ctx.startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnListfooterBn:
			// The page is raised before loading, so the next request fetches the following twenty
			// books.
			page++;
			loadBooks();
			break;
		case R.id.bnNavbarLeft:
			finish();
			break;
		case R.id.bnNavbarRight:
			Intent intent = new Intent(ActivityRankBooks.this,
					ActivityBookSearcher.class);
			// REORDER_TO_FRONT brings an existing search screen forward instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rank_books);
		Intent intent = getIntent();
		// Only rank_name is tested. When it is present, the other two extras are read as given, so
		// a caller should supply all three, as start() does.
		if (intent.hasExtra("rank_name")) {
			rankTitle = intent.getStringExtra("rank_name");
			rankType = intent.getStringExtra("rank_type");
			bookType = intent.getStringExtra("type");
		}
		bookListView = (ListView) findViewById(R.id.listBooks);
		navBar = (NavigationBar) findViewById(R.id.navBar);
		footerView = new ListFooterView(this, bookListView);
		bookListView.addFooterView(footerView, null, false);
		// The footer is added before setAdapter so ListView accepts it, then hidden until results
		// arrive; it is not selectable, so a tap on it outside its button opens nothing.
		footerView.hide();
		adapter = new BookInfoAdapter(this, books);
		bookListView.setAdapter(adapter);
		navBar.setTitle(rankTitle);
		bookListView.setOnItemClickListener(this);
		footerView.findViewById(R.id.bnListfooterBn).setOnClickListener(this);
		navBar.getLeftView().setOnClickListener(this);
		navBar.getRightView().setOnClickListener(this);
		loadBooks();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// The book comes from the row view's tag set by the adapter, not from the index; the
		// footer row, which has no tag, is not selectable and so never reaches this path.
		BookSummary book = (BookSummary) view.getTag();
		Intent intent = new Intent(this, ActivityBookInfo.class);
		intent.putExtra(BookSummary.gidKey, book.getGid());
		intent.putExtra(BookSummary.bookNameKey, book.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);
	}
}
