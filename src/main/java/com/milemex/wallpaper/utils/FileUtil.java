/*
 * File helpers for storage: they check whether external storage is mounted, delete a file and ask
 * the media scanner to rescan its path, list image file names by extension, and turn a file or
 * content URI into a filesystem path.
 */
package com.milemex.wallpaper.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileUtil {
	/**
	 * Extensions are compared after imageType lowercases them, so "PHOTO.JPG" matches "jpg".
	 */
	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg",
			"jpeg", "png", "gif", "bmp", "webp");

	// 存储卡是否可用
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	// 删除文件并通知图库更新
	public static void deleteFile(File file, Context context) {
		if (file.exists()) {
			file.delete();
		}
		// The scan request is sent whether or not the file existed.
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	// 目录下所有图片的文件名，没有则为空数组
	public static String[] getImageNames(String dir) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && IMAGE_TYPES.contains(imageType(file.getName()))) {
					names.add(file.getName());
				}
			}
		}
		// Names are sorted as plain strings, so "10.jpg" comes before "2.jpg".
		String[] result = names.toArray(new String[names.size()]);
		Arrays.sort(result);
		return result;
	}

	// uri 转为文件路径
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A URI with no scheme is treated like a file URI, and its path is returned as is.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String path = null;
		// For content URIs the path is read from the DATA column of the first row; the result is
		// null if the query returns no cursor, no rows, or lacks the column.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (index > -1) {
					path = cursor.getString(index);
				}
			}
			cursor.close();
		}
		return path;
	}

	// 由文件名得到图片类型，如 jpg
	public static String imageType(String path) {
		if (path == null) {
			return "";
		}
		// Only the last path segment is examined, so a dot in a folder name does not count:
		// "a.b/photo" gives "" and "x/pic.PNG" gives "png".
		String name = path.substring(path.lastIndexOf("/") + 1);
		int dot = name.lastIndexOf(".");
		if (dot < 0) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.US);
	}

}
