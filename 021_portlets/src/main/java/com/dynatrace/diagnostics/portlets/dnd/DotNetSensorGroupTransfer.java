/*
 * Adds only a format name and its registered id to the sensor group serialization of
 * AbstractSensorGroupTransfer, giving this transfer a format name different from
 * JavaSensorGroupTransfer's; one shared instance is handed out.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import org.eclipse.swt.dnd.Transfer;

/**
 * Class implementing necessary methods for handling {@link SensorGroupConfig} transfer over drag and drop.
 * 
 */
public class DotNetSensorGroupTransfer extends AbstractSensorGroupTransfer {
	
	
	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.dotnetsensorgroup");
	
	private static final Transfer INSTANCE = new DotNetSensorGroupTransfer();
	
	public static Transfer getInstance() {
		return INSTANCE;
	}
	
	private DotNetSensorGroupTransfer() {}
	
	@Override
	protected String[] getTypeNames() {
		return new String[] {"com.dynatrace.diagnostics.dnd.dotnetsensorgroup"};
	}
	
	@Override
	protected int[] getTypeIds() {
		return new int[] {TRANSFER_ID};
	}

}
