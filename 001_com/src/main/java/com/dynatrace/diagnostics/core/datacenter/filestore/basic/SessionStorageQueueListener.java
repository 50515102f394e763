package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * This is a listener interface, that can be implemented by any class, that want to play an active part in the session storing queue listener in the datacenter.
 * </p>
 *
 */
public interface SessionStorageQueueListener {

	/**
	 * <p>
	 * Is called after the rootExecPath has been written to the sessionReference.
	 * </p>
	 * 
	 * @param rootExecPath
	 *            the rootExecPath that has been stored
	 * @param storedRef
	 *            the location, where it was stored to
	 */
	public void pathStored(ProcessibleRootExecPath rootExecPath, StoredSessionReference storedRef);
	
	/**
	 * <p>Is called after the link rootExecLink has been updated to reflect on the storedRef sessionReference.</p>
	 * @param rootExecLink the link that has been updated
	 * @param storedRef the location, where it was stored to
	 */
	public void pathUpdated(ProcessibleRootExecPathLink rootExecLink, StoredSessionReference storedRef);
	
	/**
	 * <p>Is called after the link rootExecLinks have been updated to reflect on the storedRef sessionReference.</p>
	 * @param rootExecLinks collection of the updated links
	 * @param storedRef the location, where it was stored to
	 */
	public void pathsUpdated(Collection<ProcessibleRootExecPathLink> rootExecLinks, StoredSessionReference storedRef);

	/**
	 * <p>
	 * Is called after an update cycle has been performed by the queue (all paths in the current queue are stored)
	 * </p>
	 */
	public void updateCyclePerformed();
	
	/**
	 * <p>
	 * Is called after an visit update cycle has been performed by the queue (all visits in the current queue are stored)
	 * </p>
	 */
	public void visitUpdateCyclePerformed(List<VisitInterface> visits);

}
