/*
 * Orders rows of the memory dump tree table column by column. It unwraps each
 * DumpClassObjectTreeNode to its class or object record and delegates to the matching compare
 * overload of the table config given at construction. Class-class and object-object pairs compare
 * by the requested column; a mixed pair goes to the class-versus-object overload with the class
 * record first.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;

public class MemoryDumpContentSorter extends TreeTableSortManager<DumpRecordInfo> {
	private static final long serialVersionUID = 1138234665653308911L;

	public MemoryDumpContentSorter(MemoryDumpContentTableConfig contentTableConfig) {
		super(contentTableConfig);
	}

	/**
	 * The cast holds while the configuration is the one passed to the constructor, which only
	 * accepts this type.
	 */
	protected MemoryDumpContentTableConfig getMemoryDumpContentTableConfig() {
		return (MemoryDumpContentTableConfig) getTableConfiguration();
	}

	@Override
	public int compareData(int column, TreeNodeInterface e1, TreeNodeInterface e2) {
		// Every node passed here must be a DumpClassObjectTreeNode. Its isClass flag decides
		// whether its record is read as a DumpClassInfo or a DumpObjectInfo.
		DumpClassObjectTreeNode classObjectNode1 = ((DumpClassObjectTreeNode) e1);
		DumpClassObjectTreeNode classObjectNode2 = ((DumpClassObjectTreeNode) e2);

		if (classObjectNode1.isClass() && classObjectNode2.isClass()) {
			DumpClassInfo dumpClassInfo1 = ((DumpClassInfo) classObjectNode1.getDumpRecordInfo());
			DumpClassInfo dumpClassInfo2 = ((DumpClassInfo) classObjectNode2.getDumpRecordInfo());
			return getMemoryDumpContentTableConfig().compare(dumpClassInfo1, dumpClassInfo2, column);
		} else if (classObjectNode1.isClass()) {
			DumpClassInfo dumpClassInfo1 = ((DumpClassInfo) classObjectNode1.getDumpRecordInfo());
			DumpObjectInfo dumpObjectInfo2 = ((DumpObjectInfo) classObjectNode2.getDumpRecordInfo());
			return getMemoryDumpContentTableConfig().compare(dumpClassInfo1, dumpObjectInfo2, column);
		} else if (classObjectNode2.isClass()) {
			DumpObjectInfo dumpObjectInfo1 = ((DumpObjectInfo) classObjectNode1.getDumpRecordInfo());
			DumpClassInfo dumpClassInfo2 = ((DumpClassInfo) classObjectNode2.getDumpRecordInfo());
			return getMemoryDumpContentTableConfig().compare(dumpClassInfo2, dumpObjectInfo1, column);
		} else {
			DumpObjectInfo dumpObjectInfo1 = ((DumpObjectInfo) classObjectNode1.getDumpRecordInfo());
			DumpObjectInfo dumpObjectInfo2 = ((DumpObjectInfo) classObjectNode2.getDumpRecordInfo());
			return getMemoryDumpContentTableConfig().compare(dumpObjectInfo1, dumpObjectInfo2, column);
		}
	}
}
