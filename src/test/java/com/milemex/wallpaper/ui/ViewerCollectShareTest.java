/*
 * Checks collecting and sharing from the wallpaper viewer, reusing ViewerDownloadTest's helpers to
 * open the first newest wallpaper and find its page. Without a token, both buttons open the login
 * screen. With one, each action is checked against the backend's collections, shares, collect
 * counts and points, and against the toast the app shows.
 */
package com.milemex.wallpaper.ui;

import static com.milemex.wallpaper.ui.ViewerDownloadTest.fileOf;
import static com.milemex.wallpaper.ui.ViewerDownloadTest.openViewer;
import static com.milemex.wallpaper.ui.ViewerDownloadTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class ViewerCollectShareTest extends AppTestBase {

	private static final String USER = "13800000001";

	private static int icon(View page) {
		// Reads back, through Robolectric's drawable shadow, the resource the collect icon was
		// created from; this tells the collected icon from the plain one.
		return shadowOf(((ImageView) page.findViewById(R.id.iv_imagecontent_collect)).getDrawable()).getCreatedFromResId();
	}

	private String contentId(ImageContentActivity viewer) {
		// The file is named after the source URL's last segment, whose part before the dot is the
		// content id; for example, 1001.png gives 1001. The dot is escaped because split takes a
		// regex.
		return fileOf(viewer, 0).getName().split("\\.")[0];
	}

	private void collect(View page, String toast) {
		page.findViewById(R.id.iv_imagecontent_collect).performClick();
		// Waits for that exact toast text, so a leftover toast with other text does not end the
		// wait.
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginThenCollectAndShareOnEachChannel() {
		ImageContentActivity viewer = openViewer(0);
		View page = page(viewer);
		for (int id : new int[] { R.id.iv_imagecontent_collect, R.id.iv_imagecontent_share }) {
			page.findViewById(id).performClick();
			Intent login = shadowOf(viewer).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// Both buttons send the login screen the same isCollect extra.
			assertEquals("isCollect", login.getStringExtra("isCollect"));
		}
		BaseApplication.getApplication().setToken(backend.tokenFor(USER));
		String contentId = contentId(viewer);
		int sum = backend.wallpaper(contentId).collectSum;
		collect(page, "收藏成功");
		assertEquals(R.drawable.image_collected, icon(page));
		assertEquals(sum + 1, backend.wallpaper(contentId).collectSum);
		assertEquals(contentId, backend.collectionsOf(USER).get(0).contentId);

		int[] items = { R.id.tv_image_wechat, R.id.tv_image_wechatfd, R.id.tv_image_qq, R.id.tv_image_weibo };
		// Paired by index with items: the four share entries send channels 1, 4, 2 and 3 in that
		// order.
		String[] channels = { "1", "4", "2", "3" };
		for (int i = 0; i < items.length; i++) {
			page.findViewById(R.id.iv_imagecontent_share).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Clears the previous round's toast. It carries the same success text and would
			// otherwise end the wait at once.
			ShadowToast.reset();
			dialog.findViewById(items[i]).performClick();
			waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(dialog.isShowing());
			List<BackendServer.Share> shares = backend.sharesOf(USER);
			assertEquals(i + 1, shares.size());
			assertEquals(contentId, shares.get(i).contentId());
			assertEquals(channels[i], shares.get(i).channel());
			// USER starts with no points and each share adds one, so the total equals the number
			// of shares so far.
			assertEquals(i + 1, backend.userByName(USER).points);
		}
		page.findViewById(R.id.iv_imagecontent_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.iv_image_cancle).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void collectAgainCancelsTheCollectionAndAnExpiredSessionFails() {
		BaseApplication.getApplication().setToken(backend.tokenFor(USER));
		ImageContentActivity viewer = openViewer(0);
		View page = page(viewer);
		int sum = backend.wallpaper(contentId(viewer)).collectSum;
		collect(page, "收藏成功");
		// A second click on a collected wallpaper cancels the collection, taking the count back to
		// where it began.
		collect(page, "取消收藏成功");
		assertEquals(R.drawable.image_collect, icon(page));
		assertEquals(sum, backend.wallpaper(contentId(viewer)).collectSum);
		assertTrue(backend.collectionsOf(USER).isEmpty());
		BaseApplication.getApplication().setToken("expired"); // code 3
		// The collection was just cancelled, so this click is a new collect attempt. A dialog must
		// have been shown for it, and it must be closed after the failure too.
		collect(page, "收藏失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void syncSettingDownloadsBeforeCollecting() {
		// Set before the viewer is opened. With it on, collecting also saves the wallpaper to the
		// file a download would write.
		BaseApplication.getApplication().getSharedPreferences().edit().putBoolean("isSynchronization", true).commit();
		BaseApplication.getApplication().setToken(backend.tokenFor(USER));
		ImageContentActivity viewer = openViewer(0);
		collect(page(viewer), "收藏成功");
		assertTrue(fileOf(viewer, 0).exists());
		assertEquals(contentId(viewer), backend.collectionsOf(USER).get(0).contentId);
	}
}
