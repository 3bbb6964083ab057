/*
 * SOAP endpoint interface for the remote mail service, obtained as a proxy from MailWSService. Its
 * single operation wraps the three arguments in a Send element and expects an empty SendResponse,
 * so a normal return means the call was accepted and a failure comes back as a web service
 * exception.
 */
package com.ixvito.base.eipwsclient.mailws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "MailWS", targetNamespace = "http://mailws.wsserver.eip.ixvito.com/")
@XmlSeeAlso({ ObjectFactory.class })
interface MailWS {

	@WebMethod
	@RequestWrapper(localName = "send", targetNamespace = "http://mailws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.mailws.Send")
	@ResponseWrapper(localName = "sendResponse", targetNamespace = "http://mailws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.mailws.SendResponse")
	void send(
			@WebParam(name = "contextPath", targetNamespace = "") String contextPath,
			@WebParam(name = "mail", targetNamespace = "") Mail mail,
			@WebParam(name = "isOneRecipientInOneMail", targetNamespace = "") boolean isOneRecipientInOneMail);

}
