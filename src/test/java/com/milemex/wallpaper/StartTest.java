/*
 * Checks that the launcher's first grid shows exactly the first page of the wallpapers that the
 * backend marks as selected, in the backend's order.
 */
package com.milemex.wallpaper;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.BackendServer;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsSelectedWallpapers() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gv_newest)).getRefreshableView();
		waitUntil(() -> grid.getAdapter().getCount() > 0);

		List<String> expected = new ArrayList<String>();
		for (BackendServer.Wallpaper wallpaper : backend.wallpapers()) {
			// Takes selected wallpapers in backend order, up to one page of BackendServer.PAGE,
			// which is what a single first load should return.
			if (wallpaper.selected && expected.size() < BackendServer.PAGE) {
				expected.add(wallpaper.contentId);
			}
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.add(((ImageContent) grid.getAdapter().getItem(i)).getContentId());
		}
		// List equality checks both order and count, so an extra, missing or reordered item fails.
		assertEquals(expected, shown);
	}
}
