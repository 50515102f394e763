package com.dynatrace.diagnostics.sdk.ui.suppression;

import com.dynatrace.diagnostics.sdk.LicenseInfo;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.ui.actions.LicenseToggledItem;

import java.util.Collection;

/**
 * Restrict functionality if there is no valid license present.
 * 
 */
public interface SuppressionHandler {

	/**
	 * Returns if the active dashboard can not be changed or saved.
	 */
	boolean isActiveDashboardLocked();

	/**
	 * Checks if the given item is allowed based on our evaluation logic.
	 * 
	 * @param possibleAction
	 */
	boolean isActionAllowed(LicenseToggledItem possibleAction);

	/**
	 * Returns if changing or saving of dashboards is allowed.
	 */
	boolean isDashboardModificationSupported();

	/**
	 * Tells if creation of dashboards is allowed.
	 * @return true if it should be allowed
	 */
	boolean isDashboardCreationSupported();

	/**
	 * Answers whether a portlet of the given type may be used under the current licenses.
	 */
	boolean isPortletTypeSupported(final String type);

	/**
	 * Returns if context menu is allowed.
	 */
	boolean isContextMenuAllowed(final PortletConfig<?> portletConfig);

	/**
	 * Both handlers in this package return an empty collection to mean "no restriction". Callers
	 * iterate the result, so return an empty collection rather than null.
	 */
	Collection<LicenseInfo> getLicenseInfos();

}
