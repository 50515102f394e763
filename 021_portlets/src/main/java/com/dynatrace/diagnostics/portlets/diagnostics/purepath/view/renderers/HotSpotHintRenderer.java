/*
 * Wraps another ScalingValueRenderer, draws through it, and numbers the cells whose bar rounds to
 * at least one pixel, from 1 for the widest bar upward. update forwards to super and to the
 * wrapped renderer, then rebuilds the numbers from the cell layout. renderValue draws the wrapped
 * bar and places the cell's number just right of the bar's end. hintContributors maps each node of
 * a numbered cell to its number, and aggregation, legend and legend text all come from the wrapped
 * renderer.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class HotSpotHintRenderer extends ScalingValueRenderer {
    
    /**
     * Dereferenced by initialize, update and every draw; the no-argument constructor leaves it
     * null until setRenderImplementation is called.
     */
    protected ScalingValueRenderer renderImplementation;
    
    protected Font font;
    
    /**
     * A LinkedHashMap, so nodes stay in the order they were added, cell by cell in layout order.
     */
    protected HashMap<NodeInfo, Integer> hintContributors = new LinkedHashMap<NodeInfo, Integer>();
    /**
     * Keyed by a cell's first element index, with the hint number as value.
     */
    protected HashMap<Integer, Integer> hintIDs = new HashMap<Integer, Integer>();
    
    public HotSpotHintRenderer(ScalingValueRenderer renderImplementation) {
        super(renderImplementation.valueColor);
        
        this.renderImplementation = renderImplementation;
    }
    
    public HotSpotHintRenderer() {
        super(null);
    }
    
    public HashMap<NodeInfo, Integer> getHotSpotHintContributors() {
        return hintContributors;
    }
    
    public void initialize(List<NodeInfo> nodeData) {
        super.initialize(nodeData);
        
        renderImplementation.initialize(nodeData);
    }
    
    public void update(List<CellMapping.Cell> cellLayout, int width) {
        
        super.update(cellLayout, width);
        
        renderImplementation.update(cellLayout, width);
        
        // Both maps are cleared so that a cell that no longer qualifies loses its number.
        hintContributors.clear();
        this.hintIDs.clear();
        
       
        class Hint implements Comparable<Hint> {
            int beginIndex;
            int value;
            
            Hint(int beginIndex, int value) {
                this.beginIndex = beginIndex;
                this.value = value;
            }

            public int compareTo(Hint o) {
                // Orders by rounded pixel width; since Collections.sort is stable, cells of equal
                // width keep their layout order after the reverse sort.
                return this.value - o.value;
            }
        }
        
        ArrayList<Hint> hints = new ArrayList<Hint>(cellLayout.size());
        
        for (CellMapping.Cell c : cellLayout) {
            
            double value = renderImplementation.getAggregatedValue(c.elementStartID, c.elementEndID);
            double valueWidth = renderImplementation.scale.getWidth(value);
            
            // Rounding decides eligibility: a width of 0.4 px gives 0 and gets no hint, while 0.6
            // px gives 1 and does.
            int pos = (int)Math.round(valueWidth);
            
            if (pos > 0) {
                hints.add(new Hint(c.elementStartID, pos));
            }
        }
        
        // largest values get the lowest hint numbers
        Collections.sort(hints, Collections.reverseOrder());
        
        // Example: bar widths 5, 12 and 8 in layout order sort to 12, 8, 5, so those cells get
        // numbers 1, 2 and 3.
        int id = 0;
        for (Hint hint : hints) {
            hintIDs.put(hint.beginIndex, ++id);
        }
        
        for (CellMapping.Cell c : cellLayout) {
            Integer hintID = hintIDs.get(c.elementStartID);
            if (hintID != null) {
                // subList excludes the end index; each node in the cell takes the cell's number,
                // and a later put for the same node overwrites an earlier one.
                for ( NodeInfo node : nodeData.subList(c.elementStartID, c.elementEndID) ){
                    hintContributors.put(node, hintID);
                }
            }
        }
    }
    
    
    public void renderValue(int startIndex, int endIndex, GC gc, int x, int y, int width, int height){
        
        renderImplementation.renderValue(startIndex, endIndex, gc, x, y, width, height);
        
        // The lookup is by start index, so only cells whose start index was numbered in the last
        // update show a hint.
        if (hintIDs.containsKey(startIndex)) {
            
            Font orig = gc.getFont();

            // A 5-point copy of the GC's current font, created once and freed in dispose.
            if (font == null) {
                FontData fd = orig.getFontData()[0];
                fd.height = 5;
                font = new Font(gc.getDevice(), fd);
            }

            gc.setFont(font);
            
            String hint = hintIDs.get(startIndex).toString();

            Point extent = gc.textExtent(hint);
            
            double value = renderImplementation.getAggregatedValue(startIndex, endIndex);
            double valueWidth = renderImplementation.scale.getWidth(value);
            
            int pos = (int)Math.round(valueWidth);
            // The number goes 1 px past the bar's end but is pulled left to end 1 px inside the
            // cell; e.g. width 100, text 10 px wide and bar 95 give min(96, 89) = 89.
            pos = Math.min(pos + 1, width - extent.x - 1);
            
            // Centered vertically within the cell.
            gc.drawText(hint, x + pos, y + ((height-extent.y) / 2), true);
                
            gc.setFont(orig);
        }
    }
    
    public void dispose() {
        if (font != null) {
            font.dispose();
            font = null;
        }

        super.dispose();
    }


    public ScalingValueRenderer getRenderImplementation() {
        return renderImplementation;
    }

    public void setRenderImplementation(ScalingValueRenderer renderImplementation) {
        this.renderImplementation = renderImplementation;
    }

    @Override
    public void renderLegend(GC gc, int x, int y, int width, int height) {
        renderImplementation.renderLegend(gc, x, y, width, height);
    }

    @Override
    protected double getAggregatedValue(int startIndex, int endIndex) {
        // Delegated so that this value matches the bar widths the wrapped renderer draws.
        return this.renderImplementation.getAggregatedValue(startIndex, endIndex);
    }

    @Override
    protected String getLegendText() {
        return this.renderImplementation.getLegendText();
    }
    
}
