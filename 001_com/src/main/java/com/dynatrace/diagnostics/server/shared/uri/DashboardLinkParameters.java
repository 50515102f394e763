/*
 * Holds the parts of a dashboard location (location type, server, dashboard name, and optional
 * source, compare and filter values) and turns them into a location URI string. All fields are set
 * once in the constructor and are only read by createDashboardLocationUri, which returns null when
 * any of the three required parts is missing.
 */
package com.dynatrace.diagnostics.server.shared.uri;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation.DashboardLocationType;
import com.dynatrace.diagnostics.util.uri.UriBuildException;
import com.dynatrace.diagnostics.util.uri.dashboard.DashboardUri;
import com.dynatrace.diagnostics.util.uri.dashboard.DashboardUriBuilder;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DashboardLinkParameters {

    private final DashboardLocationType locationType;
    private final String source;
    private final String compare;
    private final String dashboardName;
    private final List<String> filters;
    private final String server;

    
    /**
     * The short form leaves source, compare and filters null, so the resulting URI carries no
     * query parameters.
     */
    public DashboardLinkParameters(String dashboardName, String server, DashboardLocationType locationType) {
        this(dashboardName, server, locationType, null, null, null);
    }

    public DashboardLinkParameters(String dashboardName, String server, DashboardLocationType locationType, String source,
            String compare, List<String> filters) {
        super();
        this.server = server;
        this.dashboardName = dashboardName;
        this.locationType = locationType;
        this.source = source;
        this.compare = compare;
        this.filters = filters;
    }

    /**
     * 
     * @return dashboardlocation-uri like online://server/dashboard with optional query parameters, or
     *         <code>null</code> if location type, server or dashboard name is missing
     * @throws UriBuildException if the URI cannot be built
     */
    public String createDashboardLocationUri() throws UriBuildException {
        // isEmpty treats both null and "" as missing, so an empty server name yields null rather
        // than a URI with a blank host.
        if (locationType == null || StringUtils.isEmpty(server) || StringUtils.isEmpty(dashboardName)) {
            return null;
        }
        DashboardUriBuilder dashboardUriBuilder = DashboardUri.builder().type(locationType.name()).server(server)
                .dashboardName(dashboardName);

        // Source and compare are checked only for null, so an empty string is still appended as an
        // empty value; filters below skip empty entries.
        if (source != null) {
            dashboardUriBuilder.query("source", source);
        }
        if (compare != null) {
            dashboardUriBuilder.query("compare", compare);
        }
        if (CollectionUtils.isNotEmpty(filters)) {
            // Each non-empty filter adds its own repeated "filter" parameter in list order, e.g.
            // filters [a, "", b] give filter=a then filter=b.
            for (String filter : filters) {
                if (StringUtils.isNotEmpty(filter)) {
                    dashboardUriBuilder.query("filter", filter);
                }
            }
        }
        // Any UriBuildException from building or rendering is passed on to the caller, as the
        // method declares.
        return dashboardUriBuilder.build().toUriString();
    }

}
