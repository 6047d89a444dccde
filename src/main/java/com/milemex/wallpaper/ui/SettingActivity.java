/*
 * Shows the settings screen with the current cache size, two switches, and entries for clearing
 * the cache, sending feedback and opening AboutActivity. The switches are saved to the
 * application's shared preferences under "isPush" and "isSynchronization". Both write through the
 * single editor ed and commit on every change, so each toggle is stored at once. The feedback
 * agent is created and synced in onCreate, and the feedback entry in onClick relies on that field
 * being set.
 */
package com.milemex.wallpaper.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.utils.CacheSize;
import com.milemex.wallpaper.utils.DataCleanManager;
import com.milemex.wallpaper.view.MyAlertDialog;
import com.milemex.wallpaper.view.SwitchButton;
import com.umeng.fb.FeedbackAgent;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvTitle;
	private ImageView ivBack, ivSetting;
	private TextView tvWipecache, tvFeedback, tvAbout, tvCache;
	private SwitchButton sbtnOpenPush, sbtnCandD;
	private CacheSize cacheSize;
	private long Size;
	private String path = "/data/data//cache";
	/**
	 * Created when the activity object is constructed, so the application's preferences must
	 * already be available before this screen opens. Both switch listeners share this editor.
	 */
	private  SharedPreferences.Editor ed = BaseApplication.getApplication().getSharedPreferences().edit();
	FeedbackAgent agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initUI();
		//设置友盟反馈
		agent = new FeedbackAgent(this);
		agent.sync();
	}

	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.setting_title);

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		ivSetting = (ImageView) findViewById(R.id.iv_setting);
		ivSetting.setVisibility(View.GONE);

		tvWipecache = (TextView) findViewById(R.id.tv_setting_wipecache);
		tvWipecache.setOnClickListener(this);

		tvFeedback = (TextView) findViewById(R.id.tv_setting_feedback);
		tvFeedback.setOnClickListener(this);
		
		tvAbout = (TextView) findViewById(R.id.tv_setting_about);
		tvAbout.setOnClickListener(this);

		tvCache = (TextView) findViewById(R.id.tv_setting_cache);
		try {
			cacheSize = new CacheSize();
			// The size is measured from getCacheDir() only once, when the UI is built. If
			// measuring fails, the error is printed and the label keeps its layout text.
			Size = cacheSize.getFolderSize(getCacheDir());
			String MySize = cacheSize.getFormatSize(Size);
			tvCache.setText(MySize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sbtnOpenPush = (SwitchButton) findViewById(R.id.sbtn_setting_openpush);
		// A missing key reads as false, so both switches start off on first launch.
		boolean isPush = BaseApplication.getApplication().getSharedPreferences().getBoolean("isPush", false);
		sbtnOpenPush.setmSwitchOn(isPush);
		sbtnOpenPush.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				ed.putBoolean("isPush", state);
				ed.commit();
			}
		});
		sbtnCandD = (SwitchButton) findViewById(R.id.sbtn_setting_collectanddownload);
		boolean isSyn = BaseApplication.getApplication().getSharedPreferences().getBoolean("isSynchronization", false);
		sbtnCandD.setmSwitchOn(isSyn);
		sbtnCandD.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				ed.putBoolean("isSynchronization", state);
				ed.commit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			break;
		case R.id.tv_setting_wipecache:
			// On confirm, the dialog clears app data under path and starts an asynchronous clear
			// of the AQuery cache. It then sets the label to "0MB" straight away rather than
			// measuring again.
			new MyAlertDialog(this)
					.builder()
					.setTitle("提示信息")
					.setMsg("是否清除缓存？")
					.setPositiveButton("确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DataCleanManager
											.cleanApplicationData(
													getApplicationContext(),
													path);
									AQUtility.cleanCacheAsync(getApplicationContext());
									tvCache.setText("0MB");
								}
							})
					.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}).show();
			break;
		case R.id.tv_setting_feedback:
			// agent was created in onCreate, so this entry works as soon as the screen is shown.
			agent.startFeedbackActivity();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.tv_setting_about:
			startActivity(new Intent(this,AboutActivity.class));
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}
}
