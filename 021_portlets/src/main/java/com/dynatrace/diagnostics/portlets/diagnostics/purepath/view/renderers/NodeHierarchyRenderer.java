/*
 * For each cell, takes the smallest stack level among its nodes, turns it into a pixel width
 * through a linear scale, and fills that width with a gradient. update has to run before
 * renderValue because it sizes the scale from the cell width. update holds back EXT_HINT_WIDTH
 * pixels so an arrow can show levels that do not fit. When growth is off, the gradient fills the
 * part of the cell to the right of the level width instead. dispose releases the color pool, the
 * gray level color and the scale renderer.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.BasicValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.GradientColorPool;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.LinearScale;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.Scale;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.ScaleRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

/**
 * renders the method hierarchy level of a node as a gradient block. 
 */
public class NodeHierarchyRenderer extends BasicValueRenderer {
    
    /** the layout property of how wide one level on the stack gets rendered. */
    protected float NODE_LEVEL_SCALE = 4.0f;
    
    /** the width of the arrow hint drawn when the level exceeds the available width. */
    protected int EXT_HINT_WIDTH = 4; 
    
    private final boolean growWithLevel;
    
    protected GradientColorPool nodeColors;
    protected Color defaultLevelColor; 

    protected Scale scale = new LinearScale();
    private final ScaleRenderer scaleRenderer = new ScaleRenderer(scale);
    
    /**
     * creates a NodeHierarchyRenderer with growWithLevel set to <code>true</code>.
     * @see #NodeHierarchyRenderer(boolean)
     */
    public NodeHierarchyRenderer() {
        this(true);
    }
    
    /**
     * creates a NodeHierarchyRenderer with the growWithLevel parameter.
     * 
     * @param growWithLevel specifies whether nodes should grow as the stack level increases (<code>true</code>)
     *                      or shrink (<code>false</code>).
     */
    public NodeHierarchyRenderer(boolean growWithLevel) {
        this.growWithLevel = growWithLevel;
        nodeColors = new GradientColorPool(210);
        // Obtained from ColorManager and handed back with releaseColor in dispose.
        defaultLevelColor = ColorManager.getInstance().getSwtColor(new RGB(200, 200, 200));
    }

    public void update(List<CellMapping.Cell> cellLayout, int width) {
        // Example: width 104 leaves 100 px after the arrow strip, so the scale spans levels 0 to
        // 100/4 = 25.
        width -= EXT_HINT_WIDTH;
        
        scale.initialize(0, (int)Math.floor(width / NODE_LEVEL_SCALE));
        scale.update(width);
    }
    
    public float getLevelWidth() {
        return NODE_LEVEL_SCALE;
    }
    
    public void setLevelWidth(float levelWidth) {
        // Takes effect on the scale only at the next update.
        NODE_LEVEL_SCALE = levelWidth;
    }
    
    public void renderLegend(GC gc, int x, int y, int width, int height) {
        width -= EXT_HINT_WIDTH;
        scaleRenderer.renderScale(gc, x, y, width, height);
        int textHeight = gc.getFontMetrics().getHeight();
        gc.drawText("Level", x, y + height - textHeight, true);
    }

    protected int getAggregatedValue(int startIndex, int endIndex) {
        int level = 0;
        // Starting at MAX_VALUE lets min find the lowest level; an empty range returns MAX_VALUE.
        level = Integer.MAX_VALUE;
        for (int i = startIndex; i < endIndex; ++i) {
            level = Math.min(level, nodeData.get(i).getLevel());
        }
        
        return level;
    }

    protected Color getNodeForeground(int beginIdx, int endIdx) {
        // The foreground gradient color is picked by how many nodes the cell holds.
        return nodeColors.getColor(endIdx - beginIdx);
    }
    
    protected Color getNodeBackground(int beginIdx, int endIdx) {
        return defaultLevelColor;
    }
    
    public void renderValue(int startIndex, int endIndex, GC gc, int x, int y, int width, int height) {
        Color fg = gc.getForeground();
        Color bg = gc.getBackground();

        width -= EXT_HINT_WIDTH;
        
        gc.setForeground(getNodeForeground(startIndex, endIndex));
        gc.setBackground(getNodeBackground(startIndex, endIndex));
        
        int level = getAggregatedValue(startIndex, endIndex);
        
        int levelWidth = (int)Math.round(scale.getWidth(level));
        // Clipped so the bar never enters the reserved arrow strip.
        int visibleLevelWidth = Math.min(width, levelWidth);

        
        if (this.growWithLevel) {
            // With vertical false, the gradient runs left to right from the foreground to the
            // background color.
            gc.fillGradientRectangle(x, y, visibleLevelWidth, height, false);
            
            // A right-pointing triangle in the reserved strip marks a level wider than the cell.
            if (levelWidth > width) {
                gc.fillPolygon(new int[] {x + width, y, 
                                          x + width + EXT_HINT_WIDTH, y  + height / 2,
                                          x + width, y  + height});
            }
        } else {
            // E.g. width 100 and level width 30 fill 70 px starting at x+30.
            gc.fillGradientRectangle(x + visibleLevelWidth, y, width - visibleLevelWidth, height, false);
        }
        
        // Restores both colors the method changed on the caller's GC.
        gc.setBackground(bg);
        gc.setForeground(fg);
    }
    
    public void dispose() {
        this.nodeColors.dispose();
        ColorManager.getInstance().releaseColor(defaultLevelColor);
        this.scaleRenderer.dispose();
        
        super.dispose();
    }

    
}
