/*
 * Shows one topic: a header image, the title and brief from the launching intent, and a grid of
 * the topic's images fetched page by page from the backend. getData posts a JSON body ending in a
 * NUL character, and its callback turns the reply's data array into ImageContent entries in
 * listTopic, which the ImageAdapter shows. Pull-down asks for entries newer than max and pull-up
 * for entries older than min; both cancel any request still in flight first. The no-network,
 * success and failure branches stop the refresh indicator. Tapping a grid cell opens
 * ImageContentActivity with the whole list and the tapped position.
 */
package com.milemex.wallpaper.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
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
import com.milemex.wallpaper.view.GridViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 * 
 */
public class TopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView>{

	private ImageView ivBack;
	private ImageView ivTopic;
	/**
	 * Shared by the header image load: placeholder while loading, fallback on empty URL or
	 * failure, memory and disk caching, RGB_565 to halve bitmap memory against ARGB_8888.
	 */
	private DisplayImageOptions options;
	/**
	 * All four come from intent extras in initUI; topicId is sent with every page request.
	 */
	private String imageUrl,topicId, topicName,brief;
	private TextView tvTitle,tvContent;
	private PullToRefreshScrollView scTopic;
	private GridViewForScrollView gridview;
	private ImageAdapter topicAdapter;
	private List<ImageContent> listTopic=new ArrayList<ImageContent>();
	/**
	 * The timestamp window of the next request; both are null on the first load, and
	 * JSONObject.put drops a key whose value is null, so that request carries neither.
	 */
	private String startTimestamp, endTimestamp;
	/**
	 * True until the first non-empty reply, which then sets max from its startTimestamp.
	 */
	private boolean isFirst=true;
	/**
	 * Newest startTimestamp seen so far; starts at "0" so the first reply's value compares greater
	 * and replaces it.
	 */
	private String max="0";
	/**
	 * endTimestamp of the last non-empty reply, used as the lower bound for pull-up.
	 */
	private String min;
	/**
	 * Handle of the request in flight, kept so a new pull can cancel it before its callback
	 * touches listTopic.
	 */
	private HttpHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.a)
				.showImageForEmptyUri(R.drawable.b).showImageOnFail(R.drawable.b).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// initUI must run first: getData reads topicId and calls scTopic.onRefreshComplete, both
		// set there.
		initUI();
		getData();
	}

	private void initUI() {
		Intent intent=getIntent();
		imageUrl = intent.getStringExtra("imageUrl");
		topicId = intent.getStringExtra("topicId");
		topicName = intent.getStringExtra("topicName");
		brief=intent.getStringExtra("brief");
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopicActivity.this.finish();
				TopicActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		ivTopic = (ImageView) findViewById(R.id.iv_topic);
		ivTopic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ViewGroup.LayoutParams params = ivTopic.getLayoutParams();
		// Header is one third of the height BaseApplication reports, e.g. 1920 / 3 = 640 px,
		// cropped to fill.
		params.height = BaseApplication.getApplication().getHeight() / 3;
		ivTopic.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(imageUrl, ivTopic, options, new SimpleImageLoadingListener());
	
		tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setText(topicName);
		
		tvContent=(TextView) findViewById(R.id.tv_topiccontent);
		tvContent.setText(brief);
		scTopic=(PullToRefreshScrollView) findViewById(R.id.sc_topic);
		// BOTH enables pull-down and pull-up; each calls back into this class.
		scTopic.setMode(PullToRefreshBase.Mode.BOTH);
		scTopic.setOnRefreshListener(this);
		gridview=(GridViewForScrollView) findViewById(R.id.gv_topic);
		// The adapter holds listTopic itself, so changes to the list appear after
		// notifyDataSetChanged.
		topicAdapter = new ImageAdapter(listTopic,this);
		gridview.setAdapter(topicAdapter);
		gridview.setFocusable(false);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startImagePagerActivity(arg2);
			}
		});

	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (handler != null) {
			handler.cancel();
		}
		// Pull-down: sends the newest known timestamp as the end bound and an empty start, so the
		// reply holds entries newer than max.
		endTimestamp=max;
		startTimestamp="";
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (handler != null) {
			handler.cancel();
		}
		// Pull-up: sends min as the start bound to page toward older entries.
		startTimestamp=min;;
		endTimestamp="";
		getData();
	}
	
	public void getData() {
		if(!NetWorkUtil.isNetworkAvailable(this)){
			ToastHelper.showToast(this, "请连接网络..");
			// Stops the pull indicator even though no request is made.
			scTopic.onRefreshComplete();
		}else{
		JSONObject obj = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			obj.put("version", BaseApplication.getApplication().getCurrentVersion());
			obj.put("platform", "2");
			obj.put("startTimestamp", startTimestamp);
			obj.put("endTimestamp", endTimestamp);
			obj.put("topicId", topicId);
			obj.put("token",BaseApplication.getApplication().getToken());
			String json = obj.toString() + "\0";
			params = new RequestParams();
			// The tunnel-command header selects the backend operation; the same URL serves every
			// call.
			params.addHeader("tunnel-command", "0xFF002004");
			params.setBodyEntity(new StringEntity(json, "utf-8"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		handler=BaseApplication.getApplication().getHttpUtils().send(
				HttpRequest.HttpMethod.POST, "http://api.backend.example:8081",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("result>>>>>>>" + result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// Both the code "0" and message "BZ_E_OK" must match; anything else
							// goes to onFailure with the raw reply.
							if (jsonObject.getString("code").equals("0")
									&& jsonObject.getString("message").equals("BZ_E_OK")) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								if (jsonArray.length() > 0 && jsonArray != null) {
									startTimestamp=jsonObject.getString("startTimestamp");
									// A reply newer than every earlier one replaces the grid: e.g.
									// max "500", pull-down returns startTimestamp "600", so max
									// becomes "600" and the list is cleared; a pull-up reply with
									// "299" leaves the list and appends.
									if(Long.parseLong(startTimestamp)>Long.parseLong(max)){
										max=startTimestamp;
										listTopic.clear();
									}
									// Each non-empty reply moves min to its endTimestamp, e.g.
									// "300", the start bound of the next pull-up.
									min=jsonObject.getString("endTimestamp");
									if(isFirst){
										max=startTimestamp;
										isFirst=false;
									}
									// Entries keep the reply's order and are appended after any
									// kept entries.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray.getJSONObject(i);
										ImageContent imagecontent = new ImageContent();
										imagecontent.setContentId(obj.getString("contentId"));
										imagecontent.setThumbUrl(obj.getString("thumbUrl"));
										imagecontent.setSourceUrl(obj.getString("sourceUrl"));
										imagecontent.setCollectSum(obj.getString("collectSum"));
										imagecontent.setIfCollect(obj.getString("ifCollect"));
										listTopic.add(imagecontent);
									}
									topicAdapter.notifyDataSetChanged();
								}
								// Runs also for an empty data array, leaving the list as it was.
								scTopic.onRefreshComplete();
							} else {
								onFailure(null, result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(null, result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastHelper.showToast(TopicActivity.this, "加载失败");
						scTopic.onRefreshComplete();
					}
				});
		}
	}
	/**
	 * position is the index into listTopic, sent as a String together with the list itself.
	 */
	protected void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImageContentActivity.class);
		intent.putExtra("position", String.valueOf(position));
		intent.putExtra("listImage", (Serializable) listTopic);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
