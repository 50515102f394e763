/*
 * Holds a PurePathStructureAnalyzer result: the flat list of node infos and the flat list of sub
 * path structures, whose ranges index into the node list and into their own list.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PathStructureRecord implements AnalyzerResultRecordInterface {
	public List<NodeInfoInterface> nodes;
	public List<PathStructureInfo> pathStructures;

	@Override
	public AnalyzerResultType getAnalyzerResultType() {
		return AnalyzerResultType.PathStructureRecord;
	}

	/**
	 * Drops both lists, leaving them null until they are set again.
	 */
	public void reset() {
		this.nodes = null;
		this.pathStructures = null;
	}

}
