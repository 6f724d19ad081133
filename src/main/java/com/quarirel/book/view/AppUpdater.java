/*
 * Asks the user whether to update to a newer version in a two-button dialog. The answer goes to
 * the update listener as JSON holding the offered version and whether the user chose to update.
 */
package com.quarirel.book.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows a newer version's number and notes and asks whether to update; the choice goes to the
 * listener.
 */
public final class AppUpdater implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final PostChoiceListener listener;
	/**
	 * Set by handleUpdateInfo so that the later click can report which version was offered.
	 */
	private String version;

	public AppUpdater(Activity activity, PostChoiceListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public final void handleUpdateInfo(HashMap updateInfo) {
		version = (String) updateInfo.get(StatUpdateAgent.VERSION_KEY);
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + version)
				.setMessage((String) updateInfo.get(StatUpdateAgent.NOTES_KEY))
				.setPositiveButton("立即更新", this).setNegativeButton("以后再说", this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		JSONObject choice = new JSONObject();
		try {
			choice.put("version", version);
			// Only the positive button reports true; the negative button reports false.
			choice.put("update", which == DialogInterface.BUTTON_POSITIVE);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		listener.PostUpdateChoiceResponse(choice);
	}
}
