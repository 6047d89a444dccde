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
import java.util.HashSet;
import java.util.Set;

/**
 * 推荐应用的下载
 */
public class DownLoadService extends Service {
	// 正在下载的应用 id
	private static Set<Integer> downloading = new HashSet<Integer>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	// 下载应用安装包到存储卡，进度显示在 textView 上
	public static void downNewFile(String url, final int id, String name,
			final TextView textView) {
		if (url == null || downloading.contains(id)) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(),
				"milemex/apk");
		String fileName = (name == null || name.trim().equals("")) ? "app_" + id
				: name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
		final File target = new File(dir, fileName + ".apk");
		downloading.add(id);
		BaseApplication.getApplication().getHttpUtils()
				.download(url, target.getPath(), true, false,
						new RequestCallBack<File>() {
							@Override
							public void onStart() {
								textView.setText("0%");
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								if (total > 0) {
									textView.setText((int) (current * 100 / total) + "%");
								}
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								downloading.remove(id);
								textView.setText("下载完成");
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								downloading.remove(id);
								target.delete();
								textView.setText("下载失败");
							}
						});
	}
}
