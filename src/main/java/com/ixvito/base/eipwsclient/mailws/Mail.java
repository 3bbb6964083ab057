/*
 * JAXB-bound mail message that is sent as the mail argument of the SOAP send operation. JAXB reads
 * and writes the fields directly and serializes them in the alphabetical order fixed by propOrder.
 * The two list properties have no setters, so callers fill them through the lists their getters
 * return.
 */
package com.ixvito.base.eipwsclient.mailws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mail", propOrder = { "attachments", "charset", "content",
		"fromAddr", "fromName", "priority", "recipients", "subject" })
class Mail {

	@XmlElement(nillable = true)
	protected List<MailAttachment> attachments;
	protected String charset;
	protected String content;
	protected String fromAddr;
	protected String fromName;
	// A primitive, so an unset priority is sent as 0.
	protected int priority;
	@XmlElement(nillable = true)
	protected List<MailRecipient> recipients;
	protected String subject;

	// Creates the list on first call and returns the field itself, so additions made through it
	// end up in the serialized message; getRecipients works the same way.
	public List<MailAttachment> getAttachments() {
		if (attachments == null) {
			attachments = new ArrayList<MailAttachment>();
		}
		return this.attachments;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String value) {
		this.charset = value;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String value) {
		this.content = value;
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public void setFromAddr(String value) {
		this.fromAddr = value;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String value) {
		this.fromName = value;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int value) {
		this.priority = value;
	}

	public List<MailRecipient> getRecipients() {
		if (recipients == null) {
			recipients = new ArrayList<MailRecipient>();
		}
		return this.recipients;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String value) {
		this.subject = value;
	}

}
