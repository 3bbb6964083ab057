package com.ixvito.base.report.pdf;

/**
 * 儲存格中的圖片。<br>
 * Width and height of 0 mean the size is not given: with both 0 the image keeps its own size,
 * with one given the other side is scaled in proportion.
 */
public class PdfImage implements PdfElement {

	private byte[] content;
	private float width;
	private float height;

	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}

	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}

}
