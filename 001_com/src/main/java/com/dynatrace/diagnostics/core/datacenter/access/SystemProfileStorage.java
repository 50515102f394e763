/*
 * Persists an application configuration through one write method.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.exceptions.RevisionMismatchException;

import java.io.IOException;

public interface SystemProfileStorage {
	
	/**
	 * Callers must handle missing permission, revision mismatch and I/O failures;
	 * PurePathSessionInterface redeclares this as writing to disk.
	 */
	void storeApplicationConfig( ApplicationConfig serverConfig ) throws PermissionDeniedException, RevisionMismatchException, IOException ;
}
