/*
 * Declares the JAX-WS endpoint interface for the login service, from which the runtime builds a
 * client proxy. Each method is one SOAP operation: its arguments are marshalled into the request
 * wrapper class named in its annotations, and the single return element of the matching response
 * wrapper becomes the method result. Login comes in four forms: plain user and password, an IP
 * form that adds userip, and two forms taking a LoginCredentials bean. Each login form declares
 * Exception_Exception, which carries the service's fault detail. Both IP forms return LoginReturn,
 * which reports errMessage, isOK and token together, while loginRest returns a SessionToken and
 * plain login a string. Logout takes a token and answers with a boolean, and logoutRest takes one
 * string and answers with a string.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name and namespace here must match the WSDL port type. The localName and namespace on each
 * wrapper annotation must match the schema element names, or the runtime cannot map the messages
 * to these methods. Setting targetNamespace to the empty string on every WebParam and WebResult
 * leaves argument and result elements unqualified, which matches the unqualified return and arg0
 * elements in the wrapper schemas. XmlSeeAlso adds ObjectFactory to the JAXB context built for
 * this interface.
 */
@WebService(name = "LoginWebservice", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/")
@XmlSeeAlso( { ObjectFactory.class })
public interface LoginWebservice {

	/**
	 * 
	 * @param password
	 * @param user
	 * @return returns java.lang.String
	 * @throws Exception_Exception
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	@RequestWrapper(localName = "login", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.Login")
	@ResponseWrapper(localName = "loginResponse", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginResponse")
	public String login(@WebParam(name = "user", targetNamespace = "") String user,
			@WebParam(name = "password", targetNamespace = "") String password)
			throws Exception_Exception;

	/**
	 * 
	 * @param token
	 * @return returns boolean
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	@RequestWrapper(localName = "logout", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.Logout")
	@ResponseWrapper(localName = "logoutResponse", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LogoutResponse")
	public boolean logout(@WebParam(name = "token", targetNamespace = "") String token);

	/**
	 * 
	 * @param userip
	 * @param password
	 * @param user
	 * @return returns com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginReturn
	 * @throws Exception_Exception
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	@RequestWrapper(localName = "loginWithIp", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginWithIp")
	@ResponseWrapper(localName = "loginWithIpResponse", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginWithIpResponse")
	public LoginReturn loginWithIp(@WebParam(name = "user", targetNamespace = "") String user,
			@WebParam(name = "password", targetNamespace = "") String password,
			@WebParam(name = "userip", targetNamespace = "") String userip)
			throws Exception_Exception;

	/**
	 * 
	 * @param arg0
	 * @return returns com.dynatrace.diagnostics.server.shared.license.ws.loginws.SessionToken
	 * @throws Exception_Exception
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	@RequestWrapper(localName = "loginRest", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginRest")
	@ResponseWrapper(localName = "loginRestResponse", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginRestResponse")
	public SessionToken loginRest(@WebParam(name = "arg0", targetNamespace = "") LoginCredentials arg0)
			throws Exception_Exception;

	/**
	 * 
	 * @param arg0
	 * @return returns com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginReturn
	 * @throws Exception_Exception
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	@RequestWrapper(localName = "loginWithIpRest", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginWithIpRest")
	@ResponseWrapper(localName = "loginWithIpRestResponse", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginWithIpRestResponse")
	public LoginReturn loginWithIpRest(@WebParam(name = "arg0", targetNamespace = "") LoginCredentials arg0)
			throws Exception_Exception;

	/**
	 * 
	 * @param arg0
	 * @return returns java.lang.String
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	@RequestWrapper(localName = "logoutRest", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LogoutRest")
	@ResponseWrapper(localName = "logoutRestResponse", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.loginws.LogoutRestResponse")
	public String logoutRest(@WebParam(name = "arg0", targetNamespace = "") String arg0);

}
