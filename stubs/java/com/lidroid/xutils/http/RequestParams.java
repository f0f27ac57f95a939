// Replacement for xUtils 2's RequestParams: query string parameters and file parts of a multipart body.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> queryParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		// A repeated name replaces the earlier value; xUtils keeps both.
		queryParams.put(name, value);
	}

	public void addBodyParameter(String key, File file) {
		fileParams.put(key, file);
	}

	public Map<String, String> getQueryStringParams() {
		return queryParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
