/*
 * Portlet request that adds nothing to CustomPortletRequest; the protected constructor limits
 * creation to this package and subclasses.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;

import java.util.UUID;

public class CockpitRefreshRequest extends CustomPortletRequest {

	protected CockpitRefreshRequest(UUID portletId, int requestId) {
		super(portletId, requestId);
	}

}
