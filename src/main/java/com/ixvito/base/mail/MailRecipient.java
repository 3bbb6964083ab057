package com.ixvito.base.mail;

/**
 * 邮件接收人
 * <p>type: "T" 收件人, "C" 抄送人, "B" 密件抄送人. The name may be null.</p>
 */
public class MailRecipient {

	private String type;
	private String name;
	private String address;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

}
