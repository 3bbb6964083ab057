/*
 * Singleton over the library's BaseSysConf: the single instance is built when the class loads, and
 * the private constructor blocks any other instance.
 */
package com.ixvito.example.conf;

import com.ixvito.base.conf.BaseSysConf;

/**
 * The app's own settings: com/ixvito/example/conf/conf.properties.
 */
public class SysConf extends BaseSysConf {

	private static final SysConf instance = new SysConf();

	private SysConf() {
	}

	public static SysConf getInstance() {
		return instance;
	}
}
