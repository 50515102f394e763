package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.List;

/**
 * Search references for objects selected
 * in a tree or table.
 */
public abstract class AnalyzeReferencesAction extends MemoryDumpContentAction {
	
	public AnalyzeReferencesAction() {
		super("Analyze References");
	}
	
	/**
	 * The selection is passed on unfiltered; which nodes can be searched is left to the data
	 * provider.
	 */
	@Override
	protected void run(MemoryDumpDataProvider<?, ?> dataProvider, List<TreeNodeInterface> selection) {
		dataProvider.analyzeReferences(selection);
	}
}
