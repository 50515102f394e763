package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.UUID;

public class EditSensorGroupRequest extends InteractiveSessionBasedRequest {

	private ApplicationConfig systemProfile;
	private String sensorGroupName;
	
	public EditSensorGroupRequest(UUID uuid) {
		
		super(uuid, InteractiveRequestResponseIdentifier.EditSensorGroup);
		
	}
	
	public void setSystemProfile(ApplicationConfig systemProfile) {
		this.systemProfile = systemProfile;
	}
	
	public ApplicationConfig getSystemProfile() {
		return systemProfile;
	}
	
	/**
	 * sets the sensor group for which details are to be shown.
	 * Setting a sensor group name will cause the user to be taken to the sensor group details page
	 * @param sensorGroupName sensor group name
	 */
	public void setSensorGroupName(String sensorGroupName) {
		// Passing null switches the request back to the sensor group selection page.
		this.sensorGroupName = sensorGroupName;
	}

	/**
	 * returns the sensor group for which details are to be shown.
	 * @return sensor group name
	 */
	public String getSensorGroupName() {
		return sensorGroupName;
	}
	
	/**
	 * decides whether the configuration page is brought up for sensor group selection or sensor group details.
	 * @return true if the result is to be taken to sensor groups details
	 */
	public boolean isShowSensorGroups() {
		// True exactly when a name was set, which per the setter's comment selects the details
		// page. An empty string still counts as set; only null selects the group selection page.
		return this.sensorGroupName!=null;
	}

}
