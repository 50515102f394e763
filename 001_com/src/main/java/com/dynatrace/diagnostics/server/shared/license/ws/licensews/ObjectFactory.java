package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.dynatrace.diagnostics.server.shared.license.ws.licensews package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _GetLastActivatedLicenseFile_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getLastActivatedLicenseFile");
	/**
	 * The order of these constants does not follow the order of the methods below. Each one is
	 * looked up by its own field, so the order carries no meaning and a new entry can be added
	 * anywhere.
	 */
	private final static QName _GetUemVolumeVouchersForVersionAndUserAndEditionResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getUemVolumeVouchersForVersionAndUserAndEditionResponse");
	private final static QName _GetLicenseIfAllowedForUserResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getLicenseIfAllowedForUserResponse");
	/**
	 * Element names that end in Exception start with a capital letter, while operation elements
	 * start in lower case. XML names are case-sensitive, so this casing is part of the element
	 * name and cannot be normalised to match the Java naming style.
	 */
	private final static QName _LicenseAlreadyActivatedException_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"LicenseAlreadyActivatedException");
	private final static QName _GetOriginalLicenseFile_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getOriginalLicenseFile");
	private final static QName _GetUemVolumeVouchersForUser_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getUemVolumeVouchersForUser");
	private final static QName _ActivateLicense_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"activateLicense");
	/**
	 * Each response element name is the operation name with Response appended, for example
	 * activateLicense and activateLicenseResponse. The two names in a pair must stay aligned,
	 * because the element name is all that tells a request from its reply.
	 */
	private final static QName _ActivateLicenseResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"activateLicenseResponse");
	private final static QName _GetUemVolumeVouchersForUserAndEdition_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getUemVolumeVouchersForUserAndEdition");
	private final static QName _GetLastActivatedLicenseFileResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getLastActivatedLicenseFileResponse");
	private final static QName _MailingException_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"MailingException");
	private final static QName _GetLicenseIfAllowedForUser_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getLicenseIfAllowedForUser");
	private final static QName _GetUemVolumeVouchersForUserAndEditionResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getUemVolumeVouchersForUserAndEditionResponse");
	private final static QName _LicensingException_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"LicensingException");
	private final static QName _GetUemVolumeVouchersForVersionAndUser_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getUemVolumeVouchersForVersionAndUser");
	private final static QName _GetLicensesWithPossibleWorkflowsOfUserResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getLicensesWithPossibleWorkflowsOfUserResponse");
	private final static QName _CreateReactivationRequest_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"createReactivationRequest");
	private final static QName _DeactivateUemVolumes_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"deactivateUemVolumes");
	private final static QName _LicenseNotLicensedToUserException_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"LicenseNotLicensedToUserException");
	private final static QName _LicenseAlreadyDeactivatedException_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"LicenseAlreadyDeactivatedException");
	private final static QName _VoucherOutsideOfPeriodException_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"VoucherOutsideOfPeriodException");
	private final static QName _GetUemVolumeVouchersForVersionAndUserResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getUemVolumeVouchersForVersionAndUserResponse");
	/**
	 * The local name here is the bare word Exception in the same namespace as the other elements.
	 * On the wire it carries no Java package, so it is unrelated to java.lang.Exception except
	 * through the class the wrapper below is declared with.
	 */
	private final static QName _Exception_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/", "Exception");
	private final static QName _DeactivateUemVolumesResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"deactivateUemVolumesResponse");
	private final static QName _UserNotFoundException_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"UserNotFoundException");
	private final static QName _CreateDeactivationRequestResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"createDeactivationRequestResponse");
	private final static QName _GetOriginalLicenseFileResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getOriginalLicenseFileResponse");
	private final static QName _LicenseNotFoundException_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"LicenseNotFoundException");
	private final static QName _DeactivationKeyMismatchException_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"DeactivationKeyMismatchException");
	private final static QName _DeactivateLicense_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"deactivateLicense");
	private final static QName _GetLicensesWithPossibleWorkflowsOfUser_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getLicensesWithPossibleWorkflowsOfUser");
	private final static QName _GetUemVolumeVouchersForUserResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getUemVolumeVouchersForUserResponse");
	private final static QName _GetUemVolumeVouchersForVersionAndUserAndEdition_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"getUemVolumeVouchersForVersionAndUserAndEdition");
	private final static QName _CreateReactivationRequestResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"createReactivationRequestResponse");
	private final static QName _CreateDeactivationRequest_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"createDeactivationRequest");
	/**
	 * This local name spells Redeeem with three e's, and the class and method names use the same
	 * spelling. XML names must match exactly, so the spelling here has to stay identical to the
	 * name the other side of the exchange uses. Changing it in one place only, either the
	 * constant, the annotation or the class, breaks the mapping for this element.
	 */
	private final static QName _RedeeemUemVolumeVoucherResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"redeeemUemVolumeVoucherResponse");
	private final static QName _DeactivateLicenseResponse_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"deactivateLicenseResponse");
	private final static QName _RedeeemUemVolumeVoucher_QNAME = new QName(
			"http://license.webservice.dtmanager.dynatrace.com/",
			"redeeemUemVolumeVoucher");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.dynatrace.diagnostics.server.shared.license.ws.licensews
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link GetUemVolumeVouchersForVersionAndUserAndEditionResponse }
	 * 
	 */
	public GetUemVolumeVouchersForVersionAndUserAndEditionResponse createGetUemVolumeVouchersForVersionAndUserAndEditionResponse() {
		// JAXB creates this registry itself by reflection when it needs the element factories
		// below, so the empty public constructor above has to stay. Each no-argument factory
		// returns a new, empty instance on every call, with no caching and no shared state. A
		// caller can fill in and send the object without affecting any other caller.
		return new GetUemVolumeVouchersForVersionAndUserAndEditionResponse();
	}

	/**
	 * Create an instance of {@link RemoteLicense }
	 * 
	 */
	public RemoteLicense createRemoteLicense() {
		// RemoteLicense, AgentsStats, LicenseComment, Company, LicenseRecord, LicenseStats,
		// UemVolumeVoucher, RemoteAttachment and Product have only this plain form, with no QName
		// and no JAXBElement overload. No global element is declared for them in this registry, so
		// it cannot read or write them as a top-level element on their own. They can only travel
		// as part of another object.
		return new RemoteLicense();
	}

	/**
	 * Create an instance of {@link AgentsStats }
	 * 
	 */
	public AgentsStats createAgentsStats() {
		return new AgentsStats();
	}

	/**
	 * Create an instance of {@link DeactivateUemVolumes }
	 * 
	 */
	public DeactivateUemVolumes createDeactivateUemVolumes() {
		return new DeactivateUemVolumes();
	}

	/**
	 * Create an instance of {@link LicenseComment }
	 * 
	 */
	public LicenseComment createLicenseComment() {
		return new LicenseComment();
	}

	/**
	 * Create an instance of {@link Company }
	 * 
	 */
	public Company createCompany() {
		return new Company();
	}

	/**
	 * Create an instance of {@link GetLicensesWithPossibleWorkflowsOfUserResponse }
	 * 
	 */
	public GetLicensesWithPossibleWorkflowsOfUserResponse createGetLicensesWithPossibleWorkflowsOfUserResponse() {
		return new GetLicensesWithPossibleWorkflowsOfUserResponse();
	}

	/**
	 * Create an instance of {@link GetOriginalLicenseFile }
	 * 
	 */
	public GetOriginalLicenseFile createGetOriginalLicenseFile() {
		return new GetOriginalLicenseFile();
	}

	/**
	 * Create an instance of {@link GetUemVolumeVouchersForVersionAndUserResponse }
	 * 
	 */
	public GetUemVolumeVouchersForVersionAndUserResponse createGetUemVolumeVouchersForVersionAndUserResponse() {
		return new GetUemVolumeVouchersForVersionAndUserResponse();
	}

	/**
	 * Create an instance of {@link GetLastActivatedLicenseFileResponse }
	 * 
	 */
	public GetLastActivatedLicenseFileResponse createGetLastActivatedLicenseFileResponse() {
		return new GetLastActivatedLicenseFileResponse();
	}

	/**
	 * Create an instance of {@link GetUemVolumeVouchersForUserAndEdition }
	 * 
	 */
	public GetUemVolumeVouchersForUserAndEdition createGetUemVolumeVouchersForUserAndEdition() {
		return new GetUemVolumeVouchersForUserAndEdition();
	}

	/**
	 * Create an instance of {@link GetLicensesWithPossibleWorkflowsOfUser }
	 * 
	 */
	public GetLicensesWithPossibleWorkflowsOfUser createGetLicensesWithPossibleWorkflowsOfUser() {
		return new GetLicensesWithPossibleWorkflowsOfUser();
	}

	/**
	 * Create an instance of {@link UemVolumeVoucher }
	 * 
	 */
	public UemVolumeVoucher createUemVolumeVoucher() {
		return new UemVolumeVoucher();
	}

	/**
	 * Create an instance of {@link DeactivateUemVolumesResponse }
	 * 
	 */
	public DeactivateUemVolumesResponse createDeactivateUemVolumesResponse() {
		return new DeactivateUemVolumesResponse();
	}

	/**
	 * Create an instance of {@link DeactivateLicenseResponse }
	 * 
	 */
	public DeactivateLicenseResponse createDeactivateLicenseResponse() {
		return new DeactivateLicenseResponse();
	}

	/**
	 * Create an instance of {@link LicenseStats }
	 * 
	 */
	public LicenseStats createLicenseStats() {
		return new LicenseStats();
	}

	/**
	 * Create an instance of {@link VoucherOutsideOfPeriodException }
	 * 
	 */
	public VoucherOutsideOfPeriodException createVoucherOutsideOfPeriodException() {
		return new VoucherOutsideOfPeriodException();
	}

	/**
	 * Create an instance of {@link ActivateLicenseResponse }
	 * 
	 */
	public ActivateLicenseResponse createActivateLicenseResponse() {
		return new ActivateLicenseResponse();
	}

	/**
	 * Create an instance of {@link ActivateLicense }
	 * 
	 */
	public ActivateLicense createActivateLicense() {
		return new ActivateLicense();
	}

	/**
	 * Create an instance of {@link CreateDeactivationRequest }
	 * 
	 */
	public CreateDeactivationRequest createCreateDeactivationRequest() {
		return new CreateDeactivationRequest();
	}

	/**
	 * Create an instance of {@link RedeeemUemVolumeVoucherResponse }
	 * 
	 */
	public RedeeemUemVolumeVoucherResponse createRedeeemUemVolumeVoucherResponse() {
		return new RedeeemUemVolumeVoucherResponse();
	}

	/**
	 * Create an instance of {@link UserNotFoundException }
	 * 
	 */
	public UserNotFoundException createUserNotFoundException() {
		return new UserNotFoundException();
	}

	/**
	 * Create an instance of {@link Exception }
	 * 
	 */
	public Exception createException() {
		// A class named Exception declared in this package takes precedence over
		// java.lang.Exception, which is only imported implicitly. The type built here, and the one
		// used by the JAXBElement overload further down, follows that rule and not the element
		// name. Adding or removing such a class in the package changes what this method returns
		// without any edit to this file.
		return new Exception();
	}

	/**
	 * Create an instance of {@link LicenseRecord }
	 * 
	 */
	public LicenseRecord createLicenseRecord() {
		return new LicenseRecord();
	}

	/**
	 * Create an instance of {@link LicenseNotFoundException }
	 * 
	 */
	public LicenseNotFoundException createLicenseNotFoundException() {
		return new LicenseNotFoundException();
	}

	/**
	 * Create an instance of {@link DeactivateLicense }
	 * 
	 */
	public DeactivateLicense createDeactivateLicense() {
		return new DeactivateLicense();
	}

	/**
	 * Create an instance of {@link CreateReactivationRequestResponse }
	 * 
	 */
	public CreateReactivationRequestResponse createCreateReactivationRequestResponse() {
		return new CreateReactivationRequestResponse();
	}

	/**
	 * Create an instance of {@link CreateReactivationRequest }
	 * 
	 */
	public CreateReactivationRequest createCreateReactivationRequest() {
		return new CreateReactivationRequest();
	}

	/**
	 * Create an instance of {@link LicenseAlreadyDeactivatedException }
	 * 
	 */
	public LicenseAlreadyDeactivatedException createLicenseAlreadyDeactivatedException() {
		return new LicenseAlreadyDeactivatedException();
	}

	/**
	 * Create an instance of {@link RedeeemUemVolumeVoucher }
	 * 
	 */
	public RedeeemUemVolumeVoucher createRedeeemUemVolumeVoucher() {
		return new RedeeemUemVolumeVoucher();
	}

	/**
	 * Create an instance of {@link DeactivationKeyMismatchException }
	 * 
	 */
	public DeactivationKeyMismatchException createDeactivationKeyMismatchException() {
		return new DeactivationKeyMismatchException();
	}

	/**
	 * Create an instance of {@link GetLicenseIfAllowedForUser }
	 * 
	 */
	public GetLicenseIfAllowedForUser createGetLicenseIfAllowedForUser() {
		return new GetLicenseIfAllowedForUser();
	}

	/**
	 * Create an instance of {@link CreateDeactivationRequestResponse }
	 * 
	 */
	public CreateDeactivationRequestResponse createCreateDeactivationRequestResponse() {
		return new CreateDeactivationRequestResponse();
	}

	/**
	 * Create an instance of {@link LicenseNotLicensedToUserException }
	 * 
	 */
	public LicenseNotLicensedToUserException createLicenseNotLicensedToUserException() {
		return new LicenseNotLicensedToUserException();
	}

	/**
	 * Create an instance of {@link GetUemVolumeVouchersForVersionAndUserAndEdition }
	 * 
	 */
	public GetUemVolumeVouchersForVersionAndUserAndEdition createGetUemVolumeVouchersForVersionAndUserAndEdition() {
		return new GetUemVolumeVouchersForVersionAndUserAndEdition();
	}

	/**
	 * Create an instance of {@link LicensingException }
	 * 
	 */
	public LicensingException createLicensingException() {
		return new LicensingException();
	}

	/**
	 * Create an instance of {@link RemoteAttachment }
	 * 
	 */
	public RemoteAttachment createRemoteAttachment() {
		return new RemoteAttachment();
	}

	/**
	 * Create an instance of {@link GetUemVolumeVouchersForVersionAndUser }
	 * 
	 */
	public GetUemVolumeVouchersForVersionAndUser createGetUemVolumeVouchersForVersionAndUser() {
		return new GetUemVolumeVouchersForVersionAndUser();
	}

	/**
	 * Create an instance of {@link GetUemVolumeVouchersForUserAndEditionResponse }
	 * 
	 */
	public GetUemVolumeVouchersForUserAndEditionResponse createGetUemVolumeVouchersForUserAndEditionResponse() {
		return new GetUemVolumeVouchersForUserAndEditionResponse();
	}

	/**
	 * Create an instance of {@link LicenseAlreadyActivatedException }
	 * 
	 */
	public LicenseAlreadyActivatedException createLicenseAlreadyActivatedException() {
		return new LicenseAlreadyActivatedException();
	}

	/**
	 * Create an instance of {@link GetUemVolumeVouchersForUserResponse }
	 * 
	 */
	public GetUemVolumeVouchersForUserResponse createGetUemVolumeVouchersForUserResponse() {
		return new GetUemVolumeVouchersForUserResponse();
	}

	/**
	 * Create an instance of {@link MailingException }
	 * 
	 */
	public MailingException createMailingException() {
		return new MailingException();
	}

	/**
	 * Create an instance of {@link GetUemVolumeVouchersForUser }
	 * 
	 */
	public GetUemVolumeVouchersForUser createGetUemVolumeVouchersForUser() {
		return new GetUemVolumeVouchersForUser();
	}

	/**
	 * Create an instance of {@link Product }
	 * 
	 */
	public Product createProduct() {
		return new Product();
	}

	/**
	 * Create an instance of {@link GetOriginalLicenseFileResponse }
	 * 
	 */
	public GetOriginalLicenseFileResponse createGetOriginalLicenseFileResponse() {
		return new GetOriginalLicenseFileResponse();
	}

	/**
	 * Create an instance of {@link GetLastActivatedLicenseFile }
	 * 
	 */
	public GetLastActivatedLicenseFile createGetLastActivatedLicenseFile() {
		return new GetLastActivatedLicenseFile();
	}

	/**
	 * Create an instance of {@link GetLicenseIfAllowedForUserResponse }
	 * 
	 */
	public GetLicenseIfAllowedForUserResponse createGetLicenseIfAllowedForUserResponse() {
		return new GetLicenseIfAllowedForUserResponse();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetLastActivatedLicenseFile }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getLastActivatedLicenseFile")
	public JAXBElement<GetLastActivatedLicenseFile> createGetLastActivatedLicenseFile(GetLastActivatedLicenseFile value) {
		// The overload that takes a value wraps it in a JAXBElement so it can be marshalled as the
		// declared global element with this QName. The third argument is the scope. Null marks the
		// declaration as global, which matches the default scope of @XmlElementDecl. Passing a
		// class there instead would make the element valid only inside that class. A null value is
		// accepted and yields an element whose isNil() reports true.
		return new JAXBElement<GetLastActivatedLicenseFile>(_GetLastActivatedLicenseFile_QNAME, GetLastActivatedLicenseFile.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetUemVolumeVouchersForVersionAndUserAndEditionResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getUemVolumeVouchersForVersionAndUserAndEditionResponse")
	public JAXBElement<GetUemVolumeVouchersForVersionAndUserAndEditionResponse> createGetUemVolumeVouchersForVersionAndUserAndEditionResponse(
			GetUemVolumeVouchersForVersionAndUserAndEditionResponse value) {
		// The class literal passed here is the declared type that JAXB compares the value against.
		// If the value is a subclass, the written element gets an xsi:type attribute naming the
		// actual type. This literal must therefore stay equal to the generic type argument, or
		// every element written would carry an extra type attribute or fail to match the schema
		// type.
		return new JAXBElement<GetUemVolumeVouchersForVersionAndUserAndEditionResponse>(_GetUemVolumeVouchersForVersionAndUserAndEditionResponse_QNAME, GetUemVolumeVouchersForVersionAndUserAndEditionResponse.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetLicenseIfAllowedForUserResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getLicenseIfAllowedForUserResponse")
	public JAXBElement<GetLicenseIfAllowedForUserResponse> createGetLicenseIfAllowedForUserResponse(GetLicenseIfAllowedForUserResponse value) {
		return new JAXBElement<GetLicenseIfAllowedForUserResponse>(_GetLicenseIfAllowedForUserResponse_QNAME, GetLicenseIfAllowedForUserResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link LicenseAlreadyActivatedException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "LicenseAlreadyActivatedException")
	public JAXBElement<LicenseAlreadyActivatedException> createLicenseAlreadyActivatedException(LicenseAlreadyActivatedException value) {
		// Exception-named elements are wrapped the same way as operation elements. The wrapper
		// supplies only the element name, and the value holds whatever fields its class declares.
		// The instance to wrap usually comes from the matching no-argument factory above, since
		// both methods share a name and differ only in their parameter list.
		return new JAXBElement<LicenseAlreadyActivatedException>(_LicenseAlreadyActivatedException_QNAME, LicenseAlreadyActivatedException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetOriginalLicenseFile }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getOriginalLicenseFile")
	public JAXBElement<GetOriginalLicenseFile> createGetOriginalLicenseFile(GetOriginalLicenseFile value) {
		return new JAXBElement<GetOriginalLicenseFile>(_GetOriginalLicenseFile_QNAME, GetOriginalLicenseFile.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetUemVolumeVouchersForUser }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getUemVolumeVouchersForUser")
	public JAXBElement<GetUemVolumeVouchersForUser> createGetUemVolumeVouchersForUser(GetUemVolumeVouchersForUser value) {
		return new JAXBElement<GetUemVolumeVouchersForUser>(_GetUemVolumeVouchersForUser_QNAME, GetUemVolumeVouchersForUser.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ActivateLicense }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "activateLicense")
	public JAXBElement<ActivateLicense> createActivateLicense(ActivateLicense value) {
		// Request and response wrappers for one call are separate methods with separate generic
		// types. Passing a response object to a request wrapper does not compile, but the element
		// name is still what distinguishes them once written, which is why each has its own QName.
		return new JAXBElement<ActivateLicense>(_ActivateLicense_QNAME, ActivateLicense.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ActivateLicenseResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "activateLicenseResponse")
	public JAXBElement<ActivateLicenseResponse> createActivateLicenseResponse(ActivateLicenseResponse value) {
		return new JAXBElement<ActivateLicenseResponse>(_ActivateLicenseResponse_QNAME, ActivateLicenseResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetUemVolumeVouchersForUserAndEdition }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getUemVolumeVouchersForUserAndEdition")
	public JAXBElement<GetUemVolumeVouchersForUserAndEdition> createGetUemVolumeVouchersForUserAndEdition(GetUemVolumeVouchersForUserAndEdition value) {
		// Methods with the same Java name differ only by parameter. createX() builds the bare
		// object and createX(value) names it as an element. Removing either form changes which
		// overload existing calls resolve to.
		return new JAXBElement<GetUemVolumeVouchersForUserAndEdition>(_GetUemVolumeVouchersForUserAndEdition_QNAME, GetUemVolumeVouchersForUserAndEdition.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetLastActivatedLicenseFileResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getLastActivatedLicenseFileResponse")
	public JAXBElement<GetLastActivatedLicenseFileResponse> createGetLastActivatedLicenseFileResponse(GetLastActivatedLicenseFileResponse value) {
		return new JAXBElement<GetLastActivatedLicenseFileResponse>(_GetLastActivatedLicenseFileResponse_QNAME, GetLastActivatedLicenseFileResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link MailingException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "MailingException")
	public JAXBElement<MailingException> createMailingException(MailingException value) {
		return new JAXBElement<MailingException>(_MailingException_QNAME, MailingException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetLicenseIfAllowedForUser }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getLicenseIfAllowedForUser")
	public JAXBElement<GetLicenseIfAllowedForUser> createGetLicenseIfAllowedForUser(GetLicenseIfAllowedForUser value) {
		return new JAXBElement<GetLicenseIfAllowedForUser>(_GetLicenseIfAllowedForUser_QNAME, GetLicenseIfAllowedForUser.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetUemVolumeVouchersForUserAndEditionResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getUemVolumeVouchersForUserAndEditionResponse")
	public JAXBElement<GetUemVolumeVouchersForUserAndEditionResponse> createGetUemVolumeVouchersForUserAndEditionResponse(
			GetUemVolumeVouchersForUserAndEditionResponse value) {
		return new JAXBElement<GetUemVolumeVouchersForUserAndEditionResponse>(_GetUemVolumeVouchersForUserAndEditionResponse_QNAME, GetUemVolumeVouchersForUserAndEditionResponse.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link LicensingException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "LicensingException")
	public JAXBElement<LicensingException> createLicensingException(LicensingException value) {
		return new JAXBElement<LicensingException>(_LicensingException_QNAME, LicensingException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetUemVolumeVouchersForVersionAndUser }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getUemVolumeVouchersForVersionAndUser")
	public JAXBElement<GetUemVolumeVouchersForVersionAndUser> createGetUemVolumeVouchersForVersionAndUser(GetUemVolumeVouchersForVersionAndUser value) {
		return new JAXBElement<GetUemVolumeVouchersForVersionAndUser>(_GetUemVolumeVouchersForVersionAndUser_QNAME, GetUemVolumeVouchersForVersionAndUser.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetLicensesWithPossibleWorkflowsOfUserResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getLicensesWithPossibleWorkflowsOfUserResponse")
	public JAXBElement<GetLicensesWithPossibleWorkflowsOfUserResponse> createGetLicensesWithPossibleWorkflowsOfUserResponse(
			GetLicensesWithPossibleWorkflowsOfUserResponse value) {
		// Long response names such as this one follow the same pattern as the short ones. The
		// QName constant, the annotation name and the class literal all have to be renamed
		// together if the element is ever renamed.
		return new JAXBElement<GetLicensesWithPossibleWorkflowsOfUserResponse>(_GetLicensesWithPossibleWorkflowsOfUserResponse_QNAME, GetLicensesWithPossibleWorkflowsOfUserResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link CreateReactivationRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "createReactivationRequest")
	public JAXBElement<CreateReactivationRequest> createCreateReactivationRequest(CreateReactivationRequest value) {
		return new JAXBElement<CreateReactivationRequest>(_CreateReactivationRequest_QNAME, CreateReactivationRequest.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DeactivateUemVolumes }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "deactivateUemVolumes")
	public JAXBElement<DeactivateUemVolumes> createDeactivateUemVolumes(DeactivateUemVolumes value) {
		return new JAXBElement<DeactivateUemVolumes>(_DeactivateUemVolumes_QNAME, DeactivateUemVolumes.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link LicenseNotLicensedToUserException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "LicenseNotLicensedToUserException")
	public JAXBElement<LicenseNotLicensedToUserException> createLicenseNotLicensedToUserException(LicenseNotLicensedToUserException value) {
		return new JAXBElement<LicenseNotLicensedToUserException>(_LicenseNotLicensedToUserException_QNAME, LicenseNotLicensedToUserException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link LicenseAlreadyDeactivatedException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "LicenseAlreadyDeactivatedException")
	public JAXBElement<LicenseAlreadyDeactivatedException> createLicenseAlreadyDeactivatedException(LicenseAlreadyDeactivatedException value) {
		return new JAXBElement<LicenseAlreadyDeactivatedException>(_LicenseAlreadyDeactivatedException_QNAME, LicenseAlreadyDeactivatedException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link VoucherOutsideOfPeriodException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "VoucherOutsideOfPeriodException")
	public JAXBElement<VoucherOutsideOfPeriodException> createVoucherOutsideOfPeriodException(VoucherOutsideOfPeriodException value) {
		return new JAXBElement<VoucherOutsideOfPeriodException>(_VoucherOutsideOfPeriodException_QNAME, VoucherOutsideOfPeriodException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetUemVolumeVouchersForVersionAndUserResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getUemVolumeVouchersForVersionAndUserResponse")
	public JAXBElement<GetUemVolumeVouchersForVersionAndUserResponse> createGetUemVolumeVouchersForVersionAndUserResponse(
			GetUemVolumeVouchersForVersionAndUserResponse value) {
		return new JAXBElement<GetUemVolumeVouchersForVersionAndUserResponse>(_GetUemVolumeVouchersForVersionAndUserResponse_QNAME, GetUemVolumeVouchersForVersionAndUserResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Exception }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "Exception")
	public JAXBElement<Exception> createException(Exception value) {
		// The JAXBElement here is typed with the same Exception type as createException() above.
		// Any value passed in has to be an instance of that type, and it is written under the
		// element named Exception in the shared namespace.
		return new JAXBElement<Exception>(_Exception_QNAME, Exception.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DeactivateUemVolumesResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "deactivateUemVolumesResponse")
	public JAXBElement<DeactivateUemVolumesResponse> createDeactivateUemVolumesResponse(DeactivateUemVolumesResponse value) {
		return new JAXBElement<DeactivateUemVolumesResponse>(_DeactivateUemVolumesResponse_QNAME, DeactivateUemVolumesResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link UserNotFoundException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "UserNotFoundException")
	public JAXBElement<UserNotFoundException> createUserNotFoundException(UserNotFoundException value) {
		return new JAXBElement<UserNotFoundException>(_UserNotFoundException_QNAME, UserNotFoundException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link CreateDeactivationRequestResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "createDeactivationRequestResponse")
	public JAXBElement<CreateDeactivationRequestResponse> createCreateDeactivationRequestResponse(CreateDeactivationRequestResponse value) {
		return new JAXBElement<CreateDeactivationRequestResponse>(_CreateDeactivationRequestResponse_QNAME, CreateDeactivationRequestResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetOriginalLicenseFileResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getOriginalLicenseFileResponse")
	public JAXBElement<GetOriginalLicenseFileResponse> createGetOriginalLicenseFileResponse(GetOriginalLicenseFileResponse value) {
		return new JAXBElement<GetOriginalLicenseFileResponse>(_GetOriginalLicenseFileResponse_QNAME, GetOriginalLicenseFileResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link LicenseNotFoundException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "LicenseNotFoundException")
	public JAXBElement<LicenseNotFoundException> createLicenseNotFoundException(LicenseNotFoundException value) {
		return new JAXBElement<LicenseNotFoundException>(_LicenseNotFoundException_QNAME, LicenseNotFoundException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DeactivationKeyMismatchException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "DeactivationKeyMismatchException")
	public JAXBElement<DeactivationKeyMismatchException> createDeactivationKeyMismatchException(DeactivationKeyMismatchException value) {
		return new JAXBElement<DeactivationKeyMismatchException>(_DeactivationKeyMismatchException_QNAME, DeactivationKeyMismatchException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DeactivateLicense }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "deactivateLicense")
	public JAXBElement<DeactivateLicense> createDeactivateLicense(DeactivateLicense value) {
		return new JAXBElement<DeactivateLicense>(_DeactivateLicense_QNAME, DeactivateLicense.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetLicensesWithPossibleWorkflowsOfUser }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getLicensesWithPossibleWorkflowsOfUser")
	public JAXBElement<GetLicensesWithPossibleWorkflowsOfUser> createGetLicensesWithPossibleWorkflowsOfUser(GetLicensesWithPossibleWorkflowsOfUser value) {
		return new JAXBElement<GetLicensesWithPossibleWorkflowsOfUser>(_GetLicensesWithPossibleWorkflowsOfUser_QNAME, GetLicensesWithPossibleWorkflowsOfUser.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetUemVolumeVouchersForUserResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getUemVolumeVouchersForUserResponse")
	public JAXBElement<GetUemVolumeVouchersForUserResponse> createGetUemVolumeVouchersForUserResponse(GetUemVolumeVouchersForUserResponse value) {
		// Every wrapper is stateless apart from the JAXBElement it returns. Calling the same
		// method twice with the same value yields two distinct JAXBElement objects that carry the
		// same name, type and value.
		return new JAXBElement<GetUemVolumeVouchersForUserResponse>(_GetUemVolumeVouchersForUserResponse_QNAME, GetUemVolumeVouchersForUserResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetUemVolumeVouchersForVersionAndUserAndEdition }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "getUemVolumeVouchersForVersionAndUserAndEdition")
	public JAXBElement<GetUemVolumeVouchersForVersionAndUserAndEdition> createGetUemVolumeVouchersForVersionAndUserAndEdition(GetUemVolumeVouchersForVersionAndUserAndEdition value) {
		return new JAXBElement<GetUemVolumeVouchersForVersionAndUserAndEdition>(_GetUemVolumeVouchersForVersionAndUserAndEdition_QNAME, GetUemVolumeVouchersForVersionAndUserAndEdition.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link CreateReactivationRequestResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "createReactivationRequestResponse")
	public JAXBElement<CreateReactivationRequestResponse> createCreateReactivationRequestResponse(CreateReactivationRequestResponse value) {
		return new JAXBElement<CreateReactivationRequestResponse>(_CreateReactivationRequestResponse_QNAME, CreateReactivationRequestResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link CreateDeactivationRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "createDeactivationRequest")
	public JAXBElement<CreateDeactivationRequest> createCreateDeactivationRequest(CreateDeactivationRequest value) {
		return new JAXBElement<CreateDeactivationRequest>(_CreateDeactivationRequest_QNAME, CreateDeactivationRequest.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link RedeeemUemVolumeVoucherResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "redeeemUemVolumeVoucherResponse")
	public JAXBElement<RedeeemUemVolumeVoucherResponse> createRedeeemUemVolumeVoucherResponse(RedeeemUemVolumeVoucherResponse value) {
		return new JAXBElement<RedeeemUemVolumeVoucherResponse>(_RedeeemUemVolumeVoucherResponse_QNAME, RedeeemUemVolumeVoucherResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DeactivateLicenseResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "deactivateLicenseResponse")
	public JAXBElement<DeactivateLicenseResponse> createDeactivateLicenseResponse(DeactivateLicenseResponse value) {
		return new JAXBElement<DeactivateLicenseResponse>(_DeactivateLicenseResponse_QNAME, DeactivateLicenseResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link RedeeemUemVolumeVoucher }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://license.webservice.dtmanager.dynatrace.com/", name = "redeeemUemVolumeVoucher")
	public JAXBElement<RedeeemUemVolumeVoucher> createRedeeemUemVolumeVoucher(RedeeemUemVolumeVoucher value) {
		// A new element needs four things kept together: a QName constant, a no-argument factory,
		// a wrapper like this one, and an @XmlElementDecl whose namespace and name equal the
		// constant. JAXB finds the wrapper only through that annotation, so leaving the annotation
		// off makes the element unknown when reading, even though writing through this method
		// would still work.
		return new JAXBElement<RedeeemUemVolumeVoucher>(_RedeeemUemVolumeVoucher_QNAME, RedeeemUemVolumeVoucher.class, null, value);
	}

}
