package com.dynatrace.diagnostics.browser.client.userauthentication;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.userauthentication.AccountCreationResult.AccountCreationResultId;
import com.dynatrace.diagnostics.browser.client.userauthentication.AuthenticationCheckResult.AuthenticationCheckResultId;
import com.dynatrace.diagnostics.browser.client.userauthentication.webservice.AEWebService;
import com.dynatrace.diagnostics.browser.client.userauthentication.webservice.AEWebServiceService;
import com.dynatrace.diagnostics.browser.client.userauthentication.webservice.AccountCreationResponse;
import com.dynatrace.diagnostics.browser.client.userauthentication.webservice.AuthCheckResponse;
import com.dynatrace.diagnostics.browser.client.userauthentication.webservice.Exception_Exception;
import com.dynatrace.diagnostics.browser.client.userauthentication.webservice.SecurityException_Exception;
import com.dynatrace.diagnostics.browser.client.userauthentication.webservice.UserMgmtException_Exception;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.SOAPFaultException;

/**
 * {@link UserAuthenticationService} implementation backed by eservices web service (i.e. class AEWebService)
 * 
 */
public class UserAuthenticationServiceImpl implements UserAuthenticationService {

	/** exception thrown whenever something goes wrong during client instantiation */
	class StubInstantiationException extends Exception {
		StubInstantiationException(String message) {
			super(message);
		}
	}

	/** message code which is sent in {@link AuthCheckResponse} when checkAuth() was successful */
	private static final String STATUS_CODE_CHECK_SUCCESS = "LOGIN_OK";
	/** message code which is sent in {@link AuthCheckResponse} when credentials were wrong */
	private static final String STATUS_CODE_CHECK_LOGIN_FAILED = "LOGIN_FAILED";
	/** message code which is sent in {@link AuthCheckResponse} when user's account hadn't been verified yet */
	private static final String STATUS_CODE_CHECK_LOGIN_NOT_CONFIRMED = "NOT_CONFIRMED";
	/** message code which is sent in {@link AuthCheckResponse} when user was not found */
	private static final String STATUS_CODE_CHECK_USER_NOT_FOUND = "USER_NOT_FOUND";
	/** message code which is sent in {@link AccountCreationResponse} when account creation was successful */
	private static final String STATUS_CODE_CREATE_SUCCESS = "SUCCESS";

	/** default endpoint address of the web service */
	private static final String WEBSERVICE_ENDPOINT_DEFAULT = "https://eservices.example/eservices/aewebservice";
	
	/** name of system property which allows to set endpoint address */
	private static final String WEBSERVICE_ENDPOINT_SYSTEM_PROPERTY = "com.dynatrace.diagnostics.browser.client.userauthentication.UserAuthenticationService.Endpoint";
	
	/** socket read timeout of the SOAP call in milliseconds */
	private static final int WEBSERVICE_READ_TIMEOUT = 20000;

	/** socket connection timeout of the SOAP call in milliseconds */
	private static final int WEBSERVICE_CONNECT_TIMEOUT = 10*1000;
			
	/** SSL Factory set correctly to work with eservice's certificate */
	private static SSLSocketFactory SSL_SOCKET_FACTORY;

	/** for logging */
	private static final Logger LOGGER = Logger.getLogger(UserAuthenticationControllerImpl.class.getName());

	static {		
		InputStream stream = null;
		try {
			String trustStoreFile = System.getProperty("javax.net.ssl.trustStore");
			String trustStorePwd = System.getProperty("javax.net.ssl.trustStorePassword");
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			if(trustStoreFile != null && trustStoreFile.length() > 0 &&
					trustStorePwd != null && trustStorePwd.length() > 0) {
				stream = new FileInputStream(trustStoreFile);
				trustStore.load(stream, trustStorePwd.toCharArray());
			} else {
				// assumes a safe trustStore file is included in the package
				stream = AEWebServiceService.class.getResourceAsStream("EServices.jks");
				// assumes the pass phrase to the trustStore
				trustStore.load(stream, "changeit".toCharArray());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
			tmf.init(trustStore);
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, tmf.getTrustManagers(), null);
			SSL_SOCKET_FACTORY = sslContext.getSocketFactory();

		} catch (GeneralSecurityException e) {
			if (LOGGER != null)
				LOGGER.warning(e.getMessage());
		} catch (IOException e) {
			if (LOGGER != null)
				LOGGER.warning(e.getMessage());
		} finally {
			if(stream != null) {
				try {
					stream.close();
				} catch(IOException e) { }
			}
		}
	}

	/**
	 * web service's endpoint address
	 * @return address
	 */
	private String getEndpointAddress() {
		return System.getProperty(WEBSERVICE_ENDPOINT_SYSTEM_PROPERTY, WEBSERVICE_ENDPOINT_DEFAULT);
	}
	
	/** port to the remote service */
	private AEWebService port;

	/**
	 * utility method to ensure that {@link #port} is not null
	 * @throws StubInstantiationException 
	 */
	private void ensurePortExistence() throws StubInstantiationException {
		try {
			if (port == null) {
				AEWebServiceService svc = new AEWebServiceService();
				port = svc.getAEWebServicePort();
				BindingProvider bp = (BindingProvider) port;
				Map<String, Object> ctxt = bp.getRequestContext();
				ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, getEndpointAddress());
				if(SSL_SOCKET_FACTORY != null) {
					ctxt.put("com.sun.xml.internal.ws.transport.https.client.SSLSocketFactory", SSL_SOCKET_FACTORY);
				}
				// timeouts are set via the JDK's internal JAX-WS properties
				ctxt.put("com.sun.xml.internal.ws.request.timeout", WEBSERVICE_READ_TIMEOUT);
				ctxt.put("com.sun.xml.internal.ws.connect.timeout", WEBSERVICE_CONNECT_TIMEOUT);
			}
		} catch (RuntimeException ex) {
			port = null;
			throw new StubInstantiationException(MessageConstants.USER_AUTH_CONTROLLER_WS_CLIENT_INSTANTIATION_ERROR);
		}
	}
		
	/**
	 * creates a hash value as login token for eservices system
	 * 
	 * @param userEmail email of user
	 * @return security token
	 */
	private String createToken(String userEmail) {

		// date... 
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// in UTC
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String datePart = format.format(date);

		// full string
		String fullString = userEmail + datePart + "TOKEN_SALT_PLACEHOLDER";

		// hash
		byte[] result = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			result = md.digest(fullString.getBytes());
			
			// String buffer
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < result.length; i++) {
				sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16)
						.substring(1));
			}

			return sb.toString();
		} catch (Exception ex) {
			return null;
		}

		
	}

	@Override
	public AuthenticationCheckResult checkAuthentication(String email,
			String password) {
		try {
			ensurePortExistence();
			AuthCheckResponse resp = port.checkAuth(email, password);
			if (STATUS_CODE_CHECK_SUCCESS.equals(resp.getStatusCode())) {
				return AuthenticationCheckResult
						.create(AuthenticationCheckResultId.SUCCESS);
			} else if (STATUS_CODE_CHECK_LOGIN_FAILED.equals(resp.getStatusCode())) {
				return AuthenticationCheckResult
						.create(AuthenticationCheckResultId.LOGIN_FAILED_ERROR);
			} else if (STATUS_CODE_CHECK_LOGIN_NOT_CONFIRMED.equals(resp
					.getStatusCode())) {
				return AuthenticationCheckResult
						.create(AuthenticationCheckResultId.USER_NOT_CONFIRMED_ERROR);
			} else if (STATUS_CODE_CHECK_USER_NOT_FOUND.equals(resp
					.getStatusCode())) {
				return AuthenticationCheckResult
						.create(AuthenticationCheckResultId.USER_NOT_FOUND_ERROR);
			} else {
				return AuthenticationCheckResult
						.create(AuthenticationCheckResultId.GENERIC_ERROR);
			}
		} catch (Exception_Exception e) {
			return AuthenticationCheckResult
					.create(AuthenticationCheckResultId.GENERIC_ERROR);
		} catch (SOAPFaultException e) {
			return AuthenticationCheckResult
					.create(AuthenticationCheckResultId.GENERIC_ERROR);
		} catch (Exception e) {
			// something else occurred, including StubInstantiationException
			return AuthenticationCheckResult
					.create(AuthenticationCheckResultId.EXTERNAL_SYSTEM_ERROR, e);
		}
	}

	@Override
	public AccountCreationResult createAccount(String email, String password,
			String firstname, String lastname, String company, boolean marketingOptIn,
			String distributionChannel, String country, String state, String phoneNumber) {
		try {
			ensurePortExistence();
			AccountCreationResponse resp = port.createAccountV4(
					createToken(email), email, firstname, lastname, company,
					password, marketingOptIn, distributionChannel, country, state, phoneNumber);
			if (STATUS_CODE_CREATE_SUCCESS.equals(resp.getStatusCode()))
				return AccountCreationResult
						.create(AccountCreationResultId.SUCCESS);
			else if (resp.isAlreadyExists()) {
				return AccountCreationResult
						.create(AccountCreationResultId.USER_ALREADY_EXISTS_ERROR);
			} else if (!resp.isEmailOk()) {
				return AccountCreationResult
						.create(AccountCreationResultId.INVALID_MAIL_ERROR);
			} else if (!resp.isPasswordOk()) {
				return AccountCreationResult
						.create(AccountCreationResultId.INVALID_PASSWORD_ERROR);
			} else if (resp.isRequiredFieldsMissing()) {
				return AccountCreationResult
						.create(AccountCreationResultId.REQUIRED_INPUT_MISSING_ERROR);
			} else {
				return AccountCreationResult
						.create(AccountCreationResultId.GENERIC_ERROR);
			}
		} catch (SecurityException_Exception e) {
			return AccountCreationResult
					.create(AccountCreationResultId.SECURITY_ERROR, e);
		} catch (UserMgmtException_Exception e) {
			return AccountCreationResult
					.create(AccountCreationResultId.USER_MGMT_ERROR, e);
		} catch (SOAPFaultException e) {
			return AccountCreationResult
					.create(AccountCreationResultId.GENERIC_ERROR, e);
		} catch (Exception e) {
			// something else occurred, including StubInstantiationException
			return AccountCreationResult
					.create(AccountCreationResultId.EXTERNAL_SYSTEM_ERROR, e);
		}
	}

}
