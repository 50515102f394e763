package com.dynatrace.diagnostics.client.core.base;

import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopyDataSet;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import org.eclipse.swt.dnd.Transfer;

/**
 * This is an adapter class that provides default-implementations of all methods of the {@link PasteSupportingInterface}.<br>
 * Clients can derived from this class and overwrite only the methods they are interested in.
 *
 */
public abstract class PasteDataAdapter implements PasteSupportingInterface {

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
	 * Copy is off by default. There is no default object, transfer or data set, so override these
	 * together.
	 */
	public boolean isCopyOptionEnabled() {
		return false;
	}

	public Object getDefaultObjectForCopy() {
		return null;
	}

	public Transfer getDefaultTransferForCopy() {
		return null;
	}

	public CopyDataSet getCopyDataSet() {
		return null;
	}

}
