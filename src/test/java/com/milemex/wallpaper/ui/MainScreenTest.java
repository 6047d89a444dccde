/*
 * Exercises the main screen's three-page pager: tab clicks move the pager and the underline, pages
 * load wallpapers from the stub backend, pulls refresh or append, and failures or a missing
 * network are reported by toasts. Tests reach fragment views through the pager's
 * FragmentPagerAdapter. They compare content ids in adapter order with the backend's list. The
 * shared backend and the helpers waitUntil, pull, ids and toast come from AppTestBase.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.ImageContent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class MainScreenTest extends AppTestBase {

	@Test
	public void tabsShowTheirPagesAndNewestGridLoads() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_content);
		main.findViewById(R.id.rbtn_newest).performClick();
		// The newest tab is page 1, with selection at 0 and topics at 2.
		assertEquals(1, pager.getCurrentItem());
		// The underline moves one third of the radio group width per tab, so on page 1 its
		// translation is width / 3, within half a pixel.
		assertEquals(main.findViewById(R.id.rgp_main).getWidth() / 3f,
				main.findViewById(R.id.ll_main_line).getTranslationX(), 0.5f);
		// The fragment's view is read directly, so the fragment returned here must be the one the
		// pager shows.
		PullToRefreshGridView grid = (PullToRefreshGridView) ((FragmentPagerAdapter) pager.getAdapter())
				.getItem(1).getView().findViewById(R.id.gv_newest);
		// Loading does not finish within setup, so the test waits for the first page before
		// comparing.
		waitUntil(() -> grid.getRefreshableView().getCount() > 0);
		List<String> newest = new ArrayList<String>();
		// The expected first page is the first PAGE wallpapers in backend order.
		for (BackendServer.Wallpaper w : backend.wallpapers().subList(0, BackendServer.PAGE))
			newest.add(w.contentId);
		assertEquals(newest, ids(grid.getRefreshableView().getAdapter()));

		// Changing the page directly, not through a radio button, must still check the matching
		// tab.
		pager.setCurrentItem(2);
		assertTrue(((RadioButton) main.findViewById(R.id.rbtn_specialtopic)).isChecked());
	}

	@Test
	public void pagesBroughtBackKeepTheirListsAndPullUpAppendsOlderPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_content);
		Fragment selection = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		waitUntil(() -> ((PullToRefreshGridView) selection.getView().findViewById(R.id.gv_newest)).getRefreshableView()
				.getCount() > 0);
		// The tour leaves selection for topics and comes back twice, so the selection page must
		// keep its list when it returns.
		for (int tab : new int[] { R.id.rbtn_specialtopic, R.id.rbtn_selection, R.id.rbtn_newest, R.id.rbtn_selection }) {
			main.findViewById(tab).performClick();
			for (int frame = 0; frame < 60; frame++) { // the pager scrolls a frame at a time, as drawing runs it
				pager.computeScroll();
				// Each step advances the main looper by one 16 ms frame; 60 frames give the smooth
				// scroll about a second.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			}
		}
		// The sleep lets any background work finish, and the already-true wait then gives the main
		// thread a pass to handle what it posted.
		Thread.sleep(500);
		waitUntil(() -> true);
		PullToRefreshGridView grid = (PullToRefreshGridView) selection.getView().findViewById(R.id.gv_newest);
		List<String> selected = new ArrayList<String>();
		// The expected order is backend order filtered to selected wallpapers.
		for (BackendServer.Wallpaper w : backend.wallpapers())
			if (w.selected)
				selected.add(w.contentId);
		assertEquals(selected.subList(0, BackendServer.PAGE), ids(grid.getRefreshableView().getAdapter()));
		// One pull-up shows the whole selected list, and a further pull past the end leaves it
		// unchanged.
		pull(grid, true);
		assertEquals(selected, ids(grid.getRefreshableView().getAdapter()));
		pull(grid, true);
		assertEquals(selected, ids(grid.getRefreshableView().getAdapter()));
	}

	@Test
	public void failedLoadsHideTheLoadingAndEndTheRefresh() throws Exception {
		BaseApplication.getApplication().setToken("expired"); // a session the backend no longer knows: code 3
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main_content)).getAdapter()).getItem(0)
				.getView();
		// The first load fails, shows a toast and must hide the loading overlay.
		toast("加载失败");
		assertEquals(View.GONE, page.findViewById(R.id.rl_loading).getVisibility());
		PullToRefreshGridView grid = (PullToRefreshGridView) page.findViewById(R.id.gv_newest);
		// Two kinds of failure are pulled: an error reply while the backend runs, then no reply
		// once it is stopped.
		pull(grid, true);
		backend.stop();
		pull(grid, true);
	}

	@Test
	public void noNetworkToastsAndRequestsNothing() throws Exception {
		// A null active network is how the shadow reports being offline.
		shadowOf((ConnectivityManager) BaseApplication.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("请连接网络..", ShadowToast.getTextOfLatestToast());
		// The sleep and wait mean that a request, had one been sent, would have filled the grid
		// before the count is checked.
		Thread.sleep(500);
		waitUntil(() -> true);
		assertEquals(0, ((PullToRefreshGridView) main.findViewById(R.id.gv_newest)).getRefreshableView().getCount());
	}

	@Test
	public void personalAndOptionsIconsOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The personal icon opens login while there is no token and the personal centre once a
		// token is set, so the choice is made at each click.
		main.findViewById(R.id.iv_main_personal).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		BaseApplication.getApplication().setToken(backend.tokenFor("13800000001"));
		main.findViewById(R.id.iv_main_personal).performClick();
		assertEquals(PersonalCenterActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.iv_main_options).performClick();
		assertEquals(ClassifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceFinishesEveryScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second screen is built only to show that the double back finishes it as well as the
		// main screen.
		AboutActivity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The first back press only shows a toast and keeps the screen open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("请再按一次返回退出壁纸", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press follows at once and finishes both screens.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing() && other.isFinishing());
	}
}
