/*
 * Checks that the library's Logger fills {} placeholders, skips disabled debug lines and passes
 * the caller's class and method to log4j.
 */
package com.ixvito.base.log;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LoggerTest {

	@Test
	public void patternMessagesReachLog4jWithTheCallersLocation() {
		StringWriter out = new StringWriter();
		org.apache.log4j.Logger target = org.apache.log4j.Logger.getLogger(LoggerTest.class);
		// %C{1}.%M must print this test's method, not the wrapper's.
		target.addAppender(new WriterAppender(new PatternLayout("%p %C{1}.%M %m|"), out));

		Logger log = LoggerFactory.getLogger(LoggerTest.class);
		log.info("{} rows of {}", 3, "users");
		log.debug("not shown {}", 1);
		log.error(new IllegalStateException("boom"));

		String text = out.toString();
		// Comparing only up to the last '|' drops any text written after the error message, such
		// as a stack trace.
		assertEquals("INFO LoggerTest.patternMessagesReachLog4jWithTheCallersLocation 3 rows of users|"
				+ "ERROR LoggerTest.patternMessagesReachLog4jWithTheCallersLocation boom|",
				text.substring(0, text.lastIndexOf('|') + 1));
	}
}
