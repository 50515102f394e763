/*
 * A checkable toolbar action that switches the license of one selected agent on or off. Running it
 * asks the selection provider for the current agents, which come back through setAgentSelection.
 * That callback passes the agent and the action's checked state to the data provider's
 * toggleLicense.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.actions;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentSelectionCallbackInterface;
import com.dynatrace.diagnostics.global.AgentSelectionProviderInterface;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataProvider;
import com.dynatrace.diagnostics.sdk.resources.images.ImageConstants;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.util.Set;

public class AgentToggleLicenseAction extends AbstractAction implements AgentSelectionCallbackInterface {
	
	private AgentSelectionProviderInterface selectionProvider;
	private GlobalAgentDataProvider dataProvider;

	public AgentToggleLicenseAction(AgentSelectionProviderInterface selectionProvider, GlobalAgentDataProvider dataProvider) {
		super("License", 2);
		setId(getClass().getName());
		
		setToolTipText("Toggle License On/Off");
		setImageDescriptor(ImageConstants.ANALYSIS);
		setDisabledImageDescriptor(ImageConstants.ANALYSIS_DISABLED);
		
		
		this.selectionProvider = selectionProvider;
		this.dataProvider = dataProvider;
	}

	@Override
	public void run() {
		selectionProvider.requestSelectedAgents(this);	
	}

	@Override
	public void setAgentSelection(Set<AgentInfo> selection) {
		// Empty and multi-agent selections are dropped without any feedback. Only a one-element
		// set reaches the data provider.
		boolean isSingleSelected = selection.size() == 1;
		if (isSingleSelected) {
			AgentInfo selectedAgent = selection.iterator().next();
			// isChecked() is read when the callback runs, so the toggle's current state is the
			// license state that gets requested.
			dataProvider.toggleLicense(selectedAgent, isChecked());
		}
		
	}

}
