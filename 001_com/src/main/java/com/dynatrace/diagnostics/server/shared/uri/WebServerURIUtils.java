package com.dynatrace.diagnostics.server.shared.uri;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ServerConfiguration;
import com.dynatrace.diagnostics.util.uri.Uri;
import com.dynatrace.diagnostics.util.uri.UriBuildException;
import com.dynatrace.diagnostics.util.uri.UriBuilder;
import com.dynatrace.diagnostics.util.uri.UriUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class which helps with creating web server uris. Requires a valid {@link ServerConfiguration} object to
 * determine server host and port. For other properties defaults are used.
 * 
 */
public class WebServerURIUtils {

    /**
     * Package-visible, so ReportUriUtils also logs through it.
     */
    final static Logger LOGGER = ThrottledLogger.builder(WebServerURIUtils.class.getName()).build();

    /**
     * Together these form the client path webstart/Client/client.jnlp, also used by
     * ReportUriUtils.
     */
    static final String WEBSTART_SEGMENT = "webstart";
    static final String CLIENT_SEGMENT = "Client";
    static final String CLIENT_JNLP_FILE = "client.jnlp";

    /**
     * Each client argument is a repeated "argument" query parameter, and the client receives them
     * in the order they are added.
     */
    static final String ARGUMENT_PARAMETER = "argument";
    
    
    public static final String PATH_SEGMENT_OPENDASHBOARD = "opendashboard";
    public static final String ARGUMENT_DASHBOARD = "dashboard";

    /**
     * Null when there is no base or rendering fails, in which case the failure is logged.
     */
    public static String getBaseUriString(ServerConfiguration config) {
        Uri uri = getBaseUri(config);
        if (uri == null) {
            return null;
        }
        try {
            return uri.toUriString();
        } catch (UriBuildException e) {
            LOGGER.log(Level.WARNING, "Unable to create base URI of server webinterface", e);
            return null;
        }
    }

    public static Uri getBaseUri(ServerConfiguration config) {
        // A disabled web server means there is no base URI at all.
        if (config == null || !config.isEnableWebServer()) {
            return null;
        } else {
            return createBaseUri(new ServerConfigBasedUriParameters(config));
        }
    }

    public static UriBuilder getBaseUriBuilder(ServerConfiguration config) {
        if (config == null || !config.isEnableWebServer()) {
            return null;
        } else {
            return createBaseUriBuilder(new ServerConfigBasedUriParameters(config));

        }
    }

    /**
     * @param parameters
     * @return a {@link UriBuilder} initialized with given {@link WebServerUriParameters}. Prepopulated values:
     *         scheme, port and host. Does not check if {@link WebServerUriParameters} describe a valid target!
     *         Non-null and correct values must be provided for ALL fields.
     */
    static UriBuilder createBaseUriBuilder(WebServerUriParameters parameters) {
        // Only scheme, host and port are set; callers append path and query.
        return Uri.builder().scheme(parameters.getScheme()).host(parameters.getAddress())
                .port(parameters.getPort());
    }
    
    /**
     * @param parameters
     * @return a {@link Uri} initialized with given {@link WebServerUriParameters}. Prepopulated values:
     *         scheme, port and host. Does not check if {@link WebServerUriParameters} describe a valid target!
     *         Non-null and correct values must be provided for ALL fields.
     */
    static Uri createBaseUri(WebServerUriParameters parameters) {
        UriBuilder builder = createBaseUriBuilder(parameters);
        return builder.build();
    }

    /**
     * Without a dashboard name createDashboardLocationUri returns null, so this is the bare
     * client.jnlp link with no arguments.
     */
    public static String getWebStartURI(ServerConfiguration config) {
        return buildWebStartUri(config, null, null, null, null, DashboardLocation.DashboardLocationType.online);
    }

    public static String getWebStartURI(ServerConfiguration config, String dashboardName) {
        return buildWebStartUri(config, dashboardName, null, null, null,
                DashboardLocation.DashboardLocationType.online);
    }
    
    /**
     * @param config
     * @param dashboardName
     * @return relative link to webstart client which can be opened  
     */
    public static String getWebStartURIRelative(ServerConfiguration config, String dashboardName) {
        if (config == null) {
            return null;
        }
        
        DashboardLinkParameters linkParameters = new DashboardLinkParameters(dashboardName, config.getServerName(),
                DashboardLocation.DashboardLocationType.online);
        
        // Parameters with a null scheme and address and port 0 stand in for the configured host,
        // while the dashboard location still names the configured server.
        WebServerUriParameters uriParameters = new SimpleServerUriParameters(null, null, 0);
        
        return buildWebStartLink(config, uriParameters, linkParameters );
    }
    
    /**
     * Uses the generate location type instead of online.
     */
    public static String getDashletWebStartURI(ServerConfiguration config, String dashboardName, String source, String compare,
            List<String> filter) {
        return buildWebStartUri(config, dashboardName, source, compare, filter,
                DashboardLocation.DashboardLocationType.generate);
    }

    /**
     * A missing configuration gives null; otherwise host, scheme and port come from a
     * ServerConfigBasedUriParameters.
     */
    static String buildWebStartUri(ServerConfiguration config, String dashboardName, String source, String compare,
            List<String> filter, DashboardLocation.DashboardLocationType locationType) {
        if (config == null) {
            return null;
        }
        final WebServerUriParameters uriParameters = new ServerConfigBasedUriParameters(config);
        return buildWebStartUriWithParameters(config, dashboardName, source, compare, filter, locationType,
                uriParameters);
    }

    static String buildWebStartUriWithParameters(ServerConfiguration config, String dashboardName, String source,
            String compare, List<String> filter, DashboardLocation.DashboardLocationType locationType,
            WebServerUriParameters uriParameters) {

        // config is dereferenced here before buildWebStartLink's null check, so callers must pass
        // a non-null configuration.
        DashboardLinkParameters linkParameters = new DashboardLinkParameters(dashboardName, config.getServerName(),
                locationType, source, compare, filter);
        return buildWebStartLink(config, uriParameters, linkParameters);
    }

    public static String buildWebStartLink(ServerConfiguration config, WebServerUriParameters uriParameters,
            DashboardLinkParameters linkParameters) {

        // Both the web server and web start must be enabled.
        if (config == null || uriParameters == null || linkParameters == null || !config.isEnableWebServer()
                || !config.isEnableWebStart()) {
            return null;
        }

        try {

            // Path webstart/Client/client.jnlp on the given scheme, host and port; if this build
            // throws, the outer catch returns null.
            Uri base = Uri.builder().scheme(uriParameters.getScheme()).host(uriParameters.getAddress())
                    .port(uriParameters.getPort()).path(WEBSTART_SEGMENT).path(CLIENT_SEGMENT)
                    .path(CLIENT_JNLP_FILE).build();

            String dashboardLocationUri;
            try {
                // A failing location URI does not fail the whole link: the plain client link is
                // returned without arguments.
                dashboardLocationUri = linkParameters.createDashboardLocationUri();
            } catch (UriBuildException e) {
                LOGGER.log(Level.WARNING,
                        "Unable to create dashboard location URI. Webstart Client link will not contain arguments to open dashboard.", e);

                return base.toUriString();
            }
            // This also covers a null location, returned when type, server or dashboard name is
            // missing.
            if (StringUtils.isEmpty(dashboardLocationUri)) {
                return base.toUriString();
            }

            // Adds three argument values in order: -reuse, -dashboard, then the location URI.
            Uri jnlp = base.buildNew().query(ARGUMENT_PARAMETER, "-reuse").query(ARGUMENT_PARAMETER, "-dashboard")
                    .query(ARGUMENT_PARAMETER, dashboardLocationUri).build();

            return jnlp.toUriString();

        } catch (UriBuildException e) {
            // Reached when the base link or the argument link cannot be built or rendered.
            LOGGER.log(Level.WARNING, "Error creating link to open webstart client", e);
            return null;
        }
    }

    /**
     * Returns null for a missing name, but throws when the web server is disabled; the web start
     * setting is not checked here.
     */
    public static String getOpenDashboardURI(ServerConfiguration config, String dashboardName)
            throws IllegalStateException {
        if (config == null || dashboardName == null || dashboardName.isEmpty()) {
            return null;
        }
        if (!config.isEnableWebServer()) {
            throw new IllegalStateException("Webserver disabled");
        }

        WebServerUriParameters uriParameters = new ServerConfigBasedUriParameters(config);

        Uri openDashboard = Uri.builder().scheme(uriParameters.getScheme()).host(uriParameters.getAddress())
                .port(uriParameters.getPort()).path(PATH_SEGMENT_OPENDASHBOARD)
                .query(ARGUMENT_DASHBOARD, dashboardName).build();

        try {
            return openDashboard.toUriString();
        } catch (UriBuildException e) {
            // Only the message is logged, not the exception.
            LOGGER.log(Level.WARNING,
                    TextUtils.merge("Unable to create URI in order to share the dashboard ''{0}''", dashboardName));
            return null;
        }
    }

    /**
     * Creates a webstart URI pre-configured to show the incident with the given record object.
     * 
     * @param config the serverconfig
     * @param record the incident record
     * @return the URI as string
     */
    public static String getWebStartURIForIncident(ServerConfiguration config, IncidentRecord record) {
        if (config == null) {
            return null;
        }
        // The base comes from getWebStartURI with no dashboard name, so it is the bare client link
        // with no query.
        String base = getWebStartURI(config);
        if (base == null) {
            return null;
        }

        final StringBuilder argBld = new StringBuilder();
        // Arguments in order: -reuse, -incident, server name, system id, incident UUID; record and
        // its UUID must be non-null.
        UriUtils.addQueryElement(argBld, ARGUMENT_PARAMETER, "-reuse");
        UriUtils.addQueryElement(argBld, ARGUMENT_PARAMETER, "-incident");
        UriUtils.addQueryElement(argBld, ARGUMENT_PARAMETER, config.getServerName());
        UriUtils.addQueryElement(argBld, ARGUMENT_PARAMETER, record.getSystemId());
        UriUtils.addQueryElement(argBld, ARGUMENT_PARAMETER, record.getUuid().toString());
        // Inserting "?" and then the base at index 0 yields base?arguments, which relies on the
        // base having no query of its own.
        argBld.insert(0, "?");
        argBld.insert(0, base);
        return argBld.toString();
    }

}
