/*
 * Wraps two SOAP ports, one for login and one for license self-service, behind an object that
 * keeps the session id and user name from the last login. Calls have to run in order: init builds
 * both ports and proves they can be reached with a dummy login, then logIn stores a session, and
 * only after that do the license, volume, activation and deactivation calls have a port and a
 * session to send. A read-write lock guards this shared state. init, logIn and logOut take the
 * write lock because they replace ports or the session, while the other remote calls share the
 * read lock and may overlap. Remote failures are caught and logged, and the methods that return a
 * value report a socket timeout, found as the direct cause of the exception, apart from other
 * errors.
 */
package com.dynatrace.diagnostics.server.shared.license.ws;

import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.DeactivationKeyMismatchException_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseAlreadyActivatedException_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseAlreadyDeactivatedException_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseNotFoundException_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseNotLicensedToUserException_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseRecord;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseSelfServiceWebservice;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseSelfServiceWebserviceService;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicensingException_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.MailingException_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.RemoteLicense;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.UemVolumeVoucher;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.UserNotFoundException_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.licensews.VoucherOutsideOfPeriodException_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.loginws.Exception_Exception;
import com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginWebservice;
import com.dynatrace.diagnostics.server.shared.license.ws.loginws.LoginWebserviceService;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import org.apache.commons.lang3.StringUtils;

public class LicensingAutomation {

	public static final String URL_ESERVICES_LICENSE_WEBSERVICE = "http://license.webservice.dtmanager.dynatrace.com/";
	public static final String URL_ESERVICES_LOGIN_WEBSERVICE = "http://login.webservice.dtmanager.dynatrace.com/";

	private static final Logger log = Logger.getLogger(LicensingAutomation.class.getName());

	/**
	 * Request timeout given to both ports under REQUEST_CONTEXT_KEY_TIMEOUT. The JDK's built-in
	 * JAX-WS runtime reads this key in milliseconds, so 120000 means two minutes.
	 */
	public static final Integer TIMEOUT = 120000;
	/**
	 * Used as both user name and password for the reachability login in init; the session id that
	 * login returns is thrown away.
	 */
	public static final String DUMMY = "dummy";
	public static final String STATUS_ACTIVATED = "Activated";
	public static final String STATUS_DEACTIVATED = "Deactivated";
	public static final String STATUS_DEACTIVATED_STAR = STATUS_DEACTIVATED + "*";
	/**
	 * System properties that may hold a WSDL location for each port. When a property is unset, the
	 * generated service's own default location is used instead.
	 */
	public static final String PROPERTY_LOGIN_WSDL_URL = "com.dynatrace.client.ws.url.login";
	public static final String PROPERTY_LICENSING_WSDL_URL = "com.dynatrace.client.ws.url.licensing";

	/*
	 * JAX-WS request context key for the request timeout
	 */
	public static final String REQUEST_CONTEXT_KEY_TIMEOUT = "com.sun.xml.internal.ws.request.timeout";
	/**
	 * Set only through setInstanceForTest; create hands it out whenever it is non-null.
	 */
	private static LicensingAutomation instance;
	/**
	 * Both views come from one ReentrantReadWriteLock, so holding the write lock shuts out every
	 * reader and the reverse.
	 */
	private final ReentrantReadWriteLock.ReadLock readLock;
	private final ReentrantReadWriteLock.WriteLock writeLock;

	/**
	 * Injected service factories; either may be null, and then the matching create method builds
	 * the port from a system property or the default location.
	 */
	private final LicenseSelfServiceWebserviceService licenseSelfServiceService;
	private final LoginWebserviceService loginService;


	/**
	 * Becomes true only after init's dummy login returns and nothing resets it. It is volatile
	 * because isWebServiceAvailable reads it without the lock.
	 */
	private volatile boolean initialized = false;

	/**
	 * Null until an init succeeds. A call made before that dereferences null, and the calling
	 * method's generic catch handles the exception.
	 */
	private LoginWebservice loginWebservice;
	private LicenseSelfServiceWebservice licenseSelfServiceWebservice;
	/**
	 * Set by logIn, cleared by a failed login or a successful logout, and sent with every
	 * self-service call.
	 */
	private String sessionId;
	/**
	 * Assigned only after the login call returns, so a failed login keeps the previous name;
	 * logOut never clears it.
	 */
	private String userName;
	/**
	 * Server or client name from Version, chosen by the constructor flag. It ends the remark sent
	 * with activation and deactivation, e.g. "Auto activation by " followed by this name.
	 */
	private final String productName;

	protected LicensingAutomation(LoginWebserviceService loginService, LicenseSelfServiceWebserviceService licenseSelfServiceService, boolean server) {
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		this.readLock = lock.readLock();
		this.writeLock = lock.writeLock();
		this.loginService = loginService;
		this.licenseSelfServiceService = licenseSelfServiceService;
		productName = server ? Version.getServerName() : Version.getClientName();
	}

	/**
	 * If setInstanceForTest has stored an object, that object is returned and the arguments are
	 * ignored; otherwise every call builds a new instance.
	 */
	public static LicensingAutomation create(LoginWebserviceService loginService, LicenseSelfServiceWebserviceService licenseSelfServiceService, boolean server) {
		if (instance != null) {
			return instance;
		}

		return new LicensingAutomation(loginService, licenseSelfServiceService, server);
	}

	/**
	 * Passes null services, so init later builds both ports from system properties or defaults.
	 */
	public static LicensingAutomation create(boolean server) {
		return create(null, null, server);
	}

	/**
	 * Builds both ports, sets the request timeout on each and makes one login with dummy
	 * credentials. Any failure is logged, never thrown, and leaves the fields unchanged. Calling
	 * it again rebuilds both ports.
	 */
	public void init() {
		this.writeLock.lock();
		try {
			LoginWebservice loginWS = createLoginWebservice();
			LicenseSelfServiceWebservice licenseSelfServiceWS = createLicenseSelfServiceWebservice();
			((BindingProvider)loginWS).getRequestContext().put(REQUEST_CONTEXT_KEY_TIMEOUT, TIMEOUT);
			((BindingProvider)licenseSelfServiceWS).getRequestContext().put(REQUEST_CONTEXT_KEY_TIMEOUT, TIMEOUT);
			// a dummy login checks that the services are reachable
			loginWS.login(DUMMY, DUMMY);
			// The ports and the flag are published only here, after the probe login returned
			// without throwing.
			this.loginWebservice = loginWS;
			this.licenseSelfServiceWebservice = licenseSelfServiceWS;
			this.initialized = true;
		} catch (MalformedURLException e) {
			// Can only come from new URL in the create methods, when a WSDL system property is not
			// a valid URL.
			log.log(Level.WARNING, "MalformedUrlException initializing LicensingAutomation", e);
		} catch (Exception_Exception e) {
			// Exception_Exception here is the login service's fault type, thrown by the dummy
			// login; it is logged at INFO and the object stays uninitialized.
			log.log(Level.INFO, "Exception initializing LicensingAutomation", e);
		} catch (WebServiceException e) {
			// Caught before the general Exception so that an unreachable service logs only its
			// message at INFO, without a stack trace.
			log.log(Level.INFO, "Failed to connect to dynaTrace online licensing services: " + e.getMessage());
		} catch (Exception e) {
			log.log(Level.WARNING, "Exception initializing LicensingAutomation", e);
		} catch (Error e) {
			// Errors are logged at SEVERE and swallowed as well, so init never throws.
			log.log(Level.SEVERE, "Error initializing LicensingAutomation", e);
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * Picks the port source in this order: the injected service first, then a WSDL URL from
	 * PROPERTY_LOGIN_WSDL_URL, and otherwise the generated service's default location.
	 */
	private LoginWebservice createLoginWebservice() throws MalformedURLException {
		if (this.loginService != null) {
			return this.loginService.getLoginWebservicePort();
		}

		String url = System.getProperty(PROPERTY_LOGIN_WSDL_URL);
		if (url == null) {
			// use default
			return new LoginWebserviceService().getLoginWebservicePort();
		}

		// The namespace and local name have to match the service declared in the WSDL at that URL,
		// or JAX-WS cannot find the service.
		QName q_login = new QName(URL_ESERVICES_LOGIN_WEBSERVICE, "LoginWebserviceService");

		return new LoginWebserviceService(new URL(url), q_login).getLoginWebservicePort();
	}
	/**
	 * Same order as createLoginWebservice, using PROPERTY_LICENSING_WSDL_URL and the license
	 * namespace.
	 */
	private LicenseSelfServiceWebservice createLicenseSelfServiceWebservice() throws MalformedURLException {
		if (this.licenseSelfServiceService != null) {
			return this.licenseSelfServiceService.getLicenseSelfServiceWebservicePort();
		}
		String url = System.getProperty(PROPERTY_LICENSING_WSDL_URL);
		if (url == null) {
			// use default
			return new LicenseSelfServiceWebserviceService().getLicenseSelfServiceWebservicePort();
		}

		QName q_selfService = new QName(URL_ESERVICES_LICENSE_WEBSERVICE, "LicenseSelfServiceWebserviceService");

		return new LicenseSelfServiceWebserviceService(new URL(url), q_selfService).getLicenseSelfServiceWebservicePort();
	}

	/**
	 * The value is true in an OK result when the service returns a non-null session id. Any
	 * exception clears the session and yields false, with TIMEOUT or ERROR as the state.
	 */
	public WebserviceResult<Boolean> logIn(String name, String password) {
		WebserviceResult<Boolean> result;
		writeLock.lock();
		try {
			sessionId = loginWebservice.login(name, password);
			userName = name;
			result = new WebserviceResult<>(sessionId != null);
		} catch(Exception e) {
			sessionId = null;
			// Only the direct cause is examined because the port wraps the socket timeout in the
			// exception it throws. A timeout nested one level deeper is reported as ERROR; the
			// other methods use the same rule.
			if (e.getCause() instanceof SocketTimeoutException) {
				log.log(Level.WARNING, "Timeout logging in", e.getCause());
				result = new WebserviceResult<>(false, WebserviceResult.State.TIMEOUT);
			} else {
				log.log(Level.WARNING, "Exception logging in", e);
				result = new WebserviceResult<>(false, WebserviceResult.State.ERROR);
			}
		} finally {
			writeLock.unlock();
		}

		return result;
	}

	/**
	 * Clears the session only when the remote logout succeeds. If it fails, the exception is
	 * logged and the old id stays, so isLoggedIn still returns true.
	 */
	public void logOut() {
		writeLock.lock();
		try {
			loginWebservice.logout(sessionId);
			sessionId = null;
		} catch(Exception e) {
			log.log(Level.WARNING, "Exception logging out", e);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Runs under the read lock, so it can overlap other queries but never a login or init. It
	 * returns the user's license list as OK, or TIMEOUT or ERROR with a null list.
	 */
	public WebserviceResult<List<LicenseRecord>> getLicenses() {
		WebserviceResult<List<LicenseRecord>> licensesResult;

		readLock.lock();
		try {
			List<LicenseRecord> licenses = licenseSelfServiceWebservice.getLicensesWithPossibleWorkflowsOfUser(sessionId, userName);
			licensesResult = new WebserviceResult<>(licenses);
		} catch(Exception e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				log.log(Level.WARNING, "Timeout retrieving licenses", e.getCause());
				licensesResult = new WebserviceResult<>(WebserviceResult.State.TIMEOUT);
			} else {
				log.log(Level.WARNING, "Exception retrieving licenses", e);
				licensesResult = new WebserviceResult<>(WebserviceResult.State.ERROR);
			}
		} finally {
			readLock.unlock();
		}

		return licensesResult;
	}

	/**
	 * Fetches one license of the logged-in user by its number; failures give TIMEOUT or ERROR with
	 * a null record.
	 */
	public WebserviceResult<LicenseRecord> getLicenseRecord(String licenseNumber) {
		WebserviceResult<LicenseRecord> licenseRecordResult;

		readLock.lock();
		try {
			LicenseRecord licenseRecord = licenseSelfServiceWebservice.getLicenseIfAllowedForUser(sessionId, userName, licenseNumber);
			licenseRecordResult = new WebserviceResult<>(licenseRecord);
		} catch(Exception e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				log.log(Level.WARNING, "Timeout retrieving license record '" + licenseNumber + "'", e.getCause());
				licenseRecordResult = new WebserviceResult<>(WebserviceResult.State.TIMEOUT);
			} else {
				log.log(Level.WARNING, "Exception retrieving license record '" + licenseNumber + "'", e);
				licenseRecordResult = new WebserviceResult<>(WebserviceResult.State.ERROR);
			}
		} finally {
			readLock.unlock();
		}

		return licenseRecordResult;
	}

	public WebserviceResult<List<UemVolumeVoucher>> getVolumes(LicenseResult result) {
		WebserviceResult<List<UemVolumeVoucher>> volumesResult;

		readLock.lock();
		try {
			// The exception is thrown inside the try, so a missing license or an empty version
			// reaches the caller as an ERROR result, not as an exception.
			if (result == null || StringUtils.isEmpty(result.getLicenseVersion())) {
				throw new IllegalStateException("Can't retrieve volumes without current license.");
			}
			// the web service expects e.g. 'v1_5', not '1.5'
			String version = "v" + result.getLicenseVersion().replace('.', '_');
			// replace changes every dot, so version "6.5.0" goes out as "v6_5_0", along with the
			// license's edition id.
			String licenseId = result.getEditionId();
			List<UemVolumeVoucher> volumes = licenseSelfServiceWebservice.getUemVolumeVouchersForVersionAndUserAndEdition(sessionId, version, userName, licenseId);
			volumesResult = new WebserviceResult<>(volumes);
		} catch(Exception e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				log.log(Level.WARNING, "Timeout retrieving volumes", e.getCause());
				volumesResult = new WebserviceResult<>(WebserviceResult.State.TIMEOUT);
			} else {
				log.log(Level.WARNING, "Exception retrieving volumes", e);
				volumesResult = new WebserviceResult<>(WebserviceResult.State.ERROR);
			}
		} finally {
			readLock.unlock();
		}

		return volumesResult;
	}

	/**
	 * Redeems amount units of a voucher and wraps the returned license content as OK. Not-found,
	 * not-licensed and out-of-period faults get their own states. Licensing, unknown-user and
	 * mailing faults become OTHER_ERROR. Any other exception becomes TIMEOUT or OTHER_ERROR.
	 */
	public VolumeRedemptionResult redeemUEMVolume(String voucherCode, int amount) {
		VolumeRedemptionResult result;

		readLock.lock();
		try {
			RemoteLicense remoteLicense = licenseSelfServiceWebservice.redeeemUemVolumeVoucher(sessionId, userName, amount, voucherCode);
			// If the service returned null, this dereference would throw and end as OTHER_ERROR in
			// the generic catch.
			result = new VolumeRedemptionResult(remoteLicense.getLicenseContent());
		} catch (LicenseNotFoundException_Exception e) {
			log.log(Level.WARNING, "License not found", e);
			result = new VolumeRedemptionResult(VolumeRedemptionResult.State.LICENSE_NOT_FOUND);
		} catch (LicenseNotLicensedToUserException_Exception e) {
			log.log(Level.WARNING, "License not licensed to user", e);
			result = new VolumeRedemptionResult(VolumeRedemptionResult.State.NOT_LICENSED_TO_USER);
		} catch (LicensingException_Exception e) {
			log.log(Level.WARNING, "Licensing Exception redeeming UEM volume", e);
			result = new VolumeRedemptionResult(VolumeRedemptionResult.State.OTHER_ERROR);
		} catch (UserNotFoundException_Exception e) {
			log.log(Level.SEVERE, "logged in user not found? " + userName, e);
			result = new VolumeRedemptionResult(VolumeRedemptionResult.State.OTHER_ERROR);
		} catch (MailingException_Exception e) {
			log.log(Level.SEVERE, "MailingException during volume voucher redemption.", e);
			result = new VolumeRedemptionResult(VolumeRedemptionResult.State.OTHER_ERROR);
		} catch (VoucherOutsideOfPeriodException_Exception e) {
			log.log(Level.SEVERE, "voucher outside of period." + userName, e);
			result = new VolumeRedemptionResult(VolumeRedemptionResult.State.VOUCHER_OUT_OF_PERIOD);
		} catch (Exception e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				log.log(Level.WARNING, "Timeout redeeming volume", e.getCause());
				result = new VolumeRedemptionResult(VolumeRedemptionResult.State.TIMEOUT);
			} else {
				log.log(Level.WARNING, "Exception redeeming volume", e);
				result = new VolumeRedemptionResult(VolumeRedemptionResult.State.OTHER_ERROR);
			}
		} finally {
			readLock.unlock();
		}

		return result;
	}

	/**
	 * Downloads the original license file bytes for a license number of the logged-in user.
	 */
	public WebserviceResult<byte[]> getLicense(String licenseNumber){
		WebserviceResult<byte[]> result = null;

		readLock.lock();
		try {
			RemoteLicense remoteLicense = licenseSelfServiceWebservice.getOriginalLicenseFile(sessionId, userName, licenseNumber);
			result = new WebserviceResult<byte[]>(remoteLicense.getLicenseContent());
		} catch (UserNotFoundException_Exception e) {
			log.log(Level.SEVERE, "Logged in user not found? " + userName, e);
		} catch (LicenseNotLicensedToUserException_Exception e) {
			log.log(Level.SEVERE, "License has been in list for this user.",e);
		} catch (LicenseNotFoundException_Exception e) {
			log.log(Level.WARNING, "License not found", e);
		} catch (Exception e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				log.log(Level.WARNING, "Timeout retrieving LicenseMetaInfo", e);
				result = new WebserviceResult<byte[]>(WebserviceResult.State.TIMEOUT);
			} else {
				log.log(Level.WARNING, "Exception retrieving LicenseMetaInfo", e);
				result = new WebserviceResult<byte[]>(WebserviceResult.State.ERROR);
			}
		} finally {
			readLock.unlock();
		}
		// The three specific catches above only log and leave result null. This turns them into
		// ERROR, so callers cannot tell them apart from other failures.
		if (result == null) {
			result = new WebserviceResult<byte[]>(WebserviceResult.State.ERROR);
		}

		return result;
	}

	public LicenseActivationResult activateLicense(LicenseResult licenseResult) {
		// A null licenseResult throws NullPointerException here, because the getters run outside
		// any try.
		return activateLicense(licenseResult.getLicenseNumber(), licenseResult.getActivationKey());
	}

	/**
	 * Sends the license number, the activation key and a remark naming this product. It returns
	 * the activated bytes with OK, or null bytes with the state of the failure.
	 */
	public LicenseActivationResult activateLicense(String licenseNumber, String activationKey) {
		byte[] activatedLicense = null;
		LicenseActivationResult.State resultState;

		readLock.lock();
		try {
			RemoteLicense remoteLicense = licenseSelfServiceWebservice.activateLicense(sessionId, userName, licenseNumber, activationKey, "Auto activation by " + productName);
			activatedLicense = remoteLicense.getLicenseContent();
			resultState = LicenseActivationResult.State.OK;
		} catch (UserNotFoundException_Exception e) {
			log.log(Level.SEVERE, "logged in user not found? " + userName, e);
			resultState = LicenseActivationResult.State.OTHER_ERROR;
		} catch (MailingException_Exception e) {
			log.log(Level.WARNING, "Exception activating license", e);
			resultState = LicenseActivationResult.State.OTHER_ERROR;
		} catch (LicensingException_Exception e) {
			log.log(Level.WARNING, "Exception activating license", e);
			resultState = LicenseActivationResult.State.OTHER_ERROR;
		} catch (LicenseNotLicensedToUserException_Exception e) {
			// Not-licensed, not-found and already activated or deactivated are expected outcomes,
			// so they map to their own states without logging.
			resultState = LicenseActivationResult.State.NOT_LICENSED_TO_USER;
		} catch (LicenseNotFoundException_Exception e) {
			resultState = LicenseActivationResult.State.LICENSE_NOT_FOUND;
		} catch (LicenseAlreadyDeactivatedException_Exception e) {
			resultState = LicenseActivationResult.State.ALREADY_DEACTIVATED;
		} catch (LicenseAlreadyActivatedException_Exception e) {
			resultState = LicenseActivationResult.State.ALREADY_ACTIVATED;
		} catch (Exception e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				log.log(Level.WARNING, "Timeout retrieving LicenseMetaInfo", e.getCause());
				resultState = LicenseActivationResult.State.TIMEOUT;
			} else {
				log.log(Level.WARNING, "Exception retrieving LicenseMetaInfo", e);
				resultState = LicenseActivationResult.State.OTHER_ERROR;
			}
		} finally {
			readLock.unlock();
		}

		return new LicenseActivationResult(activatedLicense, resultState);
	}

	/**
	 * Sends both the activation key kept for deactivation and the deactivation key the user
	 * supplied. Success means only that the call returned without throwing. An already-activated
	 * fault counts as OTHER_ERROR here, while a key mismatch has its own state.
	 */
	public LicenseDeactivationResult deactivateLicense(LicenseResult licenseResult) {
		LicenseDeactivationResult deactivationResult;

		readLock.lock();
		try {
			// The getters run inside the try, so a null licenseResult ends as OTHER_ERROR instead
			// of propagating.
			String userSuppliedDeactivationKey = licenseResult.getDeactivationKey();
			licenseSelfServiceWebservice.deactivateLicense(sessionId, userName, licenseResult.getLicenseNumber(), licenseResult.getActivationKeyForDeactivation(), userSuppliedDeactivationKey, "Auto deactivation by " + productName);
			deactivationResult = LicenseDeactivationResult.OK;
		} catch (UserNotFoundException_Exception e) {
			log.log(Level.SEVERE, "logged in user not found? " + userName, e);
			deactivationResult = LicenseDeactivationResult.OTHER_ERROR;
		} catch (MailingException_Exception e) {
			log.log(Level.WARNING, "", e);
			deactivationResult = LicenseDeactivationResult.OTHER_ERROR;
		} catch (LicensingException_Exception e) {
			log.log(Level.WARNING, "", e);
			deactivationResult = LicenseDeactivationResult.OTHER_ERROR;
		} catch (LicenseNotLicensedToUserException_Exception e) {
			deactivationResult = LicenseDeactivationResult.NOT_LICENSED_TO_USER;
		} catch (LicenseNotFoundException_Exception e) {
			deactivationResult = LicenseDeactivationResult.LICENSE_NOT_FOUND;
		} catch (LicenseAlreadyDeactivatedException_Exception e) {
			deactivationResult = LicenseDeactivationResult.LICENSE_ALREADY_DEACTIVATED;
		} catch (LicenseAlreadyActivatedException_Exception e) {
			log.log(Level.WARNING, "", e);
			deactivationResult = LicenseDeactivationResult.OTHER_ERROR;
		} catch (DeactivationKeyMismatchException_Exception e) {
			deactivationResult = LicenseDeactivationResult.DEACTIVATION_KEY_MISMATCH;
		} catch (Exception e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				log.log(Level.WARNING, "Timeout retrieving LicenseMetaInfo", e.getCause());
				deactivationResult = LicenseDeactivationResult.TIMEOUT;
			} else {
				log.log(Level.WARNING, "Exception retrieving LicenseMetaInfo", e);
				deactivationResult = LicenseDeactivationResult.OTHER_ERROR;
			}
		} finally {
			readLock.unlock();
		}

		return deactivationResult;
	}

	/**
	 * Success is the call returning without an exception. A null licenseResult fails inside the
	 * try and gives ERROR.
	 */
	public VolumeDeactivationResult deactivateUemVolumes(LicenseResult licenseResult) {
		VolumeDeactivationResult deactivationResult;

		readLock.lock();
		try {
			licenseSelfServiceWebservice.deactivateUemVolumes(sessionId, userName, licenseResult.getLicenseNumber(), licenseResult.getVolumeDeactivationKey());
			// if we haven't thrown so far, we are ok
			deactivationResult = VolumeDeactivationResult.OK;
		} catch (com.dynatrace.diagnostics.server.shared.license.ws.licensews.Exception_Exception e) {
			log.log(Level.WARNING, "Exception_Exception deactivating Volume online", e);
			deactivationResult = VolumeDeactivationResult.ERROR;
		} catch (Exception e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				log.log(Level.WARNING, "Timeout deactivating volume", e.getCause());
				deactivationResult = VolumeDeactivationResult.TIMEOUT;
			} else {
				log.log(Level.WARNING, "Exception deactivating volume", e);
				deactivationResult = VolumeDeactivationResult.ERROR;
			}
		} finally {
			readLock.unlock();
		}

		return deactivationResult;
	}

	public boolean isLoggedIn() {
		// Taken under the read lock so that the answer never interleaves with a login or logout
		// still in progress.
		readLock.lock();
		try {
			return sessionId != null && !sessionId.isEmpty();
		} finally {
			readLock.unlock();
		}
	}

	public String getUserName() {
		this.readLock.lock();
		try {
			return this.userName;
		} finally {
			this.readLock.unlock();
		}
	}

	/**
	 * True once any init has succeeded. It says nothing about whether a user is logged in.
	 */
	public boolean isWebServiceAvailable() {
		return this.initialized;
	}

	/**
	 * Makes later create calls return this object instead of building one; passing null restores
	 * normal creation.
	 */
	public static void setInstanceForTest(LicensingAutomation mockInstance) {
		instance = mockInstance;
	}
}
