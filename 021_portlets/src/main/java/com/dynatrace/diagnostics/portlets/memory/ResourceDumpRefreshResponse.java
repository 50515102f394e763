/*
 * Carries a portlet refresh result: the connected agents and the available dump sessions, tagged
 * with the response id passed to the superclass.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ResourceDumpRefreshResponse extends CustomPortletResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Both lists start empty and are never replaced, so the getters never return null and always
     * hand out the live lists.
     */
    private List<AgentInfo> connectedAgentInfos = new ArrayList<AgentInfo>();
    private List<DumpSessionInfo> availableDumpInfos = new ArrayList<DumpSessionInfo>();

    public ResourceDumpRefreshResponse(int responseId) {
        super(responseId);
    }
    
	public List<DumpSessionInfo> getAvailableDumpInfos() {
		return availableDumpInfos;
	}
	public List<AgentInfo> getConnectedAgentInfos() {
		return connectedAgentInfos;
	}
	
	public void setAvailableDumpInfos(List<DumpSessionInfo> availableDumpInfos) {
		// A null argument is ignored and keeps the current content. Otherwise the content is
		// replaced by the argument's elements.
		if(availableDumpInfos == null) return;
		this.availableDumpInfos.clear();
		this.availableDumpInfos.addAll(availableDumpInfos);
	}
	public void addAvailableDumpInfo(DumpSessionInfo dumpMainInfo) {
		// Null entries are never added.
		if(dumpMainInfo == null) return;
		this.availableDumpInfos.add(dumpMainInfo);
	}
	
	public void setConnectedAgentInfos(List<AgentInfo> connectedAgentInfos) {
		if(connectedAgentInfos == null) return;
		this.connectedAgentInfos.clear();
		this.connectedAgentInfos.addAll(connectedAgentInfos);
	}

}
