package com.dynatrace.diagnostics.core.license.shared;

import com.dynatrace.diagnostics.server.shared.LicenseResult;

/**
 * Listener for {@link LicenseResult} Volume changes.
 */
public interface LicenseManagerVolumeListener {
	
	/**
	 * Receives the current license result whenever its volume changes.
	 */
	void notifyVolumeChanged(LicenseResult license);

}
