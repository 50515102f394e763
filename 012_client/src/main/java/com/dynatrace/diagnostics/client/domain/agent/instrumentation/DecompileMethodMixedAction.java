package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.metadata.MetaMethod;

public class DecompileMethodMixedAction extends AbstractDecompileMethodAction {
	
	public DecompileMethodMixedAction(MetaMethod metaMethod, CommunicationManagerInterface communicationManager) {
		super("Decompile mixed", communicationManager);
		this.metaMethod = metaMethod;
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
		// Both flags are true here, while the byte-code actions pass false as the second one.
		decompile(true, true, methodName);
	}
}
