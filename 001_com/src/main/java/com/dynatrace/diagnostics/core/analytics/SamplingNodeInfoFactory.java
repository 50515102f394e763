/*
 * Factory singleton that wraps a method record, with or without an existing node info, in a new
 * EnhancedSamplingNodeInfo.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

public class SamplingNodeInfoFactory implements NodeInfoFactory {

	/**
	 * The constructor is private, so this is the only instance.
	 */
	public static final NodeInfoFactory INSTANCE = new SamplingNodeInfoFactory();
	
	private SamplingNodeInfoFactory() {}
	
	@Override
	public EnhancedSamplingNodeInfo createNode(MethodRecord record) {
		return new EnhancedSamplingNodeInfo(record);
	}

	/**
	 * The result carries both the given node info and the record.
	 */
	@Override
	public EnhancedSamplingNodeInfo createNode(NodeInfoInterface nodeInfo,
			MethodRecord record) {

		return new EnhancedSamplingNodeInfo(nodeInfo, record);
	}
}
