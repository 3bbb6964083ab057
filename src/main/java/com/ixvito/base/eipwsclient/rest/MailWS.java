/*
 * Posts a caller-built JSON string unchanged to the mail send endpoint; the reply is only logged,
 * and errors arrive as exceptions from RESTUtils.
 */
package com.ixvito.base.eipwsclient.rest;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

public class MailWS {
	private static final Logger log = LoggerFactory.getLogger(MailWS.class);

	public static void send(String jsonString) throws Exception {
		String jsonStr = RESTUtils.post("/rws/MailWS/send", jsonString);
		log.debug("MailWS.send() return:{}", jsonStr);
	}

}
