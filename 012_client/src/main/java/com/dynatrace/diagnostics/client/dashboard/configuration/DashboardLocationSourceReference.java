package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReferenceVariable;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;

/**
 * Variable that wraps the main {@link DashboardLocation} and retrieves its {@link AbstractSourceReference} 
 * accordingly.
 * 
 */
public class DashboardLocationSourceReference extends AbstractSourceReferenceVariable {
	
	private AbstractSourceReference sourceReference;
	private DashboardLocation location;
	
	/**
	 * Creates the variable for the given dashboard location.
	 * 
	 * @param location - The dashboard location whose source reference is resolved.
	 */
	public DashboardLocationSourceReference(DashboardLocation location) {
		
		super("Dashboard Location");

		this.location = location;
	}
	
	/**
	 * Always tries to return a valid reference.
	 * 
	 * @return The current value of this variable.
	 */
	@Override
	public AbstractSourceReference getValue() {
		
		// The reference is re-resolved on every call. With no location, the last resolved
		// reference is returned, which is null if none was ever resolved.
		if (location != null) {
			updateSourceReference(location);
			// Any error message is cleared whenever a location is set.
			setErrorMessage(null);
		}
		return sourceReference;
	}

	private void updateSourceReference(DashboardLocation location) {
		
		CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(location);
		// Without a communication manager for the location, the previous reference is kept.
		if (communicationManager != null) {
			sourceReference = communicationManager.getSourceReference();
			if (sourceReference != null)
				setErrorMessage(null);
			
		}
	}
	
	public DashboardLocation getLocation() {
		return this.location;
	}

	public void setLocation(DashboardLocation location) {
		this.location = location;
	}
}
