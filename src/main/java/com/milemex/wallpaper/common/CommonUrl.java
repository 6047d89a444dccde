package com.milemex.wallpaper.common;

import android.os.Environment;

/**
 * 公共路径
 */
public class CommonUrl {

	// 下载的壁纸存放目录（以 / 结尾，后面直接接文件名）
	public static String SDPATH = Environment.getExternalStorageDirectory()
			.getPath() + "/milemex/wallpaper/";

}
