/*
 * Receives callbacks when a parent or child path reference is added for a stored path. Each
 * callback carries the StoredSessionReference and an int index or id.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

public interface StoredPathIdentifierListener {

	/**
	 * The parent callback also receives the ProcessibleRootExecPath; the child callback gets only
	 * the parent identifier.
	 */
	void parentPathReferenceAdded(ProcessibleRootExecPath refExec, PathIdentifier childIdentifier, StoredSessionReference storedRef, int globalUniqueIndex);

	void childPathReferenceAdded(PathIdentifier parentIdentifier, StoredSessionReference storedRef, int globalId);

}
