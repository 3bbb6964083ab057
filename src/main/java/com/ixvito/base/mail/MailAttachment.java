/*
 * Mail attachment holding a file name and its content bytes, with the array kept and returned by
 * reference.
 */
package com.ixvito.base.mail;

/**
 * 邮件附件
 */
public class MailAttachment {

	private String fileName;
	/** 文件内容 */
	private byte[] content;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}

}
