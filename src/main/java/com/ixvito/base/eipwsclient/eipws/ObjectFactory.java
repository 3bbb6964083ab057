package com.ixvito.base.eipwsclient.eipws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.ixvito.base.eipwsclient.eipws package. 
 * <p>An ObjectFactory allows you to programmatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These are the root element names of the request and response wrappers. Each namespace must
     * equal the one in package-info and on EipWS. If not, JAXB cannot match the elements it reads
     * or writes.
     */
    private final static QName _GetUserLocaleResponse_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "getUserLocaleResponse");
    private final static QName _GetMenuName_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "getMenuName");
    private final static QName _CheckPermission_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "checkPermission");
    private final static QName _GetMenuNameResponse_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "getMenuNameResponse");
    private final static QName _GetUserInfoResponse_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "getUserInfoResponse");
    private final static QName _GetPermissionResponse_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "getPermissionResponse");
    private final static QName _GetUserInfo_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "getUserInfo");
    private final static QName _CheckPermissionResponse_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "checkPermissionResponse");
    private final static QName _GetPermission_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "getPermission");
    private final static QName _GetUserLocale_QNAME = new QName("http://eipws.wsserver.eip.ixvito.com/", "getUserLocale");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ixvito.base.eipwsclient.eipws
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetUserInfoResponse }
     * 
     */
    public GetUserInfoResponse createGetUserInfoResponse() {
        // JAXB and callers use the no-argument create methods. Each returns a new empty instance,
        // whose strings are null and primitive booleans are false.
        return new GetUserInfoResponse();
    }

    /**
     * Create an instance of {@link UserInfoVO }
     * 
     */
    public UserInfoVO createUserInfoVO() {
        // UserInfoVO is package-private. Callers outside this package can invoke this method but
        // cannot name its return type.
        return new UserInfoVO();
    }

    /**
     * Create an instance of {@link GetUserLocale }
     * 
     */
    public GetUserLocale createGetUserLocale() {
        return new GetUserLocale();
    }

    /**
     * Create an instance of {@link GetMenuName }
     * 
     */
    public GetMenuName createGetMenuName() {
        return new GetMenuName();
    }

    /**
     * Create an instance of {@link GetPermissionResponse }
     * 
     */
    public GetPermissionResponse createGetPermissionResponse() {
        return new GetPermissionResponse();
    }

    /**
     * Create an instance of {@link CheckPermissionResponse }
     * 
     */
    public CheckPermissionResponse createCheckPermissionResponse() {
        return new CheckPermissionResponse();
    }

    /**
     * Create an instance of {@link GetUserInfo }
     * 
     */
    public GetUserInfo createGetUserInfo() {
        return new GetUserInfo();
    }

    /**
     * Create an instance of {@link GetPermission }
     * 
     */
    public GetPermission createGetPermission() {
        return new GetPermission();
    }

    /**
     * Create an instance of {@link CheckPermission }
     * 
     */
    public CheckPermission createCheckPermission() {
        return new CheckPermission();
    }

    /**
     * Create an instance of {@link GetMenuNameResponse }
     * 
     */
    public GetMenuNameResponse createGetMenuNameResponse() {
        return new GetMenuNameResponse();
    }

    /**
     * Create an instance of {@link GetUserLocaleResponse }
     * 
     */
    public GetUserLocaleResponse createGetUserLocaleResponse() {
        return new GetUserLocaleResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetUserLocaleResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "getUserLocaleResponse")
    public JAXBElement<GetUserLocaleResponse> createGetUserLocaleResponse(GetUserLocaleResponse value) {
        // Wraps the value as a global root element with this QName, since the scope argument is
        // null. JAXB reads the @XmlElementDecl annotation when unmarshalling and uses the QName
        // when marshalling, so the two must agree.
        return new JAXBElement<GetUserLocaleResponse>(_GetUserLocaleResponse_QNAME, GetUserLocaleResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetMenuName }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "getMenuName")
    public JAXBElement<GetMenuName> createGetMenuName(GetMenuName value) {
        // This overload shares its name with the no-argument factory method, and the argument
        // selects which one is called.
        return new JAXBElement<GetMenuName>(_GetMenuName_QNAME, GetMenuName.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CheckPermission }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "checkPermission")
    public JAXBElement<CheckPermission> createCheckPermission(CheckPermission value) {
        // The root element is checkPermission in the service namespace. It carries all six request
        // fields of CheckPermission in propOrder order.
        return new JAXBElement<CheckPermission>(_CheckPermission_QNAME, CheckPermission.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetMenuNameResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "getMenuNameResponse")
    public JAXBElement<GetMenuNameResponse> createGetMenuNameResponse(GetMenuNameResponse value) {
        return new JAXBElement<GetMenuNameResponse>(_GetMenuNameResponse_QNAME, GetMenuNameResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetUserInfoResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "getUserInfoResponse")
    public JAXBElement<GetUserInfoResponse> createGetUserInfoResponse(GetUserInfoResponse value) {
        // The response wrapper root element. Its single 'return' child holds the UserInfoVO.
        return new JAXBElement<GetUserInfoResponse>(_GetUserInfoResponse_QNAME, GetUserInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetPermissionResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "getPermissionResponse")
    public JAXBElement<GetPermissionResponse> createGetPermissionResponse(GetPermissionResponse value) {
        return new JAXBElement<GetPermissionResponse>(_GetPermissionResponse_QNAME, GetPermissionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetUserInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "getUserInfo")
    public JAXBElement<GetUserInfo> createGetUserInfo(GetUserInfo value) {
        // The getUserInfo request root element. It carries loginId and password as unqualified
        // children.
        return new JAXBElement<GetUserInfo>(_GetUserInfo_QNAME, GetUserInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CheckPermissionResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "checkPermissionResponse")
    public JAXBElement<CheckPermissionResponse> createCheckPermissionResponse(CheckPermissionResponse value) {
        // The response root element for checkPermission. Its declared name must match the
        // ResponseWrapper localName on EipWS.
        return new JAXBElement<CheckPermissionResponse>(_CheckPermissionResponse_QNAME, CheckPermissionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetPermission }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "getPermission")
    public JAXBElement<GetPermission> createGetPermission(GetPermission value) {
        return new JAXBElement<GetPermission>(_GetPermission_QNAME, GetPermission.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetUserLocale }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://eipws.wsserver.eip.ixvito.com/", name = "getUserLocale")
    public JAXBElement<GetUserLocale> createGetUserLocale(GetUserLocale value) {
        // The last element declaration. Adding an operation needs a QName constant, a no-argument
        // factory method, and an annotated wrapper method like these.
        return new JAXBElement<GetUserLocale>(_GetUserLocale_QNAME, GetUserLocale.class, null, value);
    }

}
