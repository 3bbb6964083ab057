package com.ixvito.base.eipwsclient.mailws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, in alphabetical element order. type is "T" (to), "C" (cc) or
 * "B" (bcc).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mailRecipient", propOrder = { "address", "name", "type" })
class MailRecipient {

	protected String address;
	protected String name;
	protected String type;

	public String getAddress() {
		return address;
	}

	public void setAddress(String value) {
		this.address = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

}
