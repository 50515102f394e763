/*
 * Gives the child renderers widths from a layout instead of equal shares. The layout is either
 * fixed pixel widths, where a FILL entry takes what the fixed entries leave, or fractions of the
 * total width. Only one mode is active at a time, since each setLayout overload clears the other.
 * With neither array set, the base class's equal split applies.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.ValueRenderer;

import java.util.List;

public class LayoutingCompoundValueRenderer extends CompoundValueRenderer {
    
    /** the relative layouting information per sub-renderer (between 0 and 1) */
    private double[] relativeWidths = null;
    
    /**
     * Represents a 'fill-the-rest' layouting when used inside the
     * absolute layouting information array.
     */
    public static final int FILL = -1;
    
    /** the absolute width (-1 for 'fill-the-rest') */
    private int[] absoluteWidths = null;
    
    /** precalculated sum of all non-negative values of the absolute widths (used to fill up the rest of the way) */
    private int widthSum;
    
    /**
     * Sets no layout, so the inherited equal split is used.
     */
    public LayoutingCompoundValueRenderer(ValueRenderer... renderers) {
        super(renderers);
    }
    
    public LayoutingCompoundValueRenderer(List<ValueRenderer> renderers, double[] relativeWidths) {
        super(renderers);
        this.relativeWidths = relativeWidths;
        
        // Each renderer needs exactly one fraction, or construction fails.
        if (renderers.size() != relativeWidths.length) {
            throw new IllegalArgumentException(String.format("Invalid amount of layouting information: %d given, %d expected.", relativeWidths.length, renderers.size()));
        }
        
    }
    
    public LayoutingCompoundValueRenderer(List<ValueRenderer> renderers, int[] absoluteWidths) {
        super(renderers);
        this.absoluteWidths = absoluteWidths;
        
        widthSum = 0;
        // FILL (-1) entries are left out of widthSum, so FILL receives the total minus the fixed
        // widths, with margins not deducted; e.g. {50, FILL, 30} of 200 gives FILL 120.
        for (int i = 0; i < absoluteWidths.length; ++i) {
            if (absoluteWidths[i] >= 0) {
                widthSum += absoluteWidths[i];
            }
        }

        if (renderers.size() != absoluteWidths.length) {
            throw new IllegalArgumentException(String.format("Invalid amount of layouting information: %d given, %d expected.", absoluteWidths.length, renderers.size()));
        }
    }
    

    @Override
    protected int[] getRenderWidths(int totalWidth) {
        
        int[] widths = new int[getRenderers().size()];
        
        if (absoluteWidths != null) {
            
            int acc = 0;
            for (int i = 0; i < absoluteWidths.length; ++i) {
                
                int width = absoluteWidths[i];
                
                if (width == FILL) {
                    width = totalWidth - widthSum;
                }
                
                // Entries of zero or below stay 0 and consume no margin.
                if (width > 0) {
                    acc += width + margin;
                    
                    // Example with margin 5: {50, FILL, 30} of 200 accumulates 55, then 180, then
                    // 215 > 200, so the last child gets 200 - (215 - 30 - 5) = 20, and any later
                    // entries stay 0.
                    if (acc > totalWidth) { // partially render if overflowing
                        widths[i] = totalWidth - (acc - width - margin);
                        return widths;
                    } else {
                        widths[i] = width;
                    }
                }
            }
        } else
        if (relativeWidths != null) {
            for (int i = 0; i < relativeWidths.length; ++i) {
                // E.g. 0.25 of 200 gives 50, minus the margin 5 = 45; negatives clamp to 0, and
                // fractions need not add up to 1.
                widths[i] = (int)Math.round(relativeWidths[i]  * totalWidth) - margin;
                widths[i] = Math.max(0, widths[i]);
            }
        } else {
            return super.getRenderWidths(totalWidth);
        }
        
        return widths;
    }


    /**
     * Recomputes widthSum for the new array and switches off relative mode.
     */
    public void setLayout(int[] absoluteWidths) {
        this.absoluteWidths = absoluteWidths;
        
        widthSum = 0;
        for (int i = 0; i < absoluteWidths.length; ++i) {
            if (absoluteWidths[i] >= 0) {
                widthSum += absoluteWidths[i];
            }
        }
        
        this.relativeWidths = null;
    }
    
    /**
     * Switches off absolute mode; widthSum keeps its old value but is only read while absolute
     * widths are set.
     */
    public void setLayout(double[] relativeWidths) {
        this.relativeWidths = relativeWidths;
        this.absoluteWidths = null;
    }
    
}
