/*
 * Session-based request with its identifier fixed to CreateIncidentRule. It carries nothing beyond
 * its portlet id and the given session reference, which the constructor applies through the
 * inherited setter.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.UUID;

public class CreateIncidentRuleRequest extends InteractiveSessionBasedRequest {

	public CreateIncidentRuleRequest(UUID portletId, SessionReference ref) {
		super(portletId, InteractiveRequestResponseIdentifier.CreateIncidentRule);
		setSessionReference(ref);
	}
}
