/*
 * Fills the whole cell with the GC's current foreground color and then restores the background. It
 * draws no legend, and its tooltip is the base class's cell description for the index range.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.BasicValueRenderer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public class BlockRenderer extends BasicValueRenderer {

    public void renderValue(int beginIndex, int endIndex, GC gc, int x, int y, int width, int height) {
        Color bg = gc.getBackground();

        // fillRectangle paints with the background color, so the foreground is copied into it for
        // the fill.
        gc.setBackground(gc.getForeground());
        gc.fillRectangle(x, y, width, height);
        gc.setBackground(bg);
    }


    public void renderLegend(GC gc, int x, int y, int width, int height) {}

    public String getDescription(int mouseX, int mouseY, int beginIndex, int endIndex, int x, int y, int width, int height) {
        return super.getCellDescription(beginIndex, endIndex);
    }
}
