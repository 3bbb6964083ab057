/*
 * Guards the application's pages by checking login, account state and permissions before a request
 * reaches its page. doFilter first enforces the configured scheme, handles a debug-script toggle,
 * and passes through anonymous, ZK update and whitelisted requests via continueChain. For a
 * logged-in user it resets the session if the login or session id changed, loads and validates the
 * user record once per session through setUser, and picks a display locale with setUserLocale. It
 * then asks EipUtils whether the request URL is allowed and either continues the chain or writes a
 * message box from getMsgbox. Every request ends by closing the thread's Hibernate sessions.
 */
package com.ixvito.base.servlets;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.common.bean.User;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.dao.hibernate.HibernateSessionFactory;
import com.ixvito.base.eipwsclient.rest.EipWS;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.LocaleUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.util.EipUtils;
import com.ixvito.base.zk.util.Labels;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.zkoss.web.servlet.http.Encodes;

/**
 * Runs for every .zul and .jsp request and for anything under /pk0bsv/f/.
 */
@WebFilter(filterName = "BaseFilter", urlPatterns = { "*.zul", "*.jsp", "/pk0bsv/f/*" })
public class BaseFilter implements Filter {
	// Session keys below are shared with other code by value; the ones prefixed with this class
	// name are private to this filter, while "user", "userMB" and "isSuperManager" hold the loaded
	// account.
	private static final Logger log = LoggerFactory.getLogger(BaseFilter.class);
	
	private static final String USER_SESSION_KEY = "user";
	private static final String USERMB_SESSION_KEY = "userMB";
	private static final String USER_IS_SUPER_MANAGER_SESSION_KEY = "isSuperManager";
	private static final String USER_LOGIN_ID_SESSION_KEY = BaseFilter.class.getName() + ".userLoginId";
	private static final String SESSION_ID_SESSION_KEY = BaseFilter.class.getName() + ".sessionId";
	private static final String CURRENT_LOCALE_SESSION_KEY = BaseFilter.class.getName() + ".currLocale";
	private static final String LOGIN_LOCALE_SESSION_KEY = BaseFilter.class.getName() + ".loginLocale";
	// ZK reads this attribute to choose the page language, so it is always written together with
	// the current-locale key.
	private static final String ZK_PREFERRED_LOCALE_SESSION_KEY = "org.zkoss.web.preferred.locale";
	private static final String PASSWORD_SECRET_KEY = "PASSWORD_PLACEHOLDER";
	
	// Static and synchronized because init, addIgnoreUriRegexp and every request thread share the
	// same set of whitelist patterns.
	private static Set<String> ignoreUriRegexps = Collections.synchronizedSet(new HashSet<>());
	// Resolved lazily on the first SSO request under the class lock, then reused by every later
	// request.
	private static Constructor ssoConstructor = null;
	private static Method ssoMethod = null;
	
	public static boolean isIgnorePermissionCheck(HttpServletRequest request){
		boolean result=false;
		if (ignoreUriRegexps!=null){
			String uri = request.getRequestURI();
			StringBuilder logMsg = null;
			if (log.isDebugEnabled()) logMsg = new StringBuilder();
			for (String regex : ignoreUriRegexps){
				result = Pattern.matches(regex, uri);
				if (log.isDebugEnabled()) logMsg.append(" matchs [").append(regex).append("] ? ").append(result).append("\r\n");
				if (result) break;
			}
			if (result) {
				if (log.isDebugEnabled()) {
					logMsg.append("pass ").append(uri);
					log.debug(logMsg.toString());
				}
			}
		}
		return result;
	}
	
	private static void redirect(HttpServletRequest request, HttpServletResponse response, String scheme) throws IOException {
		StringBuilder urlSB = new StringBuilder();
		urlSB.append(scheme+"://").append(request.getServerName());
		if ("https".equals(scheme)){
			int port = BaseConf.getHttpsPort();
			if (port != 443) {urlSB.append(':').append(port);}
		} else if ("http".equals(scheme)){
			int port = BaseConf.getHttpPort();
			if (port != 80) {urlSB.append(':').append(port);}
		}
		urlSB.append(request.getRequestURI());
		String qs = request.getQueryString();
		if (qs != null) {urlSB.append('?').append(qs);}
		String url = urlSB.toString();
		log.debug("redirect to {}", url);
		// escape for the HTML attribute, the browser decodes the entities again
		String htmlUrl = url.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
		// Clears any headers or buffered body already written, such as the X-UA-Compatible header,
		// so only the refresh page is sent.
		response.reset();
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print(new StringBuilder()
			.append("<html><head><meta http-equiv='refresh' content='0;url=").append(htmlUrl).append("'/>")
			.append("</head></html>")
		.toString());
	}
	
	// Lets other code add whitelist patterns at runtime; duplicates collapse because the backing
	// store is a set.
	public static void addIgnoreUriRegexp(String ignoreUriRegexp) {
		ignoreUriRegexps.add(ignoreUriRegexp);
	}
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		// IGNORE_URI_REGEXPS is split on runs of whitespace, so each pattern must not contain
		// spaces itself.
		String ignoreUriRegexpsStr = config.getInitParameter("IGNORE_URI_REGEXPS");
		if (ignoreUriRegexpsStr != null){
			String uris[] = ignoreUriRegexpsStr.split("\\s+", -1);
			for (int i = 0 ; i < uris.length; i++){
				ignoreUriRegexps.add(uris[i].trim());
			}
			if (log.isDebugEnabled()) log.debug("regexps init-param count={}", uris.length);
		}
		log.debug("ignoreUriRegexps={},{}", ignoreUriRegexps.size(), ignoreUriRegexps);
	}

	/**
	 * 检查用户登录及权限,没有权限给出提示界面
	 */
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain chain) throws IOException, ServletException {
		String uri = null;
		String login = null;
		final HttpServletRequest request = (HttpServletRequest)servletRequest	;
		final HttpSession session = request.getSession();
		final HttpServletResponse response = (HttpServletResponse)servletResponse;
		try {
			uri = request.getRequestURI();
			if (log.isDebugEnabled()) {log.debug("doFilter======{}", uri);}
			// uri=/contextPath/....
			if (BaseConf.isForceHttp() && !"http".equals(request.getScheme())){
				redirect(request, response, "http");
				return;
			} else if (!BaseConf.isForceHttp() && BaseConf.isForceHttps() && !"https".equals(request.getScheme())){
				redirect(request, response, "https");
				return;
			}
			// The container-authenticated user name; null means the request is anonymous and skips
			// every check below except the debug toggle.
			login = request.getRemoteUser();
			
			//如果是IE8，让页面以IE最新模式运行。
			response.setHeader("X-UA-Compatible", "IE=edge,chrome=1");
			// Switches ZK's debug JavaScript on or off for the whole web application, not just
			// this session, so it is refused with 403 to anonymous callers.
			if (uri.startsWith(request.getContextPath()+"/zkau/pcc/base/zk/debugJS")){
				if (login == null){
					response.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
				String v = request.getParameter("v");
				// Boolean.valueOf is true only for "true" in any case; a missing or other v
				// parameter turns debugging off.
				Boolean debug = Boolean.valueOf(v);
				// The ZK classes are reached by reflection through this class's loader, so a
				// change in their method names fails at runtime and lands in the catch block
				// below.
				Class cls = Class.forName("org.zkoss.zk.ui.http.WebManager", true, BaseFilter.class.getClassLoader());
				Method getWebManagerIfAny = cls.getDeclaredMethod("getWebManagerIfAny", ServletContext.class);
				Object webManager = getWebManagerIfAny.invoke(null, session.getServletContext());
				if (webManager != null){
					Method getClassWebResource = cls.getDeclaredMethod("getClassWebResource");
					Object webResource = getClassWebResource.invoke(webManager);
					Method setDebugJsResource = webResource.getClass().getDeclaredMethod("setDebugJS", boolean.class);
					setDebugJsResource.invoke(webResource, debug);
					Method getExtendlet = webResource.getClass().getDeclaredMethod("getExtendlet", String.class);
					Object extendlet = getExtendlet.invoke(webResource, "wpd");
					Class extendletCls = Class.forName("org.zkoss.zk.ui.http.WpdExtendlet", true, BaseFilter.class.getClassLoader());
					// The "wpd" extendlet keeps its own debug flag, so it is updated only when it
					// really is a WpdExtendlet; otherwise just the class web resource is switched.
					if (ObjectUtils.instanceOf(extendlet, extendletCls)) {
						Method setDebugJsExtendlet = extendletCls.getMethod("setDebugJS", boolean.class);
						setDebugJsExtendlet.setAccessible(true);
						setDebugJsExtendlet.invoke(extendlet, debug);
					}
					response.getWriter().print("Finish");
				} else {
					response.getWriter().print("Cannot get WebManager");
				}
				return;
			}
			// Anonymous requests continue unchecked, which leaves login handling to the container
			// or the page.
			if (login == null){
				continueChain(servletRequest, servletResponse, chain);
				return;
			}
			// ZK update requests under /zkau skip the permission check, since the page that issued
			// them was checked when it was loaded.
			if (uri.startsWith(request.getContextPath()+"/zkau")){
				if (log.isDebugEnabled()) log.debug("pass {}", uri);
				continueChain(servletRequest, servletResponse, chain);
				return;
			}
			if (isIgnorePermissionCheck(request)){
				continueChain(servletRequest, servletResponse, chain);
				return;
			}
			
			// With SSO the login name is replaced by the "userName" attribute of the SSO client's
			// user-attribute map, and the same map later supplies the employee id and mail.
			Map<String, Object> ssoUserAttrs = null;
			if (EipWS.isSSOAuth()) {
				// The class lock makes sure the constructor and method are looked up together, so
				// no thread sees the constructor set without the method.
				synchronized (BaseFilter.class) {
					if (ssoConstructor == null) {
						Class clz = Class.forName("com.pcg.sso.cas.client.plugin.UserAttribute");
						ssoMethod = clz.getDeclaredMethod("getMap");
						ssoConstructor = clz.getDeclaredConstructor(HttpServletRequest.class);
					}
				}
				Object ua = ssoConstructor.newInstance(request);
				ssoUserAttrs = (Map<String, Object>)ssoMethod.invoke(ua);
				login = (String)ssoUserAttrs.get("userName");
			}
			
			String loginOld = (String) session.getAttribute(USER_LOGIN_ID_SESSION_KEY);
			String sessionIdOld = (String) session.getAttribute(SESSION_ID_SESSION_KEY);
			if (log.isDebugEnabled()){
				log.debug("sessionIdOld={}\r\nsession.getId()={}\r\nsession.isNew()={}", sessionIdOld, session.getId(), session.isNew());
			}
			// A first request only logs the login; a different login or a changed session id for
			// an existing login triggers the full reset below.
			if (loginOld == null){
				log.info("{} login to {}.", login, request.getContextPath());
			} else if (!login.equals(loginOld) || !session.getId().equals(sessionIdOld)){
				// loginOld != null
				Enumeration<String> names = session.getAttributeNames();
				// Removing every attribute drops the cached user, locale and any page state, so
				// the next steps reload the account as if the session were new.
				while(names.hasMoreElements()){
					session.removeAttribute(names.nextElement());
				}
				log.info("oldSession={},newSession {} login to {}.", loginOld, login, request.getContextPath());
			}else{
				//loginOld != null, user no change
				
			}
			// Recorded on every request so the comparison above always sees the latest login and
			// session id.
			session.setAttribute(USER_LOGIN_ID_SESSION_KEY, login);
			session.setAttribute(SESSION_ID_SESSION_KEY, session.getId());
			User user = (User) session.getAttribute(USER_SESSION_KEY);
			// The user is loaded and validated only once per session; later requests reuse the
			// cached User until the session is reset.
			if (user == null){
				//session is new, or session without user
				MapBean userMB = null;
				if (EipWS.isSSOAuth()) {
					String gHrId = (String) ssoUserAttrs.get("groupEmployeeID");
					String mail = (String) ssoUserAttrs.get("mail");
					// Under SSO an unknown employee id does not block login: a minimal record is
					// built from the SSO attributes with no user_id, which later skips the account
					// checks and the permission check.
					userMB = EipWS.getUserInfoByGHrId(gHrId);
					if (userMB == null) {
						userMB = new MapBean();
						userMB.put("login_id", login);
						userMB.put("id_ghr", Long.valueOf(gHrId));
						userMB.put("email", mail);
					}
				} else {
					userMB = EipWS.getUserInfo(login);
				}
				if (userMB == null){
					// WrongDataStateException carries a message meant for the user; the catch
					// block shows it without logging an error.
					throw new WrongDataStateException("Your account ("+login+") does not exist in this system.");
				} else {
					// The disabled and factory checks run for every non-SSO account and for SSO
					// accounts that matched a real user record.
					if (!EipWS.isSSOAuth() || userMB.get("user_id") != null) {
						if ((Boolean)userMB.get("is_disabled")) {
							throw new WrongDataStateException("Your account ("+login+") is disabled.\r\nSo you can not use this system.");
						}
						Boolean isFactDisabled = (Boolean)userMB.get("is_fact_disabled");
						// A null is_fact_disabled means the user's factory has no record, which is
						// reported separately from a disabled factory.
						if (isFactDisabled == null) {
							throw new WrongDataStateException("The factory '"+userMB.get("fact_no")+"' which you belong to does not exist in this system.");
						} else if (isFactDisabled) {
							throw new WrongDataStateException("The factory '"+userMB.get("fact_no")+"' which you belong to is disabled.\r\nSo you can not use this system.");
						}
					}
				}
				// The User is read back from the session so the rest of the method uses exactly
				// what setUser stored.
				setUser(session, userMB);
				user = (User) session.getAttribute(USER_SESSION_KEY);
			}
			// user is not null
			setUserLocale(session, request.getLocale()); //设置zk页面显示语言
			
			//校验用户权限
			log.debug("checking permission");
			final boolean hasPermission;
			// An SSO user with no record in this system has no id to check, so every URL is
			// allowed for them.
			if (EipWS.isSSOAuth() && user.getId() == null) {
				hasPermission = true;
			} else {
				// The permission lookup uses the full request URL with the desktopId parameter
				// removed. For example "a=1&desktopId=5&b=2" becomes "?a=1&b=2", "desktopId=5&b=2"
				// becomes "?b=2", "desktopId=5" leaves no query, and "xdesktopId=1" is kept whole
				// because it is not a separate parameter.
				final StringBuilder url = new StringBuilder(request.getRequestURL());
				String qs = request.getQueryString();
				if (qs != null){
					//去掉qs中的desktopId参数项
					int pos = qs.indexOf("desktopId=");
					// The match must start the query or follow '&', so a parameter whose name only
					// ends in desktopId is not stripped.
					if (pos>=0 && (pos==0 || qs.charAt(pos-1)=='&')){ //desktopId 前一个字符为&,或0
						if (pos > 0) {
							url.append('?');
							url.append(qs.substring(0, pos-1)); //去掉"&"
						}
						int epos = qs.indexOf("&", pos+1);
						// With no '&' after it, desktopId was the last parameter and nothing after
						// it is appended.
						if (epos > 0) { //not last qs
							if (pos == 0) { //first qs is desktopId
								url.append('?');
								url.append(qs.substring(epos+1));
							} else {
								url.append(qs.substring(epos));
							}
						}
					}else{
						//不带desktopId
						url.append('?').append(qs);
					}
				}
				hasPermission = EipUtils.hasPermission(url.toString(), request);
				
				EipUtils.checkUserCurrentOpCF(url.toString(), request);
			}
			if (hasPermission){
				log.debug("has permission");
				continueChain(servletRequest, servletResponse, chain);
			}else{
				log.debug("no permission");
				// The message box labels are resolved in the session's current locale before the
				// response is rewritten.
				LocaleUtils.setCurrent((Locale) session.getAttribute(CURRENT_LOCALE_SESSION_KEY));
				servletResponse.reset();
				servletResponse.setContentType("text/html; charset=UTF-8");
				response.getWriter().print(
					getMsgbox(request, response, Labels.getLabel("base.msg.warn"), Labels.getLabel("base.msg.noPermission"))
				);
			}
		}catch(Exception e){
			// A client that dropped the connection is recognised anywhere in the cause chain by
			// simple class name, and such failures are ignored silently.
			Throwable ex = e;
			boolean ignore = false;
			while(ex != null){
				if ("ClientAbortException".equals(ex.getClass().getSimpleName())){
					ignore = true;
					break;
				}else{
					ex = ex.getCause();
				}
			}
			if (!ignore){
				// These IllegalStateException messages come from a response that is already
				// committed or a session that has ended, so no error page is attempted.
				String eMsg = e.getLocalizedMessage();
				if (e instanceof IllegalStateException && eMsg != null
						&& (eMsg.contains("Cannot create a session after the response has been committed") 
								|| eMsg.contains("Session already invalidated"))){
					// ignore this message
				}else{
					// Puts at least a login-only userMB in the session before logging, for
					// failures that happen before setUser ran.
					prepareUserInSessionForError(session, login);
					if (!(e instanceof WrongDataStateException)){
						log.error(e, "{}({},version={})", eMsg, uri, BaseConf.getVersion());
					}
					// Once the response is committed no error page can be written, so the
					// exception is rethrown with its own type where the signature allows and
					// otherwise wrapped in a ServletException.
					if (servletResponse.isCommitted()){
						if (e instanceof RuntimeException)
							throw (RuntimeException)e;
						else if (e instanceof IOException)
							throw (IOException)e;
						else if (e instanceof ServletException)
							throw (ServletException)e;
						else
							throw new ServletException(e);
					}else{
						String msg = e.toString();
						// Messages mentioning hql or sql are replaced with a generic text so query
						// details are not shown on the error page.
						if (msg != null && (msg.indexOf("hql") > 0 || msg.indexOf("sql") > 0)){
							msg = "Error occured when retrieve or update data!";
						}
						servletResponse.reset();
						servletResponse.setContentType("text/html; charset=UTF-8");
						servletResponse.getWriter().print(
								getMsgbox((HttpServletRequest)servletRequest, servletResponse, Labels.getLabel("base.msg.error"), msg)
						);
					}
				}
			}
		}finally{
			// Runs after success, error or early return, so Hibernate sessions opened on this
			// thread never outlive the request; a failure here is only logged.
			try{
				HibernateSessionFactory.closeThreadLocalSessions();
			} catch (Exception e) {
				String eMsg = e.getLocalizedMessage();
				prepareUserInSessionForError(session, login);
				log.error(e, "{}({},version={})", eMsg, uri, BaseConf.getVersion());
			}
		}
	}
	
	// Stores a userMB holding only login_id, and never replaces one that is already there.
	private void prepareUserInSessionForError(final HttpSession session, String loginId) {
		MapBean user = (MapBean) session.getAttribute(USERMB_SESSION_KEY);
		if (user == null) {
			user = new MapBean("login_id", loginId);
			session.setAttribute(USERMB_SESSION_KEY, user);
		}
	}

	/**
	 * 继续下一个过滤器
	 * @param servletRequest
	 * @param servletResponse
	 * @param chain
	 * @throws IOException
	 * @throws ServletException
	 * @see {@link LocaleUtils#setCurrent(Locale)}
	 */
	private void continueChain(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		// The first request of a session fixes the current locale from the request; later requests
		// reuse the stored value until setUserLocale changes it.
		final HttpServletRequest request = (HttpServletRequest)servletRequest	;
		final HttpSession session = request.getSession();
		Locale locale = (Locale) session.getAttribute(CURRENT_LOCALE_SESSION_KEY);
		if (locale == null){
			locale = request.getLocale();
			session.setAttribute(CURRENT_LOCALE_SESSION_KEY, locale);
			session.setAttribute(ZK_PREFERRED_LOCALE_SESSION_KEY, locale);
		}
		LocaleUtils.setCurrent(locale);
		chain.doFilter(servletRequest, servletResponse);
	}

	private String getUserPassword(HttpServletRequest request){
		String pw = PASSWORD_SECRET_KEY;
		return pw;
	}
	
	/**
	 * 设置用户信息
	 * @param session
	 * @param userMB
	 * @throws ServletException
	 */
	private void setUser(HttpSession session, final MapBean userMB) throws ServletException{
		// Under SSO a record without user_id becomes a User with only login id and employee id
		// set, and the disabled and stop-pay checks are skipped.
		try{
			User user;
			if (EipWS.isSSOAuth() && userMB.get("user_id") == null) {
				user = new User();
				user.setLoginId((String)userMB.get("login_id"));
				user.setIdGhr((Long)userMB.get("id_ghr"));
			} else {
				// Disabled accounts and accounts on unpaid leave are rejected here with a
				// WrongDataStateException before anything is stored in the session.
				if (((Boolean)userMB.get("is_disabled"))){
					String msg = StringUtils.format("{} is disabled", userMB.get("login_id"));
					throw new WrongDataStateException(msg);
				}
				if (((Boolean)userMB.get("is_stoppay"))){
					String msg = StringUtils.format(
							"Sorry, {}, you can not use system on leave without pay(job position retained without pay).",
							userMB.get("login_id"));
					throw new WrongDataStateException(msg);
				}
				user = new User();
				user.setId((String)userMB.get("user_id"));
				user.setLoginId((String)userMB.get("login_id"));
				user.setName((String)userMB.get("name"));
				user.setNameEn((String)userMB.get("name_en"));
				user.setEmail((String)userMB.get("email"));
				user.setFactId((String)userMB.get("fact_id"));
				user.setFactNo((String)userMB.get("fact_no"));
				user.setDeptId((String)userMB.get("dept_id"));
				user.setPnlNo((String)userMB.get("pnl_no"));
				user.setTel((String)userMB.get("tel"));
				user.setIdGhr((Long)userMB.get("id_ghr"));
				user.setSex((String)userMB.get("sex"));
				user.setDisabled((Boolean)userMB.get("is_disabled"));
			}
			// The User, the raw record and its super_manager flag are stored together, so any code
			// reading one of them can rely on the others being present.
			session.setAttribute(USER_SESSION_KEY, user);
			session.setAttribute(USERMB_SESSION_KEY, userMB);
			session.setAttribute(USER_IS_SUPER_MANAGER_SESSION_KEY, userMB.get("super_manager"));
		}catch (RuntimeException e) {
			throw e;
		}catch (ServletException e){
			throw e;
		}catch (Exception e){
			// Checked exceptions other than ServletException are wrapped so the method signature
			// stays narrow; runtime exceptions pass through unchanged.
			throw new ServletException(e);
		}
	}
	
	/**
	 * 设置用户的显示语言
	 * @param session
	 * @param requestLocale
	 */
	private void setUserLocale(HttpSession session, Locale requestLocale){
		// Errors while choosing a locale are only logged, so a failing locale lookup never blocks
		// the page.
		try{
			User user = (User) session.getAttribute(USER_SESSION_KEY);
			Locale loginLocale = (Locale) session.getAttribute(LOGIN_LOCALE_SESSION_KEY);
			final Locale userLocale;
			// A language picked on the login screen wins once and is then removed, so later
			// requests fall back to the service and request locales.
			if (loginLocale != null){ //在登录界面设置了语言
				userLocale = loginLocale;
				session.removeAttribute(LOGIN_LOCALE_SESSION_KEY);
			}else{
				// The locale string stored for the user wins over the browser's locale when it is
				// present.
				final String localeString = EipUtils.getUserLocale(user.getId(), session);
				if (log.isDebugEnabled()) log.debug("locale from service is {}", localeString);
				Locale currLocale = (Locale) session.getAttribute(CURRENT_LOCALE_SESSION_KEY);
				// Returns early when nothing changed, for example when the service locale "zh_TW"
				// equals the current locale's toString, so the session attributes are not
				// rewritten.
				if (localeString == null){
					if (requestLocale.equals(currLocale)){
						return;
					}
					userLocale = requestLocale;
				} else {
					if (currLocale != null && localeString.equals(currLocale.toString())){
						return;
					}
					userLocale = LocaleUtils.getLocale(localeString);
				}
			}
			// The chosen locale is narrowed to the closest one LocaleUtils supports before it is
			// stored under both locale keys.
			Locale l = LocaleUtils.getClosestLocale(userLocale); //设置页面显示语言
			session.setAttribute(CURRENT_LOCALE_SESSION_KEY, l);
			session.setAttribute(ZK_PREFERRED_LOCALE_SESSION_KEY, l); //org.zkoss.web.preferred.locale
			if (log.isDebugEnabled()) log.debug("set {} to zk locale", l);
		}catch(Exception e){
			log.error(e, e.getLocalizedMessage());
		}
	}
	
	// Marks expected account or data problems whose message is shown to the user as-is and is not
	// logged as an error.
	private static class WrongDataStateException extends RuntimeException {
		public WrongDataStateException(String message) {
			super(message);
		}
	}

	@Override
	public void destroy() {
	}

	// Builds a standalone HTML page shaped like a highlighted ZK window, loading ZK's and the base
	// module's CSS, with the title in the header and the message in the body.
	private static String getMsgbox(HttpServletRequest request, ServletResponse response, String title, String msg){
		// '&' is escaped first so the entities added after it are not escaped twice; line breaks
		// of either "\r\n" or "\n" become <br/>, so "a<b\r\nc" renders as "a&lt;b<br/>c".
		msg = msg.replaceAll("&", "&amp;")
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;").replaceAll("\\r*\\n", "<br/>");
		String zkCss = null;
		String baseCss = null;
		// Encodes.encodeURL turns the "~./" class-path resource paths into URLs served by ZK; if
		// that fails the error is logged and the page is built without those URLs.
		try {
			zkCss = Encodes.encodeURL(request.getSession().getServletContext(), request, response, "~./zul/css/zk.wcs");
			baseCss = Encodes.encodeURL(request.getSession().getServletContext(), request, response, "~./js/pcc/base/zul/css/base.css.dsp");
		} catch (ServletException e) {
			log.error(e, "{}(version={})", e.getMessage(), BaseConf.getVersion());
		}
		String html = new StringBuilder()
		.append("<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><title>").append(title).append("</title>")
		.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(zkCss).append("\">")
		.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(baseCss).append("\">")
		.append("</head><body>")
		.append("<div class=\"z-window-highlighted z-window-highlighted-shadow\">")
		.append("<div class=\"z-window-highlighted-tl\">")
		.append("<div class=\"z-window-highlighted-tr\"></div></div>")
		.append("<div class=\"z-window-highlighted-hl\">")
		.append("<div class=\"z-window-highlighted-hr\">")
		.append("<div class=\"z-window-highlighted-hm\">")
		.append("<div class=\"z-window-highlighted-header z-window-highlighted-header-move\">").append(title).append("</div></div></div></div>")
		.append("<div class=\"z-window-highlighted-cl\">")
		.append("<div class=\"z-window-highlighted-cr\">")
		.append("<div class=\"z-window-highlighted-cm\">")
		.append("<div class=\"z-window-highlighted-cnt\">")
		.append("<span class=\"z-label\">").append(msg).append("</span>")
		.append("</div></div></div></div>")
		.append("<div class=\"z-window-highlighted-bl\">")
		.append("<div class=\"z-window-highlighted-br\"></div></div></div>")
		.append("</body></html>")
		.toString();
		return html;
	}
	
}
