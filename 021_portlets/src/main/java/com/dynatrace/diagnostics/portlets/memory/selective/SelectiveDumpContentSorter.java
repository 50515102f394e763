/*
 * Extends the memory dump sorter so that allocating class and allocating method rows can be
 * ordered next to object rows. compareData handles a pair only when both nodes are the same kind.
 * Object pairs are passed to the base class, and mixed pairs compare as equal.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentSorter;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

public class SelectiveDumpContentSorter extends MemoryDumpContentSorter 
{
	private static final long serialVersionUID = 6913292148430071542L;

	public SelectiveDumpContentSorter(MemoryDumpContentTableConfig contentTableConfig) 
	{
		super(contentTableConfig);
	}

	/**
	 * Casts the table configuration back to the memory dump type handed to the constructor.
	 */
	@Override
	protected MemoryDumpContentTableConfig getMemoryDumpContentTableConfig()
	{
		return (MemoryDumpContentTableConfig) this.getTableConfiguration();
	}

	@Override
	public int compareData(int column, TreeNodeInterface e1, TreeNodeInterface e2) 
	{
		//Compare allocating class and method nodes by name or instance count
		if (e1 instanceof AllocatingClassTreeNode && e2 instanceof AllocatingClassTreeNode) {
			AllocatingClassTreeNode n1 = (AllocatingClassTreeNode) e1;
			AllocatingClassTreeNode n2 = (AllocatingClassTreeNode) e2;
			
			if (column == 0)
				return n1.getAllocatingClassName().compareTo(n2.getAllocatingClassName());
			// Column 1 orders class rows by the instance totals summed over their method nodes.
			if (column == 1)
				return CompareUtils.compareLong(n1.getTotalNumInstances(), n2.getTotalNumInstances());
		}
		if (e1 instanceof AllocatingMethodTreeNode && e2 instanceof AllocatingMethodTreeNode) {
			AllocatingMethodTreeNode n1 = (AllocatingMethodTreeNode) e1;
			AllocatingMethodTreeNode n2 = (AllocatingMethodTreeNode) e2;
			
			if (column == 0)
				return n1.getAllocatingMethodName().compareTo(n2.getAllocatingMethodName());
			// Column 1 orders method rows by their number of child object nodes, not by the
			// instance counter. The two can differ when objects with a GC size above 1 were added.
			if (column == 1)
				return CompareUtils.compareInt(n1.getChildrenCount(), n2.getChildrenCount());
		}
		if (e1 instanceof DumpClassObjectTreeNode && e2 instanceof DumpClassObjectTreeNode)
			return super.compareData(column, e1, e2);
		
		// Mixed node kinds, and same-kind class or method pairs in columns other than 0 and 1,
		// compare as equal.
		return 0;
	}

}
