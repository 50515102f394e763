/*
 * Listener for system profile lifecycle events, each carrying an ApplicationConfig: removal,
 * activation, deactivation, a change of the active configuration, and a rename with the old name,
 * plus the changed event inherited from ProfileChangeListener.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.global.ProfileChangeListener;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

public interface SystemProfileChangeListener extends ProfileChangeListener<ApplicationConfig> {
	public void systemProfileRemoved(ApplicationConfig removedProfile);
	
	public void activeProfileConfigurationChanged(ApplicationConfig newProfile);
	
	public void systemProfileActivated(ApplicationConfig activatedProfile); 
	
	public void systemProfileDeactivated(ApplicationConfig deactivatedProfile);
	
	public void systemProfileRenamed(String oldName, ApplicationConfig profile);
}
