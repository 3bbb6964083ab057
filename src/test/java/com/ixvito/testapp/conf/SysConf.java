package com.ixvito.testapp.conf;

import com.ixvito.base.conf.BaseSysConf;

/**
 * An app's settings, read from com/ixvito/testapp/conf/conf.properties.
 */
public class SysConf extends BaseSysConf {
}
