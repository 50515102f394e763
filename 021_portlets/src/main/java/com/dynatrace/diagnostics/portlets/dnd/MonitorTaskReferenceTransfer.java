/*
 * Reuses the task reference serialization of TaskReferenceTransfer under its own registered format
 * name and hands out one shared instance.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;

import org.eclipse.swt.dnd.Transfer;

/**
 * Used for transferring references to monitors.
 * 
 */
public class MonitorTaskReferenceTransfer extends TaskReferenceTransfer {

	/**
	 * Registered once at class load; getTypeNames must return the same string.
	 */
	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.taskreference.monitor");

	private static final Transfer INSTANCE = new MonitorTaskReferenceTransfer();

	/**
	 * Gets the transfer instance. Always the same one.
	 * 
	 * @return the singleton transfer instance
	 */
	public static Transfer getInstance() {
		return INSTANCE;
	}

	private MonitorTaskReferenceTransfer() {
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.taskreference.monitor" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}

	@Override
	public Permission[] getPasteSystemPermissions() {
		// Overrides the inherited paste permissions with a new array, built on each call, holding
		// two permissions: application config write and task and monitor write.
		return new Permission[] { Permission.WriteApplicationConfig, Permission.WriteTasksMonitors };
	}
}
