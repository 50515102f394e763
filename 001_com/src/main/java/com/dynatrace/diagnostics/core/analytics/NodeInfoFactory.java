package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

/**
 * Helps to create NodeInfo objects.
 */
public interface NodeInfoFactory {
	/**
	 * Creates a new NodeInfo object resolving all necessary references (if
	 * possible)
	 * 
	 * @param record
	 *            Source of data
	 * @return new NodeInfo object
	 */
	NodeInfo createNode(MethodRecord record);

	/**
	 * Creates a new NodeInfo object resolving all necessary references (if
	 * possible).
	 * 
	 * @param ancestor
	 *            Ancestor node to create a NodeInfo object as ancestor's child.
	 *            Must not be {@code null}.
	 * @param record
	 *            Source of data
	 * @return new NodeInfo object
	 */
	NodeInfoInterface createNode(NodeInfoInterface ancestor, MethodRecord record);
}
