/*
 * A response reporting one boolean license state for the given custom request id.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.requests;

import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AgentToggleLicenseRequestResponse extends CustomPortletResponse {
	
	/**
	 * Defaults to false, so a response whose setter was never called reads as not licensed.
	 */
	private boolean isLicensed;
	
	public AgentToggleLicenseRequestResponse(int customRequestId) {
		super(customRequestId);
	}

	public boolean isLicensed() {
		return isLicensed;
	}

	public void setLicensed(boolean isLicensed) {
		this.isLicensed = isLicensed;
	}


}
