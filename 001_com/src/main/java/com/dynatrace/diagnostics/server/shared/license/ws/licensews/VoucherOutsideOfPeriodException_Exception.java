package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.ws.WebFault;

/**
 * Maps a SOAP fault whose detail element has this name and namespace to this exception. The detail
 * bean travels in faultInfo.
 */
@WebFault(name = "VoucherOutsideOfPeriodException", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
public class VoucherOutsideOfPeriodException_Exception
    extends java.lang.Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private VoucherOutsideOfPeriodException faultInfo;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public VoucherOutsideOfPeriodException_Exception(String message, VoucherOutsideOfPeriodException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public VoucherOutsideOfPeriodException_Exception(String message, VoucherOutsideOfPeriodException faultInfo, Throwable cause) {
        // The cause goes to the Exception constructor, so getCause returns it; faultInfo is stored
        // as given.
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.dynatrace.diagnostics.server.shared.license.ws.licensews.VoucherOutsideOfPeriodException
     */
    public VoucherOutsideOfPeriodException getFaultInfo() {
        return faultInfo;
    }

}
