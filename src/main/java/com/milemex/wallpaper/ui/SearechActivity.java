/*
 * Shows a search screen where a typed query, or any hot tag fetched from the server, opens
 * SearchResultActivity with the chosen text in the "tab" extra. onCreate builds the views before
 * getData runs, because the request's success callback adds one TextView per returned label into
 * llAuto. Labels are first collected into hotMark and then rendered in server order as tags. Each
 * tag gets its own tvListener, which holds that tag's TextView.
 */
package com.milemex.wallpaper.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.utils.LinearLineWrapLayout;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearechActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvSearch;
	private EditText etSearch;
	private ImageView ivBack;
	private LinearLineWrapLayout llAuto;
	/**
	 * Labels from the response, in server order. Filled only in the success callback and read back
	 * by index when the tag views are built.
	 */
	private List<String> hotMark = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initUI();
		getData();
	}

	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		etSearch = (EditText) findViewById(R.id.et_search_search);
		ViewGroup.LayoutParams params = etSearch.getLayoutParams();
		// Sets the search box to 70% of the width the application reports, using integer math:
		// 1080 * 7 / 10 = 756 px.
		params.width = BaseApplication.getApplication().getWidth() * 7 / 10;
		etSearch.setLayoutParams(params);
		// Disabling long-press keeps the text selection and paste menu from opening on the box.
		etSearch.setLongClickable(false);

		tvSearch = (TextView) findViewById(R.id.tv_search_search);
		tvSearch.setOnClickListener(this);

		llAuto = (LinearLineWrapLayout) findViewById(R.id.ll_search_auto);

	}

	public void getData() {
		// Without a network only a toast is shown, and the tag area stays empty.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, "请连接网络..");
		} else {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication()
						.getCurrentVersion());
				obj.put("platform", "2");
				// The body is the JSON text followed by a NUL character, sent as UTF-8, with the
				// command named in the tunnel-command header.
				String json = obj.toString() + "\0";
				System.out.println("json>>>>>>>" + json);
				params = new RequestParams();
				params.addHeader("tunnel-command", "0xFF002015");
				params.setBodyEntity(new StringEntity(json, "utf-8"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			HttpUtils httpUtils = BaseApplication.getApplication()
					.getHttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://server.example:8081", params,
					new RequestCallBack<String>() {

						// A failed request leaves llAuto empty and shows no message.
						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("result>>>>>>>" + result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								// Only code "0" builds tags. A missing "code" or "data" field
								// throws JSONException, which is only printed.
								if (code.equals("0")) {
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									if (jsonArray.length() > 0 && jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject obj = jsonArray
													.getJSONObject(i);
											hotMark.add(obj.getString("label"));			
										}
										// 动态添加布局
										if (!hotMark.isEmpty()) {
											for (int i = 0; i < hotMark.size(); i++) {
												LinearLineWrapLayout.LayoutParams	lp = new LinearLineWrapLayout.LayoutParams(
														ViewGroup.LayoutParams.WRAP_CONTENT,
														ViewGroup.LayoutParams.WRAP_CONTENT);
												int sp10 = getResources().getDimensionPixelSize(R.dimen.space_10);
												// Only the right and bottom margins are set, so each
												// tag is spaced from its right-hand neighbour and
												// from the next wrapped line.
												lp.setMargins(0, 0, sp10, sp10);
												TextView tvAdd = new TextView(SearechActivity.this);
												// Ids run 0..n-1 by position. Click handling does
												// not use them, since each tag has its own listener.
												tvAdd.setId(i);
												tvAdd.setLayoutParams(lp);
												tvAdd.setBackgroundResource(R.drawable.tag_default_pressed);
												tvAdd.setGravity(Gravity.CENTER);
												tvAdd.setText(hotMark.get(i));
												tvAdd.setPadding(10, 5, 10, 5);
												tvAdd.setTextColor(Color.GRAY);
												// setTextSize(float) is in sp, while the padding
												// above is in raw pixels.
												tvAdd.setTextSize(15);
												tvAdd.setSingleLine(true);
												tvAdd.setOnClickListener(new tvListener(tvAdd));
												llAuto.addView(tvAdd);
											}
										}
										
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			break;
		// The typed text is passed as it is; only an empty string is rejected, so whitespace-only
		// text still opens the results screen.
		case R.id.tv_search_search:
			String search = etSearch.getText().toString();
			if (TextUtils.isEmpty(search)) {
				ToastHelper.showToast(SearechActivity.this, "请输入搜索标签");
			} else {
				Intent intent = new Intent(SearechActivity.this,
						SearchResultActivity.class);
				intent.putExtra("tab", etSearch.getText().toString());
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Click handler bound to one tag. It reads that TextView's text at click time and opens the
	 * results screen with it as "tab", sliding in from the left.
	 */
	class tvListener implements View.OnClickListener {
		private TextView tv;
		private tvListener(TextView tv) {
			super();
			this.tv = tv;
		}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearechActivity.this,
						SearchResultActivity.class);
				intent.putExtra("tab", tv.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
	}

}
