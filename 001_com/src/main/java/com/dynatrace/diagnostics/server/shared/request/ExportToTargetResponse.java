/*
 * Internal portlet response for an export to a target, and the no-argument constructor defaults
 * its identifier to ExportToTarget.
 */
package com.dynatrace.diagnostics.server.shared.request;

@SuppressWarnings("serial")
public class ExportToTargetResponse extends InternalPortletResponse {

	public ExportToTargetResponse() {
		this(InternalRequestResponseIdentifier.ExportToTarget);
	}
	
	public ExportToTargetResponse(InternalRequestResponseIdentifier irri) {
		super(irri);
	}
}
