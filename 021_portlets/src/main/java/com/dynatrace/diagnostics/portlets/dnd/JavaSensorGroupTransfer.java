/*
 * Gives the sensor group serialization of AbstractSensorGroupTransfer its own registered format
 * name, distinct from DotNetSensorGroupTransfer's, and hands out a single instance created after
 * the format id during class initialization.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import org.eclipse.swt.dnd.Transfer;

/**
 * Class implementing necessary methods for handling {@link SensorGroupConfig} transfer over drag and drop.
 *
 */
public class JavaSensorGroupTransfer extends AbstractSensorGroupTransfer {

	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.javasensorgroup");

	private static final Transfer INSTANCE = new JavaSensorGroupTransfer();

	public static Transfer getInstance() {
		return INSTANCE;
	}

	private JavaSensorGroupTransfer() {
		super();
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.javasensorgroup" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}
}
