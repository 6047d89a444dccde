/*
 * Shows a list of recommended apps fetched by POSTing a JSON body to the wallpaper API, and
 * appends more pages when the user scrolls to the end. onCreate builds the views, wires the
 * adapter and scroll listener, then calls refreshSend, which replaces the list contents.
 * LoadMoreData appends pages, sending the last shown ad's id as a cursor. The ads list is shared
 * with AdListViewAdapter and redrawn through notifyDataSetChanged. The isLoadMore flag holds off
 * further load-more requests while one is pending, and both request handles are cancelled when the
 * screen stops or is destroyed.
 */
package com.milemex.wallpaper.ad;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.ui.BaseActivity;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADActivity extends BaseActivity implements View.OnClickListener {

	private ListView ad_list;
	private ImageView back;
	private TextView title;
	/**
	 * The adapter holds this same list, so every add or clear here has to be followed by
	 * notifyDataSetChanged to keep the ListView in step.
	 */
	private List<Ad> ads = new ArrayList<Ad>();
	private Handler handler;
	/**
	 * The latest refresh and load-more requests are kept so that onStop and onDestroy can cancel
	 * them.
	 */
	private HttpHandler refreshHandler, loadMoreHandler;
	private AdListViewAdapter adapter;
	/**
	 * This flag gates paging. It is cleared when a load-more request starts and set back when the
	 * request ends, so repeated onScroll calls at the bottom don't send duplicate requests.
	 */
	private boolean isLoadMore = true;
	private RelativeLayout rl_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		initUI();
		initEvent();
		refreshSend();
	}

	private void initUI() {
		rl_no_data = (RelativeLayout) findViewById(R.id.rl_no_ad);
		back = (ImageView) findViewById(R.id.iv_back);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("精品推荐");
		ad_list = (ListView) findViewById(R.id.my_ad_list);
		ad_list.setDivider(null);
		handler = new Handler();
	}

	private void initEvent() {
		back.setOnClickListener(this);
		adapter = new AdListViewAdapter(this, ads);
		ad_list.setAdapter(adapter);
		ad_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// This fires when the last row is on screen, e.g. first 8 + visible 4 == total 12.
				// The total > 0 check keeps an empty list from paging before the first refresh
				// fills it.
				if (isLoadMore && total > 0 && first + visible == total)
					LoadMoreData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void refreshSend() {
		JSONObject obj = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			obj.put("version", BaseApplication.getApplication()
					.getCurrentVersion());
			// An empty id asks for the first page; LoadMoreData sends the last ad's id in its
			// place.
			obj.put("id", "");
			// the server expects a NUL-terminated JSON body
			String json = obj.toString() + '\0';
			params = new RequestParams();
			// The header and URL match LoadMoreData; only the id in the body differs.
			params.addHeader("tunnel-command", "0xFF001022");
			params.setBodyEntity(new StringEntity(json, "utf-8"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();

		refreshHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.wallpaper.example:8081", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("result" + result);
						// The list is cleared before parsing, so a reply with a non-"0" code or
						// bad JSON leaves an empty list rather than stale rows.
						ads.clear();
						adapter.notifyDataSetChanged();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("code").equals("0")) {
								JSONArray mess = jsonObject
										.getJSONArray("data");
								for (int i = 0; i < mess.length(); i++) {
									JSONObject jsonData = mess
											.getJSONObject(i);
									Ad ad = new Ad();
									ad.setAdContent(jsonData
											.getString("appDes"));
									ad.setAdId(jsonData.getInt("appId"));
									ad.setAdIcon(jsonData
											.getString("appIconUrl"));
									ad.setAdName(jsonData
											.getString("appTitle"));
									ad.setAdSize(jsonData.getInt("appSize"));
									ad.setAdUrl(jsonData
											.getString("appDownloadUrl"));
									ad.setAdVersion(jsonData
											.getString("appVersion"));
									ads.add(ad);
								}
								// When the first page comes back empty, the list is swapped for
								// the no-data placeholder.
								if (ads.size() == 0) {
									ad_list.setVisibility(View.GONE);
									rl_no_data.setVisibility(View.VISIBLE);
								} else {
									ad_list.setVisibility(View.VISIBLE);
									rl_no_data.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
							} else {
								ToastHelper.showToast(ADActivity.this, "请求失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Unparseable replies go down the failure path so they show the same
							// error toast.
							onFailure(null, result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastHelper.showToast(ADActivity.this, "请求失败");
					}
				});
	}

	private void LoadMoreData() {
		// The flag is cleared first so scroll events arriving while this request is pending do
		// nothing. The success, failure and no-network paths below set it back.
		isLoadMore = false;
		if (NetWorkUtil.isNetworkAvailable(ADActivity.this)) {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {

				obj.put("version", BaseApplication.getApplication()
						.getCurrentVersion());
				// The id of the last loaded ad is the paging cursor, e.g. last appId 57 is sent as
				// "57". With no ads loaded, the key is left out.
				if (ads.size() > 0) {
					obj.put("id", ads.get(ads.size() - 1).getAdId() + "");
				}
				String json = obj.toString() + '\0';

				params = new RequestParams();
				params.addHeader("tunnel-command", "0xFF001022");
				params.setBodyEntity(new StringEntity(json, "utf-8"));
				System.out.println(json);

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			HttpUtils httpUtils = new HttpUtils();
			loadMoreHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.wallpaper.example:8081", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("我的收藏" + result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									JSONArray mess = jsonObject
											.getJSONArray("data");
									// An empty page still re-enables paging, so reaching the
									// bottom again requests the same cursor once more.
									if (mess.length() > 0) {
										for (int i = 0; i < mess.length(); i++) {
											JSONObject jsonData = mess
													.getJSONObject(i);
											Ad ad = new Ad();
											ad.setAdContent(jsonData
													.getString("appDes"));
											ad.setAdId(jsonData.getInt("appId"));
											ad.setAdIcon(jsonData
													.getString("appIconUrl"));
											ad.setAdName(jsonData
													.getString("appTitle"));
											ad.setAdSize(jsonData
													.getInt("appSize"));
											ad.setAdUrl(jsonData
													.getString("appDownloadUrl"));
											ad.setAdVersion(jsonData
													.getString("appVersion"));
											ads.add(ad);
										}
										isLoadMore = true;
										adapter.notifyDataSetChanged();
									} else {
										isLoadMore = true;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onFailure(null, result);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							isLoadMore = true;
							ToastHelper.showToast(ADActivity.this, "请求失败");
						}
					});
		} else {
			isLoadMore = true;
			ToastHelper.showToast(ADActivity.this, "获取网络连接失败");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop 取消了未完成的请求，回到页面时重新加载
		isLoadMore = true;
		// A refetch happens only when nothing was loaded; rows already shown are kept.
		if (ads.isEmpty())
			refreshSend();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending requests are cancelled when the screen leaves view, and onRestart reloads if the
		// list is still empty.
		if (refreshHandler != null)
			refreshHandler.cancel();
		if (loadMoreHandler != null)
			loadMoreHandler.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshHandler != null)
			refreshHandler.cancel();
		if (loadMoreHandler != null)
			loadMoreHandler.cancel();
	}
}
