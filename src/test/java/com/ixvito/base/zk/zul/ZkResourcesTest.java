package com.ixvito.base.zk.zul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zk.au.http.DHtmlUpdateServlet;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.event.MouseEvent;
import org.zkoss.zk.ui.http.DHtmlLayoutServlet;
import org.zkoss.zk.ui.http.HttpSessionListener;
import org.zkoss.zk.ui.util.Composer;

/**
 * The library's ZK resources in a running web app: the test app
 * declares only ZK's servlets; everything else comes from the library's metainfo.
 */
public class ZkResourcesTest {
	private static Server server;
	private static String base;

	/** What the page's composer saw inside the ZK execution. */
	static volatile String picked;
	static volatile int confirmButtons;

	/** Runs inside the page's execution, as an app's composer does. */
	public static class Probe implements Composer {
		@Override
		public void doAfterCompose(Component root) throws Exception {
			// The picker of a <colorbox>: opening shows its value, then type a hex color and OK
			Colorbox box = (Colorbox) root.getFellow("color");
			Spinner red = (Spinner) box.getFellow("rSpnr");
			box.setValue("#FF0000");
			Events.sendEvent(new MouseEvent(Events.ON_CLICK, box));
			String opened = "r=" + red.getValue();
			Textbox hex = (Textbox) box.getFellow("hexTbox");
			hex.setValue("#1a2b3c");
			Events.sendEvent(new InputEvent(Events.ON_CHANGE, hex, "#1a2b3c", null));
			Events.sendEvent(new MouseEvent(Events.ON_CLICK, box.getFellow("okBtn")));
			picked = opened + " " + box.getValue() + " r=" + red.getValue();

			Messagebox.info("zkres-info");

			// The blocking confirm box's dialog, built as Messagebox.confirm builds it
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("message", "zkres-confirm");
			params.put("title", "t");
			params.put("icon", "z-msgbox z-msgbox-question");
			MessageboxConfirmDlg dlg = new MessageboxConfirmDlg(params);
			dlg.setPage(root.getPage());
			dlg.setButtons(new org.zkoss.zul.Messagebox.Button[] {org.zkoss.zul.Messagebox.Button.OK,
					org.zkoss.zul.Messagebox.Button.CANCEL}, null);
			confirmButtons = dlg.getFellow("buttons").getChildren().size();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = startServer();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Jetty on a free loopback port, serving the zkres pages through ZK as a web app does. */
	static Server startServer() throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/");
		ctx.setResourceBase(ZkResourcesTest.class.getResource("/zkres/").toExternalForm());
		// a web app has its own class loader; WebAppListener loads the library's servlets with it
		ctx.setClassLoader(ZkResourcesTest.class.getClassLoader());
		ctx.addEventListener(new HttpSessionListener());
		ServletHolder layout = new ServletHolder(DHtmlLayoutServlet.class);
		layout.setInitParameter("update-uri", "/zkau");
		layout.setInitOrder(1);
		ctx.addServlet(layout, "*.zul");
		ctx.addServlet(new ServletHolder(DHtmlUpdateServlet.class), "/zkau/*");
		server.setHandler(ctx);
		server.start();
		return server;
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void pageUsesTheLibraryTagsLabelsAndTemplates() throws Exception {
		String page = get("/page.zul", "zh-TW");
		// labels: the app's bundle named by LabelAddOnBaseNames, the library's through the taglib
		assertTrue(page, page.contains("資源"));
		assertTrue(page, page.contains("zkres-field 為必填"));
		assertEquals(page, "r=255 #1A2B3C r=26", picked);
		assertTrue(page, page.contains("zkres-info") && page.contains("z-msgbox z-msgbox-information"));
		assertEquals(2, confirmButtons);
		assertTrue(page, page.contains("zkres-confirm"));
		// WebAppListener's head tags and the client package and CSS are on the page, served from the jar
		assertTrue(page, page.contains("<!-- PCC FW V"));
		assertTrue(page, page.contains("pcc.base.zul.wpd") && page.contains("base.css.dsp"));
		assertTrue(get("/zkau/web/js/pcc.base.zul.wpd", null).contains("'pcc.base.zul'"));
		assertTrue(get("/zkau/web/js/pcc/base/zul/css/base.css.dsp", null).contains(".k0b-b-add img"));
	}

	@Test
	public void refusedStockTagNamesItsReplacement() throws Exception {
		String page = get("/refused.zul", "en");
		assertTrue(page, page.contains("Columns component is not supported in PCC AP Framework. Use Gridhead instead."));
	}

	@Test
	public void webAppListenerRegistersTheLibraryServlets() throws Exception {
		assertNotEquals(404, status("/pk0bsv/validate"));
		assertNotEquals(404, status("/pk0bsv/download/"));
	}

	private static int status(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		try {
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	private static String get(String path, String language) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		if (language != null) {
			conn.setRequestProperty("Accept-Language", language);
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
