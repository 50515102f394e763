package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;

import java.util.List;

public class DecompileSourceInstrumentedAction extends AbstractDecompileAction {

	public DecompileSourceInstrumentedAction(AgentInfo agent, List<TransformationInfo> selection, CommunicationManagerInterface communicationManager) {
		super("Decompile Source Code (Instrumented)", false, communicationManager); //$NON-NLS-1$
		
		selectedAgent = agent;
		// The list reference is stored as given, not copied, so any later change the caller makes
		// to it is seen here.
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
		decompile(false, true, methodName);
	}

}
