/*
 * Request wrapper for the send operation: JAXB writes its three fields as child elements in the
 * order contextPath, mail, isOneRecipientInOneMail, matching the parameters of MailWS.send.
 */
package com.ixvito.base.eipwsclient.mailws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "send", propOrder = { "contextPath", "mail",
		"isOneRecipientInOneMail" })
public class Send {

	protected String contextPath;
	protected Mail mail;
	// A primitive, so an unset flag goes out as false.
	protected boolean isOneRecipientInOneMail;

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String value) {
		this.contextPath = value;
	}

	public Mail getMail() {
		return mail;
	}

	public void setMail(Mail value) {
		this.mail = value;
	}

	public boolean isIsOneRecipientInOneMail() {
		return isOneRecipientInOneMail;
	}

	public void setIsOneRecipientInOneMail(boolean value) {
		this.isOneRecipientInOneMail = value;
	}

}
