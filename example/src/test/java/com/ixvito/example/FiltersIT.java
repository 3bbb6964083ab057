package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The library's filters as web.xml and their annotations set them, on requests to the running
 * app (plain HTTP/1.0 from a chosen loopback address).
 */
public class FiltersIT extends PageTestBase {

	@Test
	public void noCacheHeadersOnMatchingUrisOnly() throws IOException {
		String page = get("127.0.0.1", "login.html");
		assertTrue(page, page.startsWith("HTTP/1.1 200"));
		assertTrue(page, page.contains("\r\nPragma: no-cache\r\n"));
		assertTrue(page, page.contains("\r\nCache-Control: no-cache\r\n"));
		assertTrue(page, page.contains("\r\nCache-Control: no-store\r\n"));
		assertTrue(page, page.contains("\r\nExpires: Thu, 01 Jan 1970 00:00:00 GMT\r\n"));
		String image = get("127.0.0.1", "zkau/web/zul/img/misc/drag-disallow.png", session());
		assertTrue(image, image.startsWith("HTTP/1.1 200"));
		assertFalse(image, image.contains("Pragma:"));
	}

	@Test
	public void remoteIpAllowAndDenyLists() throws IOException {
		assertTrue(get("127.0.0.3", "login.html").contains("j_security_check"));
		String denied = get("127.0.0.2", "login.html");
		assertTrue(denied, denied.startsWith("HTTP/1.1 403") && denied.endsWith("\r\n\r\nAccess denied !!"));
	}

	@Test
	public void zkResourcesAnswer304WhenNotModified() throws IOException {
		String cookie = session();
		String first = get("127.0.0.1", "zkau/web/js/zk.wpd", cookie);
		assertTrue(first, first.startsWith("HTTP/1.1 200"));
		// The Last-Modified of the first answer, sent back as If-Modified-Since, must yield a 304
		// with nothing after the blank line.
		String lastModified = header(first, "Last-Modified");
		String again = get("127.0.0.1", "zkau/web/js/zk.wpd", cookie, "If-Modified-Since: " + lastModified);
		assertTrue(again, again.startsWith("HTTP/1.1 304"));
		assertEquals("", again.substring(again.indexOf("\r\n\r\n") + 4));
	}

	/** The session cookie of a signed-in user, as a request header. */
	private static String session() {
		signIn("alice", "index.zul");
		return "Cookie: JSESSIONID=" + driver.manage().getCookieNamed("JSESSIONID").getValue();
	}

	/** GET of a path of the app from a local address: the whole response. */
	private static String get(String fromAddress, String path, String... headers) throws IOException {
		URL app = new URL(BASE_URL);
		try (Socket socket = new Socket()) {
			// Port 0 lets the system pick the local port, since only the source address matters to
			// the filter.
			socket.bind(new InetSocketAddress(fromAddress, 0));
			socket.connect(new InetSocketAddress(app.getHost(), app.getPort()), 10000);
			socket.setSoTimeout(30000);
			StringBuilder request = new StringBuilder("GET ").append(app.getPath()).append(path).append(" HTTP/1.0\r\n");
			for (String header : headers) {
				request.append(header).append("\r\n");
			}
			OutputStream out = socket.getOutputStream();
			// The trailing blank line ends the header block.
			out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = socket.getInputStream();
			// readAllBytes returns only when the server closes the connection, which an HTTP/1.0
			// request without keep-alive lets it do after one response.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	private static String header(String response, String name) {
		// Only the text before the first blank line is searched. A response without one makes
		// indexOf return -1, and substring then throws.
		for (String line : response.substring(0, response.indexOf("\r\n\r\n")).split("\r\n")) {
			if (line.startsWith(name + ": ")) {
				return line.substring(name.length() + 2);
			}
		}
		throw new AssertionError(name + " missing in " + response);
	}
}
