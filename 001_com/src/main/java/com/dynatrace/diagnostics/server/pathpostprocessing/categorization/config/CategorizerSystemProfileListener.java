/*
 * Forwards system profile lifecycle events to a DetectorManager so that its per-profile detector
 * table follows the configuration. Changes and activations rebuild a profile's detectors from the
 * new config. Renames move the detectors under the new name, and removals and deactivations drop
 * them.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.config;

import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Objects;

public class CategorizerSystemProfileListener implements SystemProfileChangeListener {

	private final DetectorManager detectorManager;

	public CategorizerSystemProfileListener(DetectorManager detectorManager) {
		this.detectorManager = Objects.requireNonNull(detectorManager);
	}

	@Override
	public void systemProfileChanged(ApplicationConfig oldConfig, ApplicationConfig newConfig) {
		// The old config is ignored: building from newConfig replaces whatever was stored under
		// that profile name.
		detectorManager.createDetectorsForSystemProfile(newConfig);
	}

	@Override
	public void systemProfileRenamed(String oldName, ApplicationConfig newConfig) {
		detectorManager.changeProfileName(oldName, newConfig);
	}

	@Override
	public void systemProfileRemoved(ApplicationConfig deprecatedConfig) {
		detectorManager.removeDetectorsForSystemProfile(deprecatedConfig);
	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig deactivatedProfile) {
		// Deactivation is handled exactly like removal, so a later activation has to rebuild the
		// detectors from scratch.
		detectorManager.removeDetectorsForSystemProfile(deactivatedProfile);
	}

	@Override
	public void systemProfileActivated(ApplicationConfig newConfig) {
		detectorManager.createDetectorsForSystemProfile(newConfig);
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig newConfig) {
	}

}
