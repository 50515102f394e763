/*
 * Creates JAX-WS proxies for LicenseSelfServiceWebservice. A static initializer resolves the WSDL
 * URL once, when the class loads. The no-arg constructor pairs that URL with the fixed service
 * QName, and the other constructor takes both from the caller. After construction, either
 * get...Port method asks Service.getPort for a proxy bound to the named port.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * The name and target namespace here must match the service element in the WSDL.
 */
@WebServiceClient(name = "LicenseSelfServiceWebserviceService", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", wsdlLocation = "https://eservices.example/eservices/licenseselfservicewebservice?wsdl")
public class LicenseSelfServiceWebserviceService
    extends Service
{
    /**
     * Set once at class load; null if the URL could not be built.
     */
    private final static URL wsdlLocation;
    private final static Logger logger = Logger.getLogger(com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseSelfServiceWebserviceService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            // The spec passed below is an absolute URL, so new URL(base, spec) ignores this base,
            // and a null result here does not matter.
            baseUrl = com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseSelfServiceWebserviceService.class.getResource(".");
            url = new URL(baseUrl, "https://eservices.example/eservices/licenseselfservicewebservice?wsdl");
        } catch (MalformedURLException e) {
            // On failure, url keeps its null value, so wsdlLocation ends up null.
            logger.warning("Failed to create URL for the wsdl Location: 'https://eservices.example/eservices/licenseselfservicewebservice?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        wsdlLocation = url;
    }

    /**
     * Lets a caller use a different WSDL copy or service name instead of the static URL.
     */
    public LicenseSelfServiceWebserviceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public LicenseSelfServiceWebserviceService() {
        // This QName must match the service name declared in the WSDL.
        super(wsdlLocation, new QName("http://license.webservice.dtmanager.dynatrace.com/", "LicenseSelfServiceWebserviceService"));
    }

    /**
     * 
     * @return
     *     returns LicenseSelfServiceWebservice
     */
    @WebEndpoint(name = "LicenseSelfServiceWebservicePort")
    public LicenseSelfServiceWebservice getLicenseSelfServiceWebservicePort() {
        // The port QName must match a port in the WSDL. The returned proxy sends each interface
        // call as a SOAP request.
        return super.getPort(new QName("http://license.webservice.dtmanager.dynatrace.com/", "LicenseSelfServiceWebservicePort"), LicenseSelfServiceWebservice.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns LicenseSelfServiceWebservice
     */
    @WebEndpoint(name = "LicenseSelfServiceWebservicePort")
    public LicenseSelfServiceWebservice getLicenseSelfServiceWebservicePort(WebServiceFeature... features) {
        // The features apply only to the proxy built by this call.
        return super.getPort(new QName("http://license.webservice.dtmanager.dynatrace.com/", "LicenseSelfServiceWebservicePort"), LicenseSelfServiceWebservice.class, features);
    }

}
