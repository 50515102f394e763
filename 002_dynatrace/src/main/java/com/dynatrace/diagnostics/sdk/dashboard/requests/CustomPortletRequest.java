package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

/**
 * A request of a dashlet type's own, known by an id the type gives it.
 */
public class CustomPortletRequest extends AbstractPortletRequest {

	public CustomPortletRequest(UUID portletId, int customRequestId) {
		super(portletId, customRequestId);
	}

	@Override
	public final RequestResponseType getRequestType() {
		return RequestResponseType.Custom;
	}
}
