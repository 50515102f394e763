/*
 * Places several child renderers side by side in one cell, separated by margin pixels. Each call
 * to initialize, update, renderValue, renderLegend or getDescription goes to the children in list
 * order, each with its own x offset and width from getRenderWidths, which subclasses override to
 * change the split. dispose does nothing here, so the children are not disposed through this
 * class.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.ValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.GC;

public class CompoundValueRenderer implements ValueRenderer {
    
    /**
     * Replaced by the list given to the constructor; the varargs constructor wraps its array with
     * Arrays.asList, giving a fixed-size list.
     */
    protected List<ValueRenderer> renderers = new ArrayList<ValueRenderer>(2);

    public int margin = 5;

    public CompoundValueRenderer(ValueRenderer... renderers) {
        this(Arrays.asList(renderers));
    }

    public CompoundValueRenderer(List<ValueRenderer> renderers) {
        this.renderers = renderers;
    }

    public List<ValueRenderer> getRenderers() {
        return this.renderers;
    }
    
    protected int getRenderWidth(int rendererID, int totalWidth) {
        // Every child gets the same share regardless of rendererID; e.g. total 100, 3 renderers
        // and margin 5 give 100/3 = 33, minus 5 = 28, clamped at 0.
        return Math.max(totalWidth / renderers.size() - margin, 0);
    }
    
    protected int[] getRenderWidths(int totalWidth) {
        int[] widths = new int[renderers.size()];
        
        for (int i = 0; i < widths.length; ++i) {
            widths[i] = getRenderWidth(i, totalWidth);
        }
     
        return widths;
    }
    
    public void initialize(List<NodeInfo> nodeData) {
        for (ValueRenderer r : renderers) { 
            r.initialize(nodeData);
        }
    }

    public void update(List<CellMapping.Cell> cellLayout, int width) {
        // The empty check also avoids dividing by a zero renderer count in getRenderWidth.
        if (renderers.isEmpty()) { return; }
        
        int[] renderWidths = getRenderWidths(width);
        
        for (int i = 0; i < renderers.size(); ++i) { 
            renderers.get(i).update(cellLayout, renderWidths[i]);
        }
    }
    
    public void renderValue(int startIndex, int endIndex, GC gc, int x, int y, int width, int height) {
    
        if (renderers.isEmpty()) { return; }
    
        int[] renderWidths = getRenderWidths(width);
    
        int offset = x;
        for (int i = 0; i < renderers.size(); ++i) { 
            renderers.get(i).renderValue(startIndex, endIndex, gc, offset, y, renderWidths[i], height);
            // Child i starts after all earlier widths plus one margin each; with widths of 28 and
            // margin 5 the offsets are x, x+33 and x+66.
            offset += renderWidths[i] + margin;
        }
    }

    public void renderLegend(GC gc, int x, int y, int width, int height) {
        if (renderers.isEmpty()) { return;}
        
        int[] renderWidths = getRenderWidths(width);
        
        int offset = x;
        for (int i = 0; i < renderers.size(); ++i) {
            renderers.get(i).renderLegend(gc, offset, y, renderWidths[i], height);
            offset += renderWidths[i] + margin;
        }
    }

    public String getDescription(int mouseX, int mouseY, int startIndex, int endIndex, int x, int y, int width, int height) {
        if (renderers.isEmpty()) { return null; }
        
        int[] renderWidths = getRenderWidths(width);

        int offset = x;
        for (int i = 0; i < renderers.size(); ++i) {
            // The mouse inside child i's span goes to that child with its own offset and width; a
            // position in the margin after it, or past every child, yields null.
            if (mouseX < offset + renderWidths[i]) {
                return renderers.get(i).getDescription(mouseX, mouseY, startIndex, endIndex, offset, y, renderWidths[i], height);
            }

            offset += renderWidths[i] + margin;

            if (mouseX < offset) {
                return null;
            }
        }
        
        return null;
    }

    public void dispose() {
    }

}
