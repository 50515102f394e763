package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;

import java.util.List;

public class DecompileByteInstrumentedAction extends AbstractDecompileAction {
	
	public DecompileByteInstrumentedAction(AgentInfo selectedAgent, List<TransformationInfo> selectedMethods, CommunicationManagerInterface communicationManager) {
		super("Decompile Byte Code (Instrumented)", false, communicationManager);
		this.selectedAgent = selectedAgent;
		this.selectedMethods = selectedMethods;
		setId(getClass().getName());
	}
	
	@Override
	public void run() {
		if (!checkLicenseSupport()) {
			return; // do nothing
		}

		// gather the objectives and call processObjectives when finished
		gatherObjectives();
	}
	
	@Override
	protected void processObjectives() {
		// These are the same flags as the byte-code action for a single meta method.
		decompile(true, false, methodName);
	}
}
