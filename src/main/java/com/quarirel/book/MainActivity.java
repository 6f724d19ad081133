/*
 * Hosts the app's two tabs, the bookshelf and the book city, each running its own activity inside
 * a TabHost. onCreate builds the tabs, starts an update check and opens the book city when the
 * shelf is empty. onStart and onNewIntent then switch to any tab named by a "tab_tag" extra. The
 * activity is its own update listener, and when a newer version is found it hands the details to
 * AppUpdater.
 */
package com.quarirel.book;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.baidu.mobstat.StatService;
import com.quarirel.book.activity.ActivityBookCity;
import com.quarirel.book.activity.ActivityBookShelf;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.view.AppUpdater;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends TabActivity implements CheckUpdateListener, PostChoiceListener
{

	/**
	 * Builds the tab indicator from view_tab_page with the given icon and label, and makes the
	 * tab's content an activity of clazz started by intent. The tag is the name that
	 * setCurrentTabByTag matches against.
	 */
	private void addTab(int iconRes, String tag, Class clazz, String text)
	{
		TabHost tabHost = getTabHost();
		View tabView = View.inflate(this, R.layout.view_tab_page, null);
		ImageView iconView = (ImageView) tabView.findViewById(R.id.tab_icon);
		iconView.setImageResource(iconRes);
		TextView textView = (TextView)tabView.findViewById(R.id.tab_text);
		textView.setText(text);
			
		Intent intent = new Intent(this, clazz);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabView).setContent(intent);

		tabHost.addTab(tabSpec);
	}
	
	/**
	 * Does nothing when the extra is absent, so the current tab stays as it is.
	 */
	private void selectTabFromIntent(Intent intent)
	{
		if(intent.hasExtra("tab_tag"))
		{
			String tabTag = intent.getStringExtra("tab_tag");
			getTabHost().setCurrentTabByTag(tabTag);
		}
	}
	
	private AppUpdater updateDialog;
	private PostChoiceListener choiceListener;
	private CheckUpdateListener updateListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		addTab(R.drawable.tab_icon_book_list_selector, "book_shelf", ActivityBookShelf.class, "书架");
		addTab(R.drawable.tab_icon_ranks_selector, "book_ranks", ActivityBookCity.class, "书城");
		updateListener = this;
		choiceListener = this;
		updateDialog = new AppUpdater(this, choiceListener);
		com.thirdparty.sdk.SdkAgent.getInstance().init(this);
		StatUpdateAgent.checkUpdate(this,true,updateListener);
		//判断是否有缓存书籍,在点击“书城”
		if(QuariRelApp.getInstance().getBookShelf().getCount() == 0){
		// Runs after both tabs exist, since setCurrentTabByTag needs the tag already added.
		// onStart runs later, so a "tab_tag" extra in the launching intent still overrides this
		// choice.
		getTabHost().setCurrentTabByTag("book_ranks");  
		}
	}

	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// getIntent is not replaced here, so a later onStart keeps reading the launching intent's
		// extra.
		selectTabFromIntent(intent);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		StatService.onResume(this);
		QuariRelApp application = QuariRelApp.getInstance();
		
		if (application.rankLoaded) 
		{
			// Repeats the update check on each resume, but only once the application's rankLoaded
			// flag is set.
			StatUpdateAgent.checkUpdate(this,false,updateListener);
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		selectTabFromIntent(getIntent());
	}
	@Override
	public void checkUpdateResponse(KirinCheckState statusCode,
			HashMap map) {
		if (statusCode == KirinCheckState.ALREADY_UP_TO_DATE)
			
		{}
		else if (statusCode == KirinCheckState.ERROR_CHECK_VERSION) 
		{}
		else if (statusCode == KirinCheckState.NEWER_VERSION_FOUND) 
		{
			// Only a newer version leads to action; the up-to-date and check-error states are
			// ignored.
			updateDialog.handleUpdateInfo(map);
			
		}
	}
	@Override
	public void PostUpdateChoiceResponse(JSONObject choiceResult) {
	}
	
}
