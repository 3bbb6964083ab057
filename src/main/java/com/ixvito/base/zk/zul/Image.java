/*
 * Image component bound to an entity property path held in fld, and setRawFldValue turns that
 * property's value into what the image shows. A String or null becomes the image source, and a
 * byte array becomes in-memory image content. Any other type raises IllegalArgumentException
 * naming its class.
 */
package com.ixvito.base.zk.zul;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.zkoss.image.AImage;
import org.zkoss.zk.ui.UiException;

public class Image extends org.zkoss.zul.Image implements LinkEntityPropertyElement {
	private String fld;

	@Override
	public String getFld() {
		return fld;
	}

	/**
	 * Sets fld for the property of PO.
	 * 
	 * @param path
	 *            the property path of PO.
	 */
	@Override
	public void setFld(String path) {
		this.fld = path;
	}

	/**
	 * property的值必须是String或byte[]
	 */
	@Override
	public void setRawFldValue(Object value) {
		if (value == null || value instanceof String) {
			setSrc((String) value);
		} else if (value instanceof byte[]) {
			try {
				// The current time in milliseconds is used as the AImage name. An IOException
				// while reading the bytes is rethrown as an unchecked UiException.
				setContent(new AImage(String.valueOf(new Date().getTime()), (byte[]) value));
			} catch (IOException ex) {
				throw new UiException(ex);
			}

		} else
			throw new IllegalArgumentException("value must be a String or byte[]:" + value.getClass().getName());
	}

	public Image() {
	}

	public Image(String src) {
		super(src);
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
