/*
 * Callback contract whose one method receives both the previous and the new LicenseResult
 * together.
 */
package com.dynatrace.diagnostics.core.license.shared;

import com.dynatrace.diagnostics.server.shared.LicenseResult;

/**
 * Listener for {@link LicenseResult} changes.
 */
public interface LicenseManagerListener {

	void notifyLicenseChanged(LicenseResult oldConfig, LicenseResult newConfig);

}
