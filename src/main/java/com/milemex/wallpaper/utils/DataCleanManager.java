/*
 * Empties the app's internal and external cache folders plus any extra paths passed in, deleting
 * contents depth-first and leaving the top folders in place.
 */
package com.milemex.wallpaper.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	// 清空应用的缓存目录和传入的各个目录
	public static void cleanApplicationData(Context context, String... filepath) {
		cleanFolder(context.getCacheDir());
		cleanFolder(context.getExternalCacheDir());
		for (String path : filepath) {
			cleanFolder(new File(path));
		}
	}

	// 删除目录里的所有内容，目录本身保留
	private static void cleanFolder(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Children are emptied first because File.delete() removes a folder only once it is
			// empty; for a plain file, listFiles returns null and the recursion returns at once.
			cleanFolder(file);
			file.delete();
		}
	}

}
