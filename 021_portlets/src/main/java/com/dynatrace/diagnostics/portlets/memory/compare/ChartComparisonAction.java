/*
 * Requests comparison details for up to five selected class nodes whose details are not yet
 * loaded. It casts the data provider to MemoryDumpCompareDataProvider.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentAction;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;

import java.util.List;

public abstract class ChartComparisonAction extends MemoryDumpContentAction {
	
	public ChartComparisonAction() {
		super("Chart selection");
	}

	@Override
	protected void run(MemoryDumpDataProvider<?,?> dataProvider, List<TreeNodeInterface> selection) {
		MemoryDumpCompareDataProvider compareDataProvider = (MemoryDumpCompareDataProvider)dataProvider;
		int count = 0;
		for(TreeNodeInterface curSelNode : selection) {
			// Nodes that already have class content, or whose data is not exactly
			// DumpClassCompareInfo, are skipped and do not count. With seven unloaded classes
			// selected, only the first five are requested.
			if(count < 5) {
				Object data = curSelNode.getData();
				if(data.getClass() == DumpClassCompareInfo.class) {
					DumpClassCompareInfo compareInfo = (DumpClassCompareInfo)curSelNode.getData();
					if(compareInfo.getClassContent() != null) continue;
					count++;
					// request comparison details for the class
					compareDataProvider.requestComparisonOfClass(compareInfo);
				}
			}
		}
	}

}
