/*
 * Wraps the EipWS web service calls for a user's locale, menu access, operation permissions and
 * the operating legal entity and account set (op_fact/op_comp), keeping results in HTTP session
 * attributes named after this class. Read methods look in the session first and call the service
 * only on a miss. The clearCached* methods walk the sessions listed by SessionListener and drop
 * matching entries, so the next read refetches. hasPermission fills a JVM-wide url-to-menu-id map
 * that getPermission then reuses to choose its cache key. getPermission and getEipURL need a
 * current ZK execution.
 */
package com.ixvito.base.zk.util;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.eipwsclient.rest.EipWS;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.servlets.SessionListener;
import com.ixvito.base.util.NetUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.Executions;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.zkoss.zk.ui.Execution;

public class EipUtils {

	private static final Logger log = LoggerFactory.getLogger(EipUtils.class);

	/**
	 * With false, getUserLocale and hasPermission call the service on every request instead of
	 * reusing session values.
	 */
	private static final boolean shouldCache = true;

	private static final String LOCALE_KEY = EipUtils.class.getName() + ".LOCALE_KEY";
	private static final String PERMISSION_KEY = EipUtils.class.getName() + ".PERMISSION_KEY";
	private static final String OP_PERMISSION_KEY = EipUtils.class.getName() + ".OP_PERMISSION_KEY";
	/**
	 * Shared by all sessions: maps a menu url to the id the service returned, with "" stored when
	 * it returned none, so null means "never looked up" and "" means "looked up, no id".
	 */
	private static final ConcurrentHashMap<String, String> urlToId = new ConcurrentHashMap<String, String>();

	/**
	 * Prefixes, not full names: the stored attributes append "_" and the desktop id, which is why
	 * clearCachedOpCF removes them by prefix match.
	 */
	private static final String CURRENT_OP_FACT_KEY = EipUtils.class.getName() + ".CURRENT_OP_FACT_KEY";
	private static final String CURRENT_OP_COMP_KEY = EipUtils.class.getName() + ".CURRENT_OP_COMP_KEY";
	/**
	 * Unlike the two prefixes above, this flag is one per session, not per desktop.
	 */
	private static final String NEED_CF_KEY =EipUtils.class.getName()+".NEED_CF_KEY";

	/**
	 * 当用户<code>userId</code>的语系变更时，将缓存中的语系移除
	 * 
	 * @param userId 用户账号
	 */
	public static void clearCachedLocale(String userId) {
		// A null userId is a no-op here, while clearCachedOpCF has no such guard.
		if (userId == null) {
			return;
		}

		List<HttpSession> sessions = SessionListener.getSessions();
		for (HttpSession session : sessions) {
			// Sessions without userMB (no logged-in user) are skipped.
			MapBean userMB = (MapBean) session.getAttribute("userMB");
			if (userMB != null) {
				if (userId.equals(userMB.get("user_id"))) {
					session.removeAttribute(LOCALE_KEY);
				}
			}
		}
	}

	/**
	 * 获取用户语系的重载方法
	 * 
	 * @param userId
	 * @param session
	 * @return 用户的语系
	 * @throws Exception
	 */
	public static String getUserLocale(String userId, HttpSession session) throws Exception {
		// The first call in a session fetches the locale and stores it; a null result is not kept,
		// since a servlet session treats setting null as removal, so it is fetched again next
		// time.
		String locale = null;
		if (shouldCache) {
			locale = (String) session.getAttribute(LOCALE_KEY);
			if (locale == null) {
				locale = EipWS.getUserLocale(userId);
				session.setAttribute(LOCALE_KEY, locale);
			}
		} else {
			locale = EipWS.getUserLocale(userId);
		}

		return locale;
	}

	/**
	 * 当用户权限变更时，将缓存中的权限值移除
	 * 
	 * @param ids ,号分割的权限ids列表
	 */
	public static void clearCachedPermission(String ids) {
		// The limit -1 keeps trailing empty parts, e.g. "a,b," gives a, b and "". Ids are not
		// trimmed and the removal applies to every session, not just one user's; a null ids throws
		// NullPointerException.
		final String[] menuIds = ids.split(",",-1);

		List<HttpSession> sessions = SessionListener.getSessions();
		for (HttpSession session : sessions) {
			Map<String,Boolean> permissions = (Map<String,Boolean>) session.getAttribute(PERMISSION_KEY);
			if (permissions != null) {
				for (String menuId : menuIds) {
					permissions.remove(menuId);
				}
			}
			
			Map<String, Map<String,Map<String,Boolean>>> opPermissions = (Map<String, Map<String,Map<String,Boolean>>>)
					session.getAttribute(OP_PERMISSION_KEY);
			if (opPermissions != null) {
				for (String menuId : menuIds) {
					opPermissions.remove(menuId);
				}
			}
		}
	}
	
	/**
	 * 当用户操作权限变更时，将缓存中的权限值移除
	 * @param userId
	 */
	public static void clearCachedOpCF(String userId) {
		// Drops the needCF flag and every per-desktop op_fact/op_comp entry of the user's
		// sessions, so the next checkUserCurrentOpCF asks the service again.
		List<HttpSession> sessions = SessionListener.getSessions();

		for (HttpSession session : sessions) {
			MapBean userMB = (MapBean)session.getAttribute("userMB");
			if (userMB != null) {
				if (userId.equals(userMB.get("user_id"))) {
					session.removeAttribute(NEED_CF_KEY);
										
					Enumeration<String> en = session.getAttributeNames();
					while (en.hasMoreElements()) {
						String attribute = en.nextElement();
						if (attribute.startsWith(CURRENT_OP_FACT_KEY)) {
							session.removeAttribute(attribute);
						} else if (attribute.startsWith(CURRENT_OP_COMP_KEY)) {
							session.removeAttribute(attribute);
						}
					}
				}
			}
		}
	}

	/**
	 * 检测户<code>userId</code>当前操作菜单url的操作账套和操作法人<br>
	 * 检测结果放入到<code>request</code><br>
	 * key: <code>op_fact</code>-操作法人,<code>op_comp</code>-操作账套<br>
	 * value: 可为<code>null</code>
	 * @param url
	 * @param request
	 * @throws Exception
	 */
	public static void checkUserCurrentOpCF(String url, HttpServletRequest request) throws Exception {
		final HttpSession session = request.getSession();
		Boolean needCf = (Boolean)session.getAttribute(NEED_CF_KEY);
		
		final String desktopId = request.getParameter("desktopId");
		
		// A missing flag means "not yet known" and is treated like true, so the cache or the
		// service is consulted.
		boolean ckeckPermission = (needCf == null? true: needCf.booleanValue());
		
		// E.g. desktopId "d1" gives the fact prefix plus "_d1"; with no desktopId parameter the
		// suffix becomes "_null".
		final String factVarNm = CURRENT_OP_FACT_KEY + "_" +desktopId;
		final String compVarNm = CURRENT_OP_COMP_KEY + "_" +desktopId;
		
		final String currentOpFact = (String) session.getAttribute(factVarNm);
		final String currentOpComp = (String) session.getAttribute(compVarNm);
		
		// reuse the values cached in the session for this desktop
		if (ckeckPermission && (currentOpFact != null || currentOpComp != null)) {
			//if value exists in session, still put it into request when the saved value is not null
			request.setAttribute("op_fact", currentOpFact);
			request.setAttribute("op_comp", currentOpComp);
			
			ckeckPermission = false;
		}
		
		// Reached when needCF is unknown or true and nothing is cached for this desktop. Once
		// needCF has been stored as false, later requests get no op_fact/op_comp at all.
		if (ckeckPermission) {
			final MapBean userMB = (MapBean)session.getAttribute("userMB");
			if (userMB == null) { // skip permission checking to avoid NPE ...
				return;
			}
			final String userId = (String) userMB.getExisting("user_id");
			
			//法人和账套的代码为<code>null</code>时，表示无需代入法人和账套信息
			final JSONObject json = EipWS.getUserCurrentOpCF(userId, url, desktopId);
			
			// optBoolean gives false when needCF is absent from the reply.
			needCf = json.optBoolean("needCF");
			
			if (needCf) {
				final JSONObject cf = json.optJSONObject("cf");
				if (cf != null) {
					// optString with a null default yields null for a missing code, which per the
					// comment above means no entity or account set applies.
					final String factNo = cf.optString("fact", null);
					final String compNo = cf.optString("comp", null);
					
					request.setAttribute("op_fact", factNo);
					request.setAttribute("op_comp", compNo);
					
					// Cached only when the reply carries a cf object, so a reply without one is
					// asked for again on the next request.
					session.setAttribute(factVarNm, factNo);
					session.setAttribute(compVarNm, compNo);
				}
			}
			
			if (shouldCache) {
				// Stored session-wide, so a false value here stops op_fact/op_comp lookups for
				// every desktop of the session until clearCachedOpCF runs.
				session.setAttribute(NEED_CF_KEY, needCf);
			}
		}
	}

	/**
	 * 获取用户<code>userId</code>对于权限菜单<code>url</code>的权限
	 * 
	 * @param url 权限菜单的url
	 * @param request
	 * @return 是否允许用户访问<code>url</code>
	 * @throws Exception
	 */
	public static boolean hasPermission(String url, HttpServletRequest request) throws Exception {
		HttpSession session = request.getSession();

		// Stays "" when caching is off, which makes the key below fall back to the url.
		String menuId ="";
		Map<String,Boolean> permissions = null;
		if (shouldCache) {
			// Null when the url has never been looked up, "" when the service gave no id for it.
			menuId = urlToId.get(url);
			permissions = (Map<String,Boolean>) session.getAttribute(PERMISSION_KEY);
		}

		boolean checkPermission = (permissions == null);
		// E.g. if urlToId maps the url to "M01" the key is M01; for an unknown url or an empty id
		// the key is the url itself.
		final String permissionKey =StringUtils.isBlank(menuId)? url: menuId;
		if (!checkPermission) {
			// An unknown url always goes to the service even if its url key is cached, because
			// only the reply supplies the id to record.
			if (menuId == null || !permissions.containsKey(permissionKey)) {
				checkPermission =true;
			}
		}

		if (checkPermission) {
			if (permissions == null) {
				// Created on first use in the session and shared by its concurrent requests.
				permissions = new ConcurrentHashMap<String,Boolean>();
				session.setAttribute(PERMISSION_KEY, permissions);
			}

			MapBean userMB = (MapBean) session.getAttribute("userMB");
			if (userMB == null) { // skip permission checking to avoid NPE ...
				return true;
			}
			String userId = (String) userMB.getExisting("user_id");
			// The whole IP map is sent as its toString text.
			Map<String, String> remoteIPs = NetUtils.getRemoteIP(request);
			String desktopId = request.getParameter("desktopId");

			final JSONObject json = EipWS.checkPermission(userId, url, session.getId(), remoteIPs.toString(),
					desktopId);

			// menuId and dUrl from the reply are exposed to the page as request attributes; opt
			// yields null for absent keys.
			String mId = (String) json.opt("menuId");
			request.setAttribute("menuId", mId);
			// Only the first lookup of a url records its id. permissionKey is not recomputed here,
			// so this call caches under the url, and the next call, now keyed by the id, asks the
			// service once more.
			if (shouldCache && menuId == null) {
				menuId =mId;
				urlToId.put(url, menuId ==null? "": menuId);
			}

			request.setAttribute("dUrl", json.opt("dUrl"));

			// getBoolean throws a JSONException if canAccess is missing or not a boolean.
			final boolean canAccess = json.getBoolean("canAccess");
			if (shouldCache) {
				permissions.put(permissionKey, canAccess);
			}

			return canAccess;
		} else {
			// The cached Boolean is unboxed into the return value.
			return permissions.get(permissionKey);
		}
	}

	/**
	 * 获取用户<code>userId</code>对于当前权限菜单的操作权限
	 * 
	 * @param userId
	 * @param url 权限菜单的url
	 * @return 权限集合<code>permissions</code>
	 * 
	 *         <pre>
	 *         permissions =  K1:permission_map1, 
	 *                        K2:permission_map2
	 *                        ...
	 *         key 为自定义的权限标识
	 *         
	 *         当此方法返回的值作为<code>permission_maps</code>入参时:
	 *              permission_map1 - 操作权限集合:K1:操作1权限,K2:操作2权限,...
	 *                                ID的值为<code>true|false</code>
	 *                                权限不存在时，指定为<code>false</code>
	 *              permission_map2 - 操作权限集合
	 *              ......
	 *              
	 *         权限标识<code>K1,K2,...</code>没有关联的操作权限时，该项不在集合中
	 *         </pre>
	 */
	public static Map<String, Map<String,Boolean>> getPermission(String userId, String url) {
		// Passes a null menuId, so the id is taken from urlToId when hasPermission has recorded
		// one.
		return getPermission(userId, null, url);
	}

	/**
	 * 获取用户<code>userId</code>对于当前权限菜单的操作权限
	 * 
	 * @param userId
	 * @param menuId 权限菜单的id
	 *               传入<code>null</code>值将通过url方式获取权限
	 * @param url 权限菜单的url
	 * @return 权限集合<code>permissions</code>
	 * 
	 *         <pre>
	 *         permissions =  K1:permission_map1, 
	 *                        K2:permission_map2
	 *                        ...
	 *         key 为自定义的权限标识
	 *         
	 *         当此方法返回的值作为<code>permission_maps</code>入参时:
	 *              permission_map1 - 操作权限集合:K1:操作1权限,K2:操作2权限,...
	 *                                ID的值为<code>true|false</code>
	 *                                权限不存在时，指定为<code>false</code>
	 *              permission_map2 - 操作权限集合
	 *              ......
	 *              
	 *         权限标识<code>K1,K2,...</code>没有关联的操作权限时，该项不在集合中
	 *         </pre>
	 */
	public static Map<String, Map<String, Boolean>> getPermission(String userId, String menuId, String url) {
		try {
			Execution exec = Executions.getCurrent();
			if (exec == null) {
				throw new NullPointerException("Current Execution is null");
			}

			HttpServletRequest request = (HttpServletRequest) exec.getNativeRequest();
			HttpSession session = request.getSession();
			String permissionKey = null;

			// Turns the "" marker back into null so both the cache key and the service call fall
			// back to the url.
			if (shouldCache && menuId == null) {
				// 缓存菜单
				menuId = urlToId.get(url);
				if("".equals(menuId)) {
					menuId = null;
				}
			}

			Map<String, Map<String, Boolean>> limitMap = null;

			Map<String, Map<String, Map<String, Boolean>>> opPermissions = (Map<String, Map<String, Map<String, Boolean>>>) session
					.getAttribute(OP_PERMISSION_KEY);

			if (opPermissions != null) {
				// 获取用户<code>userId</code>对于当前权限菜单的操作权限
				if (menuId == null) {
					permissionKey = url;
				} else {
					permissionKey = menuId;
				}
				limitMap = opPermissions.get(permissionKey);
			}

			// 如果opPermissions或limitMap为空或 有id 无map时,重新获取<code>permission_map<code>
			if (opPermissions != null && permissionKey != null && opPermissions.containsKey(permissionKey)) {
				return limitMap;
			}

			// 如果opPermissions为空,创建map集合 <code>permission_maps<code>
			if (opPermissions == null) {
				// A synchronized HashMap rather than ConcurrentHashMap, because null maps are
				// stored as values below.
				opPermissions = Collections.synchronizedMap(new HashMap<String, Map<String, Map<String, Boolean>>>());
				session.setAttribute(OP_PERMISSION_KEY, opPermissions);
			}

			MapBean userMB = (MapBean) session.getAttribute("userMB");
			if (userMB == null) {
				throw new NullPointerException("userMB is null");
			}
			// The userId argument is overwritten with the session user's id before the service
			// call.
			userId = (String) userMB.getExisting("user_id");
			String limitJsonString = null;
			log.debug("calling webservice");
			// webService 获取用户<code>userId</code>对于当前权限菜单的操作权限
			if (menuId != null) {
				limitJsonString = EipWS.getUserPermission(userId, menuId, url);
			} else {
				limitJsonString = EipWS.getUserPermission(userId, url);
			}

			log.debug("after call webservice,limitJsonString={}", limitJsonString);
			if (limitJsonString != null) {
				// The reply is an object of objects, e.g. {"K1":{"add":true,"del":false}} becomes
				// K1 mapped to {add=true, del=false}; getBoolean throws for a non-boolean value.
				JSONObject json = new JSONObject(limitJsonString);
				Iterator<String> keys = json.keys();
				if (keys.hasNext()) {
					limitMap = new HashMap<String, Map<String, Boolean>>();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONObject subjson = json.getJSONObject(key);
						Map<String, Boolean> submap = new HashMap<String, Boolean>();
						Iterator<String> subkeys = subjson.keys();
						while (subkeys.hasNext()) {
							String subkey = subkeys.next();
							submap.put(subkey, Boolean.valueOf(subjson.getBoolean(subkey)));
						}
						limitMap.put(key, submap);
					}
				}
				// Cached under the menu id when known, otherwise under the url; a null reply
				// string is not cached and is requested again next time.
				if (menuId != null) {
					opPermissions.put(menuId, limitMap);
					return limitMap;
				} else {
					opPermissions.put(url, limitMap);
					return limitMap;
				}
			}

			return null;
		} catch (Exception e) {
			// Every failure, including the NullPointerExceptions thrown above, reaches callers as
			// an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * No caching: each call goes to the service, with checked exceptions wrapped as
	 * RuntimeException.
	 */
	public static List<MapBean> getCompPermission(String userId, String contextPath) {
		try {
			return EipWS.getCompPermission(userId, contextPath);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same wrapping as getCompPermission, for the legal entities the user may use.
	 */
	public static List<MapBean> getFactPermission(String userId, String contextPath) {
		try {
			return EipWS.getFactPermission(userId, contextPath);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Prefixes the path returned by the service with the EIP base from getEipURL, so it needs a
	 * current request too.
	 */
	public static String getDirectAccessURL(String url) {
		try {
			String dUrl = EipWS.getDirectAccessURL(url);
			return getEipURL() + dUrl;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getEipURL() {
		HttpServletRequest request =Executions.getCurrentHttpServletRequest();
		if (request == null) {
			throw new RuntimeException("It can only be invoked in a zul page.");
		}
		
		final String contextPath = request.getContextPath();
		final String currUrl = request.getRequestURL().toString();
		int pos = currUrl.indexOf(contextPath);
		if (pos < 0) {
			pos= currUrl.length();
		}
		final String host = currUrl.substring(0, pos);
		// The EIP context path from BaseConf is appended to that host part.
		return host + BaseConf.getEipContextPath();
	}
}
