/*
 * Builds JAX-WS client proxies for the login web service. The WSDL URL is resolved once in the
 * static initializer, and the no-argument constructor hands it to Service with a fixed service
 * name, while the other constructor takes both values from the caller. Proxies come from
 * getLoginWebservicePort, which looks up a fixed port name and returns it typed as
 * LoginWebservice.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "LoginWebserviceService", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", wsdlLocation = "https://eservices.example/eservices/loginwebservice?wsdl")
public class LoginWebserviceService extends Service {

	/**
	 * Set once at class load; it stays null when building the URL throws, and the no-argument
	 * constructor then passes null on.
	 */
	private final static URL						wsdlLocationUrl;

	private final static Logger logger = Logger
			.getLogger(LoginWebserviceService.class.getName());

	static {
		URL url = null;
		try {
			URL baseUrl;
			baseUrl = LoginWebserviceService.class.getResource(".");
			// The spec is absolute and has its own scheme, so the base from getResource, which may
			// be null, does not change the result.
			url = new URL(baseUrl, "https://eservices.example/eservices/loginwebservice?wsdl");
		} catch (MalformedURLException e) {
			logger.warning("Failed to create URL for the wsdl Location: 'https://eservices.example/eservices/loginwebservice?wsdl', retrying as a local file");
			logger.warning(e.getMessage());
		}
		wsdlLocationUrl = url;
	}

	public LoginWebserviceService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public LoginWebserviceService() {
		super(wsdlLocationUrl, new QName("http://login.webservice.dtmanager.dynatrace.com/",
				"LoginWebserviceService"));
	}

	/**
	 * 
	 * @return
	 *         returns LoginWebservice
	 */
	@WebEndpoint(name = "LoginWebservicePort")
	public LoginWebservice getLoginWebservicePort() {
		// This port name must match a port in the loaded WSDL that implements the LoginWebservice
		// port type.
		return super.getPort(new QName("http://login.webservice.dtmanager.dynatrace.com/",
				"LoginWebservicePort"), LoginWebservice.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link javax.xml.ws.WebServiceFeature} to
	 *            configure on the proxy.
	 *            Supported features not in the <code>features</code> parameter
	 *            will
	 *            have their default values.
	 * @return
	 *         returns LoginWebservice
	 */
	@WebEndpoint(name = "LoginWebservicePort")
	public LoginWebservice getLoginWebservicePort(WebServiceFeature... features) {
		// Same lookup as the no-argument variant, with the features passed straight through to
		// getPort.
		return super.getPort(new QName("http://login.webservice.dtmanager.dynatrace.com/",
				"LoginWebservicePort"), LoginWebservice.class, features);
	}

}
