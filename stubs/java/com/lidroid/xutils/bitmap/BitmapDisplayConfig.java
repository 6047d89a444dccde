// Stand-in for the outside xUtils 2 library, written for this project: how BitmapUtils decodes.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}
}
