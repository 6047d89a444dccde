/*
 * Sets up shared state at startup and exposes it through a static accessor. That state is a
 * private preferences file named "wallpaper", the login token read from it, one HttpUtils reused
 * by the shown requests, the Umeng share controller and the global ImageLoader. The screen size
 * helpers read the current display metrics on each call.
 */
package com.milemex.wallpaper.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 应用入口：保存登录令牌、设置、网络工具与分享控制器
 */
public class BaseApplication extends Application {

	private static BaseApplication application;
	private SharedPreferences sharedPreferences;
	private HttpUtils httpUtils;
	private UMSocialService mController;
	private String token;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getApplication returns this instance. Before onCreate runs, it returns
		// null.
		application = this;
		sharedPreferences = getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
		// A null token means not logged in. The viewer checks for null before collect and share.
		token = sharedPreferences.getString("token", null);
		httpUtils = new HttpUtils();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		initImageLoader(this);
	}

	public static BaseApplication getApplication() {
		return application;
	}

	public static void initImageLoader(Context context) {
		// Calls after the first do nothing.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Changes only the in-memory token. The "token" preference is not written here.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getCurrentVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

	public UMSocialService getmController() {
		return mController;
	}

	public int getWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
