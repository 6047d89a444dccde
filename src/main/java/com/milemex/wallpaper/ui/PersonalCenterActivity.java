/*
 * Shows the signed-in user's profile screen: avatar, nickname, points, and counts of collected,
 * uploaded, downloaded and shared images. onCreate binds the views, then getData posts a JSON
 * request with version, token and platform. When the reply's code is "0", the reply is parsed into
 * the userInfo field and drawn by showData. That stored userInfo is later passed to the
 * account-settings screen when the avatar is tapped. onRestart refetches the profile only while
 * the static isUpdate flag is set, and on every restart it recounts downloads from local files.
 */
package com.milemex.wallpaper.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.UserInfo;
import com.milemex.wallpaper.common.CommonUrl;
import com.milemex.wallpaper.utils.FileUtil;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Round avatar view: showData loads the user's icon into it, and tapping it opens account
	 * settings.
	 */
	private CircleImageView ivAccountSetting;
	private ImageView ivBack, ivSetting;
	private TextView tvCollectSum, tvMycollect, tvMydownload, tvMyshare,
			tvMyupload, tvUploadSum, tvDownloadSum, tvShareSum, tvName,
			tvIntegral;
	/**
	 * Set only inside a successful getData reply and null until then; this is the object handed to
	 * the account-settings screen.
	 */
	private UserInfo userInfo;
	private TextView tvTitle;
	/**
	 * Public and static, so it can be set without a reference to this instance; onRestart reads
	 * it, refetches when true and resets it so one change causes one reload.
	 */
	public static boolean isUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter);
		// Views must be bound before getData runs, because its callback writes into them.
		initUI();
		getData();
	}

	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.personalcenter_title);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		ivSetting = (ImageView) findViewById(R.id.iv_setting);
		ivSetting.setOnClickListener(this);
		ivSetting.setVisibility(View.VISIBLE);
		ivAccountSetting = (CircleImageView) findViewById(R.id.iv_personalcenter_accountsetting);
		ivAccountSetting.setOnClickListener(this);
		// White border around the round avatar; CENTER_CROP fills the circle without stretching
		// the image.
		ivAccountSetting.setBorderColor(Color.parseColor("#FFFFFF"));
		ivAccountSetting.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		
		// The name and count views of each row all register this activity as listener, but onClick
		// only matches the name ids, so taps on count views reach the default branch and do
		// nothing.
		tvMycollect = (TextView) findViewById(R.id.tv_personalcenter_mycollect_name);
		tvMycollect.setOnClickListener(this);
		tvCollectSum = (TextView) findViewById(R.id.tv_personalcenter_mycollect_sum);
		tvCollectSum.setOnClickListener(this);
		tvMyupload = (TextView) findViewById(R.id.tv_personalcenter_myupload_name);
		tvMyupload.setOnClickListener(this);
		tvUploadSum = (TextView) findViewById(R.id.tv_personalcenter_myupload_sum);
		tvUploadSum.setOnClickListener(this);
		tvMydownload = (TextView) findViewById(R.id.tv_personalcenter_mydownload_name);
		tvMydownload.setOnClickListener(this);
		
		tvDownloadSum = (TextView) findViewById(R.id.tv_personalcenter_mydownload_sum);
		tvDownloadSum.setOnClickListener(this);
		tvMyshare = (TextView) findViewById(R.id.tv_personalcenter_myshare_name);
		tvMyshare.setOnClickListener(this);
		tvShareSum = (TextView) findViewById(R.id.tv_personalcenter_mymyshare_sum);
		tvShareSum.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_personalcenter_name);
		tvIntegral = (TextView) findViewById(R.id.tv_personalcenter_integral);

	}

	/*
	 * 获取页面数据
	 */
	private void getData() {
		// With no network nothing is requested and no message is shown, so the views keep their
		// layout defaults.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication()
						.getCurrentVersion());
				obj.put("token", BaseApplication.getApplication().getToken());
				obj.put("platform", "2");
				// The request body is the JSON text followed by a NUL character, sent as UTF-8.
				String json = (obj.toString()+"\0");
				params = new RequestParams();
				// The command value travels in the tunnel-command header, while the JSON fields go
				// in the body, to the fixed endpoint below.
				params.addHeader("tunnel-command", "0xFF002012");
				params.setBodyEntity(new StringEntity(json, "utf-8"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			BaseApplication.getApplication().getHttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.example:8081",
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("result>>>>>>>" + result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only code "0" counts as success; any other code leaves the
								// screen unchanged with no message.
								if (jsonObject.getString("code").equals("0")) {
									// userInfo is replaced before the fields are read, and
									// getString throws on any missing key. A partial reply
									// therefore jumps to the catch, shows nothing and leaves
									// userInfo half filled.
									userInfo = new UserInfo();
									userInfo.setCollectSum(jsonObject
											.getString("collectSum"));
									userInfo.setNickName(jsonObject
											.getString("nickName"));
									userInfo.setSex(jsonObject.getString("sex"));
									userInfo.setShareSum(jsonObject
											.getString("shareSum"));
									userInfo.setUploadSum(jsonObject
											.getString("uploadSum"));
									userInfo.setUserName(jsonObject
											.getString("userName"));
									userInfo.setUserPoint(jsonObject
											.getString("userPoint"));
									userInfo.setUserIconUrl(jsonObject
											.getString("userIconUrl"));
									userInfo.setIsBindQq(jsonObject
											.getString("isBindQq"));
									userInfo.setIsBindSina(jsonObject
											.getString("isBindSina"));
									userInfo.setIsBindWeixin(jsonObject
											.getString("isBindWeixin"));
								    showData(userInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastHelper.showToast(PersonalCenterActivity.this,
									"获取用户信息失败");
						}
					});
		}
	}

	/*
	 * 显示用户数据
	 */
	private void showData(UserInfo user) {
		String url = user.getUserIconUrl();
		
		// An empty icon URL selects the bundled default head image; any other value is fetched
		// through Universal Image Loader with placeholder and error images.
		if (url.equals("")) {
			ivAccountSetting.setImageDrawable(getResources().getDrawable(R.drawable.personalcenter_head));
		} else {

			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.a) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.b) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.b) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.build();
			ImageLoader.getInstance().displayImage(url, ivAccountSetting, options);

		}
		// An empty nickname is replaced with a prompt text.
		if (!user.getNickName().equals("")) {
			tvName.setText(user.getNickName());
		} else {
			tvName.setText("您还没有昵称");
		}
		// Server values are shown as received with a unit suffix, e.g. a collectSum of "12"
		// becomes "12张".
		tvIntegral.setText("总积分：" + user.getUserPoint());
		tvCollectSum.setText(user.getCollectSum()+"张");
		tvUploadSum.setText(user.getUploadSum()+"张");
		// The download count is not taken from the server but from the image names found under the
		// local SD path; five files there show "5张".
		String[] titles = FileUtil.getImageNames(CommonUrl.SDPATH);
		tvDownloadSum.setText((String.valueOf(titles.length))+"张");
		tvShareSum.setText(user.getShareSum()+"张");
	}

	@Override
	public void onClick(View v) {
		// Only the back, settings and avatar views and the four name views are handled.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			// Called right after finish so the closing uses the right-slide animation; opening
			// screens below use the left-slide pair.
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			break;
		case R.id.iv_setting:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.iv_personalcenter_accountsetting:

			Intent accountSetting = new Intent(this,
					AccoutSettingActivity.class);
			Bundle bundle = new Bundle();
			// Passes userInfo as it is at tap time, which is null before the first successful
			// load.
			bundle.putSerializable("userinfo", userInfo);
			accountSetting.putExtras(bundle);
			startActivity(accountSetting);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.tv_personalcenter_mycollect_name:
			Intent intentCollect = new Intent(this, MyContentActivity.class);
			// All three content lists use MyContentActivity, differing only in title and in the
			// string under the "url" key, which has the same form as the request header values.
			intentCollect.putExtra("title", "我的收藏");
			intentCollect.putExtra("url", "0xFF002017");
			startActivity(intentCollect);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.tv_personalcenter_myupload_name:
			Intent intentUpload = new Intent(this, MyContentActivity.class);
			intentUpload.putExtra("title", "我的上传");
			intentUpload.putExtra("url", "0xFF002019");
			startActivity(intentUpload);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.tv_personalcenter_mydownload_name:
			// The downloads screen is opened with no extras.
			Intent download = new Intent(this, MydownloadActivity.class);
			startActivity(download);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			
			
			
			break;

		case R.id.tv_personalcenter_myshare_name:
			Intent intentShare = new Intent(this, MyContentActivity.class);
			intentShare.putExtra("title", "我的分享");
			intentShare.putExtra("url", "0xFF002018");
			startActivity(intentShare);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches the profile only while the flag is set, then clears it.
		if(isUpdate){
			getData();	
			isUpdate=false;
		}
		// Recounted on every restart, so files added or removed while this screen was stopped show
		// up in the count.
		String[] titles = FileUtil.getImageNames(CommonUrl.SDPATH);
		tvDownloadSum.setText((String.valueOf(titles.length))+"张");
	}
}
