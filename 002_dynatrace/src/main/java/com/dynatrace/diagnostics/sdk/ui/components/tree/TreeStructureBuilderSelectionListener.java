package com.dynatrace.diagnostics.sdk.ui.components.tree;

/**
 * Told when another structure builder (view mode) of a tree becomes the active one.
 */
public interface TreeStructureBuilderSelectionListener {

	void selectionChanged(TreeStructureBuilder<?> treeStructureBuilder);
}
