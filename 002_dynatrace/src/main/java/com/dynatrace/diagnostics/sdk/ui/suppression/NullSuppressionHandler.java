/*
 * Grants every license check unconditionally and reports no license infos, a SuppressionHandler
 * that restricts nothing. Unlike DefaultSuppressionHandler, it never consults getLicenseInfos, so
 * overriding that method in a subclass changes none of the other answers.
 */
package com.dynatrace.diagnostics.sdk.ui.suppression;

import com.dynatrace.diagnostics.sdk.LicenseInfo;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.ui.actions.LicenseToggledItem;

import java.util.Collection;
import java.util.Collections;

public class NullSuppressionHandler implements SuppressionHandler {

	@Override
	public boolean isActiveDashboardLocked() {
		return false;
	}

	@Override
	public boolean isActionAllowed(LicenseToggledItem possibleAction) {
		// Allows even a null action.
		return true;
	}

	@Override
	public boolean isDashboardModificationSupported() {
		return true;
	}

	@Override
	public boolean isContextMenuAllowed(PortletConfig<?> portletConfig) {
		return true;
	}

	@Override
	public boolean isDashboardCreationSupported() {
		return true;
	}

	@Override
	public boolean isPortletTypeSupported(String type) {
		return true;
	}

	@Override
	public Collection<LicenseInfo> getLicenseInfos() {
		return Collections.emptyList();
	}

}
