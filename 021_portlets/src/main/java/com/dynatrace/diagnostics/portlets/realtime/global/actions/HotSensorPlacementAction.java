/*
 * A permission-guarded action that starts hot sensor placement on the selected agents, requiring
 * the HotUpdateAgent permission through SystemSecureAction. privateRun asks the selection provider
 * for the agents, which arrive in setAgentSelection. There an internal request is created by the
 * data provider, filled with the whole selection and posted with a progress label.
 * getSessionReferences supplies the selected agents' sessions to the secure base class.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.actions;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentSelectionCallbackInterface;
import com.dynatrace.diagnostics.global.AgentSelectionProviderInterface;
import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.server.shared.request.HotSensorPlacementRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;

import java.util.Set;

public class HotSensorPlacementAction extends SystemSecureAction implements AgentSelectionCallbackInterface {
	
	private InternalDataProvider<?, ?> dataProvider;
	private AgentSelectionProviderInterface selectionProvider;
	
	public HotSensorPlacementAction(AgentSelectionProviderInterface selectionProvider, InternalDataProvider<?, ?> dataProvider) {
		super(dataProvider, new Permission[]{Permission.HotUpdateAgent});
		setText("Hot Sensor Placement");
		setId(getClass().getName());
		
		setToolTipText("Perform Hot Sensor Placement of selected Agent");
		
		setImage("hotupdate.gif");
		setDisabledImage("hotupdate_d.gif");

		
		
		this.selectionProvider = selectionProvider;
		this.dataProvider = dataProvider;
	}

	@Override
	public void privateRun() {
		selectionProvider.requestSelectedAgents(this);
	}

	@Override
	public void setAgentSelection(Set<AgentInfo> selection) {
		// The cast assumes the provider returns a HotSensorPlacementRequest for this identifier;
		// any other type throws ClassCastException here.
		HotSensorPlacementRequest request = (HotSensorPlacementRequest)dataProvider.createInternalRequest(InternalRequestResponseIdentifier.HotSensorPlacement);
		request.setAgentInfos(selection);
		
		dataProvider.postRequest(request, "Performing Agent Hot Sensor Placement");
	}
	
	@Override
	protected SessionReference[] getSessionReferences() {
		// Without a selection provider an empty array is returned rather than null.
		if (selectionProvider != null) {
			return selectionProvider.getSelectedAgentSessionReferences();
		}
		
		return new SessionReference[0];
	}

}
