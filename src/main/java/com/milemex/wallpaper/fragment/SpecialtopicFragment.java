/*
 * Shows a pull-up-to-load list of topics fetched page by page from a JSON POST service, and opens
 * TopicActivity for a tapped topic. onCreateView inflates the layout, initUI wires the list,
 * adapter, listeners and loading animation, and getData then sends the first request. Each
 * successful response appends Topic objects to listSpecialtopic, which the adapter reads directly,
 * and stores the last topic's id in topicId so the next pull-up asks for the items after it. The
 * loading overlay is hidden after the first response, whether it succeeds or fails.
 */
package com.milemex.wallpaper.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.adapter.SpecialtopicAdapter;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.Topic;
import com.milemex.wallpaper.ui.TopicActivity;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialtopicFragment extends Fragment {

	private View view;

	private PullToRefreshListView lvSpecialtopic;
	private ListView listview;
	private SpecialtopicAdapter adapter;
	/**
	 * Backing list shared with the adapter; the shown code only appends to it and never clears it,
	 * so each load makes it longer.
	 */
	private List<Topic> listSpecialtopic = new ArrayList<Topic>();

	/** 网络请求提示 */
	private RelativeLayout rlLoading;

	/**
	 * Handle of the latest request, kept so onDestroy can cancel it.
	 */
	private HttpHandler handler;
	/**
	 * Paging cursor: null until the first page arrives, then the id of the last loaded topic.
	 * org.json drops a key whose value is null, so the first request carries no topicId.
	 */
	private String topicId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_specialtopic, container,
				false);
		initUI();
		getData();
		return view;
	}

	private void initUI() {
		lvSpecialtopic = (PullToRefreshListView) view
				.findViewById(R.id.lv_specialtopic);
		// Only pulling from the bottom triggers a load, and that is how further pages are fetched.
		lvSpecialtopic.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview = lvSpecialtopic.getRefreshableView();
		adapter = new SpecialtopicAdapter(listSpecialtopic, getActivity());
		lvSpecialtopic.setAdapter(adapter);

		lvSpecialtopic
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								TopicActivity.class);
						// Positions reported by the refreshable list are one ahead of
						// listSpecialtopic, so position - 1 picks the tapped topic.
						intent.putExtra("imageUrl",
								listSpecialtopic.get(position - 1)
										.getTopicUrl());
						intent.putExtra("topicId",
								listSpecialtopic.get(position - 1).getTopicId());
						intent.putExtra("topicName",
								listSpecialtopic.get(position - 1).getName());
						intent.putExtra("brief",
								listSpecialtopic.get(position - 1).getBrief());
						startActivity(intent);
						/* 设置切换动画 */
						getActivity().overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_left_out);
					}
				});

		lvSpecialtopic
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down is not used for reloading; completing at once just dismisses
						// the indicator.
						lvSpecialtopic.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull-up requests the next page, using the topicId left by the
						// previous response.
						getData();
					}

				});

		rlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.loadingImageView);
		// The loading image's background is a frame animation, and it keeps running until the
		// overlay is hidden.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	public void getData() {
		// Without a network no request is sent, and the refresh indicator is released so the list
		// can be pulled again.
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			ToastHelper.showToast(getActivity(), "请连接网络..");
			lvSpecialtopic.onRefreshComplete();
		} else {

			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication()
						.getCurrentVersion());
				obj.put("platform", "2");
				obj.put("topicId", topicId);

				// The service expects the JSON text followed by a NUL terminator, sent as the raw
				// UTF-8 body.
				String string = obj.toString() + "\0";
				params = new RequestParams();
				// This fragment sends a fixed tunnel-command header with every request; the upload
				// tasks send other values to the same endpoint.
				params.addHeader("tunnel-command", "0xFF002003");
				params.setBodyEntity(new StringEntity(string, "utf-8"));

			} catch (JSONException e1) {

				e1.printStackTrace();
			} catch (Exception e1) {

				e1.printStackTrace();
			}

			handler = BaseApplication
					.getApplication()
					.getHttpUtils()
					.send(HttpRequest.HttpMethod.POST,
							"http://api.service.example:8081", params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									System.out.println("result>>>>>>>"
											+ result);
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// Only code "0" together with message "BZ_E_OK" counts as
										// success; any other reply goes to onFailure with the raw
										// text.
										if (jsonObject.getString("code").equals(
												"0")
												&& jsonObject.getString(
														"message").equals(
														"BZ_E_OK")) {
											JSONArray jsonArray = jsonObject
													.getJSONArray("data");
											// An empty data array leaves both the list and the
											// cursor unchanged, so the next pull-up repeats the
											// same request.
											if (jsonArray.length() > 0
													&& jsonArray != null) {
												for (int i = 0; i < jsonArray
														.length(); i++) {
													JSONObject obj = jsonArray
															.getJSONObject(i);

													Topic topic = new Topic();
													topic.setTopicId(obj
															.getString("contentId"));
													topic.setTopicUrl(obj
															.getString("topicUrl"));
													topic.setName(obj
															.getString("name"));
													topic.setBrief(obj
															.getString("brief"));
													listSpecialtopic.add(topic);
												}
												// The cursor moves to the last topic now in the
												// list; for example, after two pages of 10 it holds
												// the id of item 20.
												topicId = listSpecialtopic.get(
														listSpecialtopic.size() - 1)
														.getTopicId();
												adapter.notifyDataSetChanged();
											}
											rlLoading.setVisibility(View.GONE);
											lvSpecialtopic.onRefreshComplete();

										} else {
											// Reuses the failure path so the toast, the overlay
											// and the refresh indicator are all handled in one
											// place.
											onFailure(null, result);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A malformed body, or a missing code, message, data or
										// field key, lands here and is treated as a failed load.
										onFailure(null, result);
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									ToastHelper.showToast(getActivity(), "加载失败");
									rlLoading.setVisibility(View.GONE);
									lvSpecialtopic.onRefreshComplete();
								}
							});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any request still in flight when the fragment is destroyed.
		if (handler != null)
			handler.cancel();
	}

}
