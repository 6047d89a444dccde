/*
 * Measures a file or folder tree recursively and formats a byte count for display.
 */
package com.milemex.wallpaper.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小
 */
public class CacheSize {

	// 目录的大小（字节），包括子目录
	public long getFolderSize(File file) {
		// A null or missing path counts as 0 bytes, and a folder that cannot be listed also adds
		// nothing.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	// 格式化大小；没有缓存时与清除后的显示一致，为 0MB
	public String getFormatSize(long size) {
		if (size <= 0) {
			return "0MB";
		}
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int i = 0;
		// Divides until the value is below 1024 or GB is reached. For example, 1572864 bytes gives
		// 1536 KB, then 1.5, which is shown as "1.5MB" after the trailing zero is stripped.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString() + units[i];
	}

}
