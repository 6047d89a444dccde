// Stand-in for the outside xUtils 2 library, written for this project: the request methods the app names.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
