/*
 * Registers its own drag-and-drop format name and id on top of SensorRuleTransfer's serialization;
 * the name string appears both in registerType and in getTypeNames, and the two must stay the
 * same.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import org.eclipse.swt.dnd.Transfer;

public class JavaMemorySensorRuleTransfer extends SensorRuleTransfer {

	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.sensorrule.java.memory");

	private static final Transfer INSTANCE = new JavaMemorySensorRuleTransfer();

	public static Transfer getInstance() {
		return INSTANCE;
	}

	protected JavaMemorySensorRuleTransfer() {
		super();
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.sensorrule.java.memory" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}
}
