/*
 * Raises a general fault from the license web service as a checked exception, keeping its fault
 * detail object with the message. The second constructor also chains a cause, and getFaultInfo
 * returns the detail unchanged.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.ws.WebFault;

@WebFault(name = "Exception", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
public class Exception_Exception
    extends java.lang.Exception
{


    private Exception faultInfo;

    public Exception_Exception(String message, Exception faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public Exception_Exception(String message, Exception faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public Exception getFaultInfo() {
        return faultInfo;
    }

}
