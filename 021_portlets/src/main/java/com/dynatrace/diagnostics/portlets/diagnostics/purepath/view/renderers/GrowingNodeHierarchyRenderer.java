/*
 * A NodeHierarchyRenderer fixed to bars that grow with the stack level.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

public class GrowingNodeHierarchyRenderer extends NodeHierarchyRenderer {

    public GrowingNodeHierarchyRenderer() {
        super(true);
    }
}
