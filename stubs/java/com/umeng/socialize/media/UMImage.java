// Stand-in for the outside Umeng share library, written for this project: an image to share, by address or file.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage implements UMediaObject {
	private final String source;

	public UMImage(Context context, String url) {
		this.source = url;
	}

	public UMImage(Context context, File file) {
		this.source = file.getPath();
	}
}
