/*
 * Gives every Deletable method a do-nothing answer, so a subclass overrides only the ones it
 * needs; as shown, nothing is selected, deleted or checked.
 */
package com.dynatrace.diagnostics.sdk.core;

import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A {@link Deletable} that deletes nothing, needs no permissions and names its objects by
 * their text; subclasses override what they need.
 */
public abstract class DeletableAdapter implements Deletable {

	@Override
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		// Null selects nothing, so a deleting subclass must override this.
		return null;
	}

	@Override
	public String getDeleteMessage(Object objectToDelete) {
		// String.valueOf gives the text "null" for a null object instead of throwing.
		return String.valueOf(objectToDelete);
	}

	@Override
	public void delete(Object objectToDelete) {
	}

	@Override
	public Permission[] getDeletePermissions(Object objectToDelete) {
		return null;
	}

	@Override
	public PermissionChecker getPermissionChecker() {
		// Under the Deletable contract, a null checker lets deletion proceed unchecked.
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
}
