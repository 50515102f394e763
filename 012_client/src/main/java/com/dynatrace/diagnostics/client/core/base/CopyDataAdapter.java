package com.dynatrace.diagnostics.client.core.base;

import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopyDataSet;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import org.eclipse.swt.dnd.Transfer;

/**
 * This is an adapter class that provides default-implementations of all methods of the {@link CopySupportingInterface}.<br>
 * Clients can derived from this class and overwrite only the methods they are interested in.
 *
 */
public abstract class CopyDataAdapter implements CopySupportingInterface {

	/**
	 * Defaults are null: no permission checker, system checker or session references.
	 */
	@Override
	public PermissionChecker getPermissionChecker() {
		return null;
	}
	
	@Override
	public SystemPermissionChecker getSystemPermissionChecker() {
		return null;
	}
	
	@Override
	public SessionReference[] getSessionReferences() {
		return null;
	}

	/**
	 * <b>Client must ovwerwrite this method</b>
	 */
	public abstract Transfer getDefaultTransferForCopy();

	/**
	 * Paste is off by default. There are no transfers, the option is disabled and paste calls do
	 * nothing, so override these together.
	 */
	public Transfer[] getSupportedTransfersForPaste() {
		return null;
	}

	public boolean isPasteOptionEnabled() {
		return false;
	}

	public void pasteCopyDataObject(Object object) {
		
	}

	public void pasteCopyDataSet(CopyDataSet copyDataSet) {
		
	}

}
