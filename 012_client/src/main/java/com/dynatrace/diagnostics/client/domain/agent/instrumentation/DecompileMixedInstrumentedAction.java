package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;

import java.util.List;

public class DecompileMixedInstrumentedAction extends AbstractDecompileAction{

	public DecompileMixedInstrumentedAction(AgentInfo agent, List<TransformationInfo> selection, CommunicationManagerInterface communicationManager) {
		super("Decompile Mixed (Instrumented)", false, communicationManager); //$NON-NLS-1$
		
		selectedAgent = agent;
		selectedMethods = selection;
		
		setId(getClass().getName());
	}

	@Override
	public void run() {
		if (!checkLicenseSupport())
			return;
		
		gatherObjectives();
	}
	
	@Override
	protected void processObjectives() {
		// Unlike the two source-code actions, which pass false, this action passes true as the
		// first flag.
		decompile(true, true, methodName);
	}

}
