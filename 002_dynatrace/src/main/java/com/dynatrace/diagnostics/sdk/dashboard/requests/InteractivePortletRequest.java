package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

/**
 * A request a dashlet sends on a user's action, known by its identifier.
 */
public class InteractivePortletRequest extends AbstractPortletRequest {

	private InteractiveRequestResponseIdentifier identifier;

	public InteractivePortletRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		super(portletId, identifier.ordinal());
		this.identifier = identifier;
	}

	@Override
	public final RequestResponseType getRequestType() {
		return RequestResponseType.Interactive;
	}

	public InteractiveRequestResponseIdentifier getIdentifier() {
		return identifier;
	}
}
