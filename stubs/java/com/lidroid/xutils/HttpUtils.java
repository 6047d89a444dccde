// Stand-in for the outside xUtils 2 library, written for this project: the app's HTTP entry point.
package com.lidroid.xutils;

import java.io.File;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {
	public HttpHandler send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		return HttpHandler.send(method, url, params, callBack);
	}

	public HttpHandler download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		return HttpHandler.download(url, target, autoResume, autoRename, callBack);
	}
}
