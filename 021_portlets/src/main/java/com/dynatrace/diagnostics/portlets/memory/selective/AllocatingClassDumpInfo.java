/*
 * Wraps an AllocatingClassTreeNode in a DumpClassInfo so the node can be set as a tree node's data
 * and found again through getNode. The annotation excludes it from the named serializer factory.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AllocatingClassDumpInfo extends DumpClassInfo {

	private AllocatingClassTreeNode node = null;
	
	public AllocatingClassDumpInfo(AllocatingClassTreeNode node) {
		super();
		this.node = node;
	}

	public AllocatingClassTreeNode getNode() {
		return node;
	}
}
