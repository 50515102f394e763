package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

/**
 * Joins file-backed session access, PurePath session access and visit lookup into one type, with
 * PurePathSessionInfo as the session info type.
 */
public interface PurePathFileSessionInterface extends FileSessionInterface<PurePathSessionInfo>,
		PurePathSessionInterface,
		VisitFileSessionInterface<PurePathSessionInfo> {
	
	@Override
	public StoredSessionReference getSessionReference();
	
	/**
	 * Convenience method for reading only the first node of an aggregated path group.
	 * <p>
	 * Do not alter the node's content but clone it instead.
	 * 
	 * @param aggregatedPath The aggregated path group of interest. 
	 * @return the first node of the given aggregated path group
	 */
	public NodeInfoInterface readFirstNodeForAggregatedPathInfo( AggregatedPathInfo aggregatedPath );
}
