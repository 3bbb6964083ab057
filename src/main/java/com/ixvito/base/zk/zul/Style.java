/*
 * Extends ZK's Style, forwarding each of its three constructors to the superclass.
 */
package com.ixvito.base.zk.zul;

public class Style extends org.zkoss.zul.Style {

	public Style() {
		super();
	}

	public Style(String src, String media) {
		super(src, media);
	}

	public Style(String src) {
		super(src);
	}

}
