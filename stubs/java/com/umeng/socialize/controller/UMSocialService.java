// Stand-in for the outside Umeng share library, written for this project: sign-in and share that succeed at once (no platform clients here).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers sign-in, profile, sign-out and share calls with status 200 at once, posting listener
 * calls to the main thread; uids come from a static map all controllers share. Unlike the Umeng
 * library, it contacts no platform and opens no screen.
 */
public class UMSocialService {
	private static final int OK = 200;
	private static final Map<SHARE_MEDIA, String> UIDS = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private UMediaObject shareMedia;

	UMSocialService() {
	}

	/** For tests: the uid a sign-in on platform answers; null restores "<PLATFORM>-user". */
	public static synchronized void setUid(SHARE_MEDIA platform, String uid) {
		if (uid == null) {
			UIDS.remove(platform);
		} else {
			UIDS.put(platform, uid);
		}
	}

	private static synchronized String uid(SHARE_MEDIA platform) {
		String uid = UIDS.get(platform);
		return uid != null ? uid : platform.name() + "-user";
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Keeps the last media given (a platform's share content, an image, or null). */
	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Bundle value = new Bundle();
		value.putString("uid", uid(platform));
		// A fixed token made from the platform name, such as "QQ-token", not one a platform
		// issues.
		value.putString("access_token", platform.name() + "-token");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMDataListener listener) {
		final Map<String, Object> info = new HashMap<String, Object>();
		String name = displayName(platform);
		if (platform == SHARE_MEDIA.WEIXIN) {
			info.put("nickname", name);
			info.put("headimgurl", "");
		} else {
			info.put("screen_name", name);
			info.put("profile_image_url", "");
		}
		info.put("access_token", platform.name() + "-token");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(OK, info);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeClientListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(OK, entity);
			}
		});
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, OK, entity);
			}
		});
	}

	private static String displayName(SHARE_MEDIA platform) {
		switch (platform) {
		case WEIXIN:
		case WEIXIN_CIRCLE:
			return "微信用户";
		case QQ:
			return "QQ用户";
		default:
			return "微博用户";
		}
	}

	private static void post(Runnable work) {
		new Handler(Looper.getMainLooper()).post(work);
	}
}
