// Stand-in for the outside xUtils 2 library, written for this project: why a request failed.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
