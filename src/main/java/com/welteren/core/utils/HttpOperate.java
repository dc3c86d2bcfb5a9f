/*
 * Sends one blocking request with UTF-8 form-encoded parameters and returns the response entity
 * unread. Any network or encoding failure propagates to the caller as an exception.
 */
package com.welteren.core.utils;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 表单参数的 HTTP 请求; methodType 2 为 POST, 其它为 GET (参数放在查询串里)
 */
public class HttpOperate {

	public static HttpEntity getEntity(String url, List<NameValuePair> params, int methodType) throws Exception {
		HttpUriRequest request;
		if (methodType == 2) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		} else {
			// An empty list leaves the URL as it is. For example, params a=1 and b="x y" produce
			// url?a=1&b=x+y.
			request = new HttpGet(params.isEmpty() ? url : url + "?" + URLEncodedUtils.format(params, "UTF-8"));
		}
		// A new DefaultHttpClient is created for every call, and only the entity of the response
		// is handed back.
		return new DefaultHttpClient().execute(request).getEntity();
	}
}
