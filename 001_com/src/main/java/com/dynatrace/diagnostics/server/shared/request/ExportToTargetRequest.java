/*
 * Internal portlet request that wraps one ExportToTargetRequestData and asks to be shown in a
 * dialog.
 */
package com.dynatrace.diagnostics.server.shared.request;

import java.util.UUID;

@SuppressWarnings("serial")
public class ExportToTargetRequest extends InternalPortletRequest {

	ExportToTargetRequestData requestData;
	
	public ExportToTargetRequest(final UUID requestID, final InternalRequestResponseIdentifier irri) {
		super(requestID, irri);
	}
	
	/**
	 * Despite its name, this replaces any earlier data rather than adding to it.
	 */
	public void addRequestData(ExportToTargetRequestData requestData) {
		this.requestData = requestData;
	}
	
	public ExportToTargetRequestData getRequestData() {
		return requestData;
	}

	@Override
	public boolean showInDialog() {
		return true;
	}
}
