/*
 * Edits three reading preferences through toggle switches and offers a way back to the reader's
 * font panel. onCreate sets each switch from the shared ReaderSettings, and each tap writes the
 * switch's new state straight back. The screen is opened for a result with request code 1. Tapping
 * the font entry finishes it with result 1, which the reading screen answers by opening its font
 * page.
 */
package com.quarirel.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ToggleButton;

import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.ReaderSettings;
import com.quarirel.book.view.NavigationBar;

public class ActivityReadSetting extends BaseActivity implements OnClickListener {

	private ReaderSettings settings;
	private ToggleButton flipSwitch;
	private ToggleButton  fullScreenSwitch;
	private ToggleButton volumeSwitch;

	private View fontSettingView;

	public static void start(Activity ctx){
		Intent i = new Intent(ctx, ActivityReadSetting.class);
		ctx.startActivityForResult(i, 1);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnNavbarLeft:
			finish();
			break;
		case R.id.fontSettingView:
			this.setResult(1);
			finish();
			break;
		case R.id.flipTurnPageSwitch:
			// The toggle has already flipped by the time onClick runs, so checked means tap mode 2
			// and unchecked means mode 1. This is the same mapping that onCreate reads back.
			if(flipSwitch.isChecked()){				
				settings.setTapPageMode(2);			
			}else{
				settings.setTapPageMode(1);				
			}
			break; 
		case R.id.fullScreenReadSwitch:
			settings.setFullScreen(fullScreenSwitch.isChecked());
			break;
		case R.id.volumeControlPageSwitch:
			settings.setVolumeControlPage(volumeSwitch.isChecked());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_setting);
		settings = QuariRelApp.getInstance().getReaderSettings();
		flipSwitch = (ToggleButton) findViewById(R.id.flipTurnPageSwitch);
		fullScreenSwitch = (ToggleButton) findViewById(R.id.fullScreenReadSwitch);
		volumeSwitch = (ToggleButton) findViewById(R.id.volumeControlPageSwitch);
		fontSettingView = findViewById(R.id.fontSettingView);
		
		
		// The switch states are taken from the settings before any listener is attached.
		flipSwitch.setChecked(2 == settings.getTapPageMode());
		fullScreenSwitch.setChecked(settings.isFullScreen());
		volumeSwitch.setChecked(settings.isVolumeControlPage());
		
		NavigationBar navbar = (NavigationBar) findViewById(R.id.navBar);
		View left = navbar.getLeftView();
		left.setOnClickListener(this);
		flipSwitch.setOnClickListener(this);
		fullScreenSwitch.setOnClickListener(this);
		fontSettingView.setOnClickListener(this);
		volumeSwitch.setOnClickListener(this);
	}
}
