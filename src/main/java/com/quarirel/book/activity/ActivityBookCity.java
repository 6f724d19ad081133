/*
 * Runs the book city screen, with a radio group switching between three views: a hot book list,
 * classification labels and a rank list. onCreate loads all three over the network when a
 * connection is available. Switching to a view reloads it only while its data is still empty.
 * Responses arrive through listener objects built with this activity, and buildClassifyViews turns
 * label groups into clickable rows whose tags feed the book searcher. Tapping a hot book opens its
 * details, tapping a rank opens that rank's books, and back returns to MainActivity's shelf tab.
 */
package com.quarirel.book.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.mobstat.StatService;
import com.quarirel.book.MainActivity;
import com.quarirel.book.R;
import com.quarirel.book.adapter.BookInfoAdapter;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookSummary;
import com.quarirel.book.network.RequestManager;
import com.quarirel.book.view.BookCatalogHelper;
import com.quarirel.book.view.BookItemView;
import com.quarirel.book.view.ListFooterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityBookCity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, 
RadioGroup.OnCheckedChangeListener
{
	private View searchButton;
    	ProgressDialog loadingDialog;
    	private LinearLayout classifyLayout;
    	
    private ListView hotBookList;
    ListFooterView hotBookFooter;
    	private ListView rankList;

    	
    	CityRankAdapter rankAdapter;
    	
    	/**
    	 * Refers to the application's static rankBooks list rather than a copy, so hotBookAdapter
    	 * and the rest of the app see the same list.
    	 */
    	List hotBooks = QuariRelApp.rankBooks;
    	BookInfoAdapter hotBookAdapter;
    	List rankItems = new ArrayList();
    	List classifyLabels = new ArrayList();
    
    private RadioGroup tabGroup;
    	
    /**
     * These suffixes are appended after "_" to the tags of label items and label headers. onClick
     * passes the part after "_" to the book searcher as its second argument.
     */
    private String subLabelSuffix = "7"; 
    private String labelSuffix = "2";
     	 
     	/**
     	 * Page of hot books to request; only the footer button advances it.
     	 */
     	int page = 1;
    	int currentTab = 0; //0-hotRank 1-classfy 2-rank

    	/**
    	 * Created along with the activity and shared by all three requests.
    	 */
    	private Response.ErrorListener errorListener =  new CityErrorListener(this);
		
    @Override
	public void onBackPressed()
	{ 
		// Instead of finishing, back reopens MainActivity with "tab_tag" set, which MainActivity
		// uses to select the shelf tab.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("tab_tag", "book_shelf");
		startActivity(intent);
	}
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch(checkedId)
		{
			case R.id.bnTabHotRank:
			{
				currentTab = 0;
				rankList.setVisibility(View.GONE);
		    		hotBookList.setVisibility(View.VISIBLE);
		    		// Reloads only when the list is empty and the network check passes; pageIndex
		    		// 1 means no loading dialog is shown.
		    		if(hotBooks.size() == 0 && QuariRelApp.getInstance().checkNetwork(true))
		    		{
		    			loadHotRank(1);
		    		}
		    		classifyLayout.setVisibility(View.GONE);
		    		break;
			}
			case R.id.bnTabClassify:
			{
				currentTab = 1;
				hotBookList.setVisibility(View.GONE);
		    		rankList.setVisibility(View.GONE);
		    		classifyLayout.setVisibility(View.VISIBLE);
		    		if(classifyLabels.size() == 0&& QuariRelApp.getInstance().checkNetwork(true))
		    		{
		    			loadClassifyLabels();
		    		}
				break;
			}
			case R.id.bnTabRanks:
			{
				currentTab = 2;
				hotBookList.setVisibility(View.GONE);
		    		rankList.setVisibility(View.VISIBLE);  
		    		classifyLayout.setVisibility(View.GONE);
		    		if(rankItems.size() == 0&& QuariRelApp.getInstance().checkNetwork(true))
		    		{
		    			loadRankList();
		    		}
				break;
			}
			default:
				break;
		}
	}
    @Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.bnSearch:
			{
				Intent intent = new Intent(this, ActivityBookSearcher.class);
				startActivity(intent);
				break;
			}
			case R.id.bnListfooterBn:
			{
				// Advances page before the request, because loadHotRank builds the URL from the
				// field and not from its argument. Passing 1 keeps the dialog hidden.
				page++;
				loadHotRank(1);
				break;
			}
			default:  //点击分类标签
			{
				// Label views carry tags of the form "title_2" for headers and "item_7" for items.
				// The two parts split on "_" become the searcher's arguments.
				String tagStr = (String)view.getTag();
				if(tagStr!=null)
				{
					String [] params = tagStr.split("_");
					ActivityBookSearcher.start(this,params[0],params[1]);
					StatService.onEvent(this,"event_bookcity_click_classlabel","");
				}
				break;
			}
		}
	}
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_rank);
		hotBookList = (ListView) findViewById(R.id.listHotBook);
		rankList = (ListView) findViewById(R.id.listRanks);
		searchButton = findViewById(R.id.bnSearch);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroupBookRankTab);
		searchButton =  findViewById(R.id.bnSearch);
		classifyLayout = (LinearLayout)findViewById(R.id.activity_rank_classfy);
		
		// The footer stays hidden until it is shown elsewhere. Its button shares this activity's
		// onClick, which loads the next page.
		hotBookFooter = new ListFooterView(this, this.hotBookList);
		// 加载更多的页脚
        hotBookList.addFooterView(hotBookFooter);
		hotBookFooter.hide();
		
		hotBookAdapter = new BookInfoAdapter(this, this.hotBooks);
		hotBookList.setAdapter(this.hotBookAdapter);
		this.rankAdapter = new CityRankAdapter(this);
		rankList.setAdapter(rankAdapter);
		this.hotBookList.setOnItemClickListener(this);
		this.tabGroup.setOnCheckedChangeListener(this);
		
		searchButton.setOnClickListener(this);
		this.rankList.setOnItemClickListener(this);
		hotBookFooter.findViewById(R.id.bnListfooterBn).setOnClickListener(this);
        	
        	// currentTab is still 0 here, so only the hot rank load can show the dialog, and only
        	// when the shared list is empty.
        	if(QuariRelApp.getInstance().checkNetwork(true))
        	{
        		loadHotRank(0);
        		loadRankList();
        		loadClassifyLabels();
        	}
	}
    /**
     * pageIndex is 0 for the first load, which shows the dialog only when the list is empty. It
     * is also handed to the response listener.
     */
    private void loadHotRank(int pageIndex)
	{	
		if(pageIndex == 0 && hotBooks.size() == 0)
		{
			loadingDialog = BookCatalogHelper.showLoading(loadingDialog, this);
		}
			
		Response.Listener listener = new CityBookResponseListener(this, pageIndex);
		String url = "http://api.easou.com/api/bookapp/rank_book.m?cid=eef_&type={#####}&ranktype={#####}&page_id={#####}&count=20";		
		// The three placeholders are filled in order with "1", "0" and the current page.
		url = BookCatalogHelper.buildUrl(url, new String[]{"1", "0", String.valueOf(page)});
		RequestManager.addRequest(url, null, listener, errorListener);
	}
    private void loadRankList()
	{
		// The dialog is shown only when the rank tab is the one on screen.
		if(currentTab == 2)
		{
			loadingDialog = BookCatalogHelper.showLoading(loadingDialog, this);
		}
		
		Response.Listener listener = new CityRankResponseListener(this);
		String url = "http://api.easou.com/api/bookapp/rank.m?cid=eef_";
		RequestManager.addRequest(url, null, listener, errorListener);
	}
	private void loadClassifyLabels()
	{
		// Skips the request once any labels are held.
		if(classifyLabels.size() <= 0)
		{
			if(currentTab == 1)
			{
				loadingDialog = BookCatalogHelper.showLoading(loadingDialog, this);
			}
			
			Response.Listener listener = new CityCatalogResponseListener(this);
			String url = "http://api.easou.com/api/bookapp/cata_label.m?cid=eef_";
			RequestManager.addRequest(url, null, listener, errorListener);
		}
	}
	
	/**
	 * Appends one block per label group to classifyLayout. Each block has a header row with the
	 * group title and a "more" text, then the group's items laid out four per row with equal
	 * weights. Each view gets this activity as its click listener and a tag of the form
	 * text_suffix for onClick. Nothing is removed first, so each call adds a further set of
	 * blocks.
	 */
	public final void buildClassifyViews()
	{	
		if(classifyLabels != null && classifyLabels.size() > 0)
		{ 
			LinearLayout parent = classifyLayout;
			Iterator labelIterator = classifyLabels.iterator();
			while(labelIterator.hasNext())
			{
				BookCatalogHelper catalogHelper = (BookCatalogHelper)labelIterator.next();
				LinearLayout labelLayout = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(1, 1, 1, 50);
				labelLayout.setLayoutParams(params);
				labelLayout.setOrientation(LinearLayout.VERTICAL);
				
				labelLayout.setBackgroundResource(R.drawable.classfy_layout_shape);
				
				RelativeLayout headerLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				headerLayout.setLayoutParams(rlp);
				headerLayout.setBackgroundColor(Color.rgb(250, 240, 230));
				headerLayout.setPadding(5, 5, 5, 5);
				headerLayout.setOnClickListener(this);
				TextView labelHeader = new TextView(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				labelHeader.setLayoutParams(lp);
				labelHeader.setPadding(10, 15, 10, 15);
				labelHeader.setText((char)9632+" "+ catalogHelper.sourceTitle);
				labelHeader.setTextSize(17);
				labelHeader.setTextColor(Color.rgb(244, 164, 96));
				
				TextView moreHeader = new TextView(this);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				moreHeader.setLayoutParams(lp1);
				moreHeader.setPadding(10, 18, 10, 12);
				moreHeader.setText("更多 >>");
				moreHeader.setTextSize(13);
				moreHeader.setTextColor(Color.rgb(105, 105, 105));
				headerLayout.addView(labelHeader);
				headerLayout.addView(moreHeader);
				// Header taps reach onClick's default branch, which searches the whole group by
				// its title.
				headerLayout.setTag(catalogHelper.sourceTitle+"_"+labelSuffix);
				
				labelLayout.addView(headerLayout);
				if(catalogHelper.items!=null && catalogHelper.items.size()>0)
				{
					LinearLayout itemGroupsLayout = new LinearLayout(this);
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					itemGroupsLayout.setLayoutParams(llp);
					itemGroupsLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout groupLayout = new LinearLayout(this);
					groupLayout.setLayoutParams(llp);
					groupLayout.setWeightSum(4);
					String str;
					for(int i=1;i<=catalogHelper.items.size();i++)
					{
						// A new row starts before items 5, 9, 13 and so on. With 6 items, items 1
						// to 4 fill the first row, item 5 closes it and starts a second, and item
						// 6 closes the second.
						if(i > 1 && (i - 1) % 4 == 0)  //一行中存放4个
						{
							itemGroupsLayout.addView(groupLayout);
							groupLayout = new LinearLayout(this);
							groupLayout.setLayoutParams(llp);	
							groupLayout.setWeightSum(4);
						}
						TextView item = new TextView(this);
						// Width 0 with weight 1 in a row of weight sum 4 gives each item a quarter
						// of the row, even in a last row that holds fewer items.
						LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);	
						item.setLayoutParams(itemParams);
						str = (String) catalogHelper.items.get(i-1);
						item.setPadding(10, 30, 10, 30);
						item.setText(str);
						item.setOnClickListener(this);
						str += "_"+subLabelSuffix;
						item.setTag(str);
						item.setTextSize(15);
						item.setTextColor(Color.DKGRAY);
						item.setGravity(Gravity.CENTER);
						item.setBackgroundResource(R.drawable.classfy_text_shape);
						groupLayout.addView(item);
						// The last row is added only here, because the check above adds a row only
						// when a following item exists.
						if(i == catalogHelper.items.size())
						{
							itemGroupsLayout.addView(groupLayout);
						}
					}
					labelLayout.addView(itemGroupsLayout);
				}
				
				parent.addView(labelLayout);
			}
		}
		
	}

	/** 刷新热门书籍和排行榜列表 */
	final void refreshLists()
	{
		hotBookAdapter.notifyDataSetChanged();
		rankAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		if(parent.equals(this.hotBookList))
		{
			// Only BookItemView rows that carry a tag open details, so a tap on the footer opens
			// nothing, though the event is still logged.
			if(view instanceof BookItemView)
			{
				if(view.getTag() != null)
				{
					BookSummary book = (BookSummary) view.getTag();					
					Intent intent = new Intent(this, ActivityBookInfo.class);
					intent.putExtra(BookSummary.gidKey, book.getGid());
					intent.putExtra(BookSummary.bookNameKey, book.getName());
					startActivity(intent);	
				}
			}
			StatService.onEvent(this,"event_bookcity_click_hot_book","");
		}
		else if(parent.equals(this.rankList))
		{
			// Each rank item is a map whose rankName, type and rankType strings are passed on to
			// ActivityRankBooks.
			Map bookListInfo = (Map) this.rankItems.get(position);   
			ActivityRankBooks.start(this, (String)bookListInfo.get("rankName"), (String)bookListInfo.get("type") ,(String)bookListInfo.get("rankType"));	
			StatService.onEvent(this,"event_bookcity_click_rank","");
		}
	}
}
