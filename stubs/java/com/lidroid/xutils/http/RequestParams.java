// Stand-in for the outside xUtils 2 library, written for this project: headers and body of one request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

public class RequestParams {
	final List<String[]> headers = new ArrayList<String[]>();
	final Map<String, File> files = new LinkedHashMap<String, File>();
	HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/** The file's bytes are sent after the body entity's, as the backend reads an upload (JSON, NUL, file). */
	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}
}
