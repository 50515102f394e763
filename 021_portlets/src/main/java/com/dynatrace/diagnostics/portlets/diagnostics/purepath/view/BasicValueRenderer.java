/*
 * Base for value renderers that keeps the node list given to initialize and builds the hover text
 * for a range of cells. A range of several nodes gives a count, and a single node gives the
 * formatted first column of the tree table. initialize must run before any description call, and
 * dispose drops the list.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.PureTreeTableConfig;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.List;

public abstract class BasicValueRenderer implements ValueRenderer {
	
	protected List<NodeInfo> nodeData;
	
private static final int DEFAULT_COL_INDEX = 0;
	
	@Override
	public void initialize(List<NodeInfo> nodeData) {
		this.nodeData = nodeData;
	}

	@Override
	public void update(List<CellMapping.Cell> cellLayouts, int graphWidth) {}

	static final PureTreeTableConfig treeTableConfig = new PureTreeTableConfig();
	
	/**
	 * Ranges wider than one index give a count, e.g. begin 3 and end 7 give "4 Methods"; a range
	 * of one or zero reads the node at beginIndex.
	 */
	public String getCellDescription(int beginIndex, int endIndex) {
		if (endIndex - beginIndex > 1) {
			return TextUtils.merge("{0} Methods", new Object[]{endIndex - beginIndex});
		} else {
			NodeInfo node = nodeData.get(beginIndex);
			return treeTableConfig.getFormattedValueForColumn(node, DEFAULT_COL_INDEX);
		}
	}
	
	/**
	 * The cell description goes on the first line and the given value text on the second.
	 */
	public String getCellValueDescription(int beginIndex, int endIndex, String valueDescription) {
		return TextUtils.merge(
				"{0}\n{1}",
				new Object[]{getCellDescription(beginIndex, endIndex),
				valueDescription});
	}
	
	@Override
	public String getDescription(int cellLayoutIndex, int renderSegmentIndex, int segBegin, int segEnd, 
			int PathBegin, int cellSpaceHeight, int PathEnd, int graphXPos) {
		
		return getCellDescription(segBegin, segEnd);
	}
	
	@Override
	public void dispose() {
		nodeData = null;
	}
	
}
