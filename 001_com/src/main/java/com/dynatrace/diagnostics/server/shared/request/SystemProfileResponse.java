package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Sends the Systemprofile
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SystemProfileResponse extends InternalSessionBasedResponse {
	/**
	 * Null until setSystemProfile is called. The constructor fixes the identifier to
	 * SystemProfile.
	 */
	private ApplicationConfig systemProfile = null;
	
	/**
	 * Class constructor.
	 */
	public SystemProfileResponse() {
		super(InternalRequestResponseIdentifier.SystemProfile);
	}
	
	/**
	 * Sets the systemprofile
	 * 
	 * @param systemProfile the systemprofile to set
	 */
	public void setSystemProfile(ApplicationConfig systemProfile) {
		this.systemProfile = systemProfile;
	}
	
	/**
	 * Returns the systemprofile
	 * 
	 * @return the systemprofile
	 */
	public ApplicationConfig getSystemProfile() {
		return this.systemProfile;
	}

}
