// Stand-in for the outside xUtils 2 library, written for this project: a finished request's result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
