package com.ixvito.base.eipwsclient.mailws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory for the JAXB types of this package. MailWS lists it in @XmlSeeAlso so JAXB finds the
 * request and response wrappers and the mail value types when a port is created.
 */
@XmlRegistry
public class ObjectFactory {

	// Root element names of the request and response wrappers. The namespace must equal the one
	// in package-info and on MailWS.
	private final static QName _Send_QNAME = new QName("http://mailws.wsserver.eip.ixvito.com/", "send");
	private final static QName _SendResponse_QNAME = new QName("http://mailws.wsserver.eip.ixvito.com/", "sendResponse");

	public ObjectFactory() {
	}

	public Send createSend() {
		return new Send();
	}

	public SendResponse createSendResponse() {
		return new SendResponse();
	}

	// Mail, MailAttachment and MailRecipient are package-private, so callers outside this
	// package can invoke these methods but cannot name the returned types.
	public Mail createMail() {
		return new Mail();
	}

	public MailAttachment createMailAttachment() {
		return new MailAttachment();
	}

	public MailRecipient createMailRecipient() {
		return new MailRecipient();
	}

	@XmlElementDecl(namespace = "http://mailws.wsserver.eip.ixvito.com/", name = "send")
	public JAXBElement<Send> createSend(Send value) {
		return new JAXBElement<Send>(_Send_QNAME, Send.class, null, value);
	}

	@XmlElementDecl(namespace = "http://mailws.wsserver.eip.ixvito.com/", name = "sendResponse")
	public JAXBElement<SendResponse> createSendResponse(SendResponse value) {
		return new JAXBElement<SendResponse>(_SendResponse_QNAME, SendResponse.class, null, value);
	}

}
