/*
 * Shows a growing grid of wallpaper thumbnails by POSTing a JSON body to one HTTP endpoint, with
 * the server command taken from the url given to the constructor. onCreateView inflates the
 * layout, wires the pull-to-refresh grid in initUI and sends the first request through getData.
 * Pulling up asks for the next page, starting from the oldest timestamp seen so far, and appends
 * the results to listNewest, the list the adapter displays. Only the latest request is kept in
 * handler, which is cancelled before a new view or page load and in onDestroy.
 */
package com.milemex.wallpaper.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import com.milemex.wallpaper.ui.ImageContentActivity;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check for fragments without a default constructor is suppressed because url and
 * classifyId arrive only through these constructors.
 */
@SuppressLint("ValidFragment")
public class HotFragment extends Fragment {

	private View view;
	private GridView gridview;
	private ImageAdapter adapter;
	private PullToRefreshGridView gvNewest;
	/**
	 * The adapter holds this same list, so items appended in onSuccess appear after
	 * notifyDataSetChanged; nothing in this class clears it.
	 */
	private List<ImageContent> listNewest = new ArrayList<ImageContent>();
	private HttpHandler handler;
	private RelativeLayout rlLoading;
	private boolean isFirst = true;
	private String max = "0";
	/**
	 * Holds the endTimestamp of the last non-empty page and stays null until one arrives; pull-up
	 * copies it into startTimestamp.
	 */
	private String min;
	/**
	 * Both are null on the first request, and JSONObject.put with a null value leaves the key out,
	 * so the first body carries neither timestamp.
	 */
	private String startTimestamp;
	private String endTimestamp;
	private String classifyId;
	private String url;

	public HotFragment(String url) {
		this.url = url;
	}
	
	public HotFragment(String url, String classifyId) {
		this.url = url;
		this.classifyId = classifyId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_newest, container, false);
		// The fragment instance can outlive its view, so a request started for an earlier view is
		// cancelled before a new one is sent.
		if (handler != null)
			handler.cancel();
		initUI();
		getData();
		return view;
	}

	private void initUI() {
		gvNewest = (PullToRefreshGridView) view.findViewById(R.id.gv_newest);
		// Both pull directions are enabled, but only pull-up loads data.
		gvNewest.setMode(PullToRefreshBase.Mode.BOTH);
			gridview = gvNewest.getRefreshableView();
		adapter = new ImageAdapter(listNewest, getActivity());
		gvNewest.setAdapter(adapter);
		gvNewest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startImagePagerActivity(arg2);
			}
		});
		gvNewest.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (handler != null)
					handler.cancel();
				// Pull-down reloads nothing and just ends the refresh indicator.
				gvNewest.onRefreshComplete();
			}
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (handler != null)
					handler.cancel();
				 // Example: if the last page returned endTimestamp "1500", the next request sends
				 // startTimestamp "1500" with an empty endTimestamp.
				 startTimestamp = min;
				 endTimestamp = "";
				getData();
			}
		});
		rlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		ImageView imageView = (ImageView) view.findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	@SuppressWarnings("static-access")
	public void getData() {
		// When offline, no request is sent and the refresh indicator is ended so the grid does not
		// stay stuck refreshing.
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			ToastHelper.showToast(getActivity(), "请连接网络..");
			gvNewest.onRefreshComplete();
		} else {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			
			try {
				obj.put("version", BaseApplication.getApplication().getCurrentVersion());
				obj.put("platform", "2");
				obj.put("startTimestamp", startTimestamp);
				obj.put("endTimestamp", endTimestamp);
				obj.put("token", BaseApplication.getApplication().getToken());
				// classifyId is only sent when set and non-empty.
				if (classifyId != null && !classifyId.equals("")) {
					obj.put("classifyId", classifyId);
				}
				// The server expects a null-terminated request body
				String json = obj.toString() + '\0';
				params = new RequestParams();
				// Every request goes to the same host, and the url field picks the server command
				// through this header.
				params.addHeader("tunnel-command", url);
				params.setBodyEntity(new StringEntity(json, "utf-8"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The handle is kept so pull-up, a new view and onDestroy can cancel it.
			handler = BaseApplication.getApplication().getHttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.host.example:8081", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					String result = responseInfo.result;
					System.out.println("result>>>>>>>"+result);
					Log.e("upjsonssssssssss", "result:"+url+">>>>>>>>>>>>>>>>>>>>"+result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.e("upjsonssssssssss", "load----startTimestamp:"+url+">>>>>>>>>>>>>>>>>>>>"+jsonObject.getString("startTimestamp"));
						Log.e("upjsonssssssssss", "load----endTimestamp:"+url+">>>>>>>>>>>>>>>>>>>>"+jsonObject.getString("endTimestamp"));
						Log.e("upjsonssssssssss", "max----startTimestamp:"+url+">>>>>>>>>>>>>>>>>>>>"+max);
						Log.e("upjsonssssssssss", "min----endTimestamp:"+url+">>>>>>>>>>>>>>>>>>>>"+min);
						// A page counts as valid only with code "0" and message "BZ_E_OK". Any
						// other reply, or a missing key that makes getString throw, goes to
						// onFailure.
						if (jsonObject.getString("code").equals("0") && jsonObject.getString("message").equals("BZ_E_OK")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if (jsonArray.length() > 0 && jsonArray != null) {
								// min moves only when the reply carries a non-empty endTimestamp,
								// so an empty page leaves the next start point unchanged.
								if (!jsonObject.getString("endTimestamp").equals("") && jsonObject.getString("endTimestamp") != null)
									min = jsonObject.getString("endTimestamp");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									ImageContent imagecontent = new ImageContent();
									imagecontent.setContentId(obj.getString("contentId"));
									imagecontent.setThumbUrl(obj.getString("thumbUrl"));
									imagecontent.setSourceUrl(obj.getString("sourceUrl"));
									imagecontent.setCollectSum(obj.getString("collectSum"));
									imagecontent.setIfCollect(obj.getString("ifCollect"));
									// New items go at the end, so earlier positions stay valid for
									// item clicks.
									listNewest.add(imagecontent);
								}
							
								adapter.notifyDataSetChanged();
								rlLoading.setVisibility(View.GONE);
							} else {
								// An empty page only hides the loading overlay.
								rlLoading.setVisibility(View.GONE);
							}
							gvNewest.onRefreshComplete();
						} else {
							onFailure(null, result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(null, result);
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Also called from onSuccess with a null exception for rejected or unparsable
					// replies.
					ToastHelper.showToast(getActivity(), "加载失败");
					rlLoading.setVisibility(View.GONE);
					gvNewest.onRefreshComplete();
				}
			});
		}
	}

	protected void startImagePagerActivity(int position) {
		Intent intent = new Intent(getActivity(), ImageContentActivity.class);
		// The position goes as a string, and the whole list is sent with it, so the viewer
		// receives every loaded item, not only the tapped one.
		intent.putExtra("position", String.valueOf(position));
		intent.putExtra("listImage", (Serializable) listNewest);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a late response from updating views of a destroyed fragment.
		if (handler != null)
			handler.cancel();
	}
}
