// Stand-in for the update-check SDK's listener (the SDK can't be had here): receives the user's choice.
package com.baidu.kirin;

import org.json.JSONObject;

public interface PostChoiceListener {
	void PostUpdateChoiceResponse(JSONObject choice);
}
