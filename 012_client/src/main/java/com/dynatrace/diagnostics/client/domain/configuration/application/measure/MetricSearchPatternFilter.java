/*
 * Tree filter that shows a node when it or a close relative matches the search text. A top-level
 * node passes when it or any of its direct children matches. A deeper node passes when its parent
 * or the node itself matches, so all children of a matching group stay visible. A null or empty
 * pattern shows every node.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.sdk.ui.components.TextPatternFilter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import org.eclipse.jface.viewers.Viewer;

public class MetricSearchPatternFilter extends TextPatternFilter<TreeNodeInterface> {
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (pattern == null || pattern.length() == 0) {
			return true;
		}

		TreeNodeInterface parent = (TreeNodeInterface) parentElement;
		TreeNodeInterface currentElement = (TreeNodeInterface) element;

		boolean mustSelect;
		// A node is top level when its parent is the viewer's input.
		if (parent == viewer.getInput()) {
			// root, check children
			// if anyone of them passes, then we select this root too
			mustSelect = match(currentElement);
			if (mustSelect) return true;
			
			// Only direct children are checked, not grandchildren.
			for (TreeNodeInterface e : currentElement.getChildren()) {
				
				if (match(e)) return true;
				
			}
			return false;
		}
		else {
			// not root - check parent, select children if needed
			mustSelect = match(parent);
			if (mustSelect) return true;
			
			return match(currentElement);
		}
	}

	@Override
	public boolean match(TreeNodeInterface element) {
		// Matches against the node's name using the inherited pattern.
		return matches(element.getName());
	}

}
