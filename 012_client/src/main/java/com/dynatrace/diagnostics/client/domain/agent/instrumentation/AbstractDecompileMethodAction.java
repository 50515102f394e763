/*
 * Variant of the base action that works on a single MetaMethod instead of the selected method
 * list, always requesting untransformed bytes. gatherObjectives sends one getByteCodeForMetaMethod
 * request for metaMethod. When the reply is handled on the UI side, it fills the one-slot byteCode
 * and className arrays and methodName from metaMethod, then calls processObjectives. metaMethod
 * must therefore be non-null before gatherObjectives runs, since both the request and the callback
 * use it.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.metadata.MetaMethod;

/**
 * An action which decompiles classes.
 * 
 */
public abstract class AbstractDecompileMethodAction extends AbstractDecompileAction {

	protected MetaMethod metaMethod = null;

	/**
	 * Constructor using original byte code
	 * 
	 * @param title
	 *            title
	 */
	public AbstractDecompileMethodAction(String title, CommunicationManagerInterface communicationManager) {
		super(title, true, communicationManager);
	}

	@Override
	protected void gatherObjectives() {
		// Fresh one-slot arrays on each call; className[0] stays null until the reply is handled.
		byteCode = new byte[1][];
		className = new String[1];

		communicationManager.getByteCodeForMetaMethod(
			new UiSynchedCallListener<byte[]>() {
				@Override
				public boolean showInDialog() {
					return false;
				}

				@Override
				protected boolean runAsyncInUI() {
					return true;
				}

				@Override
				protected void handleReturnValueInUI(byte[] returnValue) {
					byteCode[0] = returnValue;
					className[0] = metaMethod.getClassName();
					methodName = metaMethod.getName();
					processObjectives();
				}
			},

			metaMethod,
			true
		);
	}
}
