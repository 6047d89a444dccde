/*
 * Exercises the wallpaper viewer opened from the main screen's newest grid: downloading, setting a
 * cropped copy as the system wallpaper, the panning of a wide image, and the refusals when the
 * file already exists or storage is missing. The static helpers openViewer, page and fileOf are
 * shared with ViewerCollectShareTest. Call page before touching a page's buttons, since it waits
 * for the image to load.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.edmodo.cropper.CropImageView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.common.CommonUrl;
import com.milemex.wallpaper.test.CropAcitivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ViewerDownloadTest extends AppTestBase {

	/** Taps cell i of the first grid and starts the viewer with the intent the app built. */
	static ImageContentActivity openViewer(int i) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.gv_newest)).getRefreshableView();
		// The grid is filled from the backend, so cell i can only be clicked once the adapter
		// holds more than i items.
		waitUntil(() -> grid.getAdapter().getCount() > i);
		// Position and id are both i. The click makes the main screen start the viewer, and that
		// started intent is then used to build it.
		grid.performItemClick(grid.getChildAt(i), i, i);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ImageContentActivity.class, intent).setup().get();
	}

	/** The page on screen, once its image has loaded. */
	static View page(ImageContentActivity viewer) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_imagecontent);
		// ViewPager keeps neighbouring pages as children too, and their order need not follow
		// position. So the page on screen is the one whose left edge equals the pager's scroll
		// offset. The loop has no bound and fails with an exception if no child matches.
		for (int i = 0;; i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				// The foot bar becoming visible marks that the page's image has loaded.
				waitUntil(() -> page.findViewById(R.id.ll_imagecontent_foot).getVisibility() == View.VISIBLE);
				return page;
			}
		}
	}

	/** The downloaded file of the wallpaper at i in the list the viewer was given. */
	@SuppressWarnings("unchecked")
	static File fileOf(ImageContentActivity viewer, int i) {
		String url = ((List<ImageContent>) viewer.getIntent().getSerializableExtra("listImage")).get(i).getSourceUrl();
		// The last URL segment is appended to CommonUrl.SDPATH; for example, a source URL ending
		// in /img/1003.png gives SDPATH + 1003.png.
		return new File(CommonUrl.SDPATH + url.substring(url.lastIndexOf('/') + 1));
	}

	@Test
	public void downloadThenSetCroppedWallpaper() throws Exception {
		ImageContentActivity viewer = openViewer(2);
		View page = page(viewer);
		// The loading indicator is hidden once the page's image is shown.
		assertEquals(View.GONE, page.findViewById(R.id.pb_imagecontent_image).getVisibility());
		page.findViewById(R.id.iv_imagecontent_download).performClick();
		waitUntil(() -> "下载壁纸成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // shown, then dismissed
		File file = fileOf(viewer, 2);
		// The content id is the file name before the dot, so the saved bytes are compared with
		// that wallpaper's image in the backend.
		assertArrayEquals(backend.wallpaper(file.getName().split("\\.")[0]).image, Files.readAllBytes(file.toPath()));
		// The first broadcast after the download asks the media scanner to index the new file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(viewer.getApplication()).getBroadcastIntents().get(0).getAction());

		page.findViewById(R.id.tv_imagecontent_setwallpaper).performClick();
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(file.getPath(), intent.getStringExtra("path"));
		CropAcitivity crop = Robolectric.buildActivity(CropAcitivity.class, intent).setup().get();
		crop.findViewById(R.id.ibtn_crop_horizontal).performClick();
		// The crop is read before confirming, so it can be compared with what the wallpaper
		// manager receives.
		Bitmap cropped = ((CropImageView) crop.findViewById(R.id.iv_crop_image)).getCroppedImage();
		crop.findViewById(R.id.btn_crop_sure).performClick();
		waitUntil(crop::isFinishing);
		assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast());
		Bitmap held = shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertTrue(held.sameAs(cropped));
		// Cross-multiplying checks a width to height ratio of 7:10 without rounding; for example,
		// 280 x 400 gives 2800 on both sides.
		assertEquals(7 * held.getHeight(), 10 * held.getWidth());
	}

	@Test
	public void panStopsOnceThePageIsGone() {
		ImageContentActivity viewer = openViewer(0);
		View image = page(viewer).findViewById(R.id.iv_imagecontent_image);
		int x = image.getScrollX();
		// Advances the main looper by 250 ms so that the pan has time to move the image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertNotEquals(x, image.getScrollX()); // the wide image pans
		((ViewPager) viewer.findViewById(R.id.vp_imagecontent)).setCurrentItem(2, false);
		assertFalse(image.isAttachedToWindow());
		x = image.getScrollX();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// A detached page must stop panning, so its scroll stays where it was.
		assertEquals(x, image.getScrollX());
	}

	@Test
	public void downloadSaysWallpaperExists() throws Exception {
		ImageContentActivity viewer = openViewer(0);
		File file = fileOf(viewer, 0);
		file.getParentFile().mkdirs();
		// One byte is enough, since the existing file is recognised by its name. Its length
		// afterwards shows it was not overwritten.
		Files.write(file.toPath(), new byte[] { 1 });
		page(viewer).findViewById(R.id.iv_imagecontent_download).performClick();
		waitUntil(() -> true);
		assertEquals("壁纸已存在", ShadowToast.getTextOfLatestToast());
		// No dialog was ever created, so no download was started.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, file.length());
	}

	@Test
	public void downloadWithoutStorage() {
		ImageContentActivity viewer = openViewer(0);
		// Storage is marked removed only after the viewer has opened and loaded, so only the
		// download sees it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		page(viewer).findViewById(R.id.iv_imagecontent_download).performClick();
		waitUntil(() -> true);
		assertEquals("没有sd卡", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
