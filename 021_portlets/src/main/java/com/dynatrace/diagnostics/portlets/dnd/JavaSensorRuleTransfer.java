/*
 * Registers a separate format name for the sensor rule serialization inherited from
 * SensorRuleTransfer and returns that name and its id; INSTANCE is built after the id because
 * static fields initialize in order.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import org.eclipse.swt.dnd.Transfer;

public class JavaSensorRuleTransfer extends SensorRuleTransfer {

	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.sensorrule.java");

	private static final Transfer INSTANCE = new JavaSensorRuleTransfer();

	public static Transfer getInstance() {
		return INSTANCE;
	}

	protected JavaSensorRuleTransfer() {
		super();
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.sensorrule.java" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}
}
