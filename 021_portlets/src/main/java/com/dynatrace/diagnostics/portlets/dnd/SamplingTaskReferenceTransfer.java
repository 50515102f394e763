package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;

import org.eclipse.swt.dnd.Transfer;

/**
 * Transfer class for sampling task reference copy and paste operations.
 * 
 */
public class SamplingTaskReferenceTransfer extends TaskReferenceTransfer {

	/**
	 * Get transfer instance.
	 * 
	 * @return transfer instance
	 */
	public static Transfer getInstance() {
		// This hides TaskReferenceTransfer.getInstance. Static methods are not overridden, so the
		// instance returned depends on the class named in the call.
		return INSTANCE;
	}

	// Pick a final arbitrary unique string as the name of your data transfer
	// type
	// hint: add your company name and a context
	private final static int TRANSFER_ID = registerType(TRANSFER_NAME_SAMPLING_TASKREFERENCE);

	/**
	 * The superclass initializes first, so the generic task reference type is registered before
	 * this one.
	 */
	private static final Transfer INSTANCE = new SamplingTaskReferenceTransfer();

	// A private constructor forbids the instantiation of this class outside
	// this file.
	private SamplingTaskReferenceTransfer() {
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
		return new String[] { TRANSFER_NAME_SAMPLING_TASKREFERENCE };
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
		// Sampling paste needs CreateSample instead of WriteTasksMonitors. This set replaces the
		// inherited one rather than adding to it.
		return new Permission[] { Permission.CreateSample, Permission.WriteApplicationConfig };
	}
}
