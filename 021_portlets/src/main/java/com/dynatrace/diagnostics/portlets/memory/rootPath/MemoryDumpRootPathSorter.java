/*
 * Orders the rows of the root path tree table by delegating to MemoryDumpRootPathTableConfig, the
 * configuration it is built with. compareData picks which typed compare overload to call from
 * whether each node holds a class record or an object record.
 */
package com.dynatrace.diagnostics.portlets.memory.rootPath;

import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;

public class MemoryDumpRootPathSorter extends TreeTableSortManager<DumpRecordInfo> {

	private static final long serialVersionUID = 959126465960861298L;

	public MemoryDumpRootPathSorter(MemoryDumpRootPathTableConfig contentTableConfig) {
		super(contentTableConfig);
	}
	
	/**
	 * Casting the stored configuration back holds because the only constructor takes a
	 * MemoryDumpRootPathTableConfig.
	 */
	protected MemoryDumpRootPathTableConfig getMemoryDumpContentTableConfig() {
		return (MemoryDumpRootPathTableConfig)getTableConfiguration();
	}

	@Override
	public int compareData(int column, TreeNodeInterface e1, TreeNodeInterface e2) {
		// Every node handed in must be a DumpClassObjectTreeNode, and isClass() must agree with
		// its record's type, since the record is cast to DumpClassInfo or DumpObjectInfo from that
		// flag alone.
		DumpClassObjectTreeNode classObjectNode1 = (DumpClassObjectTreeNode)e1;
		DumpClassObjectTreeNode classObjectNode2 = (DumpClassObjectTreeNode)e2;
		if(classObjectNode1.isClass() && classObjectNode2.isClass()) {
			DumpClassInfo dumpClassInfo1 = (DumpClassInfo)classObjectNode1.getDumpRecordInfo();
			DumpClassInfo dumpClassInfo2 = (DumpClassInfo)classObjectNode2.getDumpRecordInfo();
			return getMemoryDumpContentTableConfig().compare(dumpClassInfo1, dumpClassInfo2, column);
		} else if(classObjectNode1.isClass()) {
			DumpClassInfo dumpClassInfo1 = (DumpClassInfo)classObjectNode1.getDumpRecordInfo();
			DumpObjectInfo dumpObjectInfo2 = (DumpObjectInfo)classObjectNode2.getDumpRecordInfo();
			return getMemoryDumpContentTableConfig().compare(dumpClassInfo1, dumpObjectInfo2, column);
		} else if(classObjectNode2.isClass()) {
			DumpObjectInfo dumpObjectInfo1 = (DumpObjectInfo)classObjectNode1.getDumpRecordInfo();
			DumpClassInfo dumpClassInfo2 = (DumpClassInfo)classObjectNode2.getDumpRecordInfo();
			return getMemoryDumpContentTableConfig().compare(dumpClassInfo2, dumpObjectInfo1, column);
		} else {
			DumpObjectInfo dumpObjectInfo1 = (DumpObjectInfo)classObjectNode1.getDumpRecordInfo();
			DumpObjectInfo dumpObjectInfo2 = (DumpObjectInfo)classObjectNode2.getDumpRecordInfo();
			return getMemoryDumpContentTableConfig().compare(dumpObjectInfo1, dumpObjectInfo2, column);
		}
	}
}
