/*
 * Shows a pull-up-to-load grid of images fetched page by page from the server, with the request
 * type taken from the "url" extra and the screen title from "title". onCreate builds the views,
 * then calls getData for the first page. Each later pull-up calls getData again, which posts a
 * JSON body and appends the parsed items to the shared list behind the adapter. The "mark" value
 * that the server returns acts as a paging cursor: it is sent back with the next request.
 * onRestart clears the list and the cursor, then reloads from the first page.
 */
package com.milemex.wallpaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.adapter.ImageAdapter;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContentActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView ivBack;
	private PullToRefreshGridView gvMyContent;
	private GridView gv;
	private List<ImageContent> list = new ArrayList<ImageContent>();
	private ImageAdapter adapter;
	private String title;
	private String url;
	private RelativeLayout rlBG;
	/**
	 * Paging cursor sent with each request; it starts empty so the first request asks for the
	 * first page.
	 */
	private String mark = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		initUI();
		getData();
	}

	private void initUI() {
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
		gvMyContent = (PullToRefreshGridView) findViewById(R.id.gv_mydownload);
		// Only pulling up from the end is enabled, so the empty pull-down handler below is never
		// the path that loads data.
		gvMyContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gv = gvMyContent.getRefreshableView();
		adapter = new ImageAdapter(list, this);
		gvMyContent.setAdapter(adapter);
		gvMyContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				startImagePagerActivity(arg2);
			}
		});
		gvMyContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getData();

			}
		});
		rlBG = (RelativeLayout) findViewById(R.id.rl_noresult);
	}

	/**
	 * Passes the whole loaded list and the tapped index (as a String) so the pager can open at
	 * that image and page through the rest.
	 */
	protected void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImageContentActivity.class);
		intent.putExtra("position", String.valueOf(position));
		intent.putExtra("listImage", (Serializable) list);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);
	}

	/**
	 * Each branch that ends a request calls onRefreshComplete, so the pull-up spinner does not
	 * stay stuck after an offline check, an error or a reply.
	 */
	public void getData() {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, "请连接网络..");
			gvMyContent.onRefreshComplete();
		} else {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication()
						.getCurrentVersion());
				obj.put("mark", mark);
				obj.put("platform", "2");
				obj.put("token", BaseApplication.getApplication().getToken());
				// The body is the JSON text followed by a NUL character.
				String json = obj.toString() + "\0";
				params = new RequestParams();
				// The request type travels in this header instead of the URL, so every screen
				// posts to the same endpoint.
				params.addHeader("tunnel-command", url);
				params.setBodyEntity(new StringEntity(json, "utf-8"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			BaseApplication.getApplication()
					.getHttpUtils()
					.send(HttpRequest.HttpMethod.POST, "http://api.service.example:8081",
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									System.out.println("result>>>>>>>" + result);
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										if (jsonObject.getString("code").equals(
												"0")) {
											JSONArray jsonArray = jsonObject
													.getJSONArray("data");
											// The cursor is updated only when the page has items,
											// so an empty page leaves it unchanged for the next
											// pull.
											if (jsonArray.length() > 0
													&& jsonArray != null) {
												mark = jsonObject
														.getString("mark");

												for (int i = 0; i < jsonArray
														.length(); i++) {
													JSONObject obj = jsonArray
															.getJSONObject(i);
													ImageContent imagecontent = new ImageContent();
													imagecontent.setContentId(obj
															.getString("contentId"));
													imagecontent.setThumbUrl(obj
															.getString("thumbUrl"));
													imagecontent.setSourceUrl(obj
															.getString("sourceUrl"));
													imagecontent
															.setCollectSum(obj
																	.getString("collectSum"));
													// Items loaded here always start as not collected,
													// whatever the server state.
													imagecontent
															.setIfCollect("0");

													list.add(imagecontent);
												}
												adapter.notifyDataSetChanged();
											}
											// The empty-state layout is chosen from the whole
											// accumulated list, not this page; for example, an
											// empty second page after 20 loaded items still keeps
											// the grid visible.
											if(list.size()>0){
												rlBG.setVisibility(View.GONE);
												gvMyContent.setVisibility(View.VISIBLE);
											}else{
												rlBG.setVisibility(View.VISIBLE);
												gvMyContent.setVisibility(View.INVISIBLE);
											}
											gvMyContent.onRefreshComplete();

										} else {
											ToastHelper.showToast(
													MyContentActivity.this,
													"没有新的数据");
											gvMyContent.onRefreshComplete();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A reply that cannot be parsed as JSON is sent down the
										// failure path, with a null error, so the user sees the
										// same toast and the spinner stops.
										onFailure(null, result);
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									ToastHelper.showToast(
											MyContentActivity.this, "加载失败");
									gvMyContent.onRefreshComplete();

								}
							});
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mark="";
		list.clear();
		adapter.notifyDataSetChanged();
		getData();
		// Flags the personal center so it knows to refresh its own data.
		PersonalCenterActivity.isUpdate=true;
	}

}
