package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A filter that filters all "empty" metrics groups for a given (inner) filter.
 */
public class EmptyMetricsGroupFilter extends ViewerFilter {
	private ViewerFilter childViewerFilter = null;

	public EmptyMetricsGroupFilter(ViewerFilter childViewerFilter) {
		this.childViewerFilter = childViewerFilter;
	}
	
	/**
	 * Without an inner filter, everything passes. Otherwise a top-level group passes only if the
	 * inner filter accepts at least one direct child, so a group with no children is hidden.
	 * Deeper elements always pass here. Elements must be TreeNodeInterface.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// when no inner filter is set, everything is passed
		if (childViewerFilter == null) {
			return true;
		}
		
		TreeNodeInterface elementNode = (TreeNodeInterface) element;
		// only first-level elements are checked
		if (parentElement == viewer.getInput()) {
			boolean select = false;
			// if any element is selectable, the whole group has to be shown
			for (TreeNodeInterface child : elementNode.getChildrenList()) {
				// Stops at the first accepted child.
				select = childViewerFilter.select(viewer, elementNode, child);
				if (select) {
					break;
				}
			}
			return select;
		}
		return true;
	}

}
