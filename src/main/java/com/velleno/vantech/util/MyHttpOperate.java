/*
 * Sends HTTP GET and POST requests with Apache HttpClient and returns the response body as a
 * string, or "-1" on failure. request runs requestGet or requestPost on the cached thread pool of
 * DevicesManage and reports to a Handler. what is 1 with the body in obj, or -1 when the result
 * equals "-1". requestGet turns a flat JSON object into a URL-encoded query string, while
 * requestPost sends the JSON text as the body. service instead converts the JSON into name/value
 * pairs for HttpOperate.getEntity. Both request methods use 10-second timeouts and a new client
 * per call, and send Digest-style credentials from ErpConstants when a user name is set.
 */
package com.velleno.vantech.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welteren.core.utils.HttpOperate;
import com.welteren.erp.constants.ErpConstants;
import com.welteren.gcd10000.core.global.DevicesManage;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send HTTP Message
 * 
 * 
 */
public class MyHttpOperate {
	private static final String TAG = MyHttpOperate.class.getSimpleName();

	/**
	 * In milliseconds; applied as the socket read timeout.
	 */
	private static final int REQUEST_TIMEOUT = 10 * 1000;// 设置等待数据超时10秒钟
	/**
	 * In milliseconds; applied as the connection timeout.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟

	/**
	 * Any methodType other than METHOD_POST is sent as GET by request.
	 */
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	public static void request(final Handler handler, final String mUrl,
			final int methodType, final String jsonParams) {
		// The network call runs off the caller's thread; the Handler delivers the Message on its
		// own looper.
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Message message = handler.obtainMessage();
					message.what = -1;

					String result = null;

					if (methodType == METHOD_POST) {
						result = requestPost(mUrl, jsonParams);
					} else {
						result = requestGet(mUrl, jsonParams);
					}

					// A server body that is literally "-1" is reported the same way as a failure.
					if (String.valueOf(-1).equals(result)) {
						message.what = -1;
					} else {
						message.what = 1;
						message.obj = result;
					}

					message.sendToTarget();

				} catch (Exception e) {
					Log.e("MyHttpOperate", e.toString());
				}

			}
		});
	}

	public static String service(String mUrl, int methodType, String jsonParams) {
		// Stays "-1" when the JSON fails to parse or the request throws.
		String result = String.valueOf(-1);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (jsonParams != null && !"".equals(jsonParams)) {
				JSONObject jsonObj = new JSONObject(jsonParams);
				// Only top-level keys are read, and each value is fetched with getString, so
				// nested values are sent as their JSON text.
				Iterator<?> it = jsonObj.keys();
				while (it.hasNext()) {
					Object keyObj = it.next();
					String valueStr = jsonObj.getString(keyObj.toString());
					NameValuePair nameValuePair = new BasicNameValuePair(
							keyObj.toString(), valueStr);
					params.add(nameValuePair);
				}
			}
			HttpEntity entity = HttpOperate.getEntity(mUrl, params, methodType);

			result = EntityUtils.toString(entity);
		} catch (Exception e) {
			Log.e(TAG, "exception" + e.toString(), e);
		}
		return result;
	}

	public static String requestGet(String mUrl, String jsonParams) {
		DefaultHttpClient hc = null;
		try {
			/* 请求超时 */
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					CONNECT_TIMEOUT);
			/* 读取超时 */
			HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);

			hc = new DefaultHttpClient(httpParameters);
			// Sets the same 10-second limits again through the client's own parameters, using the
			// literal parameter names.
			hc.getParams().setParameter("http.connection.timeout",
					CONNECT_TIMEOUT);
			hc.getParams().setParameter("http.socket.timeout", REQUEST_TIMEOUT);

			if (ErpConstants.WELTEREN_USERNAME != null) {
				AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
				authSchemeRegistry.register("Digest",
						new DigestSchemeFactory());
				UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(
						ErpConstants.WELTEREN_USERNAME,
						ErpConstants.WELTEREN_PASSWORD);

				// set authenticationpolicy
				hc.getCredentialsProvider().setCredentials(AuthScope.ANY,
						usernamePasswordCredentials);
			}

			HttpGet hpg = new HttpGet(mUrl);

			hpg.addHeader("Content-Type", "application/json;charset=utf-8;");
			if (jsonParams != null && !"".equals(jsonParams)) {
				try {
					JSONObject jsonObj = new JSONObject(jsonParams);
					Iterator<?> it = jsonObj.keys();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					while (it.hasNext()) {
						Object keyObj = it.next();
						String valueStr = jsonObj.getString(keyObj.toString());
						NameValuePair nameValuePair = new BasicNameValuePair(
								keyObj.toString(), valueStr);
						params.add(nameValuePair);
					}
					// The pairs are form-encoded in UTF-8, so {"a":"1","b":"x y"} becomes
					// "a=1&b=x+y".
					UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
							params, "UTF-8");
					String encParams = EntityUtils
							.toString(urlEncodedFormEntity);
					// The query is always joined with "?", so mUrl is expected to carry no query
					// of its own.
					URI uri = new URI(hpg.getURI().toString() + "?"
							+ encParams);
					hpg.setURI(uri);
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
			}
			HttpResponse resp = hc.execute(hpg);
			/* 若状态码为200 ok */
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 读返回数据 */
				return EntityUtils.toString(resp.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, "exception" + e.toString(), e);
		} finally {
			if (hc != null) {
				// Shutting down the manager closes this client's connections; every call builds a
				// new client.
				hc.getConnectionManager().shutdown();
			}
		}
		return String.valueOf(-1);
	}

	public static String requestPost(String url, String jsonParams) {
		DefaultHttpClient hc = null;
		try {
			/* 请求超时 */
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					CONNECT_TIMEOUT);
			/* 读取超时 */
			HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);

			hc = new DefaultHttpClient(httpParameters);
			hc.getParams().setParameter("http.connection.timeout",
					CONNECT_TIMEOUT);
			hc.getParams().setParameter("http.socket.timeout", REQUEST_TIMEOUT);

			if (ErpConstants.WELTEREN_USERNAME != null) {
				AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
				authSchemeRegistry.register("Digest",
						new DigestSchemeFactory());
				UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(
						ErpConstants.WELTEREN_USERNAME,
						ErpConstants.WELTEREN_PASSWORD);

				// set authenticationpolicy
				hc.getCredentialsProvider().setCredentials(AuthScope.ANY,
						usernamePasswordCredentials);
			}

			/* 建立HTTPPost对象 */
			HttpPost hpost = new HttpPost(url);
			/* 添加请求参数到请求对象 */
			hpost.addHeader("Content-Type", "application/json;charset=utf-8;");
			// With empty or null jsonParams, the POST is sent with no body.
			if (jsonParams != null && !"".equals(jsonParams)) {
				// The JSON text is sent unchanged as a UTF-8 body, not converted into form fields.
				StringEntity se = new StringEntity(jsonParams, HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json;charset=utf-8;");
				hpost.setEntity(se);
			}
			HttpResponse resp = hc.execute(hpost);
			/* 若状态码为200 ok */
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 读返回数据 */
				return EntityUtils.toString(resp.getEntity(), "UTF-8");
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		}
		return String.valueOf(-1);
	}
}
