/*
 * JAX-WS client for the mail service. A static block builds the WSDL location once when the class
 * loads. The no-argument constructor binds to that location under the fixed service name, and
 * getMailWS turns the service into a typed MailWS proxy for the port.
 */
package com.ixvito.base.eipwsclient.mailws;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "MailWSService", targetNamespace = "http://mailws.wsserver.eip.ixvito.com/", wsdlLocation = "http://localhost:8080/eip/services/MailWS?wsdl")
class MailWSService extends Service {

	/**
	 * Null when the URL could not be built, in which case the no-argument constructor passes null
	 * as the WSDL location.
	 */
	private final static URL MAILWSSERVICE_WSDL_LOCATION;
	private final static Logger logger = Logger.getLogger(MailWSService.class.getName());

	static {
		URL url = null;
		try {
			// The class's own resource directory serves as the base, but the string below is
			// absolute, so the base has no effect on the result.
			URL baseUrl = MailWSService.class.getResource(".");
			url = new URL(baseUrl,
					"http://localhost:8080/eip/services/MailWS?wsdl");
		} catch (MalformedURLException e) {
			logger.warning("Failed to create URL for the wsdl Location: 'http://localhost:8080/eip/services/MailWS?wsdl', retrying as a local file");
			logger.warning(e.getMessage());
		}
		MAILWSSERVICE_WSDL_LOCATION = url;
	}

	/**
	 * Lets a caller point the client at another WSDL location or service name.
	 */
	public MailWSService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public MailWSService() {
		super(MAILWSSERVICE_WSDL_LOCATION, new QName("http://mailws.wsserver.eip.ixvito.com/", "MailWSService"));
	}

	@WebEndpoint(name = "MailWS")
	public MailWS getMailWS() {
		return super.getPort(new QName("http://mailws.wsserver.eip.ixvito.com/", "MailWS"), MailWS.class);
	}

	@WebEndpoint(name = "MailWS")
	public MailWS getMailWS(WebServiceFeature... features) {
		return super.getPort(new QName("http://mailws.wsserver.eip.ixvito.com/", "MailWS"), MailWS.class, features);
	}

}
