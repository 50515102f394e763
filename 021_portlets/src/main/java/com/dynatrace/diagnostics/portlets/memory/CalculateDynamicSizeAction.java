package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.List;

/**
 * Calculate the dynamic size without the GC size for objects
 * selected in a tree or table.
 */
public abstract class CalculateDynamicSizeAction extends MemoryDumpContentAction {
	
	public CalculateDynamicSizeAction() {
		super("Calculate Dynamic Size");
	}
	
	/**
	 * The second flag is false, so the GC size is left out; the all-sizes action passes true for
	 * both.
	 */
	@Override
	protected void run(MemoryDumpDataProvider<?, ?> dataProvider, List<TreeNodeInterface> selection) {
		dataProvider.calculateDynamicSize(selection, true, false);
	}
}
