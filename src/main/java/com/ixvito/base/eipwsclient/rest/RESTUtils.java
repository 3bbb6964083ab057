/*
 * Shared HTTP layer for the REST clients in this package. get and post both go through send, which
 * resolves relative paths against the configured service host and context path, writes any body as
 * UTF-8, reads the reply, and turns error replies into exceptions. The jsonToMapBean helpers then
 * convert reply objects into MapBeans and map "@nil" markers to null.
 */
package com.ixvito.base.eipwsclient.rest;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RESTUtils { // NOSONAR
	private static enum TYPE {
		GET, POST
	}

	private static final Logger log = LoggerFactory.getLogger(RESTUtils.class);

	static String get(String uri, String data) throws Exception {// NOSONAR
		return send(uri, data, TYPE.GET);
	}

	static String post(String uri, String data) throws Exception {
		return send(uri, data, TYPE.POST);
	}

	/**
	 * @param uri
	 *            如"/rws/EipWS/getDirectAccessURL", 或
	 *            http://localhost:8080/eip/rws/EipWS/getDirectAccessURL
	 * @throws Exception
	 */
	private static String send(String uri, String data, TYPE type) // NOSONAR
			throws Exception {
		String realUri;
		// Absolute http or https URIs are used as given; anything else is appended to host plus
		// context path, so "/rws/x" becomes BaseConf.getServiceHost() +
		// BaseConf.getEipContextPath() + "/rws/x".
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			realUri = uri;
		} else {
			realUri = BaseConf.getServiceHost() + BaseConf.getEipContextPath()
					+ uri;
		}

		// For a GET, data becomes the query string only when the URI has none yet, so get("/x",
		// "a=1") requests "/x?a=1". If a query is already present, data stays set and is written
		// as a body below.
		if (data != null && type == TYPE.GET && realUri.indexOf("?") < 0) {
			realUri += "?" + data;
			data = null;
		}
		URL url = new URL(realUri);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(type == TYPE.GET ? "GET" : type == TYPE.POST ? "POST"
				: "unknown");
		if (data != null) {
			conn.setDoOutput(true);
			// The JSON content type is declared only for non-GET requests.
			if (type != TYPE.GET) {
				conn.setRequestProperty("Content-Type", "application/json");
			}
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream(), "UTF-8");
			wr.write(data);
			wr.flush();
		}
		conn.connect();

		int status = conn.getResponseCode();
		InputStream is;
		// Non-200 replies come from the error stream, which may be null. Then an IOException
		// carrying the status is thrown.
		if (status == 200) {
			is = conn.getInputStream();
		} else {
			is = conn.getErrorStream();
		}
		if (is == null) {
			conn.disconnect();
			throw new IOException("HTTP " + status);
		}
		byte[] bytes;
		// The finally block closes the stream and releases the connection even when reading fails.
		try {
			bytes = IOUtils.toByteArray(is);
		} finally {
			is.close();
			conn.disconnect();
		}
		String s = new String(bytes, "UTF-8");

		if (status == 200) { // NOSONAR
			// a JSON object carrying these keys reports a server-side exception
			if (!s.isEmpty() && s.charAt(0) == '{') {
				JSONObject json = new JSONObject(s);
				String msg = json.optString("pcck0base_ex_msg", null);
				if (msg != null) {
					// The class name must then be present, or getString throws JSONException; the
					// class is loaded without being initialized.
					String clzName = json.getString("pcck0base_ex_class");
					Class<?> clz = Class.forName(clzName, false,
							RESTUtils.class.getClassLoader());
					// A name that is not an Exception subtype yields an IOException carrying the
					// message instead.
					if (!Exception.class.isAssignableFrom(clz)) {
						throw new IOException(msg);
					}
					Class<? extends Exception> exceptionClass = clz
							.asSubclass(Exception.class);
					// The class needs a public constructor that takes one String; otherwise
					// getConstructor throws NoSuchMethodException in place of the rebuilt
					// exception.
					Constructor<? extends Exception> constructor = exceptionClass
							.getConstructor(String.class);
					Exception e = constructor.newInstance(msg);
					// The rebuilt exception propagates out of get or post with the server's
					// message.
					throw e;
				}
			}
			return s;
		}
		// A non-200 reply with a body is thrown as an IOException whose message is the raw body.
		throw new IOException(s); // NOSONAR
	}

	private static MapBean jsonToMapBean(JSONObject json) throws JSONException {
		MapBean bean = new MapBean();
		String[] names = JSONObject.getNames(json);
		if (names != null) {
			for (String name : names) {
				Object value = json.opt(name);
				if (value instanceof JSONObject) {
					JSONObject jsonV = (JSONObject) value;
					if (jsonV.optBoolean("@nil", false)) {
						bean.putAsInitial(name, null);
					} else {
						bean.putAsInitial(name, value);
					}
				} else {
					bean.putAsInitial(name, value);
				}
			}
		}

		return bean;
	}

	/**
	 * Text that is not a JSON object throws JSONException.
	 */
	public static MapBean jsonToMapBean(String jsonStr) throws JSONException { // NOSONAR
		JSONObject data = new JSONObject(jsonStr);
		return jsonToMapBean(data);
	}

	/**
	 * Converts each JSON object of the array into a MapBean.
	 */
	public static List<MapBean> jsonToMapBeans(JSONArray json)// NOSONAR
			throws JSONException { // NOSONAR
		// An empty array gives an empty list; an element that is not an object makes getJSONObject
		// throw.
		List<MapBean> beans = new ArrayList<MapBean>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject data = json.getJSONObject(i);
			MapBean bean = jsonToMapBean(data);
			beans.add(bean);
		}

		return beans;
	}

	/**
	 * Manual check that performs one user lookup through get with a relative path and prints the
	 * raw reply.
	 */
	public static void main(String[] args) throws Exception {
		JSONObject json = new JSONObject(); // NOSONAR

		String url = "http://localhost:8080/eip/eip/setting/eipUser.zul"; // NOSONAR

		System.out.println("EipWS.getUserInfo:");

		String jsonStr = RESTUtils.get("/rws/EipWS/user/test.user@mail.example",
				null);

		System.out.println(jsonStr);
	}

}
