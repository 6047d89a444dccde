package com.milemex.wallpaper.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 清除缓存
 */
public class DataCleanManager {

	// 清空应用的缓存目录和传入的各个目录
	public static void cleanApplicationData(Context context, String... filepath) {
		cleanFolder(context.getCacheDir());
		cleanFolder(context.getExternalCacheDir());
		if (filepath != null) {
			for (String path : filepath) {
				if (path != null) {
					cleanFolder(new File(path));
				}
			}
		}
	}

	// 删除目录里的所有内容，目录本身保留
	private static void cleanFolder(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory() && !isLink(file)) {
				cleanFolder(file);
			}
			file.delete();
		}
	}

	// 链接只删链接本身，不进入它指向的目录
	private static boolean isLink(File file) {
		try {
			File inParent = new File(file.getParentFile().getCanonicalFile(),
					file.getName());
			return !inParent.getCanonicalFile().equals(inParent.getAbsoluteFile());
		} catch (IOException e) {
			return true;
		}
	}

}
