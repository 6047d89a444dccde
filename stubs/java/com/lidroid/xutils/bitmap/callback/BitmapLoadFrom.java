// Stand-in for the outside xUtils 2 library, written for this project: where a bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/** Read from its uri: an http(s) address or a local file. */
	URI
}
