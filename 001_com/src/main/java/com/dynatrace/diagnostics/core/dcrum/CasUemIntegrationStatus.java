package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;

/**
 * This interface enables monitoring the status of CAS UEM integration from external code by implementing a bean, which implements this interface.
 *
 */
public interface CasUemIntegrationStatus extends SystemProfileChangeListener {

	/**
	 * Names of the profiles that currently hold an export status.
	 */
	Iterable<String> getSystemProfiles();

	/**
	 * Overall flag: true while at least one profile has enabled the integration.
	 */
	boolean isActive();

	/**
	 * Switches the integration off for all profiles at once and tells listeners.
	 */
	void disable();

	/**
	 * Status for a single profile, independent of the overall flag.
	 */
	boolean isActive(String systemProfile);

	/**
	 * Tries to call {@link CasUemStatusListener#notifyCasUemIntegrationDisabled() notifyCasUemIntegrationDisabled()} on all registered listeners
	 * <p>
	 * Returns a boolean to indicate that the listeners have been notified, so that an immediate repeated call to {@link CasUemStatusListener#notifyCasUemIntegrationEnabled(String, com.dynatrace.diagnostics.global.CasUemDataExportStatus) notifyCasUemIntegrationEnabled()} is guaranteed to notify the listeners corresponding to the notify-enabled call, instead of being ignored, as it could be if 
	 * the target was still active at the time.
	 */
	boolean tryToEndCasUemIntegration();

}
