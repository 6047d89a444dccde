/*
 * Category screen. On create it posts a JSON request for the category list and fills a plain list
 * with the returned names, keeping the ids in a parallel list. Tapping a row puts a HotFragment
 * for that category into the content frame, hides the top menu and retitles the screen; back
 * undoes exactly that before it leaves the activity. The menu also opens search, the ad screen, or
 * the system image picker, whose result is handed to the upload screen as a URI string.
 */
package com.milemex.wallpaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.ad.ADActivity;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.fragment.HotFragment;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类：搜索、上传、精品推荐入口，下面是分类列表
 */
public class ClassifyActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to recognise the image picker's result.
	 */
	private static final int PICK_IMAGE = 1;
	private LinearLayout llMenu;
	private ListView lvClassify;
	private TextView tvTitle;
	/**
	 * Non-null only while a category's fragment is shown; onBackPressed uses it to decide whether
	 * back closes the fragment or the activity.
	 */
	private HotFragment hotFragment;
	/**
	 * names and classifyIds are appended together in the response loop, so index i in both refers
	 * to the same category; this is what lets a list position pick the matching id.
	 */
	private List<String> names = new ArrayList<String>();
	private List<String> classifyIds = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		initUI();
		getData();
	}

	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("分类");
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.tv_classify_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClassifyActivity.this, SearechActivity.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		findViewById(R.id.tv_classify_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
		findViewById(R.id.tv_classify_ad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClassifyActivity.this, ADActivity.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		llMenu = (LinearLayout) findViewById(R.id.ll_classify_menu);
		lvClassify = (ListView) findViewById(R.id.lv_classify);
		// The adapter wraps names itself, so appending to names and calling notifyDataSetChanged
		// is enough to refresh the rows.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lvClassify.setAdapter(adapter);
		lvClassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first argument is passed through as given, and the clicked position indexes
				// classifyIds directly because both lists share their order.
				hotFragment = new HotFragment("0xFF002002", classifyIds.get(position));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fl_classify_content, hotFragment).commit();
				tvTitle.setText(names.get(position));
				llMenu.setVisibility(View.GONE);
			}
		});
	}

	private void getData() {
		// Without a network the request is skipped and the list stays empty; nothing retries it
		// later.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, "请连接网络..");
			return;
		}
		RequestParams params = new RequestParams();
		try {
			JSONObject obj = new JSONObject();
			obj.put("version", BaseApplication.getApplication().getCurrentVersion());
			obj.put("platform", "2");
			params.addHeader("tunnel-command", "0xFF002005");
			// The body is the JSON text followed by a trailing NUL character, encoded as UTF-8. If
			// building it throws, the exception is only printed and the request is still sent.
			params.setBodyEntity(new StringEntity(obj.toString() + '\0', "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseApplication.getApplication().getHttpUtils().send(HttpRequest.HttpMethod.POST,
				"http://api.host.example:8081", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Only code "0" fills the list; any other code, or a reply that fails
							// to parse, leaves the list unchanged and shows no message.
							if (jsonObject.getString("code").equals("0")) {
								JSONArray data = jsonObject.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									// Entries are appended, not replaced; getData runs once from
									// onCreate, so the rows do not repeat.
									classifyIds.add(data.getJSONObject(i).getString("classifyId"));
									names.add(data.getJSONObject(i).getString("name"));
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastHelper.showToast(ClassifyActivity.this, "加载失败");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked image's URI is forwarded as a string under the "uri" extra; a cancelled pick
		// does not return RESULT_OK and is ignored.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, UpLoadPicActivity.class);
			intent.putExtra("uri", data.getData().toString());
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		if (hotFragment == null) {
			super.onBackPressed();
			return;
		}
		// Removing the fragment and clearing the field restores the menu state, so the next back
		// press falls through to super and closes the screen.
		getSupportFragmentManager().beginTransaction().remove(hotFragment).commit();
		hotFragment = null;
		tvTitle.setText("分类");
		llMenu.setVisibility(View.VISIBLE);
	}
}
