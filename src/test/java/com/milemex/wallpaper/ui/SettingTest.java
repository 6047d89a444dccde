/*
 * Covers the settings screen: two switches stored as booleans in shared preferences, the feedback
 * and about screens, a cache size label computed from the files under the cache directory, and
 * cache wiping after a confirm dialog. The first test also shows the synchronization switch taking
 * effect in the image viewer, where collecting a wallpaper saves its file under CommonUrl.SDPATH.
 * setting() builds a fresh activity on each call.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.common.CommonUrl;
import com.umeng.fb.FeedbackStubActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

public class SettingTest extends AppTestBase {

	private static SettingActivity setting() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String cacheText() {
		// A new screen each call, because the size is read when the screen is created.
		return ((TextView) setting().findViewById(R.id.tv_setting_cache)).getText().toString();
	}

	private static File cacheFile(String name, int bytes) throws Exception {
		File file = new File(BaseApplication.getApplication().getCacheDir(), name);
		// Creates the subdirectory for nested names such as sub/b.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
		return file;
	}

	@Test
	public void switchesKeepValuesFeedbackAndAboutOpenAndClose() throws Exception {
		SharedPreferences prefs = BaseApplication.getApplication().getSharedPreferences();
		SettingActivity a = setting();
		// Both switches start off, and each click flips its value and stores it at once.
		a.findViewById(R.id.sbtn_setting_openpush).performClick();
		a.findViewById(R.id.sbtn_setting_collectanddownload).performClick();
		assertTrue(prefs.getBoolean("isPush", false));
		assertTrue(prefs.getBoolean("isSynchronization", false));
		// A new screen reads the stored values, so one more click on push turns it off while
		// synchronization stays on.
		a = setting();
		a.findViewById(R.id.sbtn_setting_openpush).performClick();
		assertFalse(prefs.getBoolean("isPush", true));
		assertTrue(prefs.getBoolean("isSynchronization", false));

		FeedbackStubActivity feedback = open(a, R.id.tv_setting_feedback, FeedbackStubActivity.class);
		feedback.onBackPressed();
		assertTrue(feedback.isFinishing());
		AboutActivity about = open(a, R.id.tv_setting_about, AboutActivity.class);
		assertEquals("壁纸 V1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
		about.findViewById(R.id.iv_back).performClick();
		assertTrue(about.isFinishing());
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());

		// the viewer reads 同步收藏与下载: collecting also downloads the wallpaper
		BaseApplication.getApplication().setToken(backend.tokenFor("13800000001"));
		// The viewer gets one item built by hand from backend data and marked as not yet
		// collected.
		BackendServer.Wallpaper w = backend.wallpaper("1004");
		ImageContent content = new ImageContent();
		content.setContentId(w.contentId);
		content.setThumbUrl(w.thumbUrl());
		content.setSourceUrl(w.sourceUrl());
		content.setCollectSum(String.valueOf(w.collectSum));
		content.setIfCollect("0");
		List<ImageContent> list = new ArrayList<ImageContent>();
		list.add(content);
		Intent intent = new Intent().putExtra("position", "0").putExtra("listImage", (Serializable) list);
		Activity viewer = Robolectric.buildActivity(ImageContentActivity.class, intent).setup().get();
		viewer.findViewById(R.id.iv_imagecontent_collect).performClick();
		// The synchronization switch turned on earlier in this test is still set in preferences,
		// which is why the collected file also appears.
		waitUntil(() -> backend.collectionsOf("13800000001").contains(w));
		assertTrue(new File(CommonUrl.SDPATH + "1004.png").exists());
	}

	@Test
	public void cacheSizeText() throws Exception {
		// An empty cache reads 0MB, not 0B.
		assertEquals("0MB", cacheText());
		cacheFile("a", 500);
		// Below 1024 bytes the size is shown in bytes.
		assertEquals("500B", cacheText());
		cacheFile("sub/b", 1548);
		// 500 + 1548 = 2048 bytes, exactly 2KB, and the file in the subdirectory is included.
		assertEquals("2KB", cacheText());
		cacheFile("c", 3 * 1024 * 1024 - 2048);
		// 500 + 1548 + (3145728 − 2048) = 3145728 bytes, exactly 3MB.
		assertEquals("3MB", cacheText());
	}

	@Test
	public void clearingEmptiesCache() throws Exception {
		File file = cacheFile("sub/a", 4096);
		SettingActivity a = setting();
		TextView size = (TextView) a.findViewById(R.id.tv_setting_cache);
		// 4096 bytes in a nested file reads 4KB.
		assertEquals("4KB", size.getText().toString());
		a.findViewById(R.id.tv_setting_wipecache).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		dialog.findViewsWithText(found, "是否清除缓存？", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.clear();
		dialog.findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
		// Clearing happens before the click returns: the file and both labels are checked right
		// away.
		found.get(0).performClick();
		assertFalse(file.exists());
		assertEquals("0MB", size.getText().toString());
		assertEquals("0MB", cacheText());
	}
}
