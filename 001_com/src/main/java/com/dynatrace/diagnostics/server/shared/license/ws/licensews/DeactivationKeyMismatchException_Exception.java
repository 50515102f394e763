/*
 * Raises a key mismatch fault from the license web service as a checked exception, keeping the
 * fault bean that JAX-WS builds from the SOAP fault detail alongside the message.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.ws.WebFault;

@WebFault(name = "DeactivationKeyMismatchException", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
public class DeactivationKeyMismatchException_Exception
    extends java.lang.Exception
{


    private DeactivationKeyMismatchException faultInfo;

    public DeactivationKeyMismatchException_Exception(String message, DeactivationKeyMismatchException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Same as the first constructor, but also chains a cause; getFaultInfo returns the stored bean
     * unchanged, which is null if null was passed in.
     */
    public DeactivationKeyMismatchException_Exception(String message, DeactivationKeyMismatchException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public DeactivationKeyMismatchException getFaultInfo() {
        return faultInfo;
    }

}
