/*
 * Stand-in for the EIP service, the outside server that the library asks for users, locales,
 * page permissions and operating companies/factories, and through which it sends mail
 * (com.ixvito.base.eipwsclient.rest.EipWS, MailWS and RESTUtils, zk.util.EipUtils, mail.MailUtils).
 * That server can't be had here. This one is written from those callers: it answers their REST
 * paths under <contextPath>/rws/ from a JSON data file read at start (users, companies, factories,
 * menus with their URL, direct-access URL and permissions per user; see stubs/eip/eip-data.json),
 * and relays each mail given to MailWS/send to an SMTP server.
 *
 * Start: java -cp <test classpath> stubs.eip.EipStandIn [port [dataFile [smtpHost [smtpPort]]]]
 * (defaults 8181, stubs/eip/eip-data.json, localhost, 3025; the context path is -Deip.contextPath,
 * default /eip). The library's settings (BaseConf serviceHost, eipContextPath) point at it.
 */
package stubs.eip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EipStandIn {

	/** The user fields of the reply, in the names BaseFilter reads; absent ones are sent as null. */
	private static final String[] USER_FIELDS = { "user_id", "login_id", "name", "name_en", "email", "fact_id",
			"fact_no", "dept_id", "pnl_no", "tel", "id_ghr", "sex", "is_disabled", "is_stoppay", "is_fact_disabled",
			"super_manager" };

	private final HttpServer server;
	private final String smtpHost;
	private final int smtpPort;
	private final JSONObject data;
	private final Map<String, JSONObject> usersByLogin = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> usersById = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> usersByGHrId = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> factories = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> companies = new HashMap<String, JSONObject>();

	private EipStandIn(int port, String contextPath, File dataFile, String smtpHost, int smtpPort) throws IOException {
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		for (JSONObject user : list("users")) {
			usersByLogin.put(user.getString("login_id"), user);
			usersById.put(user.getString("user_id"), user);
			if (user.has("id_ghr")) {
				usersByGHrId.put(String.valueOf(user.get("id_ghr")), user);
			}
		}
		for (JSONObject fact : list("factories")) {
			factories.put(fact.getString("fact_id"), fact);
		}
		for (JSONObject comp : list("companies")) {
			companies.put(comp.getString("comp_no"), comp);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		final String prefix = contextPath + "/rws/";
		server.createContext(prefix, exchange -> handle(exchange, prefix));
	}

	/**
	 * Starts the stand-in on localhost:port, answering under contextPath (e.g. "/eip") and relaying
	 * mail to smtpHost:smtpPort.
	 */
	public static EipStandIn start(int port, String contextPath, File dataFile, String smtpHost, int smtpPort)
			throws IOException {
		EipStandIn standIn = new EipStandIn(port, contextPath, dataFile, smtpHost, smtpPort);
		standIn.server.start();
		return standIn;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8181;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/eip/eip-data.json");
		String smtpHost = args.length > 2 ? args[2] : System.getProperty("eip.smtp.host", "localhost");
		int smtpPort = Integer.parseInt(args.length > 3 ? args[3] : System.getProperty("eip.smtp.port", "3025"));
		String contextPath = System.getProperty("eip.contextPath", "/eip");
		start(port, contextPath, dataFile, smtpHost, smtpPort);
		System.out.println("EIP stand-in on http://localhost:" + port + contextPath + " (data " + dataFile
				+ ", mail to " + smtpHost + ":" + smtpPort + ")");
	}

	private List<JSONObject> list(String key) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray array = data.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	private void handle(HttpExchange exchange, String prefix) throws IOException {
		String reply;
		int status = 200;
		try {
			String method = exchange.getRequestMethod();
			String[] path = exchange.getRequestURI().getRawPath().substring(prefix.length()).split("/");
			for (int i = 0; i < path.length; i++) {
				path[i] = URLDecoder.decode(path[i], "UTF-8");
			}
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String route = method + " " + path[0] + "/" + (path.length > 1 ? path[1] : "");
			String arg = path.length > 2 ? path[2] : null;
			switch (route) {
			case "GET EipWS/ssoAuth":
				reply = String.valueOf(data.optBoolean("ssoAuth", false));
				break;
			case "GET EipWS/user":
				reply = userReply(usersByLogin.get(arg)).toString();
				break;
			case "GET EipWS/gUserInfo":
				reply = userReply(usersByGHrId.get(arg)).toString();
				break;
			case "GET EipWS/userLocale":
				reply = userLocale(usersById.get(arg)).toString();
				break;
			case "POST EipWS/checkPermission":
				reply = checkPermission(new JSONObject(body)).toString();
				break;
			case "POST EipWS/currentOpCF":
				reply = currentOpCF(new JSONObject(body)).toString();
				break;
			case "GET EipWS/userPermission":
				reply = userPermission(arg, query.get("m"), query.get("v")).toString();
				break;
			case "GET EipWS/getDirectAccessURL":
				reply = directAccessURL(query.get("v")).toString();
				break;
			case "GET EipWS/compPermission":
				reply = appPermission(arg, query.get("v"), "comps", companies).toString();
				break;
			case "GET EipWS/factPermission":
				reply = appPermission(arg, query.get("v"), "facts", factories).toString();
				break;
			case "POST MailWS/send":
				reply = send(new JSONObject(body)).toString();
				break;
			default:
				status = 404;
				reply = "No such resource: " + method + " " + exchange.getRequestURI();
			}
		} catch (Exception e) {
			// A server-side failure goes back with status 200 in the shape RESTUtils turns into the
			// named exception.
			reply = new JSONObject().put("pcck0base_ex_msg", String.valueOf(e.getMessage()))
					.put("pcck0base_ex_class", nameOfException(e)).toString();
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** The nearest class of the exception that the client can build from a message alone. */
	private static String nameOfException(Exception e) {
		Class<?> clz = e.getClass();
		while (true) {
			try {
				clz.getConstructor(String.class);
				return clz.getName();
			} catch (NoSuchMethodException ex) {
				clz = clz.getSuperclass();
			}
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int pos = pair.indexOf('=');
				if (pos > 0) {
					query.put(URLDecoder.decode(pair.substring(0, pos), "UTF-8"),
							URLDecoder.decode(pair.substring(pos + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * The user with the number and name of the factory it belongs to; null values as {"@nil":true}.
	 * An unknown user gets an empty object, which the client reads as "no such user".
	 */
	private JSONObject userReply(JSONObject user) {
		JSONObject reply = new JSONObject();
		if (user == null) {
			return reply;
		}
		JSONObject fact = factories.get(user.optString("fact_id"));
		for (String field : USER_FIELDS) {
			Object value;
			if ("fact_no".equals(field)) {
				value = fact == null ? null : fact.opt("fact_no");
			} else if ("is_fact_disabled".equals(field)) {
				value = fact == null ? null : fact.optBoolean("is_disabled", false);
			} else if (field.startsWith("is_") || "super_manager".equals(field)) {
				value = user.optBoolean(field, false);
			} else {
				value = user.opt(field);
			}
			reply.put(field, value == null || JSONObject.NULL.equals(value) ? new JSONObject().put("@nil", true) : value);
		}
		return reply;
	}

	private JSONObject userLocale(JSONObject user) {
		JSONObject reply = new JSONObject();
		if (user != null && user.has("locale")) {
			reply.put("locale", user.getString("locale"));
		}
		return reply;
	}

	/** The menu whose url is the path (with or without query) of the given page URL, or null. */
	private JSONObject menuByUrl(String url) {
		if (url == null) {
			return null;
		}
		String path = url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/]*", "");
		int pos = path.indexOf('?');
		String pathOnly = pos < 0 ? path : path.substring(0, pos);
		for (JSONObject menu : list("menus")) {
			String menuUrl = menu.getString("url");
			if (menuUrl.equals(path) || menuUrl.equals(pathOnly)) {
				return menu;
			}
		}
		return null;
	}

	private JSONObject menuById(String menuId) {
		for (JSONObject menu : list("menus")) {
			if (menu.getString("menu_id").equals(menuId)) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * A page that is no menu is not guarded. A menu may be opened by an enabled user that holds
	 * permissions on it.
	 */
	private JSONObject checkPermission(JSONObject req) {
		String userId = req.getString("userId");
		String url = req.getString("url");
		JSONObject menu = menuByUrl(url);
		JSONObject reply = new JSONObject();
		if (menu == null) {
			return reply.put("canAccess", true);
		}
		JSONObject user = usersById.get(userId);
		JSONObject permissions = menu.optJSONObject("permissions");
		boolean canAccess = user != null && !user.optBoolean("is_disabled", false) && permissions != null
				&& permissions.has(userId);
		if (req.optBoolean("writeMenuLog") || req.optBoolean("writeUrlLog")) {
			System.out.println("visit: user " + userId + " " + url + " from " + req.optString("remoteIpInfo")
					+ " canAccess=" + canAccess);
		}
		return reply.put("canAccess", canAccess).put("menuId", menu.getString("menu_id")).put("dUrl",
				menu.opt("dUrl"));
	}

	/**
	 * A menu marked needCF runs in the company and factory of the user's own factory.
	 */
	private JSONObject currentOpCF(JSONObject req) {
		JSONObject menu = menuByUrl(req.getString("url"));
		JSONObject user = usersById.get(req.getString("userId"));
		boolean needCF = menu != null && menu.optBoolean("needCF", false);
		JSONObject reply = new JSONObject().put("needCF", needCF);
		JSONObject fact = user == null ? null : factories.get(user.optString("fact_id"));
		if (needCF && fact != null) {
			reply.put("cf", new JSONObject().put("fact", fact.getString("fact_no")).put("comp",
					fact.getString("comp_no")));
		}
		return reply;
	}

	/** The user's permission map on the menu (by id, else by url); empty when it holds none. */
	private JSONObject userPermission(String userId, String menuId, String url) {
		JSONObject menu = menuId != null ? menuById(menuId) : menuByUrl(url);
		JSONObject permissions = menu == null ? null : menu.optJSONObject("permissions");
		JSONObject map = permissions == null ? null : permissions.optJSONObject(userId);
		return map == null ? new JSONObject() : map;
	}

	private JSONObject directAccessURL(String url) {
		JSONObject menu = menuByUrl(url);
		if (menu == null) {
			throw new IllegalArgumentException("No menu has the url " + url);
		}
		return new JSONObject().put("url", menu.getString("dUrl"));
	}

	/** The companies or factories the user may work on in the application at contextPath. */
	private JSONObject appPermission(String userId, String contextPath, String kind, Map<String, JSONObject> all) {
		JSONArray d = new JSONArray();
		JSONObject user = usersById.get(userId);
		JSONObject apps = user == null ? null : user.optJSONObject("apps");
		JSONObject app = apps == null ? null : apps.optJSONObject(contextPath);
		JSONArray keys = app == null ? null : app.optJSONArray(kind);
		for (int i = 0; keys != null && i < keys.length(); i++) {
			JSONObject item = all.get(keys.getString(i));
			if (item != null) {
				d.put(item);
			}
		}
		return new JSONObject().put("d", d);
	}

	/**
	 * Sends the mail that MailUtils built: one mail to all recipients, or with "each" one mail per
	 * recipient (as to, cc or bcc, as given).
	 */
	private JSONObject send(JSONObject json) throws MessagingException, UnsupportedEncodingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		Session session = Session.getInstance(props);
		JSONArray recipients = json.optJSONArray("recipients");
		if (recipients == null || recipients.length() == 0) {
			throw new MessagingException("The mail has no recipient");
		}
		int sent = 0;
		if (json.optBoolean("each", false)) {
			for (int i = 0; i < recipients.length(); i++) {
				Transport.send(buildMessage(session, json, new JSONArray().put(recipients.get(i))));
				sent++;
			}
		} else {
			Transport.send(buildMessage(session, json, recipients));
			sent++;
		}
		return new JSONObject().put("sent", sent);
	}

	private MimeMessage buildMessage(Session session, JSONObject json, JSONArray recipients)
			throws MessagingException, UnsupportedEncodingException {
		String charset = json.optString("charset", "");
		if (charset.isEmpty()) {
			charset = "UTF-8";
		}
		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(json.getString("fromAddr"), json.optString("fromName", null), charset));
		msg.setSubject(json.optString("subject", ""), charset);
		if (json.optInt("priority", 0) > 0) {
			msg.setHeader("X-Priority", String.valueOf(json.getInt("priority")));
		}
		for (int i = 0; i < recipients.length(); i++) {
			JSONObject rcpt = recipients.getJSONObject(i);
			String type = rcpt.getString("type");
			Message.RecipientType rtype = "C".equals(type) ? Message.RecipientType.CC
					: "B".equals(type) ? Message.RecipientType.BCC : Message.RecipientType.TO;
			msg.addRecipient(rtype, new InternetAddress(rcpt.getString("addr"), rcpt.optString("name", null), charset));
		}
		String content = json.optString("content", "");
		String contentType = "text/html; charset=" + charset;
		JSONArray attachs = json.optJSONArray("attachs");
		if (attachs == null) {
			msg.setContent(content, contentType);
		} else {
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setContent(content, contentType);
			multipart.addBodyPart(text);
			for (int i = 0; i < attachs.length(); i++) {
				JSONObject attach = attachs.getJSONObject(i);
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(
						Base64.getDecoder().decode(attach.getString("content")), "application/octet-stream")));
				part.setFileName(MimeUtility.encodeText(attach.getString("name"), charset, null));
				multipart.addBodyPart(part);
			}
			msg.setContent(multipart);
		}
		msg.saveChanges();
		return msg;
	}
}
