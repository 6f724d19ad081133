// Stand-in for the update-check SDK's listener (the SDK can't be had here): receives the check's answer.
package com.baidu.kirin;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public interface CheckUpdateListener {
	void checkUpdateResponse(KirinCheckState state, HashMap updateInfo);
}
