package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.List;

/**
 * Calculate all sizes (dynamic and GC) for objects or classes selected
 * in a tree or table.
 */
public abstract class CalculateDynamicAndGCSizeAction extends MemoryDumpContentAction {
	
	public CalculateDynamicAndGCSizeAction() {
		super("Calculate All Sizes");
	}

	/**
	 * Both flags are true, so the GC size is calculated along with the dynamic size, unlike the
	 * dynamic-only action.
	 */
	@Override
	protected void run(MemoryDumpDataProvider<?, ?> dataProvider, List<TreeNodeInterface> selection) {
		dataProvider.calculateDynamicSize(selection, true, true);
	}
}
