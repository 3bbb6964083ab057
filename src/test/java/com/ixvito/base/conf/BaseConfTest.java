/*
 * Checks BaseConf's built-in date format and the values that the test app's BaseConf.properties
 * overrides, then the app's SysConf lookups: MessageFormat arguments, integers and a missing key.
 */
package com.ixvito.base.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixvito.testapp.conf.SysConf;

import java.util.GregorianCalendar;

import org.junit.Test;

public class BaseConfTest {

	@Test
	public void defaultsAndAppOverrides() {
		assertEquals("yyyy/MM/dd", BaseConf.getDateFormat());
		// BaseConf.properties of the app replaces the default
		assertEquals("2024-03", BaseConf.formatYearMonth(new GregorianCalendar(2024, 2, 5).getTime()));
		assertEquals(18181, BaseConf.getHttpPort());
		assertEquals(2, BaseConf.getBatchHour());
		// The delta of 0 demands exactly 2.68, although the double nearest 2.675 lies just below
		// it.
		assertEquals(2.68, BaseConf.round(2.675, 2), 0);
	}

	@Test
	public void appSysConfReadsItsPackageFile() {
		SysConf conf = new SysConf();
		assertEquals("Hello Ann you have 3 tasks", conf.getString("greeting", "Ann", 3));
		assertEquals(50, conf.getInt("maxRows"));
		// without arguments the value is not a MessageFormat pattern
		assertEquals("It's {here}", conf.getString("note"));
		try {
			conf.getString("missing");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Key(missing) not found in com/ixvito/testapp/conf/conf.properties", e.getMessage());
		}
	}
}
