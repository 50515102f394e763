package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.metadata.MetaMethod;

/**
 * Convenience decompile action showing the source code of a single method.
 */
public class DecompileMethodSourceAction extends AbstractDecompileMethodAction {

	public DecompileMethodSourceAction(MetaMethod metaMethod, CommunicationManagerInterface communicationManager) {
		super("Decompile Source Code", communicationManager);
		this.metaMethod = metaMethod;
		// The id is the runtime class name, so any subclass gets its own id rather than this one.
		setId(getClass().getName());
	}

	@Override
	public void run() {
		if (!checkLicenseSupport()) {
			return;
		}

		gatherObjectives();
	}

	@Override
	protected void processObjectives() {
		decompile(false, true, methodName);
	}

}
