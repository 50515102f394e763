/*
 * Works out which permissions a user needs to act on a set of selected objects. A
 * PermissionComposer holds the objects, and getPermissions asks a strategy for the permission
 * matching each stored session's type, collecting the distinct non-null results. The static delete
 * and export helpers each supply a mapping: PurePath sessions need the stored-session permission,
 * and the memory dump, thread dump and sampling types need the resource-dump permission.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class PermissionComposer {

	/**
	 * interface definition for generating the requested permission for each artifact type
	 */
	public interface PermissionMappingStrategy{

		Permission getPermission(SessionMetaDataInterface.StoredSessionType type);
	}

	private Collection<?>	protectedObjects	= null;

	public PermissionComposer(final Collection<?> protectedObjects) {
		super();
		this.protectedObjects = protectedObjects;
	}

	public Permission[] getPermissions(PermissionMappingStrategy generator) {
		// A TreeSet keeps each permission only once, in natural order. For example, two purepath
		// sessions and one threaddump give a two-element array for delete.
		Set<Permission> permissions = new TreeSet<Permission>();
		Permission permission = null;
		if (protectedObjects != null) {
			for (Object protectedObject : protectedObjects) {
				// Objects that are not stored sessions are skipped, and a null collection yields
				// an empty array.
				if (protectedObject instanceof StoredSessionMetaData) {
					StoredSessionMetaData selectedArtifact = (StoredSessionMetaData) protectedObject;
					permission = generator.getPermission(selectedArtifact.getType());
					if (permission != null)
						permissions.add(permission);
				}
			}
		}
		return permissions.toArray(new Permission[permissions.size()]);
	}

	/**
	 * @param protectedObjects
	 * @return needed permission for deleting given artifacts
	 */
	public static Permission[] getDeletePermissions(final Collection<?> protectedObjects) {
		PermissionComposer generator = new PermissionComposer(protectedObjects);
		return generator.getPermissions(new PermissionMappingStrategy() {

			@Override
			public Permission getPermission(SessionMetaDataInterface.StoredSessionType type) {
				// Types not listed here map to null, which getPermissions drops, so they add no
				// requirement.
				switch(type) {
				case purepath:
					return Permission.DeleteStoredSession;
				case memdump_simple:
				case memdump_extended:
				case memdump_selective:
				case threaddump:
				case sampling:
					return Permission.DeleteResourceDump;
				default:
					return null;
				}
			}
		});
	}

	/**
	 * @param protectedObjects
	 * @return the needed permissions for exporting the given objects
	 */
	public static Permission[] getExportPermissions(final Collection<?> protectedObjects) {
		PermissionComposer generator = new PermissionComposer(protectedObjects);
		return generator.getPermissions(new PermissionMappingStrategy() {

			@Override
			public Permission getPermission(SessionMetaDataInterface.StoredSessionType type) {
				// This uses the same grouping as the delete mapping, but returns the export
				// permissions.
				switch(type) {
				case purepath:
					return Permission.ExportStoredSession;
				case memdump_simple:
				case memdump_extended:
				case memdump_selective:
				case threaddump:
				case sampling:
					return Permission.ExportResourceDump;
				default:
					return null;
				}
			}
		});
	}
}
