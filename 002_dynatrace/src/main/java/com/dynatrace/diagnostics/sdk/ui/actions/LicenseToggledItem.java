package com.dynatrace.diagnostics.sdk.ui.actions;

import com.dynatrace.diagnostics.sdk.LicenseInfo;

/**
 * An action or menu item that only some licenses offer; a suppression handler asks it whether a
 * license allows it (one license that allows it is enough).
 */
public interface LicenseToggledItem {

	/** Whether the license allows the item. */
	boolean isAvailableForLicense(LicenseInfo licenseInfo);
}
