package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;

import java.util.List;

import org.eclipse.swt.graphics.GC;

/**
 * Interface to provide rendering methods for custom quadratic drawing. 
 * 
 */
public interface ValueRenderer {
	
	/**
	 * Initializes
	 * @param nodes
	 */
	public void initialize(List<NodeInfo> nodes);
	
	/**
	 * Updates
	 * @param cellLayout
	 * @param height
	 */
	public void update(List<CellMapping.Cell> cellLayout, int height);
	
	/**
	 * Renders the Value (as shade of the Color)
	 * 
	 * @param nodeId
	 * @param pathId
	 * @param gc
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void renderValue(int nodeId, int pathId, GC gc, int x, int y, int width, int height);

	/**
	 * Renders the Legend (as shade of the Color)
	 * 
	 * @param gc
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void renderLegend(GC gc, int x, int y, int width, int height);

	/**
	 * Returns a description for the value on the point (x, y).   
	 * 
	 * @param nodeId
	 * @param pathId
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param row - id der Row
	 * @param col - id der Column
	 * @return description
	 */
	public String getDescription(int nodeId, int pathId, int x, int y, int width, int height, int row, int col);
	

	/**
	 * Realeases all held SWT-Resources.
	 */
	public void dispose();
	
}
