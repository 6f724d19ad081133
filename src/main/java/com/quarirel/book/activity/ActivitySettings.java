/*
 * Shows the app settings: a notification-sound switch, the current version and a manual update
 * check. Tapping check-for-update asks the update agent, which reports back through
 * checkUpdateResponse on this activity. A newer version is passed to the AppUpdater dialog, which
 * was built with this activity as its choice listener. The sound switch writes its state to the
 * application object on every tap.
 */
package com.quarirel.book.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.view.AppUpdater;
import com.quarirel.book.view.BookCatalogHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivitySettings extends BaseActivity implements OnClickListener,CheckUpdateListener,PostChoiceListener {
	private ToggleButton soundSwitch;
	private View backButton;
	private View checkButton;
	private TextView versionText;
	private TextView appNameText;
	private AppUpdater updateDialog;
	private CheckUpdateListener updateListener;
	private PostChoiceListener choiceListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		backButton = findViewById(R.id.settingBack);
		checkButton = findViewById(R.id.checkNew);
		versionText = (TextView) findViewById(R.id.checkUpdateView);
		appNameText = (TextView) findViewById(R.id.appname);
		// Both listener fields just hold this activity, which implements both callback interfaces.
		updateListener = this;
		choiceListener = this;
		updateDialog = new AppUpdater(this,choiceListener);
		soundSwitch = (ToggleButton) findViewById(R.id.notifySoundSwitch);
		// The switch starts from the application's stored notifySound flag.
		soundSwitch.setChecked(QuariRelApp.getInstance().notifySound);
		backButton.setOnClickListener(this);
		checkButton.setOnClickListener(this);
		soundSwitch.setOnClickListener(this);
		String versionName = BookCatalogHelper.getAppVersion(this);
		versionText.setText("当前版本："+versionName);
		appNameText.setText("快眼免费小说 "+BookCatalogHelper.getAppVersion(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkNew:
			StatUpdateAgent.checkUpdate(this, false, updateListener);
			break;
		case R.id.notifySoundSwitch:
			QuariRelApp.getInstance().setNotifySound(soundSwitch.isChecked());
			break;
		case R.id.settingBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void checkUpdateResponse(KirinCheckState state,HashMap updateInfo) {
		// Only the up-to-date and newer-version states produce a visible result. A check error or
		// any other state leaves the screen unchanged.
		if (state == KirinCheckState.ALREADY_UP_TO_DATE) {
			QuariRelApp.getInstance().showToast("已是最新版本",Toast.LENGTH_SHORT);
		} else if (state == KirinCheckState.ERROR_CHECK_VERSION) {
			
		} else if (state == KirinCheckState.NEWER_VERSION_FOUND) {
			updateDialog.handleUpdateInfo(updateInfo);
		}
	}

	@Override
	public void PostUpdateChoiceResponse(JSONObject json) {
	}
}
