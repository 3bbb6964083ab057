/*
 * Empty wrapper for the reply to send; the response carries no data, so unmarshalling it only
 * confirms that the call returned.
 */
package com.ixvito.base.eipwsclient.mailws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendResponse")
public class SendResponse {

}
