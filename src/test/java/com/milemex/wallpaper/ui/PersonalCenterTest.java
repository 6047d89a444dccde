/*
 * Checks the personal centre and the screens it opens: name, points and counts, the head image,
 * paged lists of the user's content, and the local downloads list with its delete dialog. centre()
 * resets PersonalCenterActivity.isUpdate, logs the given user in through a backend token and waits
 * until the points text is filled, which marks the user info as loaded. Downloads are small PNG
 * files written under CommonUrl.SDPATH. The downloads count and grid therefore come from files
 * rather than the backend. ActivityController lifecycle round trips check that screens reload on
 * return.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.bean.UserInfo;
import com.milemex.wallpaper.common.CommonUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

public class PersonalCenterTest extends AppTestBase {

	/**
	 * The user whose name, points and counts the first test checks.
	 */
	private static final String U = "13800000002";

	private ActivityController<PersonalCenterActivity> centre(String user) {
		// isUpdate is static, so it is reset before each build; otherwise a value left by an
		// earlier test would carry over.
		PersonalCenterActivity.isUpdate = false;
		BaseApplication.getApplication().setToken(backend.tokenFor(user));
		ActivityController<PersonalCenterActivity> c = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		// The points text stays empty until the user info has arrived.
		waitUntil(() -> text(c.get(), R.id.tv_personalcenter_integral).length() > 0);
		return c;
	}

	private static File png(String name) throws Exception {
		// Files go where the downloads screen and count look for them.
		File file = new File(CommonUrl.SDPATH + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 4x4 bitmap; PNG is lossless, so the quality value of 100 has no effect.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Taps the view whose text is exactly this. */
	private static void tap(View root, String text) {
		// findViewsWithText matches case-insensitively and by containment, so views whose text
		// only contains the target are removed before the first remaining one is clicked.
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
		found.get(0).performClick();
	}

	@Test
	public void centreShowsUserAndOpensSettingsAndAccount() throws Exception {
		png("a.png");
		// The second file has a .jpg name and still counts toward the two downloads.
		png("b.jpg");
		// Points the head icon at a thumb served by the stub backend.
		backend.userByName(U).iconUrl = backend.wallpaper("1001").thumbUrl();
		PersonalCenterActivity a = centre(U).get();
		assertEquals("Second", text(a, R.id.tv_personalcenter_name));
		assertEquals("总积分：" + backend.userByName(U).points, text(a, R.id.tv_personalcenter_integral));
		assertEquals("2张", text(a, R.id.tv_personalcenter_mycollect_sum));
		assertEquals("3张", text(a, R.id.tv_personalcenter_myupload_sum));
		assertEquals("1张", text(a, R.id.tv_personalcenter_mymyshare_sum));
		assertEquals("2张", text(a, R.id.tv_personalcenter_mydownload_sum));
		ImageView head = (ImageView) a.findViewById(R.id.iv_personalcenter_accountsetting);
		// The ratio check holds for any scale of the 3:2 thumb, for example 120x80: 2 × 120 = 240
		// = 3 × 80.
		waitUntil(() -> head.getDrawable() instanceof BitmapDrawable // the 240x160 thumb, halved once the head is laid out
				&& 2 * ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 3 * ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight());
		open(a, R.id.iv_setting, SettingActivity.class);
		a.findViewById(R.id.iv_personalcenter_accountsetting).performClick();
		// The account screen receives the loaded user as a serializable extra.
		UserInfo info = (UserInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("userinfo");
		assertEquals(U, info.getUserName());
	}

	@Test
	public void myUploadsPageByMarkAndOpenViewer() throws Exception {
		// The first 12 backend wallpapers are added to U's uploads, so the uploads fill more than
		// one page.
		for (BackendServer.Wallpaper w : backend.wallpapers().subList(0, 12)) {
			w.uploader = U;
		}
		ActivityController<PersonalCenterActivity> c = centre(U);
		c.get().findViewById(R.id.tv_personalcenter_myupload_name).performClick();
		ActivityController<MyContentActivity> m = Robolectric.buildActivity(MyContentActivity.class,
				shadowOf(c.get()).getNextStartedActivity()).setup();
		MyContentActivity my = m.get();
		assertEquals("我的上传", text(my, R.id.tv_title));
		PullToRefreshGridView pull = (PullToRefreshGridView) my.findViewById(R.id.gv_mydownload);
		GridView grid = pull.getRefreshableView();
		// The first page holds PAGE items; the pull-up must fetch the rest in backend order.
		waitUntil(() -> grid.getCount() == BackendServer.PAGE);
		pullUp(pull);
		List<BackendServer.Wallpaper> uploads = backend.uploadsOf(U);
		waitUntil(() -> grid.getCount() == uploads.size());
		for (int i = 0; i < uploads.size(); i++) {
			assertEquals(uploads.get(i).contentId, ((ImageContent) grid.getItemAtPosition(i)).getContentId());
		}
		ConnectivityManager net = (ConnectivityManager) my.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = net.getActiveNetworkInfo();
		// Offline, a pull must end without changing the list; the network is restored before the
		// click.
		shadowOf(net).setActiveNetworkInfo(null);
		pull(pull, true);
		shadowOf(net).setActiveNetworkInfo(info);
		// Position 12 reaches the viewer as a string extra.
		grid.performItemClick(null, 12, 12);
		assertEquals("12", shadowOf(my).getNextStartedActivity().getStringExtra("position"));
		// back from the viewer, then to the centre: both reload
		backend.wallpapers().get(20).uploader = U;
		m.pause().stop().restart().start().resume();
		c.pause().stop().restart().start().resume();
		waitUntil(() -> text(c.get(), R.id.tv_personalcenter_myupload_sum).equals(backend.uploadsOf(U).size() + "张"));
	}

	@Test
	public void emptyUserShowsNoResultViews() {
		// An empty nickname must fall back to placeholder text.
		backend.userByName("13800000001").nickName = "";
		PersonalCenterActivity a = centre("13800000001").get();
		assertEquals("您还没有昵称", text(a, R.id.tv_personalcenter_name));
		assertEquals("0张", text(a, R.id.tv_personalcenter_mydownload_sum));
		// With no icon URL the head keeps the bundled drawable.
		assertEquals(R.drawable.personalcenter_head, shadowOf(((ImageView) a
				.findViewById(R.id.iv_personalcenter_accountsetting)).getDrawable()).getCreatedFromResId());
		for (int id : new int[] { R.id.tv_personalcenter_mycollect_name, R.id.tv_personalcenter_myshare_name }) {
			// Each content screen's title repeats the label that opened it.
			MyContentActivity my = open(a, id, MyContentActivity.class);
			assertEquals(text(a, id), text(my, R.id.tv_title));
			waitUntil(() -> my.findViewById(R.id.rl_noresult).getVisibility() == View.VISIBLE);
		}
		MydownloadActivity down = open(a, R.id.tv_personalcenter_mydownload_name, MydownloadActivity.class);
		// Downloads come from files, so the empty view is visible at once without waiting.
		assertEquals(View.VISIBLE, down.findViewById(R.id.rl_noresult).getVisibility());
	}

	@Test
	public void downloadsOpenViewerAndDelete() throws Exception {
		File first = png("a.png");
		File second = png("b.png");
		ActivityController<PersonalCenterActivity> c = centre(U);
		MydownloadActivity down = open(c.get(), R.id.tv_personalcenter_mydownload_name, MydownloadActivity.class);
		GridView grid = (GridView) down.findViewById(R.id.gv_mydownload);
		waitUntil(() -> !grid.isLayoutRequested());
		// Cells are 160 dp tall, converted by density, for example 240 px at density 1.5.
		assertEquals(Math.round(160 * down.getResources().getDisplayMetrics().density), grid.getChildAt(1).getHeight());
		grid.performItemClick(null, 1, 1);
		Intent viewer = shadowOf(down).getNextStartedActivity();
		// The viewer gets file paths in grid order, and item 1 is the second file.
		assertEquals(second.getPath(), ((List<?>) viewer.getSerializableExtra("listImage")).get(1));
		Activity image = Robolectric.buildActivity(ImageContentActivity.class, viewer).setup().get();
		// The viewer hides its progress bar once the local image has loaded.
		waitUntil(() -> image.findViewById(R.id.pb_imagecontent_image).getVisibility() == View.GONE);
		for (File file : new File[] { first, second }) {
			// Position 0 is long-clicked each time, because after the first delete the second file
			// moves to the front.
			grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			// The dialog offers the delete option first, and its confirm button then removes the
			// file.
			tap(dialog, "确定从手机删除？");
			tap(dialog, "确定");
			assertFalse(file.exists());
		}
		assertEquals(0, grid.getCount());
		assertEquals(View.VISIBLE, down.findViewById(R.id.rl_noresult).getVisibility());
		// Returning to the centre recounts the files, now none.
		c.pause().stop().restart().start().resume();
		assertEquals("0张", text(c.get(), R.id.tv_personalcenter_mydownload_sum));
	}
}
