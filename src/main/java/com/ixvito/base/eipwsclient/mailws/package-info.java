/**
 * Sets the XML namespace that the JAXB types in this package are bound to unless they name their
 * own.
 */
@XmlSchema(namespace = "http://mailws.wsserver.eip.ixvito.com/")
package com.ixvito.base.eipwsclient.mailws;

import javax.xml.bind.annotation.XmlSchema;
