/*
 * Tests the topics tab and the topic screen. The list shows every backend topic and picks up one
 * added later on a pull. A topic opens with its name, its brief, a header one third of the screen
 * tall and a paged grid of its wallpapers. Pulling down refreshes from newer wallpapers. A new
 * topic is inserted into the backend's private list by reflection while the backend's monitor is
 * held. topicWallpapers gives the expected ids in backend order.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.bean.Topic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class TopicTest extends AppTestBase {

	private List<String> topicWallpapers(String topicId) {
		List<String> ids = new ArrayList<String>();
		for (BackendServer.Wallpaper w : backend.wallpapers())
			if (w.topicId.equals(topicId))
				ids.add(w.contentId);
		return ids;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void topicsListOpensTopicWithItsPagedWallpapers() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbtn_specialtopic).performClick();
		// The topics view exists only once the pager has created that page.
		waitUntil(() -> main.findViewById(R.id.lv_specialtopic) != null);
		PullToRefreshListView topics = (PullToRefreshListView) main.findViewById(R.id.lv_specialtopic);
		ListView list = topics.getRefreshableView();
		// The list adapter is wrapped to carry the pull-to-refresh header, so the row adapter is
		// unwrapped for counts and items.
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() > 0);
		assertEquals(backend.topics().size(), rows.getCount());
		BackendServer.Topic first = backend.topics().get(0);
		assertEquals(first.brief(), ((Topic) rows.getItem(0)).getBrief());
		Field f = BackendServer.class.getDeclaredField("topics");
		f.setAccessible(true);
		// The edit holds the backend's monitor, the same lock the other test takes when changing
		// backend data.
		synchronized (backend) {
			((List<BackendServer.Topic>) f.get(backend)).add(new BackendServer.Topic("104", "New", "Newly added"));
		}
		pull(topics, true);
		// The three topics plus the new one, which comes last.
		assertEquals(4, rows.getCount());
		assertEquals("104", ((Topic) rows.getItem(3)).getTopicId());

		// Position 1 is the first row, since position 0 is the list header.
		list.performItemClick(null, 1, 0);
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals(first.name(), ((TextView) topic.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(first.brief(), ((TextView) topic.findViewById(R.id.tv_topiccontent)).getText().toString());
		// The header image is one third of the screen height.
		assertEquals(BaseApplication.getApplication().getHeight() / 3,
				topic.findViewById(R.id.iv_topic).getLayoutParams().height);
		GridView grid = (GridView) topic.findViewById(R.id.gv_topic);
		waitUntil(() -> grid.getCount() > 0);
		List<String> expected = topicWallpapers(first.topicId());
		assertEquals(expected.subList(0, BackendServer.PAGE), ids(grid.getAdapter()));
		waitUntil(() -> !grid.isLayoutRequested());
		// There are as many children as items, so the whole grid is laid out rather than only a
		// visible window.
		assertEquals(BackendServer.PAGE, grid.getChildCount());
		// The scroll view around the grid takes the pull-up that loads the next page.
		pull((PullToRefreshBase<?>) topic.findViewById(R.id.sc_topic), true);
		assertEquals(expected, ids(grid.getAdapter()));
		waitUntil(() -> !grid.isLayoutRequested());
		assertEquals(expected.size(), grid.getChildCount());

		// Position 13 lies on the second page.
		grid.performItemClick(null, 13, 0);
		Intent viewer = shadowOf(topic).getNextStartedActivity();
		assertEquals(ImageContentActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("13", viewer.getStringExtra("position"));
		assertEquals(expected.get(13), ((List<ImageContent>) viewer.getSerializableExtra("listImage")).get(13).getContentId());
		topic.findViewById(R.id.iv_back).performClick();
		assertTrue(topic.isFinishing());
	}

	@Test
	public void pullDownRestartsFromNewerWallpapersAndAFailedPullEnds() throws Exception {
		// Topic 102 is opened directly by id, without going through the list.
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class,
				new Intent().putExtra("topicId", "102")).setup().get();
		GridView grid = (GridView) topic.findViewById(R.id.gv_topic);
		waitUntil(() -> grid.getCount() > 0);
		List<String> shown = ids(grid.getAdapter());
		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) topic.findViewById(R.id.sc_topic);
		// A pull-down with no newer wallpapers leaves the grid unchanged.
		pull(scroll, false);
		assertEquals(shown, ids(grid.getAdapter()));
		// Wallpaper 1001 moves into topic 102 with the current time, making it newer than
		// everything shown.
		synchronized (backend) {
			BackendServer.Wallpaper w = backend.wallpaper("1001");
			w.topicId = "102";
			w.time = System.currentTimeMillis();
		}
		pull(scroll, false);
		// The refresh replaces the grid with only the newer wallpaper instead of adding it to the
		// top.
		assertEquals(List.of("1001"), ids(grid.getAdapter()));
		BaseApplication.getApplication().setToken("expired"); // code 3
		// With an unknown token the pull fails and shows the failure toast.
		pull(scroll, true);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}
}
