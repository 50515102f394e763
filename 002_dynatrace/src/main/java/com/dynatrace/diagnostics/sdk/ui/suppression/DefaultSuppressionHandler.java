/*
 * Answers the license checks of SuppressionHandler by asking each non-null LicenseInfo from
 * getLicenseInfos and granting a feature when any one of them grants it. Every check first strips
 * null entries through getNonNullLicenseInfos, and an empty result grants everything. Because
 * getLicenseInfos here returns an empty list, all checks return true unless a subclass overrides
 * it. The context-menu check reuses the dashboard-modification answer.
 */
package com.dynatrace.diagnostics.sdk.ui.suppression;

import com.dynatrace.diagnostics.sdk.LicenseInfo;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.ui.actions.LicenseToggledItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Suppresses features and functionalities without a valid license.
 * 
 */
public class DefaultSuppressionHandler implements SuppressionHandler {

	@Override
	public boolean isActiveDashboardLocked() {
		// Never locks the dashboard, whatever licenses are present.
		return false;
	}

	@Override
	public boolean isActionAllowed(LicenseToggledItem possibleAction) {
		Collection<LicenseInfo> licenseInfos = getNonNullLicenseInfos();
		// A null action is allowed as well, so only a non-null action facing at least one license
		// can be refused. For example, two licenses where neither offers the action give false.
		if (licenseInfos.isEmpty() || possibleAction == null) {
			return true;
		}
		for (final LicenseInfo info : licenseInfos) {
			if (possibleAction.isAvailableForLicense(info)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isDashboardModificationSupported() {
		final Collection<LicenseInfo> licenseInfos = getNonNullLicenseInfos();
		if (licenseInfos.isEmpty()) {
			return true;
		}
		for (final LicenseInfo info : licenseInfos) {
			if (info.isDashboardModificationSupported()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isDashboardCreationSupported() {
		final Collection<LicenseInfo> licenseInfos = getNonNullLicenseInfos();
		if (licenseInfos.isEmpty()) {
			return true;
		}
		for (final LicenseInfo info : licenseInfos) {
			if (info.isDashboardCreationSupported()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isPortletTypeSupported(String type) {
		final Collection<LicenseInfo> licenseInfos = getNonNullLicenseInfos();
		if (licenseInfos.isEmpty()) {
			return true;
		}
		for (final LicenseInfo info : licenseInfos) {
			if (info.isPortletTypeSupported(type)) {
				return true;
			}
		}
		return false;
	}

	private Collection<LicenseInfo> getNonNullLicenseInfos() {
		Collection<LicenseInfo> licenseInfos = new ArrayList<>();
		// A fresh list is built on each call, so the overridable getLicenseInfos is read anew for
		// every check.
		for (LicenseInfo info : getLicenseInfos()) {
			if (info != null) {
				licenseInfos.add(info);
			}
		}
		return licenseInfos;
	}

	/**
	 * @return the license informations to evaluate. {@code null} entries are
	 *         ignored; an empty collection allows everything.
	 */
	@Override
	public Collection<LicenseInfo> getLicenseInfos() {
		return Collections.emptyList();
	}

	@Override
	public boolean isContextMenuAllowed(PortletConfig<?> portletConfig) {
		return isDashboardModificationSupported();
	}

}
