package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;

import org.eclipse.swt.dnd.Transfer;

/**
 * Used for transferring references to memory dump tasks.
 * 
 */
public class MemoryDumpTaskReferenceTransfer extends TaskReferenceTransfer {

	/**
	 * Own format name keeps memory dump task references apart from monitor task references.
	 */
	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.taskreference.memdump");

	private static final Transfer INSTANCE = new MemoryDumpTaskReferenceTransfer();

	/**
	 * Gets the transfer instance. Always the same one.
	 * 
	 * @return the singleton transfer instance
	 */
	public static Transfer getInstance() {
		return INSTANCE;
	}

	private MemoryDumpTaskReferenceTransfer() {
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.taskreference.memdump" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}

	@Override
	public Permission[] getPasteSystemPermissions() {
		// Pasting needs CreateMemoryDump and WriteApplicationConfig, not the system profile
		// permission used by most other transfers.
		return new Permission[] { Permission.CreateMemoryDump, Permission.WriteApplicationConfig };
	}
}
