package com.ixvito.example;

import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.eipwsclient.rest.EipWS;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.IOUtils;
import com.ixvito.example.conf.SysConf;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.activemq.broker.BrokerService;
import org.json.JSONObject;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import stubs.eip.EipStandIn;

/**
 * Starts, on this machine's loopback, what the app needs in development, before anything else of
 * the app: an SMTP server (GreenMail), the EIP service's stand-in (stubs/eip), which relays its mail
 * to that SMTP server, the JMS broker (ActiveMQ), and the database (the in-memory H2 behind the
 * app's DataSource, made and seeded through the app's Hibernate DAO factory). Ports come from
 * conf/conf.properties or from system properties of the same names.
 */
public class DevServices implements ServletContextListener {
	private static final Logger log = LoggerFactory.getLogger(DevServices.class);

	private GreenMail smtp;
	private BrokerService broker;
	private EipStandIn eip;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			int smtpPort = port("example.smtp.port");
			int eipPort = port("example.eip.port");
			int brokerPort = port("example.broker.port");

			smtp = new GreenMail(new ServerSetup(smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP));
			smtp.start();

			startEip(eipPort, smtpPort);

			broker = new BrokerService();
			broker.setBrokerName("example");
			broker.setPersistent(false);
			broker.setUseJmx(false);
			broker.addConnector("tcp://localhost:" + brokerPort);
			broker.start();
			broker.waitUntilStarted();

			// the first DAO factory builds the schema and loads the seed rows
			BaseDAOHelper.generateDAOFactory(DAOFactoryImpl.class);
			log.info("started: SMTP localhost:{}, EIP stand-in {}{} (ssoAuth {}), JMS broker {}, H2 jdbc/example",
					smtpPort, BaseConf.getServiceHost(), BaseConf.getEipContextPath(), EipWS.isSSOAuth(),
					SysConf.getInstance().getString("mq.brokerURL"));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start the development services", e);
		}
	}

	/**
	 * The port of a service: the system property, else the app's setting, which then also becomes
	 * the system property that BaseConf.properties and conf.properties refer to. The setting is read
	 * as a plain file here, since the library's settings can't load before the property is there.
	 */
	private static int port(String key) throws IOException {
		String value = System.getProperty(key);
		if (value == null) {
			Properties conf = new Properties();
			try (InputStream in = DevServices.class.getResourceAsStream("conf/conf.properties")) {
				conf.load(in);
			}
			value = conf.getProperty(key);
			System.setProperty(key, value);
		}
		return Integer.parseInt(value.trim());
	}

	/**
	 * The EIP stand-in with the app's data (example.eip.data), in SSO mode when example.eip.ssoAuth
	 * (system property, else conf.properties) is true; it relays mail to the SMTP server.
	 */
	private void startEip(int port, int smtpPort) throws Exception {
		SysConf conf = SysConf.getInstance();
		JSONObject data;
		try (InputStream in = DevServices.class.getResourceAsStream("/" + conf.getString("example.eip.data"))) {
			data = new JSONObject(new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
		}
		String ssoAuth = System.getProperty("example.eip.ssoAuth");
		data.put("ssoAuth", Boolean.parseBoolean(ssoAuth != null ? ssoAuth : conf.getString("example.eip.ssoAuth")));
		File dataFile = File.createTempFile("eip-data", ".json");
		dataFile.deleteOnExit();
		Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		eip = EipStandIn.start(port, BaseConf.getEipContextPath(), dataFile, "localhost", smtpPort);
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			if (broker != null) {
				broker.stop();
			}
		} catch (Exception e) {
			log.error(e);
		}
		if (eip != null) {
			eip.stop();
		}
		if (smtp != null) {
			smtp.stop();
		}
	}
}
