// Stand-in for the outside Umeng feedback library, written for this project: a plain screen saying feedback is not available.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeedbackStubActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		TextView text = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText("意见反馈要交给反馈服务，本版本没有接入该服务，暂时无法提交反馈。");
		setContentView(text);
	}
}
