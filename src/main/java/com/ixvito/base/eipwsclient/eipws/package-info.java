/**
 * Sets the service namespace as the default XML namespace for this package's JAXB types.
 */
@XmlSchema(namespace = "http://eipws.wsserver.eip.ixvito.com/")
package com.ixvito.base.eipwsclient.eipws;

import javax.xml.bind.annotation.XmlSchema;
