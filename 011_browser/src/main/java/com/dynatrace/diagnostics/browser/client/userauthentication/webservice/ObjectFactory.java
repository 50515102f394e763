package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.dynatrace.diagnostics.browser.client.userauthentication.webservice
 * package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {
    private static final QName _UserMgmtException_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "UserMgmtException");
    /**
     * Fault elements start with a capital letter (UserMgmtException, SecurityException, Exception)
     * and operation elements with a lower-case one; QName local parts are case-sensitive.
     */
    private static final QName _CreateAccountV4Response_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "createAccountV4Response");
    private static final QName _CreateAccount_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "createAccount");
    private static final QName _SecurityException_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "SecurityException");
    private static final QName _CheckAuthResponse_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "checkAuthResponse");
    private static final QName _Exception_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "Exception");
    private static final QName _CheckAuth_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "checkAuth");
    private static final QName _CreateAccountV4_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "createAccountV4");
    private static final QName _CreateAccountResponse_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "createAccountResponse");
    private static final QName _CreateAccountGeneric_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "createAccountGeneric");
    private static final QName _CreateAccountGenericResponse_QNAME = new QName("http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", "createAccountGenericResponse");

    /** Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dynatrace.diagnostics.browser.client.userauthentication.webservice */
    public ObjectFactory() {
    }

    /** Create an instance of {@link CreateAccount} */
    public CreateAccount createCreateAccount() {
        // The no-argument factories return empty beans with no element name, so a bean marshalled
        // as a root needs one of the JAXBElement factories below to supply its tag.
        return new CreateAccount();
    }

    /** Create an instance of {@link CreateAccountV4Response} */
    public CreateAccountV4Response createCreateAccountV4Response() {
        return new CreateAccountV4Response();
    }

    /** Create an instance of {@link UserMgmtException} */
    public UserMgmtException createUserMgmtException() {
        return new UserMgmtException();
    }

    /** Create an instance of {@link CheckAuth} */
    public CheckAuth createCheckAuth() {
        return new CheckAuth();
    }

    /** Create an instance of {@link CreateAccountResponse} */
    public CreateAccountResponse createCreateAccountResponse() {
        return new CreateAccountResponse();
    }

    /** Create an instance of {@link CreateAccountGeneric} */
    public CreateAccountGeneric createCreateAccountGeneric() {
        return new CreateAccountGeneric();
    }

    /** Create an instance of {@link CreateAccountV4} */
    public CreateAccountV4 createCreateAccountV4() {
        return new CreateAccountV4();
    }

    /** Create an instance of {@link AuthCheckResponse} */
    public AuthCheckResponse createAuthCheckResponse() {
        return new AuthCheckResponse();
    }

    /** Create an instance of {@link AccountCreationResponse} */
    public AccountCreationResponse createAccountCreationResponse() {
        return new AccountCreationResponse();
    }

    /** Create an instance of {@link CreateAccountGenericResponse} */
    public CreateAccountGenericResponse createCreateAccountGenericResponse() {
        return new CreateAccountGenericResponse();
    }

    /** Create an instance of {@link Exception} */
    public Exception createException() {
        // Exception here resolves to the class of this package, which takes precedence over
        // java.lang.Exception; the fault wrappers therefore write java.lang.Exception in full.
        return new Exception();
    }

    /** Create an instance of {@link CheckAuthResponse} */
    public CheckAuthResponse createCheckAuthResponse() {
        return new CheckAuthResponse();
    }

    /** Create an instance of {@link SecurityException} */
    public SecurityException createSecurityException() {
        // Likewise, SecurityException is this package's bean and shadows
        // java.lang.SecurityException within the package.
        return new SecurityException();
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link UserMgmtException}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "UserMgmtException")
    public JAXBElement<UserMgmtException> createUserMgmtException(UserMgmtException value) {
        // A null scope makes JAXBElement default to the global scope, which matches a top-level
        // element declaration rather than one local to a type.
        return new JAXBElement<UserMgmtException>(_UserMgmtException_QNAME, UserMgmtException.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link CreateAccountV4Response}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "createAccountV4Response")
    public JAXBElement<CreateAccountV4Response> createCreateAccountV4Response(CreateAccountV4Response value) {
        // Each wrapper pairs one QName constant with its bean class. Keep both in step with the
        // @XmlElementDecl above: the annotation maps incoming element names to types, and the
        // QName names the outgoing element.
        return new JAXBElement<CreateAccountV4Response>(_CreateAccountV4Response_QNAME, CreateAccountV4Response.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link CreateAccount}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "createAccount")
    public JAXBElement<CreateAccount> createCreateAccount(CreateAccount value) {
        // Both overloads share one name: the no-argument one builds the bean, and this one wraps a
        // given bean as a named element.
        return new JAXBElement<CreateAccount>(_CreateAccount_QNAME, CreateAccount.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link SecurityException}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "SecurityException")
    public JAXBElement<SecurityException> createSecurityException(SecurityException value) {
        return new JAXBElement<SecurityException>(_SecurityException_QNAME, SecurityException.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link CheckAuthResponse}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "checkAuthResponse")
    public JAXBElement<CheckAuthResponse> createCheckAuthResponse(CheckAuthResponse value) {
        return new JAXBElement<CheckAuthResponse>(_CheckAuthResponse_QNAME, CheckAuthResponse.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link Exception}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "Exception")
    public JAXBElement<Exception> createException(Exception value) {
        // Exception.class names the package bean, so this element holds that bean and not a
        // java.lang.Exception.
        return new JAXBElement<Exception>(_Exception_QNAME, Exception.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link CheckAuth}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "checkAuth")
    public JAXBElement<CheckAuth> createCheckAuth(CheckAuth value) {
        return new JAXBElement<CheckAuth>(_CheckAuth_QNAME, CheckAuth.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link CreateAccountV4}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "createAccountV4")
    public JAXBElement<CreateAccountV4> createCreateAccountV4(CreateAccountV4 value) {
        return new JAXBElement<CreateAccountV4>(_CreateAccountV4_QNAME, CreateAccountV4.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link CreateAccountResponse}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "createAccountResponse")
    public JAXBElement<CreateAccountResponse> createCreateAccountResponse(CreateAccountResponse value) {
        return new JAXBElement<CreateAccountResponse>(_CreateAccountResponse_QNAME, CreateAccountResponse.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link CreateAccountGeneric}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "createAccountGeneric")
    public JAXBElement<CreateAccountGeneric> createCreateAccountGeneric(CreateAccountGeneric value) {
        return new JAXBElement<CreateAccountGeneric>(_CreateAccountGeneric_QNAME, CreateAccountGeneric.class, null, value);
    }

    /** Create an instance of {@link JAXBElement}{@code <}{@link CreateAccountGenericResponse}{@code >} */
    @XmlElementDecl(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/", name = "createAccountGenericResponse")
    public JAXBElement<CreateAccountGenericResponse> createCreateAccountGenericResponse(CreateAccountGenericResponse value) {
        return new JAXBElement<CreateAccountGenericResponse>(_CreateAccountGenericResponse_QNAME, CreateAccountGenericResponse.class, null, value);
    }

}
