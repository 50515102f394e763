/*
 * Portlet request for a license edition id, tagged with whatever identifier the caller passes. The
 * source reference starts null and is filled in through the setter.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;

import java.util.UUID;

public class LicenseEditionIdRequest extends InternalPortletRequest {
	
	private AbstractSourceReference sourceReference;

	public LicenseEditionIdRequest(UUID dashboardInstanceId, InternalRequestResponseIdentifier identifier) {
		super(dashboardInstanceId, identifier);
	}

	public AbstractSourceReference getSourceReference() {
		return this.sourceReference;
	}

	public void setSourceReference(AbstractSourceReference ref) {
		this.sourceReference = ref;
	}
}
