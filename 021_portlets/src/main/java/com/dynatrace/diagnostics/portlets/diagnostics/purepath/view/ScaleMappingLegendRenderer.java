/*
 * Draws a vertical legend: a linear scale from 0 to the summed execution time of the nodes, plus
 * the mapping's description. The scale is laid out along the legend's height, and the legend is
 * drawn by rotating the GC 90 degrees.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;

public class ScaleMappingLegendRenderer implements MappingLegendRenderer {

	private Scale scale;
	private ScaleRenderer renderer;
	private Mapping mapping;
	
	/**
	 * Constructor
	 * @param mapping
	 */
	public ScaleMappingLegendRenderer(Mapping mapping) {
		scale = new LinearScale();
		renderer = new ScaleRenderer(scale, 2);
		this.mapping = mapping;
	}
	
	@Override
	public void initialize(List<NodeInfo> nodes, List<PathStructureInfo> paths) {
		double max = 0d;
		for (NodeInfo node : nodes) {
			double exec = node.getExecTimeCur();
			// Only positive times are added, so nodes 5, -1 and 3 give a maximum of 8.
			if (exec > 0)
				max += exec;
		}
		
		scale.initialize(0, max);
	}

	@Override
	public void update(List<CellMapping.Cell> cellLayout, int height) {
		// The height is passed because the scale runs along the vertical axis.
		scale.update(height);
	}

	@Override
	public void renderLegend(GC gc, int x, int y, int width, int height) {
		// Saved so the rotation can be undone after drawing.
		Transform orig = new Transform(gc.getDevice());
		gc.getTransform( orig );
		
		Transform t = new Transform(gc.getDevice());
		gc.getTransform( t );

		// After the rotation, the scale's x axis runs down the legend, so renderScale receives
		// height and width swapped.
		t.translate(x+width-1 , y);
		t.rotate(90);		
		gc.setTransform(t);
		
		width -= 2;
		
		renderer.renderScale(gc, 0, 0, height, width);
		
		String legend = mapping.getDescription();
		Point textExtent = gc.textExtent(legend);
		
		// The description is centered along the scale's length.
		gc.drawText(legend, (height-textExtent.x)/2, width-textExtent.y, true);
		
		gc.setTransform(orig);
		orig.dispose();
		t.dispose();
	}

	@Override
	public void dispose() {
		renderer.dispose();
	}
}
