/*
 * Immutable holder of the values for a Web Start launch link, namely server name, dashboard name,
 * location type and the optional source, compare and filter values. It also formats the "-reuse
 * -dashboard" argument fragment from the location type and server name.
 */
package com.dynatrace.diagnostics.server.shared.uri;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.List;

public class WebstartUriParameters {

	/**
	 * MessageFormat-style template: {0} is the location type and {1} is the server name.
	 */
	public static final String ARGUMENT_DASHBOARD_LOCATION_PATTERN = "argument=-reuse&argument=-dashboard&argument={0}://{1}";

	private final String serverName;
	private final String dashboardName;
	private final DashboardLocation.DashboardLocationType locationType;
	private final String source;
	private final String compare;
	private final List<String> filter;

	public WebstartUriParameters(final String serverName, final String dashboardName, DashboardLocation.DashboardLocationType locationType) {
		// Source, compare and filter stay null with this constructor.
		this(serverName, dashboardName, locationType, null, null, null);
	}

	public WebstartUriParameters(final String serverName, final String dashboardName, DashboardLocation.DashboardLocationType locationType,
			final String source, final String compare, final List<String> filter) {

		this.serverName = serverName;
		this.dashboardName = dashboardName;
		this.locationType = locationType;
		this.source = source;
		this.compare = compare;
		// The list is kept as passed, not copied, so later changes to it show through getFilter.
		this.filter = filter;

	}

	public String getServerName() {
		return serverName;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public String getSource() {
		return source;
	}

	public String getCompare() {
		return compare;
	}

	public List<String> getFilter() {
		return filter;
	}

	public DashboardLocation.DashboardLocationType getDashboardLocationType() {
		return locationType;
	}

	public String getDashboardLocationArguments() {
		if (locationType == null) {
			throw new IllegalArgumentException("Location type argument must not be null");
		}
		return TextUtils.merge(ARGUMENT_DASHBOARD_LOCATION_PATTERN, locationType, serverName);
	}

}
