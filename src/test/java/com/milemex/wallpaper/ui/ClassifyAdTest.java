/*
 * Tests the classify screen and the recommended-app screen against the test backend: opening
 * search, showing one classify's wallpapers and going back, listing and downloading an app, paging
 * the app list by scrolling, loading again after the user left early, and the empty view. Expected
 * values are taken from the backend's own lists, so the tests follow whatever data it serves.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.ad.ADActivity;
import com.milemex.wallpaper.ad.Ad;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendServer;

public class ClassifyAdTest extends AppTestBase {

	/**
	 * Reads a text from inside a list row instead of from an activity.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void classifyListOpensSearchAndClassifyWallpapers() throws Exception {
		ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		ListView list = (ListView) classify.findViewById(R.id.lv_classify);
		waitUntil(() -> list.getCount() > 0);
		classify.findViewById(R.id.tv_classify_search).performClick();
		assertEquals(SearechActivity.class.getName(),
				shadowOf(classify).getNextStartedActivity().getComponent().getClassName());
		BackendServer.Classify second = backend.classifies().get(1);
		assertEquals(second.name(), list.getItemAtPosition(1));
		// Tapping position 1 swaps the menu for that classify's wallpaper grid inside the same
		// activity, which is why the test waits for the grid id to appear.
		list.performItemClick(null, 1, 0);
		waitUntil(() -> classify.findViewById(R.id.gv_newest) != null);
		PullToRefreshGridView grid = (PullToRefreshGridView) classify.findViewById(R.id.gv_newest);
		waitUntil(() -> grid.getRefreshableView().getCount() > 0);
		List<String> expected = new ArrayList<String>();
		for (BackendServer.Wallpaper w : backend.wallpapers())
			if (w.classifyId.equals(second.classifyId()))
				expected.add(w.contentId);
		// After one pull up, the grid must hold every wallpaper of that classify, in backend
		// order.
		pull(grid, true);
		assertEquals(expected, ids(grid.getRefreshableView().getAdapter()));

		// The first back returns to the menu and removes the grid; only a second back finishes the
		// activity.
		classify.findViewById(R.id.iv_back).performClick();
		waitUntil(() -> true);
		assertEquals(View.VISIBLE, classify.findViewById(R.id.ll_classify_menu).getVisibility());
		assertEquals(null, classify.findViewById(R.id.gv_newest));
		classify.findViewById(R.id.iv_back).performClick();
		assertTrue(classify.isFinishing());
	}

	@Test
	public void recommendedAppIsListedAndDownloaded() throws Exception {
		ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		classify.findViewById(R.id.tv_classify_ad).performClick();
		// The app screen is built from the intent the classify screen started, as the system would
		// build it.
		ADActivity ads = Robolectric.buildActivity(ADActivity.class, shadowOf(classify).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) ads.findViewById(R.id.my_ad_list);
		waitUntil(() -> list.getChildCount() > 0);
		// The first load shows exactly one page of apps.
		assertEquals(BackendServer.APP_PAGE, list.getCount());
		BackendServer.App app = backend.apps().get(0);
		View row = list.getChildAt(0);
		assertEquals(app.title(), text(row, R.id.ad_name));
		// A row shows the size with an MB suffix and the version after "V ".
		assertEquals(app.sizeMb() + "MB", text(row, R.id.ad_size));
		assertEquals("V " + app.version(), text(row, R.id.ad_version));
		assertEquals(app.des(), text(row, R.id.ad_content));

		row.findViewById(R.id.down_load).performClick();
		// The button text changes as soon as it is tapped, then changes again when the download
		// completes.
		assertEquals("下载中", text(row, R.id.down_load));
		waitUntil(() -> text(row, R.id.down_load).equals("下载完成"));
		// The APK is saved under milemex/apk on external storage, named after the app title, and
		// its bytes must match what was served.
		File file = new File(Environment.getExternalStorageDirectory(), "milemex/apk/" + app.title() + ".apk");
		assertArrayEquals(app.file(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextAppsUntilNoneAreLeft() throws Exception {
		ADActivity ads = Robolectric.buildActivity(ADActivity.class).setup().get();
		ListView list = (ListView) ads.findViewById(R.id.my_ad_list);
		waitUntil(() -> list.getCount() > 0);
		// Selecting the last row scrolls to the end and loads the next page; selecting the last
		// row again asks for more, and the pause plus an idle pass lets that request finish.
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getCount() > BackendServer.APP_PAGE);
		list.setSelection(list.getCount() - 1);
		Thread.sleep(500);
		waitUntil(() -> true);
		List<Integer> shown = new ArrayList<Integer>(), expected = new ArrayList<Integer>();
		for (int i = 0; i < list.getCount(); i++)
			shown.add(((Ad) list.getItemAtPosition(i)).getAdId());
		for (BackendServer.App app : backend.apps())
			expected.add(app.appId());
		// The shown ids must equal all of the backend's apps in order, so paging stops without
		// duplicates once none are left.
		assertEquals(expected, shown);
	}

	@Test
	public void leavingBeforeTheListArrivesLoadsItOnReturn() throws Exception {
		ActivityController<ADActivity> c;
		// Setup, pause and stop all run while the backend's monitor is held, and it is released
		// only once the screen is stopped.
		synchronized (backend) { // the answer waits until the user has left
			c = Robolectric.buildActivity(ADActivity.class).setup().pause().stop();
		}
		Thread.sleep(500);
		waitUntil(() -> true);
		ListView list = (ListView) c.get().findViewById(R.id.my_ad_list);
		// An answer that arrives while the screen is stopped must leave the list empty.
		assertEquals(0, list.getCount());
		// Restarting and resuming the screen must request the list again and show one page.
		c.restart().start().resume();
		waitUntil(() -> list.getCount() == BackendServer.APP_PAGE);
	}

	@Test
	public void noAppsShowsTheEmptyView() throws Exception {
		// The backend's private app list is reached by reflection and cleared while its monitor is
		// held, the same lock the previous test holds.
		Field apps = BackendServer.class.getDeclaredField("apps");
		apps.setAccessible(true);
		synchronized (backend) {
			((List<?>) apps.get(backend)).clear();
		}
		ADActivity ads = Robolectric.buildActivity(ADActivity.class).setup().get();
		// With no apps, the empty view is shown and the list is hidden.
		waitUntil(() -> ads.findViewById(R.id.rl_no_ad).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ads.findViewById(R.id.my_ad_list).getVisibility());
	}
}
