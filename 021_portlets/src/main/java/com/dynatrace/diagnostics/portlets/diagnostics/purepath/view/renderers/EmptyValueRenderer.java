/*
 * Implements ValueRenderer with no effect: every method does nothing, and getDescription always
 * returns null. It can stand wherever a renderer is required but nothing should be drawn. One
 * shared instance is exposed both as a public field and through getInstance, while the public
 * constructor still allows separate instances.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.ValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;

import java.util.List;

import org.eclipse.swt.graphics.GC;

public class EmptyValueRenderer implements ValueRenderer {

    public EmptyValueRenderer() { }

    public final static EmptyValueRenderer Instance = new EmptyValueRenderer();

    public static EmptyValueRenderer getInstance() {
        return Instance;
    }

    public String getDescription(int posX, int posY, int beginIndex, int endIndex, int x, int y, int width,
            int height) {
        return null;
    }

    public void dispose() { }

    public void initialize(List<NodeInfo> nodeData) { }

    public void renderLegend(GC gc, int x, int y, int width, int height) { }

    public void renderValue(int beginIndex, int endIndex, GC gc, int x, int y, int width, int height) { }

    public void update(List<CellMapping.Cell> cellLayout, int width) { }

}
