// Stand-in for the outside xUtils 2 library, written for this project: loads a bitmap into a view, handing on to universal-image-loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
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

	/** Shows the loading image, then the bitmap (at full size) through callBack.onLoadCompleted, or the failed image. */
	public <T extends View> void display(final T container, final String uri,
			final DefaultBitmapLoadCallBack<T> callBack) {
		show(container, loadingImage);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).bitmapConfig(config.getBitmapConfig()).build();
		ImageLoader.getInstance().loadImage(uri.startsWith("/") ? "file://" + uri : uri, null, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// Always reports BitmapLoadFrom.URI, even when universal-image-loader
						// serves the image from its disk cache, whereas xUtils tells apart memory
						// cache, disk cache and uri.
						callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// On failure the stub shows the failed image itself and tells callBack
						// nothing, whereas in xUtils the callback's onLoadFailed receives the
						// failed drawable.
						show(container, loadFailedImage);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						callBack.onLoading(container, uri, config, total, current);
					}
				});
	}

	private void show(View container, int resId) {
		if (resId == 0) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageResource(resId);
		} else {
			container.setBackgroundResource(resId);
		}
	}
}
