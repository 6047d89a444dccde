/*
 * Hosts the three-tab home screen: a ViewPager of three fragments kept in step with a RadioGroup,
 * plus an underline bar that slides under the selected tab. onCreate must call initView before
 * initbar, because initbar measures the RadioGroup that initView looks up. The bar initbar sizes
 * is then moved by both the check-change and page-scroll callbacks. The screen also sends the
 * personal icon to the login or personal-center screen depending on the stored token, and needs a
 * second back press within two seconds to exit.
 */
package com.milemex.wallpaper.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.milemex.wallpaper.R;
import com.milemex.wallpaper.adapter.VolleyPagerAdapter;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.fragment.HotFragment;
import com.milemex.wallpaper.fragment.SelectionFragment;
import com.milemex.wallpaper.fragment.SpecialtopicFragment;
import com.milemex.wallpaper.utils.AppManager;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private LinearLayout linearlayout;
	private VolleyPagerAdapter pagerAdapter;
	private ImageView ivClassify;
	private ImageView ivPersonal;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Natural width of the RadioGroup in pixels, set in initbar. The underline's width and offsets
	 * are fractions of it.
	 */
	private int wid = 0;
	/**
	 * Tab count used to divide wid. It must match the three fragments and radio buttons.
	 */
	private int length = 3;
	/**
	 * Time of the back press that last showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long temptime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Lets the update check run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		initView();
		initbar();
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		ivPersonal = (ImageView) findViewById(R.id.iv_main_personal);
		ivPersonal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-null token, set by LoginActivity after a successful login, is treated as
				// being logged in.
				if(BaseApplication.getApplication().getToken()!=null){
					Intent intent = new Intent(MainActivity.this,
							PersonalCenterActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}else{
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}

			}
		});
		ivClassify = (ImageView) findViewById(R.id.iv_main_options);
		ivClassify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ClassifyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});
	}

	/**
	 * 初始化下划线
	 */
	private void initbar() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs measure the group's content width rather than the width it gets on
		// screen.
		radioGroup.measure(w, h);
		wid = radioGroup.getMeasuredWidth();

		linearlayout = (LinearLayout) findViewById(R.id.ll_main_line);
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// With wid 360 and length 3, the bar is 120 px wide and 3 px high.
		ll_params.width = wid / length;
		ll_params.height = 3;
		linearlayout.setLayoutParams(ll_params);
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.rgp_main);
		viewPager = (ViewPager) findViewById(R.id.vp_main_content);

		// 添加Fragment
		fragments.add(new SelectionFragment());// 精选
		fragments.add(new HotFragment("0xFF002002"));// 最新
		fragments.add(new SpecialtopicFragment());// 专题

		pagerAdapter = new VolleyPagerAdapter(fragments,
				getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		radioGroup.setOnCheckedChangeListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_selection:
			viewPager.setCurrentItem(0);
			// Integer arithmetic: with wid 360, the three tabs put the bar at 0, 120 and 240 px.
			linearlayout.setTranslationX(wid * 0 / length);
			break;
		case R.id.rbtn_newest:
			viewPager.setCurrentItem(1);
			linearlayout.setTranslationX(wid * 1 / length);
			break;
		case R.id.rbtn_specialtopic:
			viewPager.setCurrentItem(2);
			linearlayout.setTranslationX(wid * 2 / length);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// 只有honeycomb以上才有此API
		linearlayout.setTranslationX((position + positionOffset) * wid
				/ length);
	}

	@Override
	public void onPageSelected(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press within 2000 ms of the toast exits through AppManager. Returning true
			// consumes both cases, so the activity is not closed by the default back handling.
			if ((System.currentTimeMillis() - temptime) > 2000) {
				Toast.makeText(this, "请再按一次返回退出壁纸", Toast.LENGTH_LONG).show();
				temptime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(
						BaseApplication.getApplication());
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
