/*
 * Carries one attachment as raw bytes plus its file name, in the element order content then
 * fileName; JAXB writes a byte array as base64 text in the XML.
 */
package com.ixvito.base.eipwsclient.mailws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mailAttachment", propOrder = { "content", "fileName" })
class MailAttachment {

	protected byte[] content;
	protected String fileName;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] value) {
		this.content = value;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String value) {
		this.fileName = value;
	}

}
