package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.ws.WebFault;

/**
 * Maps a SOAP fault whose detail element has this name and namespace to this exception. The detail
 * bean travels in faultInfo.
 */
@WebFault(name = "UserNotFoundException", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
public class UserNotFoundException_Exception
    extends java.lang.Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private UserNotFoundException faultInfo;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public UserNotFoundException_Exception(String message, UserNotFoundException faultInfo) {
        super(message);
        // faultInfo is set only by the constructors and has no setter; it stays null if null is
        // passed.
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public UserNotFoundException_Exception(String message, UserNotFoundException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.dynatrace.diagnostics.server.shared.license.ws.licensews.UserNotFoundException
     */
    public UserNotFoundException getFaultInfo() {
        // May return null when the exception was built without a detail bean.
        return faultInfo;
    }

}
