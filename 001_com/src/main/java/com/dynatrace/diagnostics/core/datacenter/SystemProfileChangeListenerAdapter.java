/*
 * No-op implementation of all six SystemProfileChangeListener callbacks, including the inherited
 * systemProfileChanged. A subclass overrides only the events it handles and gets empty bodies for
 * the rest.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

public class SystemProfileChangeListenerAdapter implements SystemProfileChangeListener {

	@Override
	public void systemProfileChanged(ApplicationConfig oldProfile,
			ApplicationConfig newProfile) {
	}
	
	public void systemProfileRemoved(ApplicationConfig removedProfile) {}
	
	public void activeProfileConfigurationChanged(ApplicationConfig newProfile) {}
	
	public void systemProfileActivated(ApplicationConfig activatedProfile) {};
	
	public void systemProfileDeactivated(ApplicationConfig deactivatedProfile) {};

	public void systemProfileRenamed(String oldName, ApplicationConfig profile) {};
}
