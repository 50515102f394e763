/*
 * Wraps an AllocatingMethodTreeNode in a DumpClassInfo so the method node can be stored as tree
 * node data and reached again through getNode. The annotation excludes it from the named
 * serializer.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AllocatingMethodDumpInfo extends DumpClassInfo {

	private AllocatingMethodTreeNode node = null;

	public AllocatingMethodDumpInfo(AllocatingMethodTreeNode node) {
		super();
		this.node = node;
	}
	
	public AllocatingMethodTreeNode getNode() {
		return node;
	}	
}
