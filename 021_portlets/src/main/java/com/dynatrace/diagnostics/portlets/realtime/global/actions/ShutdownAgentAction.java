/*
 * A permission-guarded action that shuts down the selected agents. privateRun asks the selection
 * provider for the agents, and the callback setAgentSelection hands the whole set, empty or not,
 * to the data provider's shutdownAgents. getSessionReferences reports the selected agents'
 * sessions, or an empty array when there is no selection provider.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.actions;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentSelectionCallbackInterface;
import com.dynatrace.diagnostics.global.AgentSelectionProviderInterface;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataProvider;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;

import java.util.Set;

public class ShutdownAgentAction extends SystemSecureAction implements AgentSelectionCallbackInterface {
	
	private AgentSelectionProviderInterface selectionProvider;
	private GlobalAgentDataProvider dataProvider;

	public ShutdownAgentAction(AgentSelectionProviderInterface selectionProvider, GlobalAgentDataProvider dataProvider) {
		// The cast types the null argument as SessionReference[] so that the overload taking that
		// array is chosen.
		super(dataProvider, new Permission[]{Permission.ShutdownAgent}, (SessionReference[]) null);
		setId(getClass().getName());
		
		setText("Shutdown");
		setToolTipText("Shutdown Agent Instance");

		this.selectionProvider = selectionProvider;
		this.dataProvider = dataProvider;
	}
	@Override
	public void privateRun() {
		selectionProvider.requestSelectedAgents(this);	
	}

	@Override
	public void setAgentSelection(Set<AgentInfo> selection) {
		dataProvider.shutdownAgents(selection);
	}
	
	@Override
	protected SessionReference[] getSessionReferences() {
		if (selectionProvider != null) {
			return selectionProvider.getSelectedAgentSessionReferences();
		}
		
		return new SessionReference[0];
	}

}
