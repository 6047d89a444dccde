/*
 * Downloads a recommended app's package and shows the progress on a given TextView. The service
 * does no work of its own: it can't be bound, and START_NOT_STICKY means it isn't restarted after
 * being killed. The download runs through the static downNewFile.
 */
package com.milemex.wallpaper.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.milemex.wallpaper.application.BaseApplication;

import java.io.File;

/**
 * 推荐应用的下载
 */
public class DownLoadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	// 下载应用安装包到存储卡，进度显示在 textView 上
	public static void downNewFile(String url, int id, String name,
			final TextView textView) {
		// A name of "demo" gives <external storage>/milemex/apk/demo.apk.
		final File target = new File(Environment.getExternalStorageDirectory(),
				"milemex/apk/" + name + ".apk");
		BaseApplication.getApplication().getHttpUtils()
				.download(url, target.getPath(), true, false,
						new RequestCallBack<File>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								// An unknown length (total 0 or less) leaves the text unchanged.
								// 500 of 2000 bytes shows "25%"; the math is done in long.
								if (total > 0) {
									textView.setText((int) (current * 100 / total) + "%");
								}
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								textView.setText("下载完成");
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// The partial file is removed before the failure text appears.
								target.delete();
								textView.setText("下载失败");
							}
						});
	}
}
