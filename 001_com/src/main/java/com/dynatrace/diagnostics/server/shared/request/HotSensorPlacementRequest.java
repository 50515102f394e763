/*
 * Internal portlet request, tagged HotSensorPlacement, that carries a collection of agent infos
 * and asks to be shown in a dialog. HotSensorPlacementResponse uses the same identifier.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.UUID;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class HotSensorPlacementRequest extends InternalPortletRequest {

	private Collection<AgentInfo> agentInfos;
	
	public HotSensorPlacementRequest(UUID requestUUID) {
		super(requestUUID, InternalRequestResponseIdentifier.HotSensorPlacement);
	}
	
	/**
	 * Stores the collection as given, and it stays null until this is called.
	 */
	public void setAgentInfos(Collection<AgentInfo> agentInfos) {
		this.agentInfos = agentInfos;
	}
	
	public Collection<AgentInfo> getAgentInfos() {
		return this.agentInfos;
	}
	
	@Override
	public boolean showInDialog() {
		return true;
	}
	
}
