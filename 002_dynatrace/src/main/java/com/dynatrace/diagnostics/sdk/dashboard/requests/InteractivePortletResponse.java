/*
 * Answers a dashlet's interactive request, keeping the dashlet's id and the identifier of the
 * action it answers.
 */
package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

/**
 * The answer to a request a dashlet sent on a user's action.
 */
public class InteractivePortletResponse extends AbstractPortletResponse {

	private UUID portletId;
	private InteractiveRequestResponseIdentifier identifier;

	public InteractivePortletResponse(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		// The identifier's ordinal becomes the response id, which matches the number the request
		// side uses. A null identifier throws NullPointerException here.
		super(identifier.ordinal());
		this.portletId = portletId;
		this.identifier = identifier;
	}

	@Override
	public final RequestResponseType getResponseType() {
		return RequestResponseType.Interactive;
	}

	public UUID getPortletId() {
		return portletId;
	}

	public InteractiveRequestResponseIdentifier getIdentifier() {
		return identifier;
	}
}
