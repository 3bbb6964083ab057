/*
 * Static helpers for error handling: logging through this class's logger and formatting messages
 * with the request path and framework version.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.util.Labels;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;

class ErrorHandler {
	private static final Logger log = LoggerFactory.getLogger(ErrorHandler.class);
	
	static void logError(Throwable e) {
		log.error(e);
	}
	
	static void logError(Throwable e, String msg) {
		log.error(e, msg);
	}
	
	/**
	 * Needs a current ZK execution. Message "boom" on request path "/a.zul" becomes
	 * "boom(/a.zul,version=" plus BaseConf.getVersion() plus ")".
	 */
	static String wrapMsg(String msg) {
		Execution exec = Executions.getCurrent();
		String uri = exec.getDesktop().getRequestPath();
		StringBuilder logMsg = new StringBuilder(msg);
		logMsg.append('(').append(uri);
		logMsg.append(",version=").append(BaseConf.getVersion()).append(')');
		return logMsg.toString();
	}
	
	static String getErrMsgBoxTitle() {
		// The separator is an ideographic space, and String.valueOf prints a missing label as
		// "null".
		return new StringBuilder(String.valueOf(Labels.getLabel("base.msg.error"))).append("\u3000(@FW V").append(BaseConf.getVersion()).append(")").toString();
	}
}
