package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.AgentIdHeaderException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequest;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;

/**
 * <p>
 * Check bound to an {@linkplain Application}. Both the Application and its
 * {@linkplain ApplicationConfig} may still be <code>null</code>.
 * </p>
 */
public abstract class AppSpecificCheck extends AbstractCheck {

    /**
     * Separates agent ids in the x-dtAgentId header value, e.g. "12|34".
     */
    private static final String ID_SEPARATOR = "|";

    private final Application application;
    private final ApplicationConfig systemProfile;
    private final HttpHealthCheckRequestFactory requestFactory;

    /**
     * <p>
     * Creates the check without an {@linkplain ApplicationConfig}.
     * </p>
     */
    public AppSpecificCheck(String name, String description, Application app,
            DocLinkProvider docLinkProvider, ProgressChangeCallback progressCallback,
            HttpHealthCheckRequestFactory requestFactory) {
        // Delegates with a null ApplicationConfig, so getSystemProfile returns null for checks
        // created this way.
        this(name, description, app, null, docLinkProvider, progressCallback, requestFactory);
    }

    /**
     * @param requestFactory the {@linkplain HttpHealthCheckRequestFactory} to create requests against
     * the server instance, MUST NOT be <code>null</code>
     * @throws IllegalArgumentException if the <code>requestFactory</code> is <code>null</code>
     * 
     */
    public AppSpecificCheck(String name, String description, Application app, ApplicationConfig appConfig,
            DocLinkProvider docLinkProvider, ProgressChangeCallback progressCallback,
            HttpHealthCheckRequestFactory requestFactory) {
        super(name, description, docLinkProvider, progressCallback);
        // The factory is used without further null checks by every createHttpRequest overload, so
        // it is rejected here instead.
        if (requestFactory == null) {
            throw new IllegalArgumentException("requestFactory MUST NOT be null");
        }

        this.application = app;
        this.systemProfile = appConfig;
        this.requestFactory = requestFactory;
    }

    /**
     * @return always {@linkplain UEMCheckType#APPLICATION_SPECIFIC}
     */
    @Override
    public final UEMCheckType getType() {
        return UEMCheckType.APPLICATION_SPECIFIC;
    }

    /**
     * @return the {@linkplain Application}, may be <code>null</code>
     */
    public Application getApplication() {
        return application;
    }

    /**
     * @return the {@linkplain ApplicationConfig} or <code>null</code> if there is none
     */
    public ApplicationConfig getSystemProfile() {
        return systemProfile;
    }

    @Override
    protected void logMessage(String message, Throwable thrown, boolean logStdErr) {
        // Prefixes log lines with the application name when there is one, so results from several
        // applications can be told apart.
        super.logMessage((application != null ? "[application '" + application.getName() + "'] " : "") + message,
                thrown, logStdErr);
    }

    @Override
    protected void logMessage(String message, boolean logStdErr) {
        super.logMessage((application != null ? "[application '" + application.getName() + "'] " : "") + message,
                logStdErr);
    }

    /**
     * {@link HttpHealthCheckRequestFactory#create(String, Cookie...) }
     */
    protected final HttpHealthCheckRequest createHttpRequest(String url, Cookie... cookies) {
        return requestFactory.create(url, cookies);
    }

    /**
     * {@link HttpHealthCheckRequestFactory#create(String, Map, Cookie...) }
     */
    protected final HttpHealthCheckRequest createHttpRequest(String url, Map<String, String> headerFields, Cookie... cookies) {
        return requestFactory.create(url, headerFields, cookies);
    }

    /**
     * {@link HttpHealthCheckRequestFactory#create(String, Map, boolean, Cookie...) }
     */
    protected final HttpHealthCheckRequest createHttpRequest(String url, Map<String, String> headerFields,
            boolean followRedirects, Cookie... cookies) {
        return requestFactory.create(url, headerFields, followRedirects, cookies);
    }

    /**
     * parses the <code>x-dtAgentId</code> Header value into
     * multiple int ids
     * 
     * @param agentIdHeader
     * @return the parsed agent ids
     * @throws AgentIdHeaderException if the value could not be parsed into agent ids, or if the header is <code>null</code>
     */
    protected final Collection<Integer> readAgentIds(Header agentIdHeader) throws AgentIdHeaderException {
        // A missing header and a header with an empty value both throw, so callers never receive
        // an empty result for those cases.
        if (agentIdHeader == null || TextUtils.isNullOrEmpty(agentIdHeader.getValue())) {
            throw new AgentIdHeaderException(agentIdHeader);
        } else {
            Collection<Integer> agentIds = new Vector<Integer>();
            // escaped, since the pipe is a regex metacharacter
            String RegEx = "\\" + ID_SEPARATOR;

            // Ids are parsed as decimal: "12|34" gives [12, 34]. Trailing separators are dropped
            // by split, so "12|" gives [12]. A leading or doubled separator yields an empty
            // segment, and "1||2" throws. Spaces, non-digits and values beyond int range also
            // throw.
            for (String agentId : agentIdHeader.getValue().split(RegEx)) {
                try {
                    // Order and duplicates are kept, so "5|5" yields the id 5 twice.
                    agentIds.add(Integer.parseInt(agentId));
                } catch (NumberFormatException e) {
                    // invalid header
                	throw new AgentIdHeaderException(agentIdHeader);
                }
            }
            return agentIds;
        }

    }

    /**
     * gets the <code>x-dtAgentId</code> response header from the
     * {@linkplain HttpHealthCheckResponseProvider}.
     * 
     * @param responseProvider
     *            provider to use to find the header
     * @return the corresponding {@linkplain Header}, or <code>null</code> if
     *         the Header was not present or the provider is <code>null</code>.
     */
    protected final Header getAgentIdHeader(HttpHealthCheckResponseProvider responseProvider) {
        // A null provider is treated like a missing header.
        if (responseProvider == null) {
            return null;
        }

        return responseProvider.getHealthCheckResponse().getResponseHeader("x-dtAgentId");
    }

}
