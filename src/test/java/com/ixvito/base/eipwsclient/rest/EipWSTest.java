/*
 * Starts an EipStandIn once for the class, fed from eip-data.json, and checks that each EipWS call
 * returns the user, permission, company and fact data it holds, that unknown users give null, and
 * that a server-side error is raised as an IllegalArgumentException.
 */
package com.ixvito.base.eipwsclient.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.conf.BaseConf;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.eip.EipStandIn;

/**
 * The EIP client calls against the EIP stand-in, started on the port the library's settings name.
 */
public class EipWSTest {
	private static final String PAGE = "http://localhost:8080/example/dept.zul?id=7";
	private static EipStandIn eip;

	@BeforeClass
	public static void startEip() throws Exception {
		File data = new File(EipWSTest.class.getResource("/eip-data.json").toURI());
		// The server listens on the port of BaseConf's service host and under its EIP context
		// path, so the client under test reaches it without extra settings.
		eip = EipStandIn.start(new URL(BaseConf.getServiceHost()).getPort(), BaseConf.getEipContextPath(), data,
				"localhost", 3025);
	}

	@AfterClass
	public static void stopEip() {
		eip.stop();
	}

	@Test
	public void callsReturnWhatTheServiceHolds() throws Exception {
		MapBean alice = EipWS.getUserInfo("alice");
		assertEquals("U0001", alice.get("user_id"));
		assertEquals("N01", alice.get("fact_no"));
		// Values keep their JSON types: a boolean stays a Boolean, a number comes back as a Long,
		// and dept_id reads as null.
		assertEquals(Boolean.FALSE, alice.get("is_fact_disabled"));
		assertEquals(100001L, alice.get("id_ghr"));
		assertNull(alice.get("dept_id"));
		assertEquals("alice", EipWS.getUserInfoByGHrId("100001").get("login_id"));
		assertEquals("zh_TW", EipWS.getUserLocale("U0001"));

		JSONObject check = EipWS.checkPermission("U0001", PAGE, "s1", "{}", "d1");
		assertTrue(check.getBoolean("canAccess"));
		assertEquals("M0001", check.getString("menuId"));
		assertEquals("/index.zul?menuId=M0001", check.getString("dUrl"));
		// getUserPermission returns a JSON string that the test parses itself; the overload taking
		// a menu id is checked for the modify flag.
		JSONObject limits = new JSONObject(EipWS.getUserPermission("U0001", PAGE));
		assertFalse(limits.getJSONObject("M").getBoolean("add"));
		assertTrue(new JSONObject(EipWS.getUserPermission("U0001", "M0001", PAGE)).getJSONObject("M")
				.getBoolean("modify"));
		assertEquals("/index.zul?menuId=M0001", EipWS.getDirectAccessURL(PAGE));

		JSONObject cf = EipWS.getUserCurrentOpCF("U0001", PAGE, "d1");
		assertTrue(cf.getBoolean("needCF"));
		assertEquals("N01", cf.getJSONObject("cf").getString("fact"));
		assertEquals("C01", cf.getJSONObject("cf").getString("comp"));

		List<MapBean> comps = EipWS.getCompPermission("U0001", "/example");
		assertEquals(2, comps.size());
		assertEquals("C02", comps.get(1).get("comp_no"));
		List<MapBean> facts = EipWS.getFactPermission("U0001", "/example");
		assertEquals("S01", facts.get(0).get("fact_no"));
	}

	@Test
	public void unknownUser() throws Exception {
		// An unknown login, HR id or user id gives null rather than an exception.
		assertNull(EipWS.getUserInfo("nobody"));
		assertNull(EipWS.getUserInfoByGHrId("999"));
		assertNull(EipWS.getUserLocale("nobody"));
	}

	@Test
	public void serverErrorComesBackAsTheNamedException() throws Exception {
		try {
			EipWS.getDirectAccessURL("http://localhost:8080/example/none.zul");
			fail("no menu has this url");
		} catch (IllegalArgumentException e) {
			// The message carries the page path that has no menu.
			assertTrue(e.getMessage(), e.getMessage().contains("/example/none.zul"));
		}
	}
}
