/*
 * Fills a dashboard's report configuration with drill-down URIs that point at the server's web
 * interface, and builds report-creation and dashlet drill-down URIs from a base URI. The base
 * comes from the ServerConfiguration given to the constructor or, when the report data carries its
 * own uriParams, from those parameters; buildDrillDownBase makes that choice and the template and
 * parameter builders follow it. Instance methods write their results into
 * config.getReportConfig(). The string-returning static helpers log and return null when a URI
 * cannot be rendered.
 */
package com.dynatrace.diagnostics.server.shared.uri;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLink;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.ServerConfiguration;
import com.dynatrace.diagnostics.server.shared.reporting.DashboardReportData;
import com.dynatrace.diagnostics.util.uri.Uri;
import com.dynatrace.diagnostics.util.uri.UriBuildException;
import com.dynatrace.diagnostics.util.uri.UriBuilder;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ReportUriUtils {

    /**
     * Used by the static string helpers below to report rendering failures.
     */
    private final static Logger LOGGER = ThrottledLogger.builder(ReportUriUtils.class.getName()).build();
    private static final String REST_SEGMENT = "rest";
    private static final String MANAGEMENT_SEGMENT = "management";
    private static final String DASHLET_SEGMENT = "dashlet";
    private static final String REPORTS_SEGMENT = "reports";
    private static final String CREATE_SEGMENT = "create";
    /**
     * Source of the default base URI; when it is null, getBaseUri returns null, so base and
     * template stay null unless uriParams are given.
     */
    private final ServerConfiguration serverConfiguration;

    public ReportUriUtils(ServerConfiguration serverConfiguration) {
        super();
        this.serverConfiguration = serverConfiguration;
    }


    /**
     * Like setReportDrilldown, but the template uses the dashlet segment and the web start
     * drill-down link is not set.
     */
    public void setReportDrilldownForDashlet(DashboardConfig config, DashboardReportData reportData) {
        if (config == null) {
            return;
        }

        // Base and template both follow the same choice: uriParams when present, otherwise the
        // server configuration.
        config.getReportConfig().setReportDrillDownBase(buildDrillDownBase(reportData));
        Uri reportDrillDownTemplate = buildDrillDownTemplate(DASHLET_SEGMENT, reportData, config.getName());
        config.getReportConfig().setReportDrillDownTemplate(reportDrillDownTemplate);
    }

    /**
     * Delegates with a default-built DashboardReportData.
     */
    public void setReportDrilldown(DashboardConfig config) {
        setReportDrilldown(config, new DashboardReportData.Builder().build());
    }

    public void setReportDrilldown(DashboardConfig config, DashboardReportData reportData) {
        if (config == null) {
            return;
        }

        config.getReportConfig().setReportDrillDownBase(buildDrillDownBase(reportData));
        Uri reportDrillDownTemplate = buildDrillDownTemplate(REPORTS_SEGMENT, reportData, config.getName());
        config.getReportConfig().setReportDrillDownTemplate(reportDrillDownTemplate);

        // Besides base and template, the report config also gets a web start link that opens this
        // dashboard online in the client, carrying the report data's source, compare and filters.
        config.getReportConfig().setReportDrillDown(buildDrillDownParameters(config, reportData));
    }

    private String buildDrillDownParameters(DashboardConfig config, DashboardReportData reportData) {
        // With uriParams null, the link host comes from the server configuration; otherwise it
        // comes from the given parameters, while the server name inside the dashboard location
        // still comes from serverConfiguration.
        return reportData.uriParams == null ? WebServerURIUtils.buildWebStartUri(serverConfiguration, config.getName(),
                reportData.source, reportData.compare, reportData.filter,
                DashboardLocation.DashboardLocationType.online)
                : WebServerURIUtils.buildWebStartUriWithParameters(serverConfiguration, config.getName(),
                        reportData.source, reportData.compare, reportData.filter,
                        DashboardLocation.DashboardLocationType.online, reportData.uriParams);
    }

    private Uri buildDrillDownBase(DashboardReportData reportData) {
        // createBaseUri does not validate, so uriParams must supply scheme, address and port.
        return reportData.uriParams == null ? WebServerURIUtils.getBaseUri(serverConfiguration)
                : WebServerURIUtils.createBaseUri(reportData.uriParams);
    }

    /**
     * Constructs the template of the report create URI which will be returned to dashboards.
     * 
     * @param type path segment of the report kind (dashlet or reports)
     * @param reportData source, compare and filter values to append as query parameters
     * @param dashboardName name of the dashboard
     * @return the template URI or <code>null</code> if no base URI is available
     */
    private Uri buildDrillDownTemplate(String type, DashboardReportData reportData, String dashboardName) {

        Uri baseUri = buildDrillDownBase(reportData);

        // Null when there is no configuration, the web server is disabled, or no uriParams are
        // given.
        if (baseUri == null) {
            return null;
        }

        UriBuilder builder = baseUri.buildNew();

        builder.path(REST_SEGMENT);
        builder.path(MANAGEMENT_SEGMENT);
        builder.path(type);
        builder.path(CREATE_SEGMENT);
        builder.path(dashboardName);
        // Unlike DashboardLinkParameters, source and compare are skipped here when empty as well
        // as when null.
        if (!StringUtils.isEmpty(reportData.source)) {
            builder.query("source", reportData.source);
        }
        if (!StringUtils.isEmpty(reportData.compare)) {
            builder.query("compare", reportData.compare);
        }
        if (!CollectionUtils.isEmpty(reportData.filter)) {
            for (String filter : reportData.filter) {
                if (!StringUtils.isEmpty(filter)) {
                    builder.query("filter", filter);
                }
            }
        }
        return builder.build();

    }

    /**
     * Maps each dashboard link name to a web start URI that opens the linked dashboard; returns
     * null when there is no base or the dashlet has no links.
     */
    public static Map<String, String> getDashletDrillDown(PortletInterface dashlet) {

        // The base is read from the dashboard's report config, so one of the setReportDrilldown
        // methods must have run first; otherwise the result is null.
        final Uri baseUri = dashlet.getDashboard().getConfig().getReportConfig().getReportDrillDownBase();
        if (baseUri == null) {
            return null;
        }

        if (dashlet.getConfig() == null || dashlet.getConfig().getDashboardLinks() == null
                || dashlet.getConfig().getDashboardLinks().size() == 0) {
            return null;
        }

        // TreeMap keeps the entries sorted by link name, and a later link with the same name
        // replaces an earlier one.
        final Map<String, String> dashletDrillDown = new TreeMap<String, String>();

        // The raw cast assumes every element of getDashboardLinks is a DashboardLink.
        for (final DashboardLink link : (List<DashboardLink>) (List) dashlet.getConfig().getDashboardLinks()) {

            try {

                // The persisted location string and the link name, joined by a slash, become the
                // third client argument.
                String dashboardLocationUri = link.getLocation().getPersistableString() + "/" + link.getName();

                Uri uri = baseUri.buildNew().path(WebServerURIUtils.WEBSTART_SEGMENT)
                        .path(WebServerURIUtils.CLIENT_SEGMENT).path(WebServerURIUtils.CLIENT_JNLP_FILE)
                        .query(WebServerURIUtils.ARGUMENT_PARAMETER, "-reuse")
                        .query(WebServerURIUtils.ARGUMENT_PARAMETER, "-dashboard")
                        .query(WebServerURIUtils.ARGUMENT_PARAMETER, dashboardLocationUri).build();

                dashletDrillDown.put(link.getName(), uri.toUriString());

            } catch (UriBuildException dpe) {

                // A failed link is logged and skipped, so the map can hold fewer entries than
                // there are links.
                WebServerURIUtils.LOGGER.log(Level.WARNING, "Error creating link to Dashboard " + link.getName()
                        + " for Dashlet " + dashlet.getName());

            }

        }

        return dashletDrillDown;

    }

    /**
     * Same path as the dashlet template, but without a dashboard name or query.
     */
    private static Uri buildDashletReportCreationUri(Uri baseURI) {
        if (baseURI == null) {
            return null;
        }

        UriBuilder uri = baseURI.buildNew();
        uri.path(REST_SEGMENT);
        uri.path(MANAGEMENT_SEGMENT);
        uri.path(DASHLET_SEGMENT);
        uri.path(CREATE_SEGMENT);

        return uri.build();
    }

    /**
     * Returns null when the configuration is missing or its web server is disabled.
     */
    public static Uri createDashboardReportCreationUri(ServerConfig sconf, final String dashboardName) {
        UriBuilder uri = WebServerURIUtils.getBaseUriBuilder(sconf);

        if (uri == null) {
            return null;
        }
        appendReportCreationPath(dashboardName, uri);

        return uri.build();
    }

    /**
     * Unlike the other overload, this one also returns null for an empty dashboard name.
     */
    public static Uri createDashboardReportCreationUri(Uri baseUri, final String dashboardName) {
        if (baseUri == null || StringUtils.isEmpty(dashboardName)) {
            return null;
        }
        UriBuilder uri = baseUri.buildNew();

        appendReportCreationPath(dashboardName, uri);

        return uri.build();
    }

    /**
     * Appends rest/management/reports/create/<dashboardName> in that order to the given builder.
     */
    private static void appendReportCreationPath(final String dashboardName, UriBuilder uri) {
        uri.path(REST_SEGMENT);
        uri.path(MANAGEMENT_SEGMENT);
        uri.path(REPORTS_SEGMENT);
        uri.path(CREATE_SEGMENT);
        uri.path(dashboardName);
    }

    
    /**
     * Null when the base is null or rendering fails, in which case the failure is logged.
     */
    public static String createDashletReportCreationUriString(Uri baseURI) {
        Uri uri = buildDashletReportCreationUri(baseURI);
        if (uri == null) {
            return null;
        }

        try {
            return uri.toUriString();
        } catch (UriBuildException e) {
            LOGGER.log(Level.WARNING, "Unable to create dashlet report URI", e);
            return null;
        }
    }

    /**
     * Null when the base or dashboard name is missing, or when rendering fails, in which case the
     * failure is logged.
     */
    public static String createDashboardReportCreationUriString(Uri baseURI, final String dashboardName) {
        Uri uri = createDashboardReportCreationUri(baseURI, dashboardName);

        if (uri == null) {
            return null;
        }

        try {
            return uri.toUriString();
        } catch (UriBuildException e) {
            LOGGER.log(Level.WARNING, "Unable to create dashbaord report URI", e);
            return null;
        }
    }

}
