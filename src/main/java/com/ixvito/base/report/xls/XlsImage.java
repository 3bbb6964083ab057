package com.ixvito.base.report.xls;

/**
 * Image held in a cell. Width and height start at 0, which means the natural size of the image is
 * read when the sheet is written.
 */
public class XlsImage implements XlsElement {

	private byte[] content;
	private int width;
	private int height;

	public byte[] getContent() {
		return this.content;
	}

	public void setContent(final byte[] content) {
		this.content = content;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(final int height) {
		this.height = height;
	}
}
