/*
 * Draws the duration scale beside the path view. initialize stores the nodes and paths and sorts
 * the paths by where they end. renderLegend turns the graphics context a quarter turn, then puts a
 * tick and a millisecond label at the end of each sub-path, skipping labels that would crowd the
 * previous one, and finally draws a centred caption. Tick positions come from the Mapping given at
 * construction, scaled by the legend height.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;

public class DurationMappingLegendRenderer implements MappingLegendRenderer {

	private Mapping mapping;
	private List<PathStructureInfo> pathData;
	private List<NodeInfo> nodeData;
	
	private final static int SCALE_HEIGHT = 4;
	private final static int SCALE_DESCR_BUFFER = 2;

	private List<PathStructureInfo> ends;
	
	public DurationMappingLegendRenderer(Mapping mapping) {
		this.mapping = mapping;
	}
	
	@Override
	public void initialize(List<NodeInfo> nodes, List<PathStructureInfo> paths) {
		this.pathData = paths;
		this.nodeData = nodes;
		
		// The ordering is computed once here and reused on every repaint.
		ends = getEndingOrder(pathData);
	}

	@Override
	public void update(List<CellMapping.Cell> cellLayouts, int graphWidth) {}

	@Override
	public void renderLegend(GC gc, int x, int y, int width, int height) {
		Transform orig = new Transform(gc.getDevice());
		gc.getTransform(orig);
		Transform t = new Transform(gc.getDevice());
		gc.getTransform(t);
		
		t.translate(x + width, y);
		t.rotate(90f);
		gc.setTransform(t);
		
		// Labels are right-aligned at their tick. One is drawn only if its tick lies more than 5
		// units before the start of the previous label, e.g. after a 30-wide label at 200, a tick
		// at 168 is skipped and one at 160 is drawn.
		int lastDrawEnd = Integer.MAX_VALUE;
		for (PathStructureInfo path : ends) {
			double duration = getSubPathDuration(path);
			String label = String.format("%.0f ", duration);
			int pos = (int) (height * (mapping.getPathPosition(path.idx) + mapping.getPathHeight(path.idx)));
			int textExtent = gc.textExtent(label).x;
			
			if (pos < lastDrawEnd - 5) {
				lastDrawEnd = pos - textExtent;
				gc.drawLine(pos, 0, pos, SCALE_HEIGHT);
				gc.drawText(label, pos - textExtent, SCALE_HEIGHT + SCALE_DESCR_BUFFER, true);
			}
			
		}
		
	
		String legend = TextUtils.merge("Duration {0} \t \u00BB", new Object[]{"[ms]"}); 
		Point textExtent = gc.textExtent(legend);
		gc.drawText(legend, (height - textExtent.x) / 2, width - textExtent.y, true);
		
		// The caller's transform is restored before both are disposed, since SWT Transforms hold
		// system resources.
		gc.setTransform(orig);
		orig.dispose();
		t.dispose();
	}
	
	private double getSubPathDuration(PathStructureInfo path) {
		double dur = 0;
		// A root path takes the total of its first node. Other paths sum only the nodes on the
		// level of the node after nodeBegin, from nodeBegin up to nodeEnd exclusive.
		if (path.parent == -1) {
			dur = nodeData.get(path.nodeBegin).getTotalTimeCur();
		} else {
			int level = nodeData.get(path.nodeBegin + 1).getLevel();
			for (int i = path.nodeBegin; i < path.nodeEnd; i++) {
				NodeInfo node = nodeData.get(i);
				if (node.getLevel() == level) {
					dur += node.getTotalTimeCur();
				}
			}
		}
		return dur;
	}

	
	/**
	 * Repeated selection sorts the paths by nodeEnd, descending; among equal ends the later list
	 * position comes first.
	 */
	private static List<PathStructureInfo> getEndingOrder(List<PathStructureInfo> paths) {
		ArrayList<PathStructureInfo> list = new ArrayList<PathStructureInfo>(paths.size());
		ArrayList<PathStructureInfo> workingSet = new ArrayList<PathStructureInfo>(paths);
		while(workingSet.size() > 0) {
			int id = getLastEndedPath(workingSet);
			list.add(workingSet.remove(id));
		}		
		return list;
	}
	
	private static int getLastEndedPath(List<PathStructureInfo> paths) {
		int id = 0;
		int bestID = -1; int bestEnd = 0;
		for (PathStructureInfo path : paths) {
			if (path.nodeEnd >= bestEnd) {
				bestID = id;
				bestEnd = path.nodeEnd; 
			}
			id++;
		}
		return bestID;			
	}

	@Override
	public void dispose() {}

}
