package com.dynatrace.diagnostics.httpclient.api;

import com.dynatrace.diagnostics.httpclient.api.enums.AuthMode;
import com.dynatrace.diagnostics.httpclient.api.enums.ContentTypeAndEncoding;
import com.dynatrace.diagnostics.httpclient.api.enums.RequestType;
import com.dynatrace.diagnostics.httpclient.api.enums.SSLCertificateMode;
import com.dynatrace.diagnostics.httpclient.api.enums.SSLHostnameVerification;
import com.dynatrace.diagnostics.httpclient.impl.BufferedDynaTraceHttpResponse;
import com.dynatrace.diagnostics.httpclient.impl.CloseableDynaTraceHttpResponse;
import com.dynatrace.diagnostics.httpclient.utils.DynaTraceHttpClientUtils;
import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.config.MessageConstraints;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.HttpConnectionFactory;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultHttpResponseParser;
import org.apache.http.impl.conn.DefaultHttpResponseParserFactory;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.impl.conn.ManagedHttpClientConnectionFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultDnsResolver;
import org.apache.http.impl.io.DefaultHttpRequestWriterFactory;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.HttpMessageParserFactory;
import org.apache.http.io.HttpMessageWriterFactory;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.util.Asserts;
import org.apache.http.util.CharArrayBuffer;

/**
 * A DynaTraceHttpClient is a wrapper of the {@link org.apache.http.impl.client.CloseableHttpClient CloseableHttpClient}
 * class from Apache. It adds configuration options like easy setting of the target endpoint, configuring pre-emptive
 * authentication and optionally using a proxy endpoint.
 *
 * <p>Check the other javadoc of the DynaTraceHttpClientBuilder and the methods of this class to find out more about the numerous
 * other configuration options.
 *
 * <p>This class implements the java.util.AutoCloseable interface.
 *
 */

public class DynaTraceHttpClient implements AutoCloseable {

    private static final Logger log = Logger.getLogger(DynaTraceHttpClient.class.getName());

    private CloseableHttpClient httpClient;

    private RequestConfig defaultRequestConfig;
    private CookieStore cookieStore;
    private CredentialsProvider credentialsProvider;
    private HttpClientConnectionManager connManager;
    private DnsResolver dnsResolver;
    private Registry<ConnectionSocketFactory> socketFactoryRegistry;
    private HttpConnectionFactory<HttpRoute,ManagedHttpClientConnection> connFactory;
    private HttpMessageParserFactory<HttpResponse> responseParserFactory;
    private HttpRequestRetryHandler retryHandler;
    private HttpMessageWriterFactory<HttpRequest> requestWriterFactory;

    private int socketTimeout;
    private int connectTimeout;
    private int connectionRequestTimeout;
    private int retryCount;
    private int maxRedirects;
    private boolean allowRedirects;

    private URL url;
    private ProtocolVersion protocolVersion;

    private InetSocketAddress proxyAddress;

    private Credentials userCredentials,proxyCredentials;

    private boolean preemptiveAuth,preemptiveProxyAuth;
    private AuthMode preemptiveAuthMode, preemptiveProxyAuthMode;

    private SSLHostnameVerification hostnameVerificationMode;
    private SSLCertificateMode certificateMode;

    private DynatraceKeyStore keyStore;

    private String certificateAlias;

    private ArrayList<Header> requestHeaders = new ArrayList<>();

    private List<KeyValuePair> latestRequestQueryParams = new ArrayList<>();
    private HttpRequestBase latestRequest;

    private String userAgent;

    // Hide the constructors
    private DynaTraceHttpClient(){

    }

    /**
     * Copies builder settings only. Proxy address, proxy credentials and preemptiveProxyAuthMode
     * start unset. keyStore and protocolVersion are shared with the builder by reference. None of
     * the HTTP machinery exists until initHttpClient runs.
     */
    private DynaTraceHttpClient(DynaTraceHttpClientBuilder builder){
        // Main options
        this.socketTimeout = builder.socketTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.connectionRequestTimeout = builder.connectionRequestTimeout;
        this.url = SerializationUtils.clone(builder.url); //clone for deep copy
        this.preemptiveAuth = builder.preemptiveAuth;
        this.preemptiveProxyAuth = builder.preemptiveProxyAuth;

        this.hostnameVerificationMode = SerializationUtils.clone(builder.hostnameVerificationMode); //clone for deep copy
        this.certificateMode = SerializationUtils.clone(builder.certificateMode); //clone for deep copy
        this.keyStore = builder.keyStore;
        this.retryCount = builder.retryCount;

        this.preemptiveAuthMode = builder.preemptiveAuthMode;

        this.certificateAlias = builder.certificateAlias;
        this.protocolVersion = builder.protocolVersion;

        this.allowRedirects = builder.allowRedirects;
        this.maxRedirects = builder.maxRedirects;
        this.userAgent = builder.userAgent;

    }

    /**
     * Adds the specified header to the next request. Note that this will ALWAYS
     * add the header to the next request, even if another header with the same
     * name is also added.
     *
     * @param header The header to add
     */
    public void addRequestHeader(Header header) {
        // Asserts raises IllegalStateException on null. Duplicates are all kept and sent together.
        // The queue is shared with preemptive auth headers and is cleared after the next request
        // is executed.
        Asserts.notNull(header, "Header");
        this.requestHeaders.add(header);
    }

    /**
     * Adds the specified BasicHeader to the next request
     *
     * @param name The header name, not null
     * @param value The header value, not null
     */
    public void addRequestHeader(String name, String value) {
        Asserts.notNull(name, "Name");
        Asserts.notNull(value, "Value");
        this.addRequestHeader(new BasicHeader(name, value));
    }

    /**
     * Clears all credentials stored in the credentials provider of this HttpClient.
     */
    public void clearUserCredentials(){
        // Target and proxy credentials live in the same provider, so both are removed. The
        // userCredentials and proxyCredentials fields are not reset, so preemptive proxy headers
        // are still built from proxyCredentials.
        this.credentialsProvider.clear();

    }

    /**
     * Closes this HttpClient. After that it is not usable.
     */
    @Override
    public void close() {
        // Any IOException from closing is swallowed. The wrapped client and its connection pool
        // are not usable afterwards.
        IOUtils.closeQuietly(httpClient);
    }

    /**
     * Executes a non-bodied request of the specified {@link RequestType RequestType} and returns the HTTP
     * response as a {@link BufferedDynaTraceHttpResponse BufferedDynaTraceHttpResponse} object.
     *
     * @param request the request type
     * @param url the url where to run the request
     * @return the HTTP response
     * @throws IOException
     */
    public BufferedDynaTraceHttpResponse execute(RequestType request, URL url) throws IOException {

        return executeRequestReturnBuffered(request, url, socketTimeout, connectTimeout,
                connectionRequestTimeout, (List)null, null, null);

    }

    /**
     * Executes a non-bodied request of the specified {@link RequestType RequestType} with the list of query parameters and
     * returns the HTTP response as a {@link BufferedDynaTraceHttpResponse BufferedDynaTraceHttpResponse} object.
     *
     * @param request the request type
     * @param url the url where to run the request
     * @return the HTTP response
     * @throws IOException
     */
    public BufferedDynaTraceHttpResponse execute(RequestType request, URL url, List<KeyValuePair> queryParams)
                                                 throws IOException {

        return executeRequestReturnBuffered(request, url, socketTimeout, connectTimeout,
                connectionRequestTimeout, queryParams, null, null);

    }

    /**
     * Executes a request of the given {@link RequestType RequestType} to the given {@link URL URL}
     * specifying the query parameters, the body that should be sent along with the request and the encoding of
     * the body. A call to this method will return a buffered response which has been fully read from the HTTP response stream and
     * closed immediately. The response can therefore be handled outside of the current context because the data is fully
     * present in the response object.
     *
     * @param request
     * 		The used request type for the request execution.
     * @param url
     * 		The target endpoint of the request.
     * @param queryParams
     * 		The list of all HTTP query parameters that should be sent along with the request.
     * @param content
     * 		The body data that should be sent along with the request.
     * @param typeAndEncoding
     *		The MIME content type enumeration and encoding of the content body.
     * @return The buffered response of the request.
     * @throws IOException is thrown if an I/O error occurred while running the request.
     */
    public BufferedDynaTraceHttpResponse execute(RequestType request, URL url, List<KeyValuePair> queryParams, String content,
                                                 ContentTypeAndEncoding typeAndEncoding) throws IOException {

        return executeRequestReturnBuffered(request, url, socketTimeout, connectTimeout,
                connectionRequestTimeout, queryParams, content, typeAndEncoding);

    }

    /**
     * Executes a request of the given {@link RequestType RequestType} to the given {@link URL URL}
     * specifying the query parameters and overriding the default socket timeout, request timeout and connection timeout.
     * This method is particularly useful to handle very large requests or if you're experiencing timeout issues.
     * The {@link CloseableDynaTraceHttpResponse} response needs to be closed after its usage so that the connection stream
     * is closed as well.
     *
     * @param request the request type
     * @param url the url where to run the request
     * @param socketTimeout how long to wait before a socket times out - 0 means infinite timeout
     * @param connectTimeout the timeout until a connection with the server is established - 0 means infinite timeout
     * @param connectionRequestTimeout the timeout for pulling the connection from the pool, relevant for set connection size
     * @return the HTTP response
     * @throws IOException
     */
    public CloseableDynaTraceHttpResponse executeBigRequest(RequestType request, URL url, int socketTimeout,
                                                            int connectTimeout,
                                                            int connectionRequestTimeout, List<KeyValuePair> queryParams)
                                                            throws IOException{

        // The caller must close the returned response. Until then, its connection stays leased
        // from the pool.
        return new CloseableDynaTraceHttpResponse(this, executeRequestReturnCloseable(request, url, socketTimeout,
                connectTimeout, connectionRequestTimeout, queryParams, null, null));
    }

    /**
     * Executes a request of the given {@link RequestType RequestType} to the given {@link URL URL}
     * specifying the query parameters.
     * The {@link CloseableDynaTraceHttpResponse} response needs to be closed after its usage so that the connection stream
     * is closed as well.
     *
     * @param request the request type
     * @param url the url where to run the request
     * @return the HTTP response
     * @throws IOException
     */
    public CloseableDynaTraceHttpResponse executeBigRequest(RequestType request, URL url, List<KeyValuePair> queryParams)
                                                            throws IOException{

        return new CloseableDynaTraceHttpResponse(this, executeRequestReturnCloseable(request, url, socketTimeout,
                connectTimeout, connectionRequestTimeout, queryParams, null, null));
    }

    /**
     * Executes a request of the given {@link RequestType RequestType} to the given {@link URL URL}
     * specifying the query parameters and the body that should be sent along with the request and the encoding of the body.
     * If big data (either header or body) is to be expected this method doesn't buffer the response data, but rather
     * forward the response stream which needs to be closed after the response data was successfully forwarded.
     *
     * @param request
     * 		The used request type for the request execution.
     * @param url
     * 		The target endpoint of the request.
     * @param queryParams
     * 		The list of all HTTP query parameters that should be sent along with the request.
     * @param content
     * 		The body data that should be sent along with the request.
     * @param typeAndEncoding
     *		The MIME content type enumeration and encoding of the content body.
     * @return The closeable response of the request.
     * @throws IOException is thrown if an I/O error occurred while running the request.
     */
    public CloseableDynaTraceHttpResponse executeBigRequest(RequestType request, URL url, List<KeyValuePair> queryParams, String content,
            ContentTypeAndEncoding typeAndEncoding) throws IOException {

        return new CloseableDynaTraceHttpResponse(this, executeRequestReturnCloseable(request, url, socketTimeout,
                connectTimeout, connectionRequestTimeout, queryParams, content, typeAndEncoding));
    }

    /**
     * Executes a GET request to the set URL. The returned response has been fully read from the HTTP response stream and
     * closed immediately.
     *
     * @return a buffered HTTP response object
     * @throws IOException thrown if I/O errors occur while running the execution
     */
    public BufferedDynaTraceHttpResponse get() throws IOException {
        return get(url);
    }

    /**
     * Executes a GET request at the given URL. The returned response has been fully read from the HTTP response stream and
     * closed immediately.
     *
     * @param url the URL to execute the request on
     * @return a buffered HTTP response object
     * @throws IOException thrown if I/O errors occur while running the execution
     */
    public BufferedDynaTraceHttpResponse get(URL url) throws IOException {
        return executeRequestReturnBuffered(RequestType.GET, url, socketTimeout,
                connectTimeout, connectionRequestTimeout, (List)null, null, null);
    }

    /**
     * Executes a GET request at the given URL with query parameters. The returned response has been fully read from
     * the HTTP response stream and closed immediately.
     *
     * @param url the URL to execute the request on
     * @param queryParams the List of KeyValuePairs resembling the query arguments
     * @return a buffered HTTP response object
     * @throws IOException thrown if I/O errors occur while running the execution
     */
    public BufferedDynaTraceHttpResponse get(URL url, List<KeyValuePair> queryParams) throws IOException {
        return executeRequestReturnBuffered(RequestType.GET, url, socketTimeout,
                connectTimeout, connectionRequestTimeout, queryParams, null, null);
    }

    /**
     * Returns the wrapped client itself, not a copy. Requests sent through it bypass the header
     * queue, preemptive auth and the per-request config. Closing it also leaves this wrapper
     * unusable.
     */
    public CloseableHttpClient getCloseableHttpClient() {
        return httpClient;
    }

    /**
     * Returns the current connection request timeout.
     *
     * @return the connection request timeout
     */
    public int getConnectionRequestTimeout() {
        return this.connectionRequestTimeout;
    }

    /**
     * Returns the current connect timeout.
     *
     * @return the connect timeout.
     */
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Null until the first request reaches the execution step.
     */
    public HttpRequestBase getLatestExecutedRequest() {
        return latestRequest;
    }

    /**
     * Needs at least one executed request, because latestRequest is null before that.
     */
    public List<Header> getLatestExecutedRequestHeaders(String name) {
        return Lists.newArrayList(latestRequest.getHeaders(name));
    }

    /**
     * Needs at least one executed request, because latestRequest is null before that.
     */
    public List<Header> getAllLatestExecutedRequestHeaders() {
        return Lists.newArrayList(latestRequest.getAllHeaders());
    }

    /**
     * Returns the list the caller passed in, not a copy. It is null after a call made without
     * query parameters, such as get(URL).
     */
    public List<KeyValuePair> getLatestQueryParams() {
        return latestRequestQueryParams;
    }

    /**
     * Entries are appended in list order with no separator between them. A null or empty list
     * gives an empty string.
     */
    public String getLatestQueryParamsString() {
        if(latestRequestQueryParams == null || latestRequestQueryParams.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(KeyValuePair entry : latestRequestQueryParams) {
            sb.append(entry.toString());
        }
        return sb.toString();
    }
    /**
     * Returns the header with the specified name, if not set returns null.
     *
     * @param name
     *            The header name to get
     * @return The header with the specified name, null if not defined for next request / response
     */
    public Header getRequestHeader(String name) {
        // The name match ignores case. Only the first match is returned, even though duplicates
        // may be queued.
        Asserts.notNull(name, "Name");

        for (Header head : this.requestHeaders) {
            if (head.getName().equalsIgnoreCase(name)) {
                return head;
            }
        }
        return null;
    }

    /**
     * Returns the full list of currently set headers for the next request to be executed.
     * Returns the original object so don't mess it up!
     *
     * @return the list of currently set request headers
     */
    public List<Header> getRequestHeaders() {
        // This is the live queue, so edits change what the next request sends. It is emptied after
        // every executed request.
        return this.requestHeaders;
    }

    /**
     * @return whether or not automatically trying to follow redirects is activated
     */
    public boolean allowRedirects() {
        return allowRedirects;
    }

    /**
     * @return the useragent header which will be used in every request
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Returns the current socket timeout.
     *
     * @return the socket timeout
     */
    public int getSocketTimeout() {
        return this.socketTimeout;
    }

    /**
     * The provider picks the best-matching scope. Credentials set for any host by
     * setUserCredentials(String, String) are returned when no closer match exists.
     */
    public Credentials getCredentials(String hostname, int port) {
        return credentialsProvider.getCredentials(new AuthScope(hostname, port));
    }

    /**
     * Executes a POST request to the set URL. The returned response has been fully read from the HTTP response stream and
     * closed immediately.
     *
     * @return a buffered HTTP response object
     * @throws IOException thrown if I/O errors occur while running the execution
     */
    public BufferedDynaTraceHttpResponse post(String content, ContentTypeAndEncoding typeAndEncoding) throws IOException {
        return post(url, content, typeAndEncoding);
    }

    /**
     * Executes a POST request at the given URL. The returned response has been fully read from the HTTP response stream and
     * closed immediately.
     *
     * @param url the URL to execute the request on
     * @param typeAndEncoding The mime-type the content should be treated as.
     *
     * @return a buffered HTTP response object
     * @throws IOException thrown if I/O errors occur while running the execution
     */
    public BufferedDynaTraceHttpResponse post(URL url, String content, ContentTypeAndEncoding typeAndEncoding) throws IOException {
        return executeRequestReturnBuffered(RequestType.POST, url, socketTimeout, connectTimeout,
                connectionRequestTimeout, (List)null, content, typeAndEncoding);
    }

    /**
     * Sets the new connection request timeout in milliseconds.
     *
     * @param millis the new timeout in milliseconds
     */
    public void setConnectionRequestTimeout(int millis) {
        this.connectionRequestTimeout = millis;

    }

    /**
     * Sets the new connect timeout in milliseconds.
     *
     * @param millis the new timeout in milliseconds.
     */
    public void setConnectTimeout(int millis) {
        this.connectTimeout = millis;

    }

    /**
     * Sets whether a pre-emptive authentication header is to be send with every request if possible.
     * Note that pre-emptive authentication thus only works if the {@link #setUserCredentials(String, String) setUserCredentials}
     * method is called first.
     *
     * <p><b>Warning:</b> One sends his Basic Auth credentials in cleartext, so one should only use this eg. if it is
     * ensured that a secure connection (HTTPS) is being used and SSL server certificates are being verified.
     *
     *
     * @param enabled should pre-emptive authentication be used
     */
    public void setPreemptiveAuthEnabled(boolean enabled) {
        // Takes effect on the next request. While this is enabled and no user credentials are set,
        // every request throws.
        this.preemptiveAuth = enabled;

    }

    /**
     * Sets the new pre-emptive authentication mode to be used. This settings only takes effect if
     * pre-emptive authentication is enabled via {@link #setPreemptiveAuthEnabled(boolean) setPreemptiveAuthEnabled}.
     *
     * @param mode the authentication mode
     */
    public void setPreemptiveAuthMode(AuthMode mode) {
        // Only stores the mode. Its scheme is used only while preemptive auth is enabled and user
        // credentials are set.
        Asserts.notNull(mode, "PreemptiveAuthMode");
        this.preemptiveAuthMode = mode;
    }

    /**
     * Sets new proxy with it's parameters , which means that the {@link DynaTraceHttpClient DynaTraceHttpClient} will
     * automatically use this proxy to get to the set endpoint.
     *
     * @param proxyAddress the address of the proxy server
     */
    public void setProxy(InetSocketAddress proxyAddress) {
        Asserts.notNull(proxyAddress, "ProxyAddress");

        // No credentials are passed, so proxy credentials stored earlier stay both in the provider
        // and in proxyCredentials. Preemptive proxy auth is turned off and its mode cleared.
        setProxy(proxyAddress, new AuthScope(proxyAddress.getHostName(), proxyAddress.getPort()), null, false, null);

    }

    /**
     * Sets new proxy with it's parameters , which means that the {@link DynaTraceHttpClient DynaTraceHttpClient} will
     * automatically use this proxy to get to the set endpoint. Note that here Pre-emptive Basic Authentication can not
     * be used, since username and password are not set.
     *
     * @param proxyHostname the hostname of the proxy server
     * @param proxyPort the port of the proxy server
     */
    public void setProxy(String proxyHostname, int proxyPort) {
        Asserts.notNull(proxyHostname, "ProxyHostname");
        Asserts.notEmpty(proxyHostname, "ProxyHostname");

        // No credentials are passed, so proxy credentials stored earlier stay in place. Preemptive
        // proxy auth is turned off.
        setProxy(new InetSocketAddress(proxyHostname, proxyPort), new AuthScope(proxyHostname, proxyPort),
                null, false, null);
    }

    /**
     * Sets new proxy with it's parameters , which means that the {@link DynaTraceHttpClient DynaTraceHttpClient} will
     * automatically use this proxy to get to the set endpoint.
     * The proxy username and password can be either used for Basic Authentication and/or pre-emptive Basic Authentication,
     * depending on the settings.
     *
     * @param proxyAddress the address of the proxy server
     * @param proxyUsername a username to use for proxy authentication
     * @param proxyPassword the password to use for proxy authentication
     * @param usePreemptiveAuth should pre-emptive Basic Authentication be used to connect with the proxy server
     */
    public void setProxy(InetSocketAddress proxyAddress,
                         String proxyUsername, String proxyPassword, boolean usePreemptiveAuth) {
        Asserts.notNull(proxyAddress, "ProxyAddress");
        Asserts.notNull(proxyUsername, "ProxyUsername");
        Asserts.notNull(proxyPassword, "ProxyPassword");

        // Basic mode is fixed here. The header is sent preemptively only when usePreemptiveAuth is
        // true.
        setProxy(proxyAddress, new AuthScope(proxyAddress.getHostName(), proxyAddress.getPort()),
                new UsernamePasswordCredentials(proxyUsername, proxyPassword),usePreemptiveAuth, AuthMode.BASIC);
    }

    /**
     * Sets new proxy with it's parameters , which means that the {@link DynaTraceHttpClient DynaTraceHttpClient} will
     * automatically use this proxy to get to the set endpoint.
     * The proxy username and password can be either used for Basic Authentication and/or pre-emptive Basic Authentication,
     * depending on the settings.
     *
     * @param proxyHostname the hostname of the proxy server
     * @param proxyPort the port of the proxy server
     * @param proxyUsername a username to use for proxy authentication
     * @param proxyPassword the password to use for proxy authentication
     * @param usePreemptiveAuth should pre-emptive Basic Authentication be used to connect with the proxy server
     */
    public void setProxy(String proxyHostname, int proxyPort,
                         String proxyUsername, String proxyPassword,
                         boolean usePreemptiveAuth) {
        Asserts.notNull(proxyHostname, "ProxyHostname");
        Asserts.notEmpty(proxyHostname, "ProxyHostname");
        Asserts.notNull(proxyUsername, "ProxyUsername");
        Asserts.notNull(proxyPassword, "ProxyPassword");

        // Basic mode is fixed here. The header is sent preemptively only when usePreemptiveAuth is
        // true.
        setProxy(new InetSocketAddress(proxyHostname, proxyPort), new AuthScope(proxyHostname, proxyPort),
                new UsernamePasswordCredentials(proxyUsername, proxyPassword),usePreemptiveAuth, AuthMode.BASIC);
    }

    /**
     * Sets new proxy with it's parameters , which means that the {@link DynaTraceHttpClient DynaTraceHttpClient} will
     * automatically use this proxy to get to the set endpoint.
     * The proxy username and password are used for NTLM-Authentication represented by a NTCredential object.
     *
     * @param proxyAddress the address of the proxy server
     * @param proxyUsername a username to use for proxy authentication
     * @param proxyPassword the password to use for proxy authentication
     * @param domain the domain to use for connecting to the proxy
     * @param workstation the workstation to use for connecting to the proxy
     */
    public void setProxy(InetSocketAddress proxyAddress,
                         String proxyUsername, String proxyPassword,
                         String domain, String workstation) {
        Asserts.notNull(proxyAddress, "ProxyAddress");
        Asserts.notNull(proxyUsername, "ProxyUsername");
        Asserts.notNull(proxyPassword, "ProxyPassword");

        // NTLM proxy credentials are never sent preemptively, because the flag is always false
        // here.
        setProxy(proxyAddress, new AuthScope(proxyAddress.getHostName(), proxyAddress.getPort(),
                AuthScope.ANY_REALM, AuthScope.ANY_SCHEME),
                new NTCredentials(proxyUsername, proxyPassword, workstation, domain), false, AuthMode.NTLM);
    }

    /**
     * Sets new proxy with it's parameters , which means that the {@link DynaTraceHttpClient DynaTraceHttpClient} will
     * automatically use this proxy to get to the set endpoint.
     * The proxy username and password are used for NTLM-Authentication represented by a NTCredential object.
     *
     * @param proxyHostname the hostname of the proxy server
     * @param proxyPort the port of the proxy server
     * @param proxyUsername a username to use for proxy authentication
     * @param proxyPassword the password to use for proxy authentication
     * @param domain the domain to use for connecting to the proxy
     * @param workstation the workstation to use for connecting to the proxy
     */
    public void setProxy(String proxyHostname, int proxyPort,
                         String proxyUsername, String proxyPassword,
                         String domain, String workstation) {
        Asserts.notNull(proxyHostname, "ProxyHostname");
        Asserts.notEmpty(proxyHostname, "ProxyHostname");
        Asserts.notNull(proxyUsername, "ProxyUsername");
        Asserts.notNull(proxyPassword, "ProxyPassword");

        // NTLM proxy credentials are never sent preemptively, because the flag is always false
        // here.
        setProxy(new InetSocketAddress(proxyHostname, proxyPort),
                new AuthScope(proxyHostname, proxyPort, AuthScope.ANY_REALM, AuthScope.ANY_SCHEME),
                new NTCredentials(proxyUsername, proxyPassword, workstation, domain), false, AuthMode.NTLM);
    }

    /**
     * Sets the new socket timeout in milliseconds.
     *
     * @param millis the new timeout in milliseconds
     */
    public void setSocketTimeout(int millis) {
        // Not validated. The value is handed unchanged to the request config on the next call.
        this.socketTimeout = millis;
    }

    /**
     * Sets the user credentials that should be used when accessing the given {@link java.net.InetSocketAddress InetSocketAddress} with the given
     * hostname and port.
     *
     * @param inetSocketAddress the address to set the credentials for
     * @param username the username
     * @param password the password
     */
    public void setUserCredentials(InetSocketAddress inetSocketAddress, String username, String password) {
        Asserts.notNull(inetSocketAddress, "InetSocketAddress");
        Asserts.notNull(username, "Username");
        Asserts.notNull(password, "Password");

        // getHostString is used for the scope name. Like every credential setter, this overwrites
        // the single userCredentials field.
        setUserCredentials(new AuthScope(inetSocketAddress.getHostString(),
                        inetSocketAddress.getPort()),
                        new UsernamePasswordCredentials(username, password));
    }

    /**
     * Sets the user credentials that should be used when accessing the given hostname and port.
     *
     * @param hostname the hostname to set the credentials for
     * @param port the port to set the credentials for
     * @param username the username
     * @param password the password
     */
    public void setUserCredentials(String hostname, int port, String username, String password) {
        Asserts.notNull(hostname, "Hostname");
        Asserts.notEmpty(hostname, "Hostname");
        Asserts.notNull(username, "Username");
        Asserts.notNull(password, "Password");

        setUserCredentials(new AuthScope(hostname, port,
                AuthScope.ANY_REALM, AuthScope.ANY_SCHEME),
                new UsernamePasswordCredentials(username, password));
    }

    /**
     * Sets the user credentials that should be used for any host or port.
     *
     * @param username the username
     * @param password the password
     */
    public void setUserCredentials(String username, String password) {
        Asserts.notNull(username, "Username");
        Asserts.notNull(password, "Password");

        // This scope matches every host and port, so these credentials are offered wherever no
        // narrower scope applies.
        setUserCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT,
                AuthScope.ANY_REALM, AuthScope.ANY_SCHEME),
                new UsernamePasswordCredentials(username, password));
    }

    /**
     * Sets NTLM user credentials that should be used when accessing the given hostname and port.
     *
     * @param hostname the hostname to set the credentials for
     * @param port the port to set the credentials for
     * @param username the username
     * @param password the password
     * @param domain the domain
     * @param workstation the workstation
     */
    public void setNTLMUserCredentials(String hostname, int port,
                                       String username, String password,
                                       String domain, String workstation) {
        Asserts.notNull(hostname, "Hostname");
        Asserts.notEmpty(hostname, "Hostname");
        Asserts.notNull(username, "Username");
        Asserts.notNull(password, "Password");

        // NT credentials also replace userCredentials, so preemptive auth would use them for this
        // host and port from now on.
        setUserCredentials(new AuthScope(hostname, port,
                AuthScope.ANY_REALM, AuthScope.ANY_SCHEME),
                new NTCredentials(username, password, workstation, domain));
    }

    private RequestConfig configureRequestConfig(int socketTimeout, int connectTimeout,
                                                 int connectionRequestTimeout) {

        // Works on a copy, so per-request timeouts never change the client-wide default. A timeout
        // of 0 means no timeout, as the public javadoc states.
        RequestConfig.Builder requestConfigBuilder = RequestConfig.copy(defaultRequestConfig);
        requestConfigBuilder.setSocketTimeout(socketTimeout)
                .setConnectTimeout(connectTimeout)
                .setConnectionRequestTimeout(connectionRequestTimeout)
                .setMaxRedirects(maxRedirects);

        // The proxy is read at request time. When it is null, requests go directly to the target.
        if(proxyAddress != null) {
            requestConfigBuilder.setProxy(new HttpHost(proxyAddress.getHostString(), proxyAddress.getPort()));
            log.log(Level.FINE, "Using proxy for HTTP request " + proxyAddress.getHostString() +
                    " on port " + proxyAddress.getPort());
        }

        return requestConfigBuilder.build();
    }

    /**
     * Redirect behaviour is fixed from allowRedirects when the client is built, because no setter
     * changes it later. With expect-continue enabled, requests with a body send an Expect header
     * and wait for the server's go-ahead before sending the body.
     */
    private RequestConfig createDefaultRequestConfig(){
        /*
        Basic, Digest and NTLM authentication are preferred in this order for target and proxy.
        Relative and circular redirects are allowed.
        */
        return RequestConfig.custom().setCookieSpec(CookieSpecs.BEST_MATCH)
                .setExpectContinueEnabled(true)
                .setTargetPreferredAuthSchemes(Arrays.asList(AuthSchemes.BASIC, AuthSchemes.DIGEST, AuthSchemes.NTLM))
                .setProxyPreferredAuthSchemes(Arrays.asList(AuthSchemes.BASIC, AuthSchemes.DIGEST, AuthSchemes.NTLM))
                .setRedirectsEnabled(allowRedirects)
                .setRelativeRedirectsAllowed(true).setCircularRedirectsAllowed(true)
                .setMaxRedirects(maxRedirects).build();
    }

    private SystemDefaultDnsResolver createDnsResolver() {

        return new SystemDefaultDnsResolver() {

            @Override
            public InetAddress[] resolve(final String host) throws UnknownHostException {
                // The whole host string is compared, ignoring case. Only these two exact strings
                // get the fixed address built below without a lookup. Every other host, including
                // a bare name, goes to the system resolver.
                if (host.equalsIgnoreCase("http://localhost") || host.equalsIgnoreCase("https://localhost")) {
                    return new InetAddress[] { InetAddress.getByAddress(new byte[] {127, 0, 0, 1}) };
                } else {
                    return super.resolve(host);
                }
            }
        };
    }

    private X509HostnameVerifier createHostnameVerifier() {
        return hostnameVerificationMode.getHostnameVerifier();
    }

    /**
     * The user agent, when set, is applied client-wide, so it goes on every request made through
     * this client.
     */
    private CloseableHttpClient createHttpClient() {

        HttpClientBuilder builder = HttpClients.custom()
                                        .setConnectionManager(connManager)
                                        .setDefaultCookieStore(cookieStore)
                                        .setDefaultCredentialsProvider(credentialsProvider)
                                        .setDefaultRequestConfig(defaultRequestConfig)
                                        .setRedirectStrategy(new DefaultRedirectStrategy())
                                        .setRetryHandler(retryHandler);
        // When null, the library's default user agent is kept.
        if(userAgent != null) {
            builder.setUserAgent(userAgent);
        }

        return builder.build();
    }

    private DefaultHttpResponseParserFactory createResponseParserFactory() {

        DefaultHttpResponseParserFactory factory = new DefaultHttpResponseParserFactory() {
            @Override
            public HttpMessageParser<HttpResponse> create(SessionInputBuffer buffer, MessageConstraints constraints) {
                LineParser lineParser = new BasicLineParser() {

                    @Override
                    public Header parseHeader(final CharArrayBuffer buffer) {
                        // A header line the parser cannot split is kept rather than failing the
                        // whole response. The raw line becomes the header name and the value is
                        // null.
                        try {
                            return super.parseHeader(buffer);
                        } catch (ParseException ex) {
                            return new BasicHeader(buffer.toString(), null);

                        }
                    }

                };
                return new DefaultHttpResponseParser(buffer, lineParser, DefaultHttpResponseFactory.INSTANCE, constraints) {

                    @Override
                    protected boolean reject(final CharArrayBuffer line, int count) {
                        // try to ignore all garbage preceding a status line infinitely
                        return false;
                    }

                };
            }
        };

        return factory;
    }

    /**
     * Only the "http" and "https" schemes get a socket factory. A URL with any other scheme has no
     * factory to connect with.
     */
    private Registry<ConnectionSocketFactory> createSocketFactoryRegistry() {
        try {
            return RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.INSTANCE)
                    .register("https", createSSLSocketFactory()).build();
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException
                | UnrecoverableKeyException e) {
            // The failure is only logged and the caller gets null.
            log.log(Level.SEVERE, "Error while creating SocketFactoryRegistry: ", e);
            return null;
        }
    }

    /**
     * Requires certificateMode and hostnameVerificationMode to be non-null. Both are dereferenced
     * here before any connection is made.
     */
    private ConnectionSocketFactory createSSLSocketFactory() throws KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {

        X509HostnameVerifier hostnameVerifier = createHostnameVerifier();
        log.log(Level.FINE, "Creating SSL socket factory of type " + certificateMode.toString() +
                " with " +  hostnameVerifier.toString() + " as hostname verifier.");
        return new SSLConnectionSocketFactory(certificateMode.createSSLContext(keyStore, certificateAlias, null),
                hostnameVerifier);
    }

    private BufferedDynaTraceHttpResponse executeRequestReturnBuffered(RequestType request, URL url,
                                                                       int socketTimeout, int connectTimeout,
                                                                       int connectionRequestTimeout,
                                                                       List<KeyValuePair> queryParams,
                                                                       String content, ContentTypeAndEncoding typeAndEncoding)
                                                                       throws IOException {

        return new BufferedDynaTraceHttpResponse(this, executeRequestReturnCloseable(request, url, socketTimeout, connectTimeout,
                connectionRequestTimeout, queryParams, content, typeAndEncoding));
    }

    private CloseableHttpResponse executeRequestReturnCloseable(RequestType requestType, URL url, int socketTimeout,
                                                                int connectTimeout, int connectionRequestTimeout,
                                                                List<KeyValuePair> queryParams, String content,
                                                                ContentTypeAndEncoding typeAndEncoding)
                                                                throws IOException{

        Asserts.notNull(requestType, "requestType");
        Asserts.notNull(url, "URL");
        Asserts.notEmpty(url.toString(), "URL");

       try {
            // This is recorded before the URI is built and before anything can fail. After a
            // failed call, getLatestQueryParams reports that call's parameters, while
            // getLatestExecutedRequest may still hold an earlier request.
            latestRequestQueryParams = queryParams;
            URI uri = DynaTraceHttpClientUtils.buildURI(url, queryParams);
            HttpRequestBase request = requestType.createRequest();

            // A body is attached only for POST with both content and type non-null. For any other
            // request type, or if either argument is null, the content is dropped without error.
            if(requestType == RequestType.POST && content != null && typeAndEncoding != null) {
                HttpPost postRequest = (HttpPost)request;
                postRequest.setEntity(new StringEntity(content, typeAndEncoding.getContentType()));
            }

            request.setProtocolVersion(protocolVersion);
            request.setURI(uri);
            // The request config is built fresh for every request from the current fields. Timeout
            // setters and setProxy therefore take effect on the next call without rebuilding the
            // client.
            request.setConfig(configureRequestConfig(socketTimeout, connectTimeout, connectionRequestTimeout));

            // Each call gets a new context, so no auth cache is carried from one call to the next.
            // Cookies still persist through the client-wide cookie store.
            HttpClientContext context = HttpClientContext.create();

            // Preemptive headers are queued through addRequestHeader and only reach this request
            // because setAndClearRequestHeaders runs after both blocks. Moving that call above
            // them would send the headers with the next request instead. If preemptive auth is on
            // but the mode or its scheme is null, no header is added and no exception is thrown.
            // The credentials used are those whose scope matches the request's host and port; with
            // none for it, no header is added. They are looked up only with preemptive auth on.
            HttpHost target = URIUtils.extractHost(uri);
            Credentials targetCredentials = !preemptiveAuth || target == null ? null : credentialsProvider.getCredentials(
                    new AuthScope(target.getHostName(), DefaultSchemePortResolver.INSTANCE.resolve(target)));
            if(preemptiveAuth && targetCredentials != null
                    && preemptiveAuthMode != null && preemptiveAuthMode.getAuthScheme() != null ) {

                addRequestHeader(preemptiveAuthMode.getAuthScheme()
                                 .authenticate(targetCredentials, request, context));
                log.log(Level.FINE, "Using preemptive authentication for user: "
                                + targetCredentials.getUserPrincipal().getName());

            }else if(preemptiveAuth && userCredentials == null) {
                throw new DynaTraceHttpClientException("Can not enable preemptive authentication since no user "
                        + "credentials are defined");
            }
            if(preemptiveProxyAuth && proxyCredentials != null
                    && preemptiveProxyAuthMode != null && preemptiveProxyAuthMode.getAuthScheme() != null) {

                addRequestHeader(preemptiveProxyAuthMode.getAuthScheme()
                        .authenticate(proxyCredentials, request, context));

                log.log(Level.FINE, "Using preemptive proxy authentication for user: "
                            + proxyCredentials.getUserPrincipal().getName() + " at proxy address " +
                            proxyAddress.getHostString());
            }else if(preemptiveProxyAuth && proxyCredentials == null) {
                throw new DynaTraceHttpClientException("Can not enable preemptive authentication "
                        + "for proxy since no proxy credentials are defined");
            }
            // Copies every queued header onto this request and empties the queue, so each added
            // header is sent exactly once.
            setAndClearRequestHeaders(request);
            // This is set only after the headers are applied and before execution. A request that
            // then fails with an I/O error is still reported as the latest one.
            latestRequest = request;

            log.log(Level.FINE, "Executing request to URI: " + uri.toString());
            return httpClient.execute(request, context);

        } catch (URISyntaxException | AuthenticationException | IOException e) {
            throw new DynaTraceHttpClientException("Exception was thrown while executing a HTTP " +
                                                    "request", e);
        }
    }

    /**
     * The order matters: each step uses objects built by the steps before it. All settings read
     * here come from the constructor.
     */
    private void initHttpClient(){


        // The parser and writer factories must exist before connFactory, which is built from them.
        this.responseParserFactory = createResponseParserFactory();
        this.requestWriterFactory = (HttpMessageWriterFactory<HttpRequest>) new DefaultHttpRequestWriterFactory();
        this.connFactory = new ManagedHttpClientConnectionFactory(requestWriterFactory, responseParserFactory);

        // The retry count comes from the builder. The false flag means a request whose bytes were
        // already fully sent is not retried, so a POST body is not resent after such a failure.
        this.retryHandler = new DefaultHttpRequestRetryHandler(retryCount, false);

        // This is null if building the SSL context failed. It is still passed to the connection
        // manager below.
        this.socketFactoryRegistry = createSocketFactoryRegistry();
        this.dnsResolver = createDnsResolver();
        // The registry, connection factory and DNS resolver must all be ready here, because the
        // pool takes them at construction.
        this.connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry, connFactory, dnsResolver);

        // One cookie store serves every request of this client, so cookies set by any response are
        // sent on later requests.
        this.cookieStore = new BasicCookieStore();
        // Target and proxy credentials are stored in this one provider. setProxy skips storing
        // credentials while this field is still null.
        this.credentialsProvider = new BasicCredentialsProvider();

        // This must run before createHttpClient, which hands it to the builder. It reads
        // allowRedirects and maxRedirects, so the constructor must have copied them first.
        this.defaultRequestConfig = createDefaultRequestConfig();
        this.httpClient = createHttpClient();

    }
    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRedirects() {
        return maxRedirects;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isPreemptiveAuth() {
        return preemptiveAuth;
    }

    public boolean isPreemptiveProxyAuth() {
        return preemptiveProxyAuth;
    }


    public AuthMode getPreemptiveAuthMode() {
        return preemptiveAuthMode;
    }


    public InetSocketAddress getProxyAddress() {
        return proxyAddress;
    }
    public SSLHostnameVerification getHostnameVerificationMode() {
        return hostnameVerificationMode;
    }

    public SSLCertificateMode getCertificateMode() {
        return certificateMode;
    }

    public DynatraceKeyStore getKeyStore() {
        return keyStore;
    }

    public String getCertificateAlias() {
        return certificateAlias;
    }

    /**
     * Throws NullPointerException if no protocol version was set on the builder.
     */
    public String getProtocolVersion() {
        return protocolVersion.toString();
    }

    private void setProxy(InetSocketAddress proxyAddress,
                          AuthScope authScope, Credentials proxyCredentials,
                          boolean usePreemptiveAuth, AuthMode authMode) {
        this.proxyAddress = proxyAddress;
        this.preemptiveProxyAuth = usePreemptiveAuth;
        this.preemptiveProxyAuthMode = authMode;

        // Credentials are ignored when the provider does not exist yet or no scope or credentials
        // were given. Any earlier proxy credentials are then left as they were.
        if(credentialsProvider != null && authScope != null && proxyCredentials != null) {
            setProxyUserCredentials(authScope, proxyCredentials);
        }


    }
    private void setAndClearRequestHeaders(HttpRequestBase request) {
        // Set headers

        for (Header header : requestHeaders) {
            request.addHeader(header);
        }
        // Clear headers after use
        requestHeaders.clear();
    }

    /**
     * The last call wins for the field, whatever scope it used. The provider keeps one entry per
     * scope.
     */
    private void setUserCredentials(AuthScope authScope, Credentials userCredentials) {
        this.userCredentials = userCredentials;
        credentialsProvider.setCredentials(authScope, userCredentials);
    }

    private void setProxyUserCredentials(AuthScope authScope, Credentials proxyCredentials) {
        this.proxyCredentials = proxyCredentials;
        credentialsProvider.setCredentials(authScope, proxyCredentials);
    }

    /**
     * This is the only path to a usable instance. The constructor leaves httpClient,
     * credentialsProvider and the connection manager null until initHttpClient has run.
     */
    static DynaTraceHttpClient createDynaTraceHttpClient(DynaTraceHttpClientBuilder builder) {
        DynaTraceHttpClient client = new DynaTraceHttpClient(builder);
        client.initHttpClient();
        return client;
    }

}
