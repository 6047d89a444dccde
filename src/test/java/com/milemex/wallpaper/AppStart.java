/*
 * Launches MainActivity under Robolectric with native graphics, waits for the first grid to fill
 * from the test backend, saves a PNG of the whole window to target/screenshot.png and prints each
 * listed wallpaper's id and source URL. The qualifiers fix a 360x640 dp hdpi screen, so the
 * screenshot always has the same size.
 */
package com.milemex.wallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the launcher activity against the backend stand-in,
 * writes a screenshot of its window to target/screenshot.png and prints what the first grid lists.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gv_newest)).getRefreshableView();
		// Checks for a null adapter before counting, since the grid is read while the data may
		// still be loading.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// A fixed real-time pause, followed by one more pass of the looper, gives image loads time
		// to land before the window is drawn.
		Thread.sleep(1500);
		waitUntil(() -> true);
		View root = activity.getWindow().getDecorView();
		// The bitmap matches the laid-out decor view, and draw renders the whole view tree into
		// it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the file; the target directory must already exist under the
		// working directory, or opening the stream fails.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("First grid (精选) lists " + grid.getAdapter().getCount() + " wallpapers:");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ImageContent content = (ImageContent) grid.getAdapter().getItem(i);
			System.out.println("  " + content.getContentId() + "  " + content.getSourceUrl());
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
