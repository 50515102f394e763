package com.dynatrace.diagnostics.sdk;

/**
 * What a licence allows the client's dashboards to do.
 */
public interface LicenseInfo {

	boolean isPortletTypeSupported(String portletTypeId);

	boolean isDashboardCreationSupported();

	boolean isDashboardModificationSupported();
}
