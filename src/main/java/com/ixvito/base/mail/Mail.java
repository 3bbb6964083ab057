package com.ixvito.base.mail;

import java.util.List;

/**
 * 邮件
 * <p>Plain holder sent by MailUtils.send. The recipient and attachment lists start as null and
 * are created by MailUtils on the first add.</p>
 */
public class Mail {

	/** 发件人名称 */
	private String fromName;
	/** 发件人地址 */
	private String fromAddr;
	/** 主题 */
	private String subject;
	/** 内容 */
	private String content;
	/** 字符集 */
	private String charset;
	/** 优先级 */
	private int priority;
	/** 收件人、抄送人、密件抄送人 */
	private List<MailRecipient> recipients;
	/** 附件 */
	private List<MailAttachment> attachments;

	public String getFromName() {
		return fromName;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromAddr() {
		return fromAddr;
	}
	public void setFromAddr(String fromAddr) {
		this.fromAddr = fromAddr;
	}

	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public String getCharset() {
		return charset;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}

	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public List<MailRecipient> getRecipients() {
		return recipients;
	}
	public void setRecipients(List<MailRecipient> recipients) {
		this.recipients = recipients;
	}

	public List<MailAttachment> getAttachments() {
		return attachments;
	}
	public void setAttachments(List<MailAttachment> attachments) {
		this.attachments = attachments;
	}

}
