// Plain stand-in for a third-party SDK that the main screen starts (the SDK can't be had here): it
// records that it was initialised.
package com.thirdparty.sdk;

import android.content.Context;

public final class SdkAgent {
	private static final SdkAgent instance = new SdkAgent();
	public Context context;

	public static SdkAgent getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}
}
