package com.ixvito.base.eipwsclient.eipws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for checkPermission complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="checkPermission"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="userId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="url" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="sessionId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="remoteIpInfo" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="writeMenuLog" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="writeUrlLog" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkPermission", propOrder = {
    "userId",
    "url",
    "sessionId",
    "remoteIpInfo",
    "writeMenuLog",
    "writeUrlLog"
})
public class CheckPermission {

    // JAXB binds these fields directly because of FIELD access. Each field name must stay listed
    // in propOrder, or creating the JAXBContext fails. The field name is also the element name
    // sent on the wire, so renaming one changes the request.
    protected String userId;
    protected String url;
    protected String sessionId;
    protected String remoteIpInfo;
    // These two primitive booleans match the required schema elements. Both are always marshalled,
    // and each is false unless set.
    protected boolean writeMenuLog;
    protected boolean writeUrlLog;

    /**
     * Gets the value of the userId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the value of the userId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the sessionId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the value of the sessionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * Gets the value of the remoteIpInfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRemoteIpInfo() {
        return remoteIpInfo;
    }

    /**
     * Sets the value of the remoteIpInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRemoteIpInfo(String value) {
        this.remoteIpInfo = value;
    }

    /**
     * Gets the value of the writeMenuLog property.
     * 
     */
    public boolean isWriteMenuLog() {
        return writeMenuLog;
    }

    /**
     * Sets the value of the writeMenuLog property.
     * 
     */
    public void setWriteMenuLog(boolean value) {
        // Setting this to false still sends a writeMenuLog element with the value false.
        this.writeMenuLog = value;
    }

    /**
     * Gets the value of the writeUrlLog property.
     * 
     */
    public boolean isWriteUrlLog() {
        return writeUrlLog;
    }

    /**
     * Sets the value of the writeUrlLog property.
     * 
     */
    public void setWriteUrlLog(boolean value) {
        // Setting this to false still sends a writeUrlLog element with the value false.
        this.writeUrlLog = value;
    }

}
