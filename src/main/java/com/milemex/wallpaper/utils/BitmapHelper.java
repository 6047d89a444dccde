/*
 * Writes a bitmap as a full-quality JPEG into a head folder under external storage. Each file is
 * named after the current time in milliseconds, so successive saves do not overwrite each other.
 * USERPICPATH is a shared, settable path for the user's picture; it is not assigned in this class.
 */
package com.milemex.wallpaper.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

	// 用户头像的本地路径
	public static String USERPICPATH;

	// 把剪切后的头像存为 jpg，返回其路径，失败返回 null
	public static String saveCroppedImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(),
				"milemex/head");
		// Missing parent folders are created; if they cannot be made, null is returned before any
		// file is opened.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, "head_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
