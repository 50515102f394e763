/*
 * Same sensor rule serialization as SensorRuleTransfer, registered under a separate format name
 * whose id is obtained once at class load; getTypeNames and getTypeIds must return that name and
 * id as a pair.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import org.eclipse.swt.dnd.Transfer;

public class DotNetSensorRuleTransfer extends SensorRuleTransfer {

	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.sensorrule.dotnet");

	private static final Transfer INSTANCE = new DotNetSensorRuleTransfer();

	public static Transfer getInstance() {
		return INSTANCE;
	}

	protected DotNetSensorRuleTransfer() {
		super();
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.sensorrule.dotnet" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}
}
