package com.dynatrace.diagnostics.sdk.core;

import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Something whose selected objects the delete action can delete: it names the objects, the text
 * of the confirmation, the permissions needed, and deletes them.
 */
public interface Deletable {

	/** The objects the event selects for deletion; null if none. */
	Object getObjectToDelete(DeleteEvent deleteEvent);

	/** How the objects are named in the confirmation. */
	String getDeleteMessage(Object objectToDelete);

	void delete(Object objectToDelete);

	/** The permissions needed to delete the objects; null if none. */
	Permission[] getDeletePermissions(Object objectToDelete);

	/** Checks the permissions; null allows the deletion without check. */
	PermissionChecker getPermissionChecker();

	/** Checks system permissions; null if there are none to check. */
	SystemPermissionChecker getSystemPermissionChecker();

	/** The sessions the permissions are checked for; null for the server's own permissions. */
	SessionReference[] getSessionReferences();
}
