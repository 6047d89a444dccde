/*
 * Lets the user pick labels for a local image and upload it. initUI resolves the intent's "uri"
 * extra to a file path and previews it; getData then fetches the server's default labels and adds
 * them as toggleable chips. listMark holds the chosen labels: toggling a default chip adds or
 * removes its text, and a label returned from AddtabActivity is added as a selected chip that
 * removes itself when tapped. The send button checks login, at least one label, network and a 10
 * MiB size limit, then hides the top bar, shows the progress bar and runs UploadPicTask; the
 * cancel button and onDestroy cancel it while running.
 */
package com.milemex.wallpaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.test.UploadPicTask;
import com.milemex.wallpaper.utils.FileUtil;
import com.milemex.wallpaper.utils.LinearLineWrapLayout;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;
import com.milemex.wallpaper.view.RateTextCircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加图片
 * 
 */
public class UpLoadPicActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack, ivUpload, ivPic, ivCancelUL;
	/**
	 * Placeholder while loading, fallback on empty URI or failure, memory and disk caching,
	 * RGB_565 to save bitmap memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.a)
			.showImageForEmptyUri(R.drawable.b).showImageOnFail(R.drawable.b).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Real file path of the chosen image; used for the preview, the size check and the upload.
	 */
	private String path;
	/**
	 * Slide the top bar and the cancel button in from above or out upward.
	 */
	private TranslateAnimation mShowAction, mHiddenAction;
	private LinearLineWrapLayout llAuto;
	private TextView tvAddtab;
	/**
	 * Labels the user has chosen; sent with the upload and required to be non-empty before
	 * sending.
	 */
	private List<String> listMark = new ArrayList<String>();
	/**
	 * Default label texts from the server, filled once by getData.
	 */
	private List<String> listGetmark = new ArrayList<String>();
	private AnimationDrawable animationDrawable;
	private RateTextCircularProgressBar pbUpload;
	private LinearLayout llTop, llPb;
	/**
	 * Current upload; kept so cancel and onDestroy can stop it while it runs.
	 */
	private UploadPicTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadpic);
		initUI();
		getData();
	}

	private void initUI() {
		Intent data = getIntent();
		Uri uri = Uri.parse(data.getStringExtra("uri"));
		path = FileUtil.getRealFilePath(this, uri);
		System.out.print(path);
		ivPic = (ImageView) findViewById(R.id.iv_uploadpic_pic);
		ImageLoader.getInstance().displayImage("file://" + path, ivPic, options);
		llPb = (LinearLayout) findViewById(R.id.ll_upload_progress);
		llTop = (LinearLayout) findViewById(R.id.ll_upload_top);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		ivUpload = (ImageView) findViewById(R.id.iv_upload_send);
		ivUpload.setOnClickListener(this);
		ivCancelUL = (ImageView) findViewById(R.id.iv_upload_cancleul);
		ivCancelUL.setOnClickListener(this);
		tvAddtab = (TextView) findViewById(R.id.tv_upload_addtab);
		tvAddtab.setOnClickListener(this);
		// 创建显示动画
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		// 创建隐藏动画
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);
		llAuto = (LinearLineWrapLayout) findViewById(R.id.ll_upload_auto);
		pbUpload = (RateTextCircularProgressBar) findViewById(R.id.pb_upload);
		// Progress is shown out of 100.
		pbUpload.setMax(100);
		pbUpload.getCircularProgressBar().setCircleWidth(2f);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.iv_upload_send:
			// With no token the user is sent to login; the "isCollect" extra goes along with that
			// intent.
			if (BaseApplication.getApplication().getToken() == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("isCollect", "isCollect");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			} else {
				if (listMark.isEmpty()) {
					ToastHelper.showToast(this, "请选择标签");
				} else if (!NetWorkUtil.isNetworkAvailable(this)) {
					ToastHelper.showToast(this, "请连接网络..");
				} else {
					// Limit is 1024 * 1024 * 10 = 10,485,760 bytes; a larger file only shows a
					// toast.
					if (new File(path).length() > 1024 * 1024 * 10) {
						ToastHelper.showToast(this, "亲您上传的文件太大了，请上传10m以下的壁纸");
					} else {
						llTop.startAnimation(mHiddenAction);
						llTop.setVisibility(View.GONE);
						ivCancelUL.startAnimation(mShowAction);
						ivCancelUL.setVisibility(View.VISIBLE);
						llPb.setVisibility(View.VISIBLE);
						// The task receives the progress bar, the chosen labels, this activity and
						// the file path.
						task = new UploadPicTask(pbUpload, listMark, this, path, this);
						task.execute();
					}
				}
			}
			break;
		case R.id.tv_upload_addtab:
			// The top bar hides while AddtabActivity is open; onActivityResult shows it again for
			// both OK and cancel.
			llTop.startAnimation(mHiddenAction);
			llTop.setVisibility(View.GONE);
			Intent intent = new Intent(this, AddtabActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.iv_upload_cancleul:
			llPb.setVisibility(View.GONE);
			llTop.startAnimation(mShowAction);
			llTop.setVisibility(View.VISIBLE);
			ivCancelUL.startAnimation(mHiddenAction);
			ivCancelUL.setVisibility(View.GONE);
			// Only a running task is cancelled; true lets cancel interrupt it.
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, since AddtabActivity is the one request started with a
		// result.
		switch (resultCode) {
		case Activity.RESULT_OK:
			llTop.startAnimation(mShowAction);
			llTop.setVisibility(View.VISIBLE);
			// AddtabActivity must return the new label in a "tab" extra.
			String tab = data.getExtras().getString("tab");
			LinearLineWrapLayout.LayoutParams lp = new LinearLineWrapLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Chips get a right and bottom margin of the space_10 dimension so wrapped rows stay
			// apart.
			int sp10 = getResources().getDimensionPixelSize(R.dimen.space_10);
			lp.setMargins(0, 0, sp10, sp10);
			final TextView tvAdd = new TextView(UpLoadPicActivity.this);
			tvAdd.setId(1);
			tvAdd.setLayoutParams(lp);
			tvAdd.setBackgroundResource(R.drawable.tag_color4_pressed);// 设置背景图片
			tvAdd.setGravity(Gravity.CENTER);
			tvAdd.setText(tab);
			tvAdd.setPadding(10, 5, 10, 5);// 设置控件内边距
			tvAdd.setTextColor(Color.WHITE);
			// 设置控件四周的图片
			Drawable nav_up = getResources().getDrawable(R.drawable.upload_send_cancles);
			// 此为必须写的部分，否则图片不会显示
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			tvAdd.setCompoundDrawables(null, null, nav_up, null);// 图片位置。
			tvAdd.setCompoundDrawablePadding(10);// 图片与text间距
			tvAdd.setTextSize(15f);
			tvAdd.setSingleLine(true);
			tvAdd.setOnClickListener(new tvListener(tvAdd));
			llAuto.addView(tvAdd);
			// Replaces the tvListener set above, so tapping an added chip removes both the chip
			// and its label from listMark.
			tvAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					llAuto.removeView(tvAdd);
					listMark.remove(tvAdd.getText().toString());
				}
			});
			// An added label starts selected, matching its pressed background.
			listMark.add(tvAdd.getText().toString());
			break;
		case Activity.RESULT_CANCELED:
			llTop.startAnimation(mShowAction);
			llTop.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Toggles one default chip between selected and not; flag true means not yet selected, so the
	 * first tap selects.
	 */
	class tvListener implements View.OnClickListener {
		boolean flag = true;// 定义点击的变量
		private TextView tv;

		private tvListener(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onClick(View v) {
			if (flag) {// 触发单双参数，改变背景
				flag = false;
				// Padding is set again after each background change, because setting a background
				// drawable can replace the view's padding with the drawable's.
				tv.setBackgroundResource(R.drawable.tag_color4_pressed);
				tv.setPadding(10, 5, 10, 5);// 设置控件内边距
				// List.remove on the text drops its first matching entry, so the two branches keep
				// listMark in step with the chip's state.
				listMark.add(tv.getText().toString());
			} else {
				flag = true;
				tv.setBackgroundResource(R.drawable.tag_default_normal);
				tv.setPadding(10, 5, 10, 5);// 设置控件内边距
				listMark.remove(tv.getText().toString());
			}

		}
	}

	/**
	 * 获取默认标签
	 */
	public void getData() {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, "请连接网络..");
		} else {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication().getCurrentVersion());
				obj.put("platform", "2");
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
			BaseApplication.getApplication().getHttpUtils().send(HttpRequest.HttpMethod.POST,
					"http://api.backend.example:8081", params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("result>>>>>>>" + result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								// Only the code is checked here; a non-"0" code leaves the label
								// area empty without a message.
								if (jsonObject.getString("code").equals("0")) {
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									if (jsonArray.length() > 0 && jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject obj = jsonArray.getJSONObject(i);
											listGetmark.add(obj.getString("label"));
										}
										if (!listGetmark.isEmpty()) {
											for (int i = 0; i < listGetmark.size(); i++) {
												LinearLineWrapLayout.LayoutParams lp = new LinearLineWrapLayout.LayoutParams(
														ViewGroup.LayoutParams.WRAP_CONTENT,
														ViewGroup.LayoutParams.WRAP_CONTENT);
												int sp10 = getResources().getDimensionPixelSize(R.dimen.space_10);
												lp.setMargins(0, 0, sp10, sp10);
												final TextView tvAdd = new TextView(UpLoadPicActivity.this);
												// Each default chip's id is its index in
												// listGetmark.
												tvAdd.setId(i);
												tvAdd.setLayoutParams(lp);
												// Default chips start unselected; tvListener adds
												// their text to listMark on the first tap.
												tvAdd.setBackgroundResource(R.drawable.tag_default_normal);// 设置背景图片
												tvAdd.setGravity(Gravity.CENTER);
												tvAdd.setText(listGetmark.get(i));
												tvAdd.setPadding(10, 5, 10, 5);// 设置控件内边距
												tvAdd.setTextColor(Color.WHITE);
												tvAdd.setTextSize(15f);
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

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastHelper.showToast(UpLoadPicActivity.this, "加载标签失败");
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running upload is cancelled so it does not outlive the activity.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

	// 上传图片
	private void upload() {
		if (listMark.isEmpty()) {
			ToastHelper.showToast(this, "请选择标签");
		} else if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, "请连接网络..");
		} else {
			// Same UI switch as the send button: top bar out, cancel button in, progress shown.
			llPb.setVisibility(View.VISIBLE);
			llTop.startAnimation(mHiddenAction);
			llTop.setVisibility(View.GONE);
			ivCancelUL.startAnimation(mShowAction);
			ivCancelUL.setVisibility(View.VISIBLE);
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication().getCurrentVersion());
				obj.put("token", BaseApplication.getApplication().getToken());
				obj.put("platform", "2");
				obj.put("imageType", FileUtil.imageType(path));
				// Labels are joined with ";" and the last one removed: ["sea", "sky"] gives
				// "sea;sky;" and then "sea;sky"; the empty-list check above keeps substring from
				// getting -1.
				String labels = "";
				for (int i = 0; i < listMark.size(); i++) {
					labels += listMark.get(i) + ";";
				}
				obj.put("labels", labels.substring(0, labels.length() - 1));
				String json = obj.toString() + "\0";
				// The JSON body and the image file are both attached to the same request.
				params.addHeader("tunnel-command", "0xFF00200a");
				params.setBodyEntity(new StringEntity(json, "utf-8"));
				File file = new File(path);
				params.addBodyParameter("file", file);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.backend.example:8081", params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.print(result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});

		}
	}
}
