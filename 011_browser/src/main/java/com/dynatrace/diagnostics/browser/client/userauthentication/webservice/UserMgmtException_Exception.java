package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

import javax.xml.ws.WebFault;

/**
 * Raised for a SOAP fault whose detail element is UserMgmtException in this namespace; faultInfo
 * carries the decoded detail bean next to the message text.
 */
@WebFault(name = "UserMgmtException", targetNamespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/")
public class UserMgmtException_Exception extends java.lang.Exception {

    /**
     * Java type that goes as soapenv:Fault detail element.
     */
    private UserMgmtException faultInfo;

    /**
     * @param message
     * @param faultInfo
     */
    public UserMgmtException_Exception(String message, UserMgmtException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * @param message
     * @param faultInfo
     * @param cause
     */
    public UserMgmtException_Exception(String message, UserMgmtException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * @return returns fault bean: com.dynatrace.diagnostics.browser.client.userauthentication.webservice.UserMgmtException
     */
    public UserMgmtException getFaultInfo() {
        return faultInfo;
    }

}
