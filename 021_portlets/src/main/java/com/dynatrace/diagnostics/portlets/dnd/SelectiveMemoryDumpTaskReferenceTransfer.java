package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;

import org.eclipse.swt.dnd.Transfer;

/**
 * Transfer class for selective memory dump task reference copy and paste operations.
 * 
 */
public class SelectiveMemoryDumpTaskReferenceTransfer extends TaskReferenceTransfer {

	/**
	 * Get transfer instance.
	 * 
	 * @return transfer instance
	 */
	public static Transfer getInstance() {
		// This hides TaskReferenceTransfer.getInstance. Calling it through the base class name
		// returns the generic instance, not this one.
		return INSTANCE;
	}

	// Pick a final arbitrary unique string as the name of your data transfer
	// type
	// hint: add your company name and a context
	private final static int TRANSFER_ID = registerType(TRANSFER_NAME_SELECTIVEMEMDUMP_TASKREFERENCE);

	/**
	 * The superclass initializes first, so the generic task reference type is registered before
	 * this one.
	 */
	private static final Transfer INSTANCE = new SelectiveMemoryDumpTaskReferenceTransfer();

	// A private constructor forbids the instantiation of this class outside
	// this file.
	private SelectiveMemoryDumpTaskReferenceTransfer() {
	}

	/**
	 * Return an array of Strings that represents the type names handled by this
	 * class.
	 *
	 * @return an array of Strings that represents the type names handled by
	 *         this class
	 */
	@Override
	protected String[] getTypeNames() {
		return new String[] { TRANSFER_NAME_SELECTIVEMEMDUMP_TASKREFERENCE };
	}

	/**
	 * Return an array of integers that represents the type ids handled by this
	 * class.
	 *
	 * @return an array of integers that represent the type ids handled by this
	 *         class
	 */
	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}

	@Override
	public Permission[] getPasteSystemPermissions() {
		// Selective memory dump paste needs CreateMemoryDump instead of WriteTasksMonitors. The
		// inherited permission set is replaced, not extended.
		return new Permission[] { Permission.CreateMemoryDump, Permission.WriteApplicationConfig };
	}
}
