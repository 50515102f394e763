/*
 * Rates the license with at most one finding, checked in order: an invalid license is a single
 * error, high UEM volume use is an error or warning, and any date or lock violation flag is a
 * warning.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.server.shared.LicenseResult;

public class LicenseCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.LICENSE;
	}

	/**
	 * Returned by isSingle; set true when an invalid license is found.
	 */
	boolean single = false;

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		LicenseResult license = displayItemData.getLicenseResult();

		if (!license.isLicenseOk()) {
			errors++;
			single = true;
			return;
		}

		if (license.isUemSupport()) {
			double licenseUsedVolumePercentage = license.getLicenseUsedVolumePercentage();
			// E.g. 92% used gives an error, 80% a warning, and 60% goes on to the date checks.
			if (licenseUsedVolumePercentage >= 90.0) {
				errors++;
				return;
			} else if (licenseUsedVolumePercentage >= 75.0) {
				warnings++;
				return;
			}
		}

		if (license.isLicenseActivationDateWarn() || license.isLicenseDeactivationDateWarn() || license.isLicenseExpireDateWarn()
				|| license.isLicenseLockViolationWarn()) {
			warnings++;
			single = false;
		}
	}

	@Override
	public boolean isSingle() {
		return single;
	}
}
