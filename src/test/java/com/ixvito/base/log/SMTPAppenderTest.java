/*
 * Routes this class's ERROR records to the library's SMTPAppender, with its HTML layout, and to a
 * local GreenMail server. It then checks a mail's subject tokens and HTML body, that a repeat
 * within the batch period is held and listed in the next mail, and that backslashes reach the
 * subject intact. Setup reconfigures log4j and starts a fresh server before the test.
 */
package com.ixvito.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An error logged through the library's Logger reaches GreenMail as an HTML mail from the
 * SMTPAppender set in log4j (batch mode is on in the test BaseConf.properties).
 */
public class SMTPAppenderTest {
	private static final Logger log = LoggerFactory.getLogger(SMTPAppenderTest.class);
	private GreenMail greenMail;

	@Before
	public void configure() throws Exception {
		int smtpPort;
		// Binding port 0 and then closing the socket yields a free port for GreenMail.
		try (ServerSocket socket = new ServerSocket(0)) {
			smtpPort = socket.getLocalPort();
		}
		greenMail = new GreenMail(new ServerSetup(smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		Properties p = new Properties();
		// Only this class's logger, at ERROR, is sent to the mail appender.
		p.setProperty("log4j.logger." + SMTPAppenderTest.class.getName(), "ERROR, mail");
		p.setProperty("log4j.appender.mail", SMTPAppender.class.getName());
		p.setProperty("log4j.appender.mail.SMTPHost", "localhost");
		p.setProperty("log4j.appender.mail.SMTPPort", String.valueOf(smtpPort));
		p.setProperty("log4j.appender.mail.From", "app@localhost");
		p.setProperty("log4j.appender.mail.To", "admin@localhost");
		// The expected subject below shows %cn becoming the class name, %csn its simple name and
		// %ex the logged message.
		p.setProperty("log4j.appender.mail.Subject", "[%ip] %cn %csn: %ex");
		p.setProperty("log4j.appender.mail.layout", HTMLLayout.class.getName());
		PropertyConfigurator.configure(p);
	}

	@After
	public void stop() {
		// Removing the appenders keeps later logging from this class from trying to mail a stopped
		// server.
		LogManager.getLogger(SMTPAppenderTest.class).removeAllAppenders();
		greenMail.stop();
	}

	@Test
	public void errorMailsWithSubjectTokensAndBatchesRepeats() throws Exception {
		IllegalStateException e = new IllegalStateException("stock is negative");
		log.error(e, "Order {} failed", 42);
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage first = greenMail.getReceivedMessages()[0];
		assertTrue(first.getSubject(), first.getSubject().endsWith(
				"] com.ixvito.base.log.SMTPAppenderTest SMTPAppenderTest: Order 42 failed"));
		String body = htmlPart(first);
		assertTrue(body, body.contains("Order 42 failed") && body.contains("stock is negative"));

		// the same error again within the batch period is held ...
		log.error(e, "Order {} failed", 42);
		// ... and listed in the next mail once the period is over
		Field lastMailTime = SMTPAppender.class.getDeclaredField("lastMailTime");
		// lastMailTime is a static map of send times; moving every entry three hours back makes
		// the batch period look over, so the next error is mailed at once, together with the held
		// repeat.
		lastMailTime.setAccessible(true);
		((Map<String, Long>) lastMailTime.get(null)).replaceAll((key, time) -> time - 3 * 3600 * 1000L);
		log.error(e, "Order {} failed", 42);
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		assertEquals(2, greenMail.getReceivedMessages().length);
		String next = htmlPart(greenMail.getReceivedMessages()[1]);
		int list = next.indexOf("The same messages are logged at the following time after last mail:");
		// The list of repeats must come before the HTML table of the current record.
		assertTrue(next, list > 0 && list < next.indexOf("<table "));
		assertEquals(2, next.split("<BR/>\\s*at ").length - 1);

		// backslashes of the message reach the subject as they are
		log.error(e, "Path C:\\temp\\x failed");
		assertTrue(greenMail.waitForIncomingEmail(5000, 3));
		String subject = greenMail.getReceivedMessages()[2].getSubject();
		assertTrue(subject, subject.endsWith(": Path C:\\temp\\x failed"));
	}

	private static String htmlPart(MimeMessage msg) throws Exception {
		// The HTML layout's output is the first body part.
		BodyPart part = ((Multipart) msg.getContent()).getBodyPart(0);
		assertTrue(part.getContentType().startsWith("text/html"));
		return (String) part.getContent();
	}
}
