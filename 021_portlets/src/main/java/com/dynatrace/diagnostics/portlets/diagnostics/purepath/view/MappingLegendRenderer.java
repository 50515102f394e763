package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;

import java.util.List;

import org.eclipse.swt.graphics.GC;

/**
 * Interface to provide methods for a class, that renders a legend for a Mapping.
 */

public interface MappingLegendRenderer {
	
	/**
	 * Initializes the renderer with the path data.
	 * @param nodeData Nodes of the path (i.e. methods traversed during execution)
	 * @param pathData List of data for with sub-paths of the path
	 */
	void initialize(List<NodeInfo> nodeData, List<PathStructureInfo> pathData);
	
	/** 
	 * Called whenever the available graphics width changes.
	 * @param cellLayouts Layouts of cells that fill the pathway.
	 * @param graphWidth Available width for drawing.
	 */
	public void update(List<CellMapping.Cell> cellLayouts, int graphWidth);
	
	/**
	 * Renders the legend.
	 * @param gc Graphics context
	 * @param x Left
	 * @param y Top
	 * @param width Width
	 * @param height Height
	 *
	 */
	void renderLegend(GC gc, int x, int y, int width, int height);

	/**
	 * Releases all system resources.
	 */
	void dispose();
	
}
