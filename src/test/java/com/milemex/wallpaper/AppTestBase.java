package com.milemex.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.milemex.wallpaper.bean.ImageContent;

import com.milemex.wallpaper.common.CommonUrl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/**
 * Starts a fresh backend stand-in for each test and points the app's HTTP at it through the JVM proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendServer();
		int port = backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonUrl.SDPATH = Environment.getExternalStorageDirectory().getPath() + "/milemex/wallpaper/";
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper, its clock moving on, until the condition holds, while background work finishes. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void toast(String expected) {
		waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the view and starts the screen it opened, which must be of that class. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static List<String> ids(Adapter a) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			ids.add(((ImageContent) a.getItem(i)).getContentId());
		return ids;
	}

	/** A user's pull (down or up) released on a pull-to-refresh view, then the app's answer. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static void pull(PullToRefreshBase v, boolean up) throws Exception {
		assertTrue(up ? v.getMode().showFooterLoadingLayout() : v.getMode().showHeaderLoadingLayout());
		v.setRefreshing(false);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(v);
		if (up)
			l.onPullUpToRefresh(v);
		else
			l.onPullDownToRefresh(v);
		waitUntil(() -> !v.isRefreshing());
	}

	/** A finger dragged up from the bottom of a pull-to-refresh list, once the list is scrolled to its end. */
	protected static void pullUp(PullToRefreshAdapterViewBase<? extends AbsListView> view) {
		AbsListView list = view.getRefreshableView();
		list.setSelection(list.getCount() - 1); // out of touch mode, each layout keeps the selected item in sight
		waitUntil(() -> {
			View last = list.getChildAt(list.getChildCount() - 1);
			return list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= list.getHeight();
		});
		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2, y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}
}
