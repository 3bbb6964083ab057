package com.ixvito.base.zk.zul;

/**
 * 报表风格window
 */
abstract class ReportStyleWindow extends BaseStyledWindow {
	
}
