/*
 * Each test starts a fresh GreenMail on a free port and an EipStandIn on the port of BaseConf's
 * service host. It then checks what arrives when MailUtils sends a single mail with an attachment
 * and when it sends one mail per recipient.
 */
package com.ixvito.base.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.util.IOUtils;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.eip.EipStandIn;

/**
 * MailUtils sends through the EIP stand-in, which relays to GreenMail on a free port.
 */
public class MailUtilsTest {
	private GreenMail greenMail;
	private EipStandIn eip;

	@Before
	public void startServers() throws Exception {
		int smtpPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			smtpPort = socket.getLocalPort();
		}
		greenMail = new GreenMail(new ServerSetup(smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		File data = new File(MailUtilsTest.class.getResource("/eip-data.json").toURI());
		// The last two arguments point the server's mail relay at this GreenMail instance.
		eip = EipStandIn.start(new URL(BaseConf.getServiceHost()).getPort(), BaseConf.getEipContextPath(), data,
				"localhost", smtpPort);
	}

	@After
	public void stopServers() {
		eip.stop();
		greenMail.stop();
	}

	/**
	 * Builds one named to-recipient, an unnamed cc and an unnamed bcc with an HTML body; the first
	 * test adds an attachment to it.
	 */
	private static Mail newMail() {
		Mail mail = new Mail();
		mail.setFromName("系統");
		mail.setFromAddr("app@localhost");
		mail.setSubject("報表 ready");
		mail.setContent("<b>see attached</b>");
		mail.setCharset("UTF-8");
		MailUtils.addMailTo(mail, "Alice", "alice@localhost");
		MailUtils.addCCTo(mail, null, "bob@localhost");
		MailUtils.addBCCTo(mail, null, "boss@localhost");
		return mail;
	}

	@Test
	public void sendsOneMailWithRecipientsAndAttachment() throws Exception {
		Mail mail = newMail();
		// The zero and 0xff bytes check that the attachment arrives byte for byte and is not
		// handled as text.
		byte[] content = { 'a', ',', 0, (byte) 0xff, '\n' };
		MailUtils.addAttach(mail, "report.csv", content);
		// Passing false sends a single mail addressed to all three recipients.
		MailUtils.send("/example", mail, false);

		assertTrue(greenMail.waitForIncomingEmail(5000, 3));
		// one copy for each of to, cc and bcc; bcc is in no header
		assertEquals(3, greenMail.getReceivedMessages().length);
		MimeMessage msg = greenMail.getReceivedMessages()[0];
		assertEquals("報表 ready", msg.getSubject());
		assertEquals("系統", ((InternetAddress) msg.getFrom()[0]).getPersonal());
		assertEquals("Alice <alice@localhost>", msg.getRecipients(RecipientType.TO)[0].toString());
		assertEquals("bob@localhost", msg.getRecipients(RecipientType.CC)[0].toString());
		assertEquals(null, msg.getHeader("Bcc"));
		MimeMultipart parts = (MimeMultipart) msg.getContent();
		assertEquals("<b>see attached</b>", parts.getBodyPart(0).getContent());
		assertEquals("report.csv", parts.getBodyPart(1).getFileName());
		assertArrayEquals(content, IOUtils.toByteArray(parts.getBodyPart(1).getInputStream()));
	}

	@Test
	public void eachRecipientGetsOwnMailWithoutAttachments() throws Exception {
		// Passing true sends each recipient a separate mail; since no attachment was added, the
		// content is a plain string rather than a multipart.
		MailUtils.send("/example", newMail(), true);

		assertTrue(greenMail.waitForIncomingEmail(5000, 3));
		// A TreeSet of the header recipient lists, sorted as strings. Arrays.toString gives "null"
		// for the bcc copy, whose mail has no recipient header, and '[' sorts before 'n', so that
		// copy comes last.
		Set<String> headerRecipients = new TreeSet<String>();
		for (MimeMessage msg : greenMail.getReceivedMessages()) {
			headerRecipients.add(Arrays.toString(msg.getAllRecipients()));
			assertEquals("<b>see attached</b>", msg.getContent());
		}
		// three mails: one to, one cc, one bcc only (no header)
		assertEquals("[[Alice <alice@localhost>], [bob@localhost], null]", headerRecipients.toString());
	}
}
