/*
 * Abstract session-based base for the dump requests. It holds the target agent, the portlet config
 * given at construction and a flag for whether the request was triggered by the resource dump
 * dashlet. showInDialog returns true, and none of the subclasses override it.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

import java.util.UUID;

public abstract class CreateResourceDumpRequest extends InternalSessionBasedRequest {

	private AgentInfo agentInfo;
	/**
	 * Stays true unless setTriggerdByResourceDumpDashlet(false) is called.
	 */
	private boolean triggeredByResourceDumpDashlet = true;
	private PortletConfig<?> triggeringPortletConfig;

	public CreateResourceDumpRequest(UUID portletId, InternalRequestResponseIdentifier requestIdentifier, PortletConfig<?> portletConfig) {
		super(portletId, requestIdentifier);
		// Kept from the constructor, and setTriggeringPortletConfig can replace it later.
		this.triggeringPortletConfig = portletConfig;
	}

	public boolean showInDialog() {
		return true;
	}

	public void setAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
	}

	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	public void setTriggerdByResourceDumpDashlet(boolean triggeredByResourceDumpDashlet) {
		this.triggeredByResourceDumpDashlet = triggeredByResourceDumpDashlet;
	}

	public boolean isTriggerdByResourceDumpDashlet() {
		return triggeredByResourceDumpDashlet;
	}

	public void setTriggeringPortletConfig(PortletConfig<?> triggeringPortletConfig) {
		this.triggeringPortletConfig = triggeringPortletConfig;
	}

	public PortletConfig<?> getTriggeringPortletConfig() {
		return triggeringPortletConfig;
	}
}
