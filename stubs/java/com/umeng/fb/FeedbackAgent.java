// Stand-in for the outside Umeng feedback library, written for this project: there is no feedback service here.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Nothing to fetch: no feedback service in this build. */
	public void sync() {
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(context, FeedbackStubActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
