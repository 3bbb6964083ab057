/*
 * Stand-in for the client plugin of the single sign-on service, which BaseFilter loads by name when
 * the EIP service answers ssoAuth true: UserAttribute(HttpServletRequest) and getMap() with the
 * signed-in user's userName, groupEmployeeID and mail. That service can't be had here. This one
 * takes the user that the container signed in from the request, and the user's employee number and
 * mail from the sign-in directory sso-users.properties on the classpath (lines
 * <user>.groupEmployeeID=... and <user>.mail=...; a user missing there gets none).
 */
package com.pcg.sso.cas.client.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class UserAttribute {

	private final Map<String, Object> map = new HashMap<String, Object>();

	public UserAttribute(HttpServletRequest request) throws IOException {
		String userName = request.getRemoteUser();
		Properties directory = new Properties();
		try (InputStream in = UserAttribute.class.getResourceAsStream("/sso-users.properties")) {
			if (in != null) {
				directory.load(in);
			}
		}
		map.put("userName", userName);
		map.put("groupEmployeeID", directory.getProperty(userName + ".groupEmployeeID"));
		map.put("mail", directory.getProperty(userName + ".mail"));
	}

	public Map<String, Object> getMap() {
		return map;
	}
}
