package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.ws.WebFault;

/**
 * Maps the MailingException SOAP fault raised by the operations that declare it. The name and
 * namespace must match the WSDL fault element.
 */
@WebFault(name = "MailingException", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
public class MailingException_Exception
    extends java.lang.Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private MailingException faultInfo;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public MailingException_Exception(String message, MailingException faultInfo) {
        super(message);
        // The detail bean is kept as passed and may be null.
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public MailingException_Exception(String message, MailingException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.dynatrace.diagnostics.server.shared.license.ws.licensews.MailingException
     */
    public MailingException getFaultInfo() {
        return faultInfo;
    }

}
