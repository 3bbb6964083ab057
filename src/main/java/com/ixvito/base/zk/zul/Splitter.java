/*
 * Package-private subclass of ZK's Splitter with only an empty constructor.
 */
package com.ixvito.base.zk.zul;

class Splitter extends org.zkoss.zul.Splitter {

	public Splitter() {
	}

}
