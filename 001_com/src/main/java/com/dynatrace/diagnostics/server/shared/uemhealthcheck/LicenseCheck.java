/*
 * Turns a license result computed elsewhere into a pass or fail status for UEM, without any
 * network access. The tests run in a fixed order: null result, license validity, UEM support, then
 * remaining transaction volume; the first failing test picks the message and key.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.LicenseUtils;

/**
 * Checks if a valid UEM license is configured.
 *
 */
public class LicenseCheck extends BasicCheck {

	private final LicenseResult licenseResult;
	
	/**
	 * Creates {@link LicenseCheck} instance.
	 * @param licenseResult Licence check result. Can be null.
	 * @param docLinkProvider Doc link provider.
	 * @param progressChangeCallback ProgressChangeCallback instance.
	 */
	public LicenseCheck(LicenseResult licenseResult, DocLinkProvider docLinkProvider, ProgressChangeCallback progressChangeCallback) {
		super(Messages.LicenseCheck_NAME, Messages.LicenseCheck_DESCRIPTION, docLinkProvider, progressChangeCallback);
		this.licenseResult = licenseResult;
	}

	@Override
	public CheckStatus runInternal() {
		// aborted?
		if (isCanceled()) {
			return fireCanceled();
		}
		// Reported only after the cancel test, so a cancelled check never shows as in progress.
		fireInProgress();
		
		if (licenseResult != null) {
			if (licenseResult.isLicenseOk()) {
				if (licenseResult.isUemSupport()) {
					String uemLicenseInfo = LicenseUtils.getUemLicenseInfo(licenseResult);
					
					// Volume counts as exhausted at zero or below: 1 remaining transaction passes
					// and 0 fails, and both messages carry the same license summary.
					if (licenseResult.getCurTransactions() > 0) {
						return firePassed(TextUtils.merge(Messages.LicenseCheck_VOLUME_OK, new Object[]{uemLicenseInfo}), "UEM volume is OK: " + uemLicenseInfo);
					} else {
						return fireFailed(TextUtils.merge(Messages.LicenseCheck_VOLUME_EXHAUSTED, new Object[]{uemLicenseInfo}),
								"UEM volume exhausted: " + uemLicenseInfo,
								"cLicenseCheckVolumeExhausted"
							);
					}
					
				} else {
					return fireFailed(Messages.LicenseCheck_NO_UEM, "The active license does not support UEM.", "cLicenseCheckNoUEM");
				}
				
			} else {
				return fireFailed(Messages.LicenseCheck_NOT_OK, "The active license is not OK. See license info in server settings for further details.", "cLicenseCheckNOK");
			}
		} else {
			// A null result, which the constructor allows, is reported as missing license
			// information rather than thrown.
			return fireFailed(Messages.LicenseCheck_MSG_NO_LICENSE_INFO, "No License Information available", "cLicenseCheckNoLicenseInformation");
		}
	}
	

}
