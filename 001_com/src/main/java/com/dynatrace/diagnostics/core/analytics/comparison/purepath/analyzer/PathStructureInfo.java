package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PathStructureInfo {
	public int idx; // index in global list
	/**
	 * -1 when the sub-path has no enclosing sub-path.
	 */
	public int parent; // index in global list
	public int level = 0;
	public int nodeBegin;
	public int nodeEnd; // exclusive
	public int subPathBegin; // index in global list
	public int subPathEnd; // index in global list exclusive

	public PathStructureInfo(int idx, int parent) {
		this.parent = parent;
		this.idx = idx;
	}
}
