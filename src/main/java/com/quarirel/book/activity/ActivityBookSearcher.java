/*
 * Runs the book search screen: it shows hot-word labels and recent searches, offers suggestions
 * while typing, and lists paged results. Network work runs as tasks posted to a worker
 * HandlerThread, each with a callback object. doSearch saves the keyword into a history of at most
 * eight entries kept in SharedPreferences, then posts a SearchTask. A new search calls
 * resetResults before doSearch, while loadNextPage only advances pageIndex and repeats
 * lastKeyword. Result taps open ActivityBookInfo for the chosen book.
 */
package com.quarirel.book.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.online.config.SearchConfig;
import com.quarirel.book.R;
import com.quarirel.book.adapter.BookItemAdapter;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookSearchResult;
import com.quarirel.book.model.BookSummary;
import com.quarirel.book.view.BookCatalogHelper;
import com.quarirel.book.view.ColorButton;
import com.quarirel.book.view.ListFooterView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ActivityBookSearcher extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ProgressDialog progressDialog;
	ListFooterView footerView;

	/* UI */
	TextView historyTitle;
	TextView emptyTips;
	LinearLayout labelsLayout;
	BookItemAdapter resultAdapter;
	private SearchHistoryAdapter historyAdapter;
	SearcherAdapter recommendAdapter;
	private ListView recommendList;
	View recommendContainer;
	private View backButton;
	EditText searchEdit;
	View clearButton;
	ListView historyList;
	ListView resultList;

	/* variable */
	List results = new ArrayList();
	ArrayList<String> suggestions = new ArrayList<String>();
	List hotWords = new ArrayList();
	/**
	 * Most recent first, at most eight entries. Stored comma-joined under "search_history" in the
	 * "quarirel_access" preferences.
	 */
	List<String> searchHistory = new ArrayList<String>();
	boolean searching = false;
	/**
	 * "0" for searches typed here. A launch through start() may set another value from the "type"
	 * extra.
	 */
	String searchType = "0";
	/**
	 * Filled in onCreate from the comma-separated "search_ban_words" config value.
	 */
	Set banWords = new HashSet();
	String lastKeyword;
	View hotWordsTitle;

	
	Handler uiHandler;
	Handler workerHandler;
	View.OnClickListener labelClickListener;
	private TextWatcher textWatcher = new SearchTextWatcher(this);

	/**
	 * Restores the idle layout: result list and empty tip hidden, history and labels shown, each
	 * title shown only when its list has entries.
	 */
	final void updateVisibility() {
		// The hot-word title follows hotWords and the history title follows searchHistory.
		if (hotWords.size() == 0) {
			hotWordsTitle.setVisibility(View.GONE);
		} else {
			hotWordsTitle.setVisibility(View.VISIBLE);
		}
		if (searchHistory.size() == 0) {
			historyTitle.setVisibility(View.GONE);
		} else {
			historyTitle.setVisibility(View.VISIBLE);
		}
		emptyTips.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		historyList.setVisibility(View.VISIBLE);
		labelsLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Launches the searcher with a keyword, which onCreate searches right away instead of loading
	 * hot words.
	 */
	public static void start(Context context, String word, String type) {
		Intent intent = new Intent(context, ActivityBookSearcher.class);
		intent.putExtra("search_word", word);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	private void loadSearchHistory() {
		// The history is read again here only when the network check passes, together with the
		// hot-word request; onCreate has read it already.
		if (QuariRelApp.getInstance().checkNetwork(false)) {
			HotWordCallback callback = new HotWordCallback(this);
			workerHandler.post(new HotWordTask(this, callback));
			SharedPreferences sharedPrefs = QuariRelApp.getInstance().getSharedPreferences("quarirel_access", Context.MODE_PRIVATE);
			String saved = sharedPrefs.getString("search_history", null);
			if (saved != null) {
				// Cleared before refilling, so repeated calls do not duplicate entries.
				searchHistory.clear();
				String[] words = saved.split(",");
				for (String word : words) {
					searchHistory.add(word);
				}
			}
		}
	}
	/**
	 * Moves the word to the front of the history. With [a, b, c], searching b gives [b, a, c]; a
	 * ninth entry pushes out the oldest.
	 */
	final void doSearch(String word) {
		lastKeyword = word;
		searchHistory.remove(word);
		searchHistory.add(0, word);
		if (searchHistory.size() > 8) {
			searchHistory.remove(searchHistory.size() - 1);
		}
		// save search history.
		String toStore = "";
		for (String his : searchHistory) {
			toStore = toStore + his + ",";
		}
		toStore = toStore.substring(0, toStore.length() - 1);
		SharedPreferences sharedPrefs = QuariRelApp.getInstance().getSharedPreferences("quarirel_access", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("search_history", toStore);
		editor.commit();
		historyAdapter.notifyDataSetChanged();
		
		// A banned word is sent as a fixed substitute query, while the history still records what
		// was typed.
		String toSearch = banWords.contains(word) ? "r8q819" : word;
		// The one-argument URLEncoder.encode uses the platform default charset.
		String key = URLEncoder.encode(toSearch);
		// When offline the history is still saved, but no request is posted and no dialog appears.
		if (QuariRelApp.getInstance().checkNetwork(true)) {
			progressDialog = BookCatalogHelper.showLoading(progressDialog, this);
			SearchResultCallback callback = new SearchResultCallback(this);
			workerHandler.post(new SearchTask(this, callback, key));
		}
	}
	/**
	 * Prepares a fresh search: page back to 1, results and footer cleared, keyboard hidden,
	 * history and hot-word labels hidden. loadNextPage skips this so earlier pages stay.
	 */
	final void resetResults() {
		results.clear();
		pageIndex = 1;
		footerView.hide();
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		historyList.setVisibility(View.GONE);
		labelsLayout.setVisibility(View.GONE);
	}

	/**
	 * Uses the trimmed edit text. Empty input or no network posts no suggestion request.
	 */
	static void querySuggestions(ActivityBookSearcher searcher) {
		String word = searcher.searchEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(word) && QuariRelApp.getInstance().checkNetwork(false)) {
			SuggestionCallback callback = new SuggestionCallback(searcher);
			searcher.workerHandler.post(new HintFetchTask(searcher, callback, word));
		}
	}

	/**
	 * Builds rows of coloured hot-word buttons. A word shorter than 4 characters weighs 1, one of
	 * 4 to 7 weighs 2, and a longer one weighs 3. For lengths 2, 5, 3 and 9 the weights reach 1,
	 * 3, 4, 7, so all four go into one row. Leftover labels after the loop form a final, shorter
	 * row.
	 */
	static void fillLabels(ActivityBookSearcher searcher) {
		String[] colors = {"#7067E2", "#FF618F", "#B674D2", "#00C2EB"};
		String[] darkColors = {"#3C3779", "#88354C", "#613E70", "#00677D"};
		LinearLayout labels = searcher.labelsLayout;
		int size = searcher.hotWords.size();
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.setMargins(16, 8, 16, 8);
		ArrayList rowViews = new ArrayList();
		int rowWeight = 0;
		int rowCount = 1;
		// Display width minus 300, split in four. Labels are half this high, so a 1080-pixel width
		// gives a unit of 195 and labels 97 high.
		int labelUnit = (searcher.getWindowManager().getDefaultDisplay().getWidth() - 300) / 4;
		// start at a random hot word so the order of the labels varies
		int offset = new Random().nextInt(size);
		for (int i = 0; i < size; i++) {
			// The modulo wraps the walk around the list. With size 5 and offset 3 the order is 3,
			// 4, 0, 1, 2.
			String word = (String) searcher.hotWords.get((i + offset) % size);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int length = word.length();
			if (length < 4) {
				params.weight = 1.0F;
				rowWeight++;
			} else if (length < 8) {
				params.weight = 2.0F;
				rowWeight += 2;
			} else {
				params.weight = 3.0F;
				rowWeight += 3;
			}
			params.width = 0;
			params.height = (int) (labelUnit * 0.5);
			params.setMargins(5, 5, 5, 5);
			ColorButton label = new ColorButton(searcher);
			label.setWhiteText(-1);
			label.setTextSize(14.0F);
			// Colours cycle every four labels, each normal colour paired with the darker pressed
			// colour at the same index.
			label.setNormalColorRes(Color.parseColor(colors[i % 4]));
			label.setPressedColorRes(Color.parseColor(darkColors[i % 4]));
			label.setText(word);
			label.setTag(word);
			label.setLayoutParams(params);
			label.setOnClickListener(searcher.labelClickListener);
			label.setPadding(5, 5, 5, 5);
			rowViews.add(label);
			// a row is full once its weights reach 5; at most three rows are shown
			if (rowWeight >= 5) {
				LinearLayout row = new LinearLayout(searcher);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setLayoutParams(rowParams);
				for (ColorButton view : (ArrayList<ColorButton>) rowViews) {
					row.addView(view);
				}
				labels.addView(row);
				rowViews.clear();
				rowWeight = 0;
				rowCount++;
				if (rowCount > 3) {
					break;
				}
			}
		}
		if (!rowViews.isEmpty()) {
			LinearLayout row = new LinearLayout(searcher);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(rowParams);
			for (ColorButton view : (ArrayList<ColorButton>) rowViews) {
				row.addView(view);
			}
			labels.addView(row);
			rowViews.clear();
		}
	}

	/**
	 * Asks for the next page of the last keyword without calling resetResults. doSearch also moves
	 * that keyword to the front of the history again.
	 */
	static void loadNextPage(ActivityBookSearcher searcher) {
		searcher.pageIndex++;
		searcher.doSearch(searcher.lastKeyword);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bnBack:
			finish();
			break;
		// Clearing the box restores the idle layout. If no hot words are loaded yet, it retries
		// loading them instead.
		case R.id.bnClearEdit:
			searchEdit.setText("");
			clearButton.setVisibility(View.GONE);
			if (hotWords.isEmpty()) {
				loadSearchHistory();
			} else {
				updateVisibility();
				resultList.setVisibility(View.GONE);
				historyTitle.setVisibility(View.VISIBLE);
				hotWordsTitle.setVisibility(View.VISIBLE);
				if (recommendContainer.getVisibility() == View.VISIBLE) {
					recommendContainer.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.bnSearch:
			String word = searchEdit.getText().toString().trim();
			// Input that is empty after trimming shows a prompt and starts no search.
			if (TextUtils.isEmpty(word)) {
				Toast.makeText(this, "请输入书名或作者名", Toast.LENGTH_SHORT).show();
				return;
			}
			searchType = "0";
			resetResults();
			searching = true;
			doSearch(word);
			recommendContainer.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * pageIndex starts at 1, is reset by resetResults and is incremented only by loadNextPage.
	 */
	protected int pageSize = 20;
	int pageIndex = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_book_searcher);
		historyList = (ListView) findViewById(R.id.listSearchKeys);
		resultList = (ListView) findViewById(R.id.listSearchResult);
		searchEdit = (EditText) findViewById(R.id.editSearchKey);
		clearButton = findViewById(R.id.bnClearEdit);
		recommendList = (ListView) findViewById(R.id.searcherList);
		recommendContainer = findViewById(R.id.searcherListView);
		historyTitle = (TextView) findViewById(R.id.textSearchResultCount);
		backButton = findViewById(R.id.bnBack);
		emptyTips = (TextView) findViewById(R.id.emptyTips);
		labelsLayout = (LinearLayout) findViewById(R.id.lablesLayout);
		hotWordsTitle = findViewById(R.id.textSearchHistoryTip);
		// The footer is added as non-selectable, so item positions index straight into results.
		footerView = new ListFooterView(this, resultList);
		resultList.addFooterView(footerView, null, false);
		footerView.hide();

		resultAdapter = new BookItemAdapter(this, results);
		resultList.setAdapter(resultAdapter);
		historyAdapter = new SearchHistoryAdapter(this);
		historyList.setAdapter(historyAdapter);
		recommendAdapter = new SearcherAdapter(this);
		recommendList.setAdapter(recommendAdapter);

		SearchConfig.init();
		String searchAvaibale = SearchConfig.getString(this,"search_visiable");
		// Only the exact value "false" hides the search bar. INVISIBLE keeps its space in the
		// layout.
		if("false".equals(searchAvaibale)) {
			findViewById(R.id.search_bar_view).setVisibility(View.INVISIBLE);
		}

		SearchConfig.init();
		String ban_words = SearchConfig.getString(this,"search_ban_words");
		String[] words = ban_words.split(",");

		if (words.length > 0) {
			for (String word : words) {
				banWords.add(word);
			}
		}

		clearButton.setOnClickListener(this);
		findViewById(R.id.bnSearch).setOnClickListener(this);
		historyList.setOnItemClickListener(new SearchHistoryClickListener(this));
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
		recommendList.setOnItemClickListener(new SuggestionClickListener(this));
		resultList.setOnItemClickListener(this);
		footerView.findViewById(R.id.bnListfooterBn).setOnClickListener(new LoadMoreClickListener(this));
		backButton.setOnClickListener(this);
		labelClickListener = new TagClickListener(this);
		
		// Worker thread for the hot-word, search and suggestion tasks. onDestroy quits its looper.
		HandlerThread thread = new HandlerThread("activity_book_search");
		thread.start();
		workerHandler = new Handler(thread.getLooper());
		uiHandler = new SearchHandler(this);
		// The saved history is read first, so that the first search keeps it when it saves.
		String saved = QuariRelApp.getInstance().getSharedPreferences("quarirel_access", Context.MODE_PRIVATE).getString("search_history", null);
		if (saved != null) {
			searchHistory.addAll(Arrays.asList(saved.split(",")));
		}
		Intent intent = getIntent();
		// A keyword extra starts a search at once, with the focus moved to the search bar.
		// Otherwise hot words and history are loaded.
		if (intent.hasExtra("search_word")) {
			String searchWord = intent.getStringExtra("search_word");
			searchType = intent.getStringExtra("type");
			searching = true;
			searchEdit.setText(searchWord);
			searchEdit.setSelection(searchWord.length());
			resetResults();
			doSearch(searchWord);
			findViewById(R.id.search_bar_view).setFocusable(true);
			findViewById(R.id.search_bar_view).setFocusableInTouchMode(true);
		} else {
			loadSearchHistory();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		workerHandler.getLooper().quit();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int pos, long arg3) {
		// pos indexes results directly, since the list has no header view.
		BookSearchResult book = (BookSearchResult) results.get(pos);
		Intent intent = new Intent(this, ActivityBookInfo.class);
		intent.putExtra(BookSummary.gidKey, book.gid);
		intent.putExtra(BookSummary.bookNameKey, book.name);
		startActivity(intent);

	}

	

}
