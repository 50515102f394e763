/*
 * A response that collects the names of removed agents for the given custom request id.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.requests;

import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ShutdownAgentsRequestResponse extends CustomPortletResponse {
	
	/**
	 * Filled one name at a time through addRemovedAgentName. Duplicates and null are kept, and the
	 * getter hands out this same list, not a copy.
	 */
	private List<String> removedAgentsNames = new ArrayList<String>();

	public ShutdownAgentsRequestResponse(int customRequestId) {
		super(customRequestId);
	}

	public void addRemovedAgentName(String name) {
		removedAgentsNames.add(name);		
	}
	
	public List<String> getRemovedAgentNames() {
		return removedAgentsNames;
	}
}
