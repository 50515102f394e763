/*
 * Registers the beans and global elements of the login service with JAXB. The no-argument creators
 * return empty beans, while the overloads that take a value wrap a bean in a JAXBElement under its
 * element name. Each static QName is paired with one @XmlElementDecl method, and a JAXBContext
 * that includes this registry uses those methods to map element names to bean classes in both
 * directions. To send a request, a caller creates a bean, sets its fields, wraps it with the
 * matching overload and marshals the wrapper; unmarshalling yields such a wrapper, and getValue()
 * returns the bean.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory of the types of the login service, and of the elements of its requests, replies and fault.
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _Exception_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "Exception");

	private final static QName _Login_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "login");

	private final static QName _LoginResponse_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "loginResponse");

	private final static QName _LoginRest_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "loginRest");

	private final static QName _LoginRestResponse_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "loginRestResponse");

	private final static QName _LoginWithIp_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "loginWithIp");

	private final static QName _LoginWithIpResponse_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "loginWithIpResponse");

	private final static QName _LoginWithIpRest_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "loginWithIpRest");

	private final static QName _LoginWithIpRestResponse_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "loginWithIpRestResponse");

	private final static QName _Logout_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "logout");

	private final static QName _LogoutResponse_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "logoutResponse");

	private final static QName _LogoutRest_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "logoutRest");

	private final static QName _LogoutRestResponse_QNAME = new QName("http://login.webservice.dtmanager.dynatrace.com/", "logoutRestResponse");

	public ObjectFactory() {
	}

	/**
	 * The package's own Exception class shadows java.lang.Exception here, so the bare name means
	 * the fault bean, and code in this package that needs the platform type must write
	 * java.lang.Exception.
	 */
	public Exception createException() {
		return new Exception();
	}

	/**
	 * Each no-argument creator returns a fresh bean with every field at its default, which the
	 * caller fills through setters before wrapping it.
	 */
	public Login createLogin() {
		return new Login();
	}

	/**
	 * LoginCredentials has no element declaration below, so it cannot be marshalled as a document
	 * root through this factory.
	 */
	public LoginCredentials createLoginCredentials() {
		return new LoginCredentials();
	}

	public LoginResponse createLoginResponse() {
		return new LoginResponse();
	}

	public LoginRest createLoginRest() {
		return new LoginRest();
	}

	public LoginRestResponse createLoginRestResponse() {
		return new LoginRestResponse();
	}

	/**
	 * LoginReturn likewise has no element declaration among the overloads below.
	 */
	public LoginReturn createLoginReturn() {
		return new LoginReturn();
	}

	public LoginWithIp createLoginWithIp() {
		return new LoginWithIp();
	}

	public LoginWithIpResponse createLoginWithIpResponse() {
		return new LoginWithIpResponse();
	}

	public LoginWithIpRest createLoginWithIpRest() {
		return new LoginWithIpRest();
	}

	public LoginWithIpRestResponse createLoginWithIpRestResponse() {
		return new LoginWithIpRestResponse();
	}

	public Logout createLogout() {
		return new Logout();
	}

	public LogoutResponse createLogoutResponse() {
		return new LogoutResponse();
	}

	public LogoutRest createLogoutRest() {
		return new LogoutRest();
	}

	public LogoutRestResponse createLogoutRestResponse() {
		return new LogoutRestResponse();
	}

	/**
	 * SessionToken also gets only a bean creator here, with no element of its own.
	 */
	public SessionToken createSessionToken() {
		return new SessionToken();
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "Exception")
	public JAXBElement<Exception> createException(Exception value) {
		return new JAXBElement<Exception>(_Exception_QNAME, Exception.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "login")
	public JAXBElement<Login> createLogin(Login value) {
		// For example, createLogin(login) yields a login element in the service namespace whose
		// children are user then password, read from the bean's fields.
		return new JAXBElement<Login>(_Login_QNAME, Login.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "loginResponse")
	public JAXBElement<LoginResponse> createLoginResponse(LoginResponse value) {
		return new JAXBElement<LoginResponse>(_LoginResponse_QNAME, LoginResponse.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "loginRest")
	public JAXBElement<LoginRest> createLoginRest(LoginRest value) {
		return new JAXBElement<LoginRest>(_LoginRest_QNAME, LoginRest.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "loginRestResponse")
	public JAXBElement<LoginRestResponse> createLoginRestResponse(LoginRestResponse value) {
		return new JAXBElement<LoginRestResponse>(_LoginRestResponse_QNAME, LoginRestResponse.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "loginWithIp")
	public JAXBElement<LoginWithIp> createLoginWithIp(LoginWithIp value) {
		return new JAXBElement<LoginWithIp>(_LoginWithIp_QNAME, LoginWithIp.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "loginWithIpResponse")
	public JAXBElement<LoginWithIpResponse> createLoginWithIpResponse(LoginWithIpResponse value) {
		return new JAXBElement<LoginWithIpResponse>(_LoginWithIpResponse_QNAME, LoginWithIpResponse.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "loginWithIpRest")
	public JAXBElement<LoginWithIpRest> createLoginWithIpRest(LoginWithIpRest value) {
		// This element is distinct from loginWithIp: documents are bound by element name, so a
		// loginWithIpRest element never unmarshals into LoginWithIp.
		return new JAXBElement<LoginWithIpRest>(_LoginWithIpRest_QNAME, LoginWithIpRest.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "loginWithIpRestResponse")
	public JAXBElement<LoginWithIpRestResponse> createLoginWithIpRestResponse(LoginWithIpRestResponse value) {
		return new JAXBElement<LoginWithIpRestResponse>(_LoginWithIpRestResponse_QNAME, LoginWithIpRestResponse.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "logout")
	public JAXBElement<Logout> createLogout(Logout value) {
		return new JAXBElement<Logout>(_Logout_QNAME, Logout.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "logoutResponse")
	public JAXBElement<LogoutResponse> createLogoutResponse(LogoutResponse value) {
		return new JAXBElement<LogoutResponse>(_LogoutResponse_QNAME, LogoutResponse.class, null, value);
	}

	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "logoutRest")
	public JAXBElement<LogoutRest> createLogoutRest(LogoutRest value) {
		// The only field of LogoutRest is named arg0, so its child element is arg0, not token as
		// in logout.
		return new JAXBElement<LogoutRest>(_LogoutRest_QNAME, LogoutRest.class, null, value);
	}

	/**
	 * These 13 declarations are all the root elements a context built on this registry accepts;
	 * any other root element fails to unmarshal as unexpected.
	 */
	@XmlElementDecl(namespace = "http://login.webservice.dtmanager.dynatrace.com/", name = "logoutRestResponse")
	public JAXBElement<LogoutRestResponse> createLogoutRestResponse(LogoutRestResponse value) {
		return new JAXBElement<LogoutRestResponse>(_LogoutRestResponse_QNAME, LogoutRestResponse.class, null, value);
	}
}
