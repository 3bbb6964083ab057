/*
 * Describes to JAX-WS, through annotations alone, the remote operations a client can call on the
 * EipWS service: user lookup by login and password, a user's locale, a permission string and a
 * menu name for a URL, and a logged permission check. Each method is sent as a document-wrapped
 * call, so its parameters are copied into the request bean named in its RequestWrapper (for
 * example CheckPermission, whose propOrder matches the parameter order here). The reply is read
 * back from the "return" element of the matching response bean. Callers get an implementation of
 * this interface from EipWSService.getEipWS, never by implementing it. The empty targetNamespace
 * on every WebParam and WebResult makes the child elements unqualified, while the wrapper elements
 * carry the service namespace. In checkPermission the String parameters map to optional elements
 * (minOccurs 0), but the two boolean flags map to required elements, so they are always sent.
 */
package com.ixvito.base.eipwsclient.eipws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The namespace and name must match the port type in the WSDL and the QName used in
 * EipWSService.getPort, or the proxy cannot be bound to this interface.
 */
@WebService(targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", name = "EipWS")
@XmlSeeAlso({
    // Pulls ObjectFactory into the JAXB context the proxy builds, which registers the request and
    // response beans and their element declarations.
    ObjectFactory.class
})
interface EipWS {


    /**
     * 
     * @param loginId
     * @param password
     * @return
     *     returns com.ixvito.base.eipwsclient.eipws.UserInfoVO
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getUserInfo", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.GetUserInfo")
    @ResponseWrapper(localName = "getUserInfoResponse", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.GetUserInfoResponse")
    public UserInfoVO getUserInfo(
        @WebParam(name = "loginId", targetNamespace = "")
        String loginId,
        @WebParam(name = "password", targetNamespace = "")
        String password);

    /**
     * 
     * @param userId
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getUserLocale", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.GetUserLocale")
    @ResponseWrapper(localName = "getUserLocaleResponse", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.GetUserLocaleResponse")
    public String getUserLocale(
        @WebParam(name = "userId", targetNamespace = "")
        String userId);

    /**
     * 
     * @param userId
     * @param url
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getPermission", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.GetPermission")
    @ResponseWrapper(localName = "getPermissionResponse", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.GetPermissionResponse")
    public String getPermission(
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "url", targetNamespace = "")
        String url);

    /**
     * 
     * @param url
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getMenuName", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.GetMenuName")
    @ResponseWrapper(localName = "getMenuNameResponse", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.GetMenuNameResponse")
    public String getMenuName(
        @WebParam(name = "url", targetNamespace = "")
        String url);

    /**
     * 
     * @param userId
     * @param url
     * @param sessionId
     * @param remoteIpInfo
     * @param writeMenuLog
     * @param writeUrlLog
     * @return
     *     returns boolean
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "checkPermission", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.CheckPermission")
    @ResponseWrapper(localName = "checkPermissionResponse", targetNamespace = "http://eipws.wsserver.eip.ixvito.com/", className = "com.ixvito.base.eipwsclient.eipws.CheckPermissionResponse")
    public boolean checkPermission(
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "url", targetNamespace = "")
        String url,
        @WebParam(name = "sessionId", targetNamespace = "")
        String sessionId,
        @WebParam(name = "remoteIpInfo", targetNamespace = "")
        String remoteIpInfo,
        @WebParam(name = "writeMenuLog", targetNamespace = "")
        boolean writeMenuLog,
        @WebParam(name = "writeUrlLog", targetNamespace = "")
        boolean writeUrlLog);

}
