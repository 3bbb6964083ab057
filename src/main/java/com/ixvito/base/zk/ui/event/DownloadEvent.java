package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * 下载文件的事件
 * 
 */
public class DownloadEvent extends Event {

	public static final String EVENT_NAME = "onDownload";

	private String fileName;
	private byte[] fileContent;
	private String contentType;
	/**
	 * When a listener sets it, nothing is downloaded and the message is shown instead.
	 */
	private String warnMessage;

	/**
	 * Listeners fill in the file name and content; the content type may be left null.
	 */
	public DownloadEvent(Component target) {
		super(EVENT_NAME, target, null);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getWarnMessage() {
		return warnMessage;
	}

	public void setWarnMessage(String warnMessage) {
		this.warnMessage = warnMessage;
	}

}
