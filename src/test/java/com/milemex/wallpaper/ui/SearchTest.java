/*
 * Follows a search from the classify screen: the search screen shows label tags, and a tag or a
 * typed label opens the result screen. Results page in through a pull-up and open the viewer at
 * the clicked position. openSearch and results each build the next activity from the intent the
 * previous one started, so the real navigation is used. Expected results are backend wallpapers
 * whose labels include the label, in backend order.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.utils.LinearLineWrapLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Native graphics: text gets its real width, so the tags wrap. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends AppTestBase {

	private SearechActivity openSearch() {
		Activity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		classify.findViewById(R.id.tv_classify_search).performClick();
		Intent intent = shadowOf(classify).getNextStartedActivity();
		return Robolectric.buildActivity(SearechActivity.class, intent).setup().get();
	}

	private SearchResultActivity results(Activity search) {
		Intent intent = shadowOf(search).getNextStartedActivity();
		// The target is checked before building, so a wrong intent fails here rather than inside
		// setup.
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	@Test
	public void tagOpensPagedResultsAndViewer() {
		SearechActivity search = openSearch();
		LinearLineWrapLayout tags = (LinearLineWrapLayout) search.findViewById(R.id.ll_search_auto);
		// Six tags arrive; with real text widths they do not fit on one row, so the sixth sits
		// below the first.
		waitUntil(() -> tags.getChildCount() == 6);
		assertTrue(tags.getChildAt(5).getTop() > tags.getChildAt(0).getTop());
		TextView nature = (TextView) tags.getChildAt(0);
		assertEquals("nature", nature.getText().toString());
		nature.performClick();

		SearchResultActivity result = results(search);
		assertEquals("nature", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
		PullToRefreshGridView pull = (PullToRefreshGridView) result.findViewById(R.id.gv_mydownload);
		GridView grid = pull.getRefreshableView();
		// The first page holds PAGE items; after the pull-up all 18 nature wallpapers are shown.
		waitUntil(() -> grid.getAdapter().getCount() == BackendServer.PAGE);
		pullUp(pull);
		waitUntil(() -> grid.getAdapter().getCount() == 18);
		List<String> expected = new ArrayList<String>();
		for (BackendServer.Wallpaper w : backend.wallpapers()) {
			if (w.labels.contains("nature")) {
				expected.add(w.contentId);
			}
		}
		assertEquals(expected, ids(grid.getAdapter()));

		// The clicked position is passed as a string and becomes the viewer pager's current item.
		grid.performItemClick(null, 2, 2);
		Intent viewer = shadowOf(result).getNextStartedActivity();
		assertEquals("2", viewer.getStringExtra("position"));
		ImageContentActivity image = Robolectric.buildActivity(ImageContentActivity.class, viewer).setup().get();
		assertEquals(2, ((ViewPager) image.findViewById(R.id.vp_imagecontent)).getCurrentItem());
	}

	@Test
	public void typedLabelWithoutWallpapersShowsNoResult() {
		SearechActivity search = openSearch();
		((EditText) search.findViewById(R.id.et_search_search)).setText("nothing");
		search.findViewById(R.id.tv_search_search).performClick();
		SearchResultActivity result = results(search);
		assertEquals("nothing", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
		View none = result.findViewById(R.id.rl_noresult);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
	}

	@Test
	public void emptyFieldAsksForLabel() {
		SearechActivity search = openSearch();
		// With the field empty, only a toast appears and no intent is started.
		search.findViewById(R.id.tv_search_search).performClick();
		assertEquals("请输入搜索标签", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
