package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;

/**
 * Every {@link PurePathSessionWriterInterface} implementation that periodically writes snapshot of active {@link ProcessibleRootExecPath}s
 * needs to be able to update {@link ProcessibleRootExecPathLink}s instances that are pointing to {@link ProcessibleRootExecPath} that
 * are active in it.
 * This interface defines the method to informs the {@link PurePathSessionWriterInterface} implementation about 
 * such a {@link ProcessibleRootExecPathLink} 
 *
 */
public interface PurePathStateUpdateInterface {

	/**
	 * Passes a {@link ProcessibleRootExecPathLink} to the {@link PurePathSessionWriterInterface} implementation for state update
	 * @param rootExecPathLink the link
	 */
	void updatePurePathStateInSessions(ProcessibleRootExecPathLink rootExecPathLink);
}
