/*
 * Sends one HTTP GET or POST health-check request inside the constructor and keeps the outcome for
 * later reads through the getters. The constructor builds the method object, adds the fixed and
 * caller-supplied headers, then sets up a fresh connection manager with timeouts, SSL logging,
 * optional proxy and cookies before it executes. The body is read only on status 200, and the
 * connection is released and the manager shut down before the constructor returns, so every getter
 * reads state already held by the finished method or client. Failures inside the request path
 * surface as HttpHealthCheckRequestException.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.ConfigInvalidException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.GZipException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.HttpHealthCheckRequestException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.IOUtils;

public class HttpHealthCheckRequest implements HttpHealthCheckRequestInterface {
	/**
	 * A per-instance logger named after the runtime class, so subclasses log under their own name.
	 */
	private final Logger logger = Logger.getLogger(getClass().getName());
	
	private enum HttpMethodType {
		GET,
		POST
	};
	
	/**
	 * default Port for SSL request if not set independently
	 */
	private static final int DEFAULT_SSL_PORT = 443;
	
	// connect- & read-Timeout
	public static int CONNECTION_TIMEOUT_MILLISECONDS = 15000;
	
	/**
	 * Set in the constructor before any configuration step, because setSslConfiguration,
	 * setProxyConfiguration and the getters all read it.
	 */
	private HttpMethodBase method = null;
	
	/**
	 * Stays null unless the status was 200, which getResponseBodyAsString turns into an empty
	 * string.
	 */
	private byte[] responseBody = null;
	
	private String url;

	private HttpClient client;
	
	/**
	 * Delegates with no extra headers, which makes it a GET.
	 */
	public HttpHealthCheckRequest(final String url, HttpHealthCheckConfig config, Cookie...cookies) {
		this(url, null, config, cookies);
	}
	
	public HttpHealthCheckRequest(final String url, final Map<String, String> headerParams, HttpHealthCheckConfig config, Cookie...cookies) {
		this(url, headerParams, config, HttpMethodType.GET, cookies);
	}
	
	/**
	 * Maps the flag to the enum: true sends a POST, false a GET.
	 */
	public HttpHealthCheckRequest(final String url, final Map<String, String> headerParams, HttpHealthCheckConfig config, boolean post, Cookie...cookies) {
		this(url, headerParams, config, post ? HttpMethodType.POST : HttpMethodType.GET, cookies);
	}
	
	/**
	 * Builds and executes the request; the response body is kept if the status is 200.
	 * @param url
	 * @param headerParams
	 * @param config
	 * @param methodType
	 * @param cookies
	 */
	public HttpHealthCheckRequest(final String url, final Map<String, String> headerParams, HttpHealthCheckConfig config, HttpMethodType methodType, Cookie...cookies) {
		// Both null checks run before the try, so they throw IllegalArgumentException unwrapped
		// rather than HttpHealthCheckRequestException.
		if (url == null) {
			throw new IllegalArgumentException("url must not be null");
		}
		if (config == null) {
			throw new IllegalArgumentException(new ConfigInvalidException("config must not be null"));
		}
		this.url = url;		
		
		try {
			// create the request method
			switch (methodType) {
				case POST:
					method = new PostMethod(url);
					((PostMethod) method).setRequestBody("$a=1%7C_load_%7C-%7C_load_%7C1372850698930%7C1372850699356%7C20%2C2%7C_onload_%7C-%7C_load_%7C1372850699188%7C1372850699194%7C20$v=5548$fId=50699041_483$rId=RID_-182904139$rpId=632494759$title=dynaTrace%20JavaScript%20ADK$domR=1372850699183$w=1920$h=1088$time=1372850700376");
				break;
				default:
					method = new GetMethod(url);
					break;
			}

			// addRequestHeader appends, so a headerParams entry such as content-type sits beside
			// these defaults instead of replacing them.
			method.addRequestHeader(new Header("user-agent", "dtHealthCheck"));
			method.addRequestHeader(new Header("Cache-Control", "no-cache"));
			method.addRequestHeader(new Header("content-type", "text/plain"));

			if (headerParams != null) {
				for (String headerKey : headerParams.keySet()) {
					method.addRequestHeader(new Header(headerKey, headerParams.get(headerKey)));
				}
			}

			HttpConnectionManagerParams params = new HttpConnectionManagerParams();

			params.setSoTimeout(CONNECTION_TIMEOUT_MILLISECONDS);
			params.setConnectionTimeout(CONNECTION_TIMEOUT_MILLISECONDS);

			// A new manager per instance, shut down in the finally block, so no connection is
			// reused across requests.
			HttpConnectionManager connManager = new MultiThreadedHttpConnectionManager();
			connManager.setParams(params);

			client = new HttpClient();
			client.setHttpConnectionManager(connManager);

			if (isHttps(url)) {
				setSslConfiguration(client);
			}
			
			// A malformed url throws MalformedURLException here, an IOException, which the catch
			// wraps with the url.
			URL urlObj = new URL(url);
			// Empty hook that subclasses may override; it runs after the url is parsed and before
			// proxy and cookie setup.
			prepare(urlObj);

			/*
			 * proxy
			 */
			if (config.isProxySet()) {
				setProxyConfiguration(client, config, urlObj);
			} else {
				String msg = String.format("executing request to [%s] without proxy", method.getURI());
				HealthCheckLogUtil.logDebugMessage(logger, msg);
			}

			// Cookie handling
			client.getParams().setParameter(HttpClientParams.COOKIE_POLICY, CookiePolicy.COMPATIBILITY);
			if (cookies != null && cookies.length > 0) {
				client.getState().addCookies(cookies);
			}

			client.executeMethod(method);

			if (method.getStatusCode() == HttpStatus.SC_OK) {
				// The body is copied into memory before the finally block releases the connection,
				// so it stays readable afterwards.
				this.responseBody = IOUtils.toByteArray(method.getResponseBodyAsStream());
			}
		} catch (URIException e) {
			HttpHealthCheckRequestException ex = new HttpHealthCheckRequestException(url, e); 
			throw ex;
		} catch (IOException e) {
			HttpHealthCheckRequestException ex = new HttpHealthCheckRequestException(url, e); 
			throw ex;
		} catch (Exception e) {
			HttpHealthCheckRequestException ex = new HttpHealthCheckRequestException(url, e); 
			throw ex;
		} finally {
			// method may still be null here if creating it failed, which cleanup tolerates.
			cleanup(config, method, url);
			if (client != null && client.getHttpConnectionManager() instanceof MultiThreadedHttpConnectionManager) {
				((MultiThreadedHttpConnectionManager) client.getHttpConnectionManager()).shutdown();
			}
		}
	}
	

	/**
	 * cleanup
	 */
	protected void cleanup(HttpHealthCheckConfig config, HttpMethod method,	String url) {
		// Releasing returns the connection to the manager, which is then shut down.
		if (method != null) {
			method.releaseConnection();
		}
	}

	/**
	 * set proxy config
	 * @param client
	 * @param config
	 * @param urlObj
	 * @throws URIException
	 */
	protected void setProxyConfiguration(HttpClient client, HttpHealthCheckConfig config, URL urlObj) throws URIException {
		String proxyHost = config.getProxyHost();
		int proxyPort = config.getProxyPort();
		// The message is built before credentials are known and extended when they are set.
		String msg = String.format("executing request to [%s] via proxy %s:%s", method.getURI(), proxyHost, proxyPort);
		client.getHostConfiguration().setProxyHost(new ProxyHost(proxyHost, proxyPort));

		if (config.areCredentialsSet()) {
			msg += " and credentials";
			String proxyUsername = config.getProxyUsername();
			String proxyPassword = config.getProxyPassword();
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(proxyUsername, proxyPassword);
			// Credentials are scoped to the proxy host and port with any realm, so they answer
			// only that proxy's challenges.
			AuthScope proxyScope = new AuthScope(proxyHost, proxyPort, AuthScope.ANY_REALM);
			client.getState().setProxyCredentials(proxyScope, credentials);
		}
		
		HealthCheckLogUtil.logDebugMessage(logger, msg);
	}

	/**
	 * set SSL & port config
	 * @param client
	 * @throws URIException
	 */
	protected void setSslConfiguration(HttpClient client) throws URIException {
		URI uri = method.getURI(); 
		int port = (uri.getPort() == -1) ? DEFAULT_SSL_PORT : uri.getPort();
		String host = uri.getHost();

		String msg = String.format("executing request using SSL %s:%s", host, port);
		HealthCheckLogUtil.logDebugMessage(logger, msg);
	}

	private static boolean isHttps(final String url) {
		return url.startsWith("https");
	}

	@Override
	public int getHttpStatus() {
		// Valid only after construction succeeded; the status stays on the method after its
		// connection is released.
		return this.method.getStatusCode();
	}

	public byte[] getResponseBody() {
		return responseBody;
	}
	
	/**
	 * The reluctant quantifier stops at the first closing marker, so "<!--a-->x<!--b-->" leaves
	 * "x".
	 */
	private static final Pattern HTML_COMMENT_PATTERN = Pattern.compile("<!--[\\s\\S]*?-->", Pattern.DOTALL);
	/**
	 * Returns the textual response body of this HTTP response
	 * @param additionalInfos
	 * @return the un-gzipped body without HTML comments, or an empty string if there is no body
	 * @throws IOException
	 */
	@Override
	public String getResponseBodyAsString(String... additionalInfos) throws IOException {
		byte[] responseBody = getResponseBody();
		if(responseBody == null) {
			return "";
		}
		String charset = getResponseCharSet();
		try {
			// additionalInfos is passed through to the un-gzip step; a GZipException is rethrown
			// as IOException to fit the interface.
			byte[] unGZipped = HealthCheckZipUtils.unGZip(responseBody, additionalInfos);
			return stripComments(new String(unGZipped, charset));
		} catch (GZipException e) {
			throw new IOException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private static String stripComments(String s) {
		// Only the pattern text is passed to replaceAll, which drops the DOTALL flag, but [\s\S]
		// already matches newlines, so comments spanning lines are still removed.
		return s.replaceAll(HTML_COMMENT_PATTERN.pattern(), "");
	}

	/**
	 * Returns the character set of the response body, or the default charset (UTF-8)
	 * if no specific charset is set
	 * @return
	 */
	protected String getResponseCharSet() {
		String charSet = this.method.getResponseCharSet();
		// A null or empty charset from the response falls back to UTF-8.
		return TextUtils.isNullOrEmpty(charSet) ? "UTF-8" : charSet;
	}
	
	@Override
	public Header[] getResponseHeaders() {
		return this.method.getResponseHeaders();
	}
	
	@Override
	public Header getResponseHeader(String name) {
		return this.method.getResponseHeader(name);
	}

	@Override
	public Header[] getRequestHeaders() {
		return this.method.getRequestHeaders();
	}
	
	@Override
	public Header getRequestHeader(String name) {
		return this.method.getRequestHeader(name);
	}

	protected void prepare(URL url) {
	}

	public String getStatusText() {
		return this.method.getStatusText();
	}
	
	@Override
	public URI getURI() {
		try {
			return this.method.getURI();
		} catch (URIException e) {
			// A URI that cannot be rendered yields null instead of an exception.
			return null;
		}
	}
	
	public String getUrl() {
		return url;
	}
	
	@Override
	public Cookie[] getCookies() {
		// Holds the cookies passed in plus any the server set under the compatibility policy
		// during execution.
		return client.getState().getCookies();
	}
}
