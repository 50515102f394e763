/*
 * Reuses the sensor rule serialization of SensorRuleTransfer under its own registered format name,
 * so data dragged in this format is kept apart from the other sensor rule formats; the constructor
 * is protected for subclasses.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import org.eclipse.swt.dnd.Transfer;

public class DotNetMemorySensorRuleTransfer extends SensorRuleTransfer {

	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.sensorrule.dotnet.memory");

	private static final Transfer INSTANCE = new DotNetMemorySensorRuleTransfer();

	public static Transfer getInstance() {
		return INSTANCE;
	}

	protected DotNetMemorySensorRuleTransfer() {
		super();
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.sensorrule.dotnet.memory" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}
}
