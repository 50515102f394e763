package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.io.IOException;
import java.util.List;

/**
 * FileSessionManager managing cluster nodes as session holders.
 * 
 *
 */
public interface RemoteStoredSessionManager {

	/**
	 * {@link StoredSessionReference}s belonging to sessions stored on the manager's remote cluster node.
	 * @return list of all available session references
	 * @throws IOException thrown in case of session access/read problems
	 */
	List<StoredSessionReference> getStoredSessionReferences() throws IOException;
	
}
