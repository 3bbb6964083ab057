/*
 * Creates JAX-WS client proxies for the EipWS port. A static initializer resolves the WSDL
 * location once at class load, and the no-argument constructor passes it, with the service QName,
 * to Service. getEipWS then asks Service for a port by QName and returns a proxy implementing
 * EipWS.
 */
package com.ixvito.base.eipwsclient.eipws;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "EipWSService", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", wsdlLocation = "http://localhost:8080/eip/services/EipWS?wsdl")
class EipWSService
    extends Service
{
    /**
     * Set once by the static block below, and null if building the URL threw.
     */
    private final static URL EIPWSSERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(com.ixvito.base.eipwsclient.eipws.EipWSService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            // Resolving an absolute URL against this base ignores the base, so the result is
            // always the localhost WSDL address.
            baseUrl = com.ixvito.base.eipwsclient.eipws.EipWSService.class.getResource(".");
            url = new URL(baseUrl, "http://localhost:8080/eip/services/EipWS?wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'http://localhost:8080/eip/services/EipWS?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Assigned after the try so the final field is written exactly once, even when the catch
        // has run.
        EIPWSSERVICE_WSDL_LOCATION = url;
    }

    /**
     * Lets callers supply their own WSDL location and service name instead of the built-in ones.
     */
    public EipWSService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public EipWSService() {
        super(EIPWSSERVICE_WSDL_LOCATION, new QName("http://eipws.wsserver.eip.ixvito.com/", "EipWSService"));
    }

    /**
     * 
     * @return
     *     returns EipWS
     */
    @WebEndpoint(name = "EipWS")
    public EipWS getEipWS() {
        return super.getPort(new QName("http://eipws.wsserver.eip.ixvito.com/", "EipWS"), EipWS.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns EipWS
     */
    @WebEndpoint(name = "EipWS")
    public EipWS getEipWS(WebServiceFeature... features) {
        // Same as the no-argument variant, but the given features are applied to the proxy.
        return super.getPort(new QName("http://eipws.wsserver.eip.ixvito.com/", "EipWS"), EipWS.class, features);
    }

}
