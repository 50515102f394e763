/*
 * Portlet request carrying one template name, null until setTemplateName is called. Unlike some
 * sibling requests, its identifier is passed in by the caller rather than fixed.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;

import java.util.UUID;

public class CreateSystemProfileUsingTemplateRequest extends InteractivePortletRequest {

	private String templateName;

	public CreateSystemProfileUsingTemplateRequest(UUID portletId, InteractiveRequestResponseIdentifier requestIdentifier) {
		super(portletId, requestIdentifier);
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
}
