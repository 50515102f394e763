/*
 * Orders content tree rows by passing each pair of nodes to the compare overloads of
 * MemoryDumpContentTableConfig. The overload is chosen by whether each node stands for a class or
 * an object. Every node is cast to DumpClassObjectTreeNode, and its record info is then cast to
 * DumpClassInfo or DumpObjectInfo to match its isClass flag.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;

/**
 * Sorter for dump content
 *
 */
public class SelectiveMemoryDumpContentSorter extends TreeTableSortManager<DumpRecordInfo>{

	private static final long serialVersionUID = 2279470553721390398L;

	public SelectiveMemoryDumpContentSorter(MemoryDumpContentTableConfig contentTableConfig) {
		super(contentTableConfig);
	}
	
	/**
	 * Casts back the table configuration given to the constructor, which is always a
	 * MemoryDumpContentTableConfig.
	 */
	protected MemoryDumpContentTableConfig getMemoryDumpContentTableConfig() {
		return (MemoryDumpContentTableConfig) getTableConfiguration();
	}
	
	/**
	 * Covers four cases: class/class, class/object, object/class and object/object. The column
	 * index is passed through unchanged, so the meaning of each column is decided by the table
	 * config.
	 */
	@Override
	public int compareData(int column, TreeNodeInterface e1, TreeNodeInterface e2) {
		DumpClassObjectTreeNode classObjectNode1 = (DumpClassObjectTreeNode)e1;
		DumpClassObjectTreeNode classObjectNode2 = (DumpClassObjectTreeNode)e2;

		if (classObjectNode1.isClass() && classObjectNode2.isClass()){
			DumpClassInfo dumpClassInfo1 = (DumpClassInfo) classObjectNode1.getDumpRecordInfo();
			DumpClassInfo dumpClassInfo2 = (DumpClassInfo) classObjectNode2.getDumpRecordInfo();
			return getMemoryDumpContentTableConfig().compare(dumpClassInfo1, dumpClassInfo2, column);
		}
		else if (classObjectNode1.isClass()){
			DumpClassInfo dumpClassInfo1 = (DumpClassInfo) classObjectNode1.getDumpRecordInfo();
			DumpObjectInfo dumpObjectInfo2 = (DumpObjectInfo) classObjectNode2.getDumpRecordInfo();
			return getMemoryDumpContentTableConfig().compare(dumpClassInfo1, dumpObjectInfo2, column);
		}
		else if (classObjectNode2.isClass()){
			DumpObjectInfo dumpObjectInfo1 = (DumpObjectInfo) classObjectNode1.getDumpRecordInfo();
			DumpClassInfo dumpClassInfo2 = (DumpClassInfo) classObjectNode2.getDumpRecordInfo();
			// The mixed overload takes the class info first, so the class is passed ahead of the
			// object here and the result is negated.
			return -getMemoryDumpContentTableConfig().compare(dumpClassInfo2, dumpObjectInfo1, column);
		}
		else {
			// Both nodes are objects here.
			DumpObjectInfo dumpObjectInfo1 = (DumpObjectInfo) classObjectNode1.getDumpRecordInfo();
			DumpObjectInfo dumpObjectInfo2 = (DumpObjectInfo) classObjectNode2.getDumpRecordInfo();
			return getMemoryDumpContentTableConfig().compare(dumpObjectInfo1, dumpObjectInfo2, column);
		}
	}

}
