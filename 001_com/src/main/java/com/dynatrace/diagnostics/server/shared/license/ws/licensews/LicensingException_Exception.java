package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.ws.WebFault;

/**
 * Maps the LicensingException SOAP fault. The name and namespace must match the fault element
 * declared for the operations.
 */
@WebFault(name = "LicensingException", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
public class LicensingException_Exception
    extends java.lang.Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private LicensingException faultInfo;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public LicensingException_Exception(String message, LicensingException faultInfo) {
        super(message);
        // faultInfo is stored as given and may be null; getFaultInfo() returns it unchanged.
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public LicensingException_Exception(String message, LicensingException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicensingException
     */
    public LicensingException getFaultInfo() {
        return faultInfo;
    }

}
