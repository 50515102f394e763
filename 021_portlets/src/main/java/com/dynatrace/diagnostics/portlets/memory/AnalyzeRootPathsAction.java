package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.List;

/**
 * Search root paths for objects selected
 * in a tree or table.
 */
public abstract class AnalyzeRootPathsAction extends MemoryDumpContentAction {
	
	public AnalyzeRootPathsAction() {
		super("Analyze Root Paths");
	}
	
	/**
	 * The selection is passed on unfiltered; which nodes get root paths is left to the data
	 * provider.
	 */
	@Override
	protected void run(MemoryDumpDataProvider<?, ?> dataProvider, List<TreeNodeInterface> selection) {
		dataProvider.analyzeRootPaths(selection);
	}
}
