/*
 * Static client for a remote REST service that covers user lookup, user locale, the single sign-on
 * setting and permission checks. Each method builds a path under /rws/EipWS, encodes the caller's
 * values, calls RESTUtils.get or post, and turns the reply into a MapBean, a JSONObject or a plain
 * string. Apart from the IOException that isSSOAuth absorbs, failures reach the caller as
 * exceptions thrown by RESTUtils. The only shared state is the cached sign-on flag.
 */
package com.ixvito.base.eipwsclient.rest;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class EipWS {
	private static final Logger log = LoggerFactory.getLogger(EipWS.class);

	/**
	 * Null until the first successful reply; after that the answer is kept for the life of the
	 * class and the server is not asked again.
	 */
	private static Boolean ssoAuth = null;

	/**
	 * URLEncoder does form encoding, which turns spaces into '+', so those are rewritten for use
	 * in a path: "a b+c" becomes "a%20b%2Bc", because the literal plus was already escaped before
	 * the replace.
	 */
	private static String encodePathSegment(String value)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	public static boolean isSSOAuth() throws Exception {
		if (ssoAuth == null) {
			log.info("check sso auth setting from eip");
			String jsonStr;
			// Only an IOException falls back to false, and that is not cached. Boolean.valueOf
			// gives false for any text other than "true" in any case.
			try {
				jsonStr = RESTUtils.get("/rws/EipWS/ssoAuth", null);
			} catch (IOException e) {
				return false;
			}
			ssoAuth = Boolean.valueOf(jsonStr);
		}

		return ssoAuth;
	}

	public static MapBean getUserInfo(String loginId) throws Exception {
		String jsonStr = RESTUtils.get("/rws/EipWS/user/"
				+ encodePathSegment(loginId), null);
		MapBean user = RESTUtils.jsonToMapBean(jsonStr);
		// jsonToMapBean maps an absent key, or an object flagged "@nil", to null, so either case
		// means no such user and the method returns null.
		if (user.get("user_id") == null) {
			return null;
		}

		Object idGhr = user.get("id_ghr");
		// When the parser produced an Integer, the value is widened so that id_ghr holds a Long;
		// for example, 42 becomes 42L.
		if (idGhr instanceof Integer) {
			int idGhrInt = ((Integer) idGhr).intValue();
			user.put("id_ghr", (long) idGhrInt);
		}

		return user;
	}

	/**
	 * Same handling as getUserInfo, but the user is looked up by gHrId.
	 */
	public static MapBean getUserInfoByGHrId(String gHrId) throws Exception {
		String jsonStr = RESTUtils.get("/rws/EipWS/gUserInfo/"
				+ encodePathSegment(gHrId), null);
		MapBean user = RESTUtils.jsonToMapBean(jsonStr);
		if (user.get("user_id") == null) {
			return null;
		}

		Object idGhr = user.get("id_ghr");
		if (idGhr instanceof Integer) {
			int idGhrInt = ((Integer) idGhr).intValue();
			user.put("id_ghr", (long) idGhrInt);
		}

		return user;
	}

	public static String getUserLocale(String userId) throws Exception {
		String jsonStr = RESTUtils.get("/rws/EipWS/userLocale/"
				+ encodePathSegment(userId), null);
		JSONObject json = new JSONObject(jsonStr);
		
		// Returns null when the reply has no locale key.
		return json.optString("locale", null);
	}
	
	/**
	 * Posts the user, URL and desktop id as a JSON body and returns the parsed reply; a reply that
	 * is not a JSON object throws JSONException.
	 */
	public static JSONObject getUserCurrentOpCF(String userId,// NOSONAR
			String url, String desktopId) throws Exception { // NOSONAR
		JSONObject jsonForSend = new JSONObject(); // NOSONAR

		jsonForSend.put("userId", userId);
		jsonForSend.put("url", url);
		jsonForSend.put("did", desktopId);

		String jsonStrForSend = jsonForSend.toString();

		String jsonStr = RESTUtils.post("/rws/EipWS/currentOpCF",
				jsonStrForSend);
		log.debug("jsonStr={}", jsonStr);
		return new JSONObject(jsonStr);
	}

	public static JSONObject checkPermission(String userId, String url, // NOSONAR
			String sessionId, String remoteIpInfo, String desktopId)
			throws Exception {
		// Both logging switches are read from local configuration on every call and sent with the
		// request, so a configuration change takes effect on the next check.
		boolean writeMenuLog = BaseConf.isUserMenuVisitLogEnabled();
		boolean writeUrlLog = BaseConf.isUserUrlVisitLogEnabled();

		JSONObject jsonForSend = new JSONObject(); // NOSONAR

		jsonForSend.put("userId", userId);
		jsonForSend.put("url", url);
		jsonForSend.put("sessionId", sessionId);
		jsonForSend.put("remoteIpInfo", remoteIpInfo);
		jsonForSend.put("writeMenuLog", writeMenuLog);
		jsonForSend.put("writeUrlLog", writeUrlLog);
		jsonForSend.put("did", desktopId);

		String jsonStrForSend = jsonForSend.toString();

		String jsonStr = RESTUtils.post("/rws/EipWS/checkPermission",
				jsonStrForSend);
		log.debug("jsonStr={}", jsonStr);
		return new JSONObject(jsonStr);
	}

	public static String getUserPermission(String userId, String url) // NOSONAR
			throws Exception {
		// The user id goes into the path and the URL into the v query parameter; for example, user
		// "u1" and "/a b" give /rws/EipWS/userPermission/u1?v=%2Fa+b. The raw reply string is
		// returned unparsed.
		String jsonStr = RESTUtils.get("/rws/EipWS/userPermission/"
				+ encodePathSegment(userId)
				+ "?v=" + URLEncoder.encode(url, "UTF-8"), null);
		return jsonStr;
	}

	public static String getUserPermission(String userId, String menuId, String url) // NOSONAR
			throws Exception {
		// Same request, with the menu id added as the m parameter before v.
		String jsonStr = RESTUtils.get("/rws/EipWS/userPermission/"
				+ encodePathSegment(userId)
				+ "?m=" + URLEncoder.encode(menuId, "UTF-8") + "&v="
				+ URLEncoder.encode(url, "UTF-8"), null);
		return jsonStr;
	}
	
	public static String getDirectAccessURL(String url) // NOSONAR
			throws Exception {
		String jsonStr = RESTUtils.get("/rws/EipWS/getDirectAccessURL?v="
				+ URLEncoder.encode(url, "UTF-8"), null);
		JSONObject json = new JSONObject(jsonStr);
		// getString throws JSONException when the reply has no url key.
		return json.getString("url");
	}

	public static List<MapBean> getCompPermission(String userId,
			String contextPath) throws Exception {
		// Expects an object whose d member is an array of objects, each turned into a MapBean in
		// order; getFactPermission reads the same shape.
		String jsonStr = RESTUtils.get("/rws/EipWS/compPermission/"
				+ encodePathSegment(userId)
				+ "?v=" + URLEncoder.encode(contextPath, "UTF-8"), null); // NOSONAR
		JSONObject json = new JSONObject(jsonStr);
		return RESTUtils.jsonToMapBeans(json.getJSONArray("d"));
	}

	public static List<MapBean> getFactPermission(String userId,
			String contextPath) throws Exception {
		String jsonStr = RESTUtils.get("/rws/EipWS/factPermission/"
				+ encodePathSegment(userId)
				+ "?v=" + URLEncoder.encode(contextPath, "UTF-8"), null); // NOSONAR
		JSONObject json = new JSONObject(jsonStr);
		return RESTUtils.jsonToMapBeans(json.getJSONArray("d"));
	}

}
