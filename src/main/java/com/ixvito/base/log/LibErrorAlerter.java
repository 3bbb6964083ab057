/*
 * Sends a plain-text alert email through JavaMail, given a class name, a message and an optional
 * throwable. The SMTP host, the sender and the recipients are read once, in the static
 * initializer, from a properties resource beside the class. If that load fails the initializer
 * throws, so the class cannot be used. error() puts the server IP and the class name in the
 * subject, and a timestamp, the class name, the message and the stack trace in the body.
 */
package com.ixvito.base.log;

import com.ixvito.base.util.NetUtils;
import com.ixvito.base.util.ResourceUtils;
import com.ixvito.base.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

class LibErrorAlerter {
	private static final String server;
	private static final String from;
	private static final String[] toAddresses;
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	static {
		// The settings come from a resource next to the class, e.g.
		// "com/ixvito/base/log/LibErrorAlerter.properties".
		String confFilePath = LibErrorAlerter.class.getName().replaceAll("\\.", "/") + ".properties";
		URL confFileURL = ResourceUtils.getResource(confFilePath);
		try {
			Configuration conf = new PropertiesConfiguration(confFileURL);
			server = conf.getString("SMTPHost");
			from = conf.getString("From");
			// Commas and semicolons both separate recipients, and the -1 limit keeps trailing
			// empty entries; for example "a,b," gives three entries, the last one empty, and
			// error() skips it.
			toAddresses = conf.getString("To").replaceAll(",", ";").split(";", -1);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	static void error(String className, String message, Throwable e) {
		try {
			// System.getProperties returns the live JVM-wide properties, so mail.host is set for
			// the whole process and not on a private copy.
			Properties props = System.getProperties();
			props.put("mail.host", server);

			Session mailSession = Session.getDefaultInstance(props, null);
			mailSession.setDebug(false);

			MimeMessage msg = new MimeMessage(mailSession);
			msg.setFrom(new InternetAddress(from));

			for (String to : toAddresses) {
				if (to.trim().isEmpty()) {
					continue;
				}
				InternetAddress iaddr = new InternetAddress(to);
				msg.addRecipient(Message.RecipientType.TO, iaddr);
			}

			String serverIP = NetUtils.getServerIP();
			String subject = StringUtils.format("[{}][base lib]{}", serverIP, className);
			msg.setSubject(subject, "UTF-8");

			CharArrayWriter caw = new CharArrayWriter();
			if (e != null) {
				e.printStackTrace(new PrintWriter(caw, true));
			}
			StringBuilder content = new StringBuilder();
			// A new formatter is built from the shared pattern on each call, so concurrent callers
			// never use one SimpleDateFormat instance at the same time.
			content.append(new SimpleDateFormat(sdf.toPattern()).format(new Date())).append("\r\n").append(className).append("\r\n").append(message)
					.append("\r\n").append(caw.toCharArray());
			msg.setContent(content.toString(), "text/plain;charset=UTF-8");

			// Any failure while building or sending is dropped by the catch below, so error()
			// never throws to its caller.
			Transport.send(msg);
		} catch (Exception e1) {
		}
	}

}
