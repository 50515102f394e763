/*
 * Node hierarchy renderer that passes false to its parent's constructor.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

public class ShrinkingNodeHierarchyRenderer extends NodeHierarchyRenderer {

	public ShrinkingNodeHierarchyRenderer() {
		super(false);
	}

}
