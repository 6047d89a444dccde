// Stand-in for the outside xUtils 2 library, written for this project: loads a bitmap off the main thread into a view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-bitmap-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});
	private static final int PROGRESS_STEP = 64 * 1024;

	private final Context context;
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
		config.setBitmapConfig(bitmapConfig);
	}

	/** Shows the loading image, then the bitmap through callBack.onLoadCompleted, or the failed image. */
	public <T extends View> void display(final T container, final String uri,
			final DefaultBitmapLoadCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		show(container, loadingImage);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(uri, main, container, callBack);
				} catch (IOException | RuntimeException e) {
					Log.w("BitmapUtils", "cannot load " + uri, e);
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callBack.onLoadCompleted(container, uri, result, config, BitmapLoadFrom.URI);
						} else {
							show(container, loadFailedImage);
						}
					}
				});
			}
		});
	}

	private <T extends View> Bitmap load(final String uri, Handler main, final T container,
			final DefaultBitmapLoadCallBack<T> callBack) throws IOException {
		InputStream in;
		final long total;
		String lower = uri.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				conn.disconnect();
				throw new IOException(code + " " + conn.getResponseMessage());
			}
			total = conn.getContentLengthLong();
			in = conn.getInputStream();
		} else {
			File file = new File(lower.startsWith("file://") ? uri.substring(7) : uri);
			total = file.length();
			in = new FileInputStream(file);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			long reported = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
				if (bytes.size() - reported >= PROGRESS_STEP) {
					reported = bytes.size();
					final long current = reported;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(container, uri, config, total, current);
						}
					});
				}
			}
		} finally {
			in.close();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config.getBitmapConfig();
		return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size(), options);
	}

	private void show(View container, int resId) {
		if (resId == 0) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(context.getDrawable(resId));
		} else {
			container.setBackground(context.getDrawable(resId));
		}
	}
}
