package com.dynatrace.diagnostics.httpclient.api;

import com.dynatrace.diagnostics.httpclient.api.enums.AuthMode;
import com.dynatrace.diagnostics.httpclient.api.enums.SSLCertificateMode;
import com.dynatrace.diagnostics.httpclient.api.enums.SSLHostnameVerification;
import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;

import java.net.URL;

import org.apache.http.ProtocolVersion;
import org.apache.http.util.Asserts;

/**
 * <p>Utility class to create a {@link DynaTraceHttpClient}.</p>
 * <p>Use the {@link #build()} method to create a {@link DynaTraceHttpClient} ready to use.</p>
 * <p>For the created {@link DynaTraceHttpClient} examples please look at the {@link DynaTraceHttpClient} documentation.</p>
 */
public class DynaTraceHttpClientBuilder {
	/** The default timeout is {@value #DEFAULT_TIMEOUT} ms */
	static final int DEFAULT_TIMEOUT = 5000;

	protected int socketTimeout = DEFAULT_TIMEOUT;

	protected int connectTimeout = DEFAULT_TIMEOUT;

	protected int connectionRequestTimeout = DEFAULT_TIMEOUT;

	protected URL url = null;

	protected boolean preemptiveAuth = false;

	// proxy authentication

	protected boolean preemptiveProxyAuth = false;

	protected SSLHostnameVerification hostnameVerificationMode = SSLHostnameVerification.DEFAULT;

	protected SSLCertificateMode certificateMode = SSLCertificateMode.VERIFY_CHAIN;

	protected DynatraceKeyStore keyStore = null;

	protected int retryCount = 3;

	protected AuthMode preemptiveAuthMode = AuthMode.BASIC;

	protected String certificateAlias = null;

	// HTTP, 1, 1
	protected ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1); //$NON-NLS-1$
	
	protected boolean allowRedirects = true;
	
	// standard value from apache
	protected int maxRedirects = 50;

	protected String userAgent = null;

	/**
	 * Add to the configuration that the requests should be redirected to URLs received from the Server and not quit with Redirect status codes.
	 * Default {@code true} <br>
	 * 
	 * @param allowRedirects
	 *            {@code true} to enable redirect false to disable it
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder allowRedirects(boolean allowRedirects) {
		this.allowRedirects = allowRedirects;
		return this;
	}

	/**
	 * Add to the configuration the timeout for the actual Socket. Default is {@value #DEFAULT_TIMEOUT} ms
	 * 
	 * @param socketTimeout
	 *            the socketTimeout to set
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder socketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		return this;
	}

	/**
	 * Add to the configuration the timeout for the Connection to the Server.Default is {@value #DEFAULT_TIMEOUT} ms
	 * 
	 * @param connectTimeout
	 *            the connectTimeout to set
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder connectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	/**
	 * Add to the configuration the timeout for requests. Default is {@value #DEFAULT_TIMEOUT} ms
	 * 
	 * @param connectionRequestTimeout
	 *            the requestTimeout to set
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder connectionRequestTimeout(int connectionRequestTimeout) {
		this.connectionRequestTimeout = connectionRequestTimeout;
		return this;
	}

	/**
	 * Add to the configuration the {@link URL} of the server.<br>
	 * This is necessary for the authentication method
	 * 
	 * @param url
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder url(URL url) {
		Asserts.notNull(url, "URL"); //$NON-NLS-1$
		this.url = url;

		return this;
	}

	/**
	 * Add to the configuration if the request should preemptiv authorize on the server<br>
	 * For preemptiv authorization and authentication see the plugin documentation.
	 * 
	 * @param preemptiveAuth
	 *            the preemptiveAuth to set
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder preemptiveAuth(boolean preemptiveAuth) {
		this.preemptiveAuth = preemptiveAuth;
		return this;
	}

	/**
	 * Add to the configuration the {@link SSLHostnameVerification} which should be used.<br>
	 * See the {@link SSLHostnameVerification} for more information
	 * 
	 * @param hostnameVerificationMode
	 *            the hostnameVerificationMode to set
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder hostnameVerificationMode(SSLHostnameVerification hostnameVerificationMode) {
		Asserts.notNull(hostnameVerificationMode, "HostnameVerificationMode"); //$NON-NLS-1$
		this.hostnameVerificationMode = hostnameVerificationMode;
		return this;
	}

	/**
	 * Add to the configuration the {@link SSLCertificateMode} which should be used.<br>
	 * See the {@link SSLCertificateMode} for more information
	 * 
	 * @param certificateMode
	 *            the certificateMode to set
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder certificateMode(SSLCertificateMode certificateMode) {
		Asserts.notNull(certificateMode, "SSLCertificateMode"); //$NON-NLS-1$
		this.certificateMode = certificateMode;
		return this;
	}

	/**
	 * Add to the configuration the certificate alias which the client will use for the authentication and authorization on the server.<br>
	 * The certificate must be imported to the {@link DynatraceKeyStore} created by the plugin with the same <code>alias</code>.<br>
	 * <p>
	 * Be careful {@link SSLCertificateMode#SERVER_CONTEXT} and {@link SSLCertificateMode#PINNED_CERT_NEW} require the <code>alias</code><br>
	 * If the the wrong <code>alias</code> is set you will get an unclear error message!
	 * </p>
	 * 
	 * @param certificateAlias
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder certificateAlias(String certificateAlias) {
		Asserts.notNull(certificateAlias, "CertificateAlias"); //$NON-NLS-1$
		Asserts.notEmpty(certificateAlias, "CertificateAlias"); //$NON-NLS-1$
		this.certificateAlias = certificateAlias;
		return this;
	}

	/**
	 * Add to the configuration the instance of the {@link DynatraceKeyStore} to the client.<br>
	 * This is necessary if the {@link SSLCertificateMode} is one of:
	 * <ul>
	 * <li>{@link SSLCertificateMode#PINNED_CERT_NEW}
	 * <li>{@link SSLCertificateMode#SERVER_CONTEXT}
	 * </ul>
	 * For more information see the {@link SSLCertificateMode}
	 * 
	 * @param keyStore
	 *            the {@link com.dynatrace.diagnostics.keystore.DynatraceKeyStore DynatraceKeyStore} instance provided by the plugin to the client
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder keyStore(DynatraceKeyStore keyStore) {
		this.keyStore = keyStore;
		return this;
	}

	/**
	 * Add to the configuration the retryCount which the client will try the request before failing.
	 * 
	 * @param retryCount
	 *            the retryCount to set
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder retryCount(int retryCount) {
		this.retryCount = retryCount;
		return this;
	}

	/**
	 * Add to the configuration the maxium number how many times a request will be redirected.<br>
	 * This parameter is only used when the parameter {@link #allowRedirects} is set to true ({@link #allowRedirects(boolean)})
	 * 
	 * @param maxRedirects
	 *            the maximum number of redirects before failing
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder maxRedirects(int maxRedirects) {
		this.maxRedirects = maxRedirects;
		return this;
	}

	/**
	 * Add to the configuration the {@link AuthMode} which the client will use for preemptiv authorization.<br>
	 * This only is used if {@link #preemptiveAuth(boolean)} is set to <code>true</code>.
	 * 
	 * @param preemptiveAuthMode
	 *            the preemptiveAuthMode to set
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder preemptiveAuthMode(AuthMode preemptiveAuthMode) {
		this.preemptiveAuthMode = preemptiveAuthMode;
		return this;
	}

	/**
	 * Add to the configuration the ProtocolVersion which the client will use to transfer request to the Server.
	 * 
	 * @param protocol
	 *            the protocol to use
	 * @param major
	 *            the major protocol version number, 1 or greater
	 * @param minor
	 *            the minor protocol version number, 0 or greater
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder protocolVersion(String protocol, int major, int minor) {
		this.protocolVersion = new ProtocolVersion(protocol.toUpperCase(), major, minor);
		return this;
	}

	/**
	 * Add to the configuration the User-Agent to the Request
	 * 
	 * @param userAgent
	 *            the Value which will be transferred to the header.
	 * @return the DynaTraceHttpClientBuilder
	 */
	public DynaTraceHttpClientBuilder userAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	/**
	 * <p>
	 * Builds the {@link DynaTraceHttpClient} by the previous configured parameters.
	 * </p>
	 * 
	 * @return the built {@link DynaTraceHttpClient}
	 */
	public DynaTraceHttpClient build() {
		return DynaTraceHttpClient.createDynaTraceHttpClient(this);
	}

}
