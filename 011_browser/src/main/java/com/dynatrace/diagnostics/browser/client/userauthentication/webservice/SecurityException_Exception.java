package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

import javax.xml.ws.WebFault;

/**
 * Raised for a SOAP fault whose detail element is SecurityException in this namespace; the decoded
 * detail bean is kept in faultInfo, apart from the exception message.
 */
@WebFault(name = "SecurityException", targetNamespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/")
public class SecurityException_Exception extends java.lang.Exception {

    /**
     * Java type that goes as soapenv:Fault detail element.
     */
    private SecurityException faultInfo;

    /**
     * @param message
     * @param faultInfo
     */
    public SecurityException_Exception(String message, SecurityException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * @param message
     * @param faultInfo
     * @param cause
     */
    public SecurityException_Exception(String message, SecurityException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * @return returns fault bean: com.dynatrace.diagnostics.browser.client.userauthentication.webservice.SecurityException
     */
    public SecurityException getFaultInfo() {
        return faultInfo;
    }

}
