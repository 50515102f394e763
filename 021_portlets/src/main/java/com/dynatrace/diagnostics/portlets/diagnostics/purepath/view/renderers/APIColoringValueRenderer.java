/*
 * Draws each cell as a horizontal bar split into colored segments, one per most significant API of
 * the cell's nodes, with values supplied by a wrapped renderer. initialize and update go to the
 * wrapped renderer before this class's base handling, and initialize also assigns an SWT color to
 * each API it sees. To draw or describe a cell, node values are summed by API and scaled to pixel
 * widths. APIs too narrow to show are merged into one gray aggregate segment drawn last. The color
 * map passed in is used directly, and dispose releases and clears it.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

/**
 * Base rendering delegate for coloring a request depending on the request's API.
 *
 */
public class APIColoringValueRenderer extends ScalingValueRenderer {
	protected ScalingValueRenderer renderImplementation;
	protected HashMap<String, Color> apiColors;
	/**
	 * Segments of this many pixels or fewer are merged into the aggregate segment.
	 */
	protected int MIN_RENDER_WIDTH = 3;
	
	/**
	 * Key under which the merged narrow segments and their gray color are stored.
	 */
	protected static final String AGGREGATED_API = "_AGGREGATED_";
	
	/** The given renderer supplies the values and the legend text. */
	public APIColoringValueRenderer(ScalingValueRenderer renderImplementation, HashMap<String, Color> apiColors) {
		// Uses the wrapped renderer's value color as this renderer's own.
		super(renderImplementation.valueColor);
		this.renderImplementation = renderImplementation;
		this.apiColors = apiColors;
	}
	/** The given renderer supplies the values and the legend text. */
	public APIColoringValueRenderer(ScalingValueRenderer renderImplementation) { this(renderImplementation, new HashMap<String, Color>()); }
	
	@Override
	public void initialize(List<NodeInfo> nodesData) {
		renderImplementation.initialize(nodesData);
		super.initialize(nodesData);
		for (NodeInfo info : nodesData) {
			String api = info.getMostSignificantApi();
			if (api != null && !apiColors.containsKey(api)) {
				RgbColor rgb = ColorUtils.getColorForApi(api);
				Color color = ColorManager.getInstance().getSwtColor(rgb);
				apiColors.put(api, color);
			}
		}
		// Added only when absent, so a color already in a caller-supplied map is kept.
		if (!apiColors.containsKey(AGGREGATED_API)) {
			apiColors.put(AGGREGATED_API, ColorManager.getInstance().getSwtColor(new RGB(150,150,150)));
		}
	}
	
	@Override
	public void update(List<CellMapping.Cell> cellLayout, int width) {
		renderImplementation.update(cellLayout, width);
		super.update(cellLayout, width);
	}
	
	protected HashMap<String, Double> getAPIValues(int beginIndex, int endIndex) {
		double value;
		// Sums the wrapped renderer's per-node value by API over beginIndex inclusive to endIndex
		// exclusive; negative values are skipped, and a null API becomes its own key, since
		// HashMap allows one.
		HashMap<String, Double> values = new HashMap<String, Double>(endIndex-beginIndex);
		for (int i = beginIndex; i < endIndex; ++i) {
			value = getAggregatedValue(i, i+1);
			if (value < 0.0) { continue; }
			
			String api = nodeData.get(i).getMostSignificantApi();
			if (values.containsKey(api)) { value += values.get(api); }
			values.put(api, value);
		}
		return values;
	}
	
	protected HashMap<String, Double> getAPIValueWidths(int beginIndex, int endIndex) {
		HashMap<String, Double> values = getAPIValues(beginIndex, endIndex);
		
		int origSz = values.size();
		double valueWidth, value;
		double aggregated = 0.0;
		// convert values to widths
		Iterator<Map.Entry<String, Double>> it = values.entrySet().iterator();
		Map.Entry<String, Double> apiValue;
		while(it.hasNext()) {
			apiValue = it.next();
			value = apiValue.getValue().doubleValue();
			// Widths come from the inherited scale and are rounded; e.g. widths 10, 2 and 1 keep
			// the 10-pixel API and add the other two raw values to aggregated.
			valueWidth = Math.round(scale.getWidth(value));
			
			if (valueWidth > MIN_RENDER_WIDTH) {
				apiValue.setValue(valueWidth);
			} else {
				aggregated += value;
				it.remove();
			}
		}
		
		// The aggregate entry appears only when at least one API was folded in; it is scaled from
		// the summed raw values, so several sub-pixel APIs can still add up to a visible segment.
		if (values.size() < origSz) {
			valueWidth = Math.round(scale.getWidth(aggregated));
			values.put(AGGREGATED_API, valueWidth);
		}
		
		return values;
	}

	@Override
	public void renderValue(int beginIndex, int endIndex, GC gc, int x, int y, int width, int height) {
		Color bg = gc.getBackground();
		Color fg = gc.getForeground();
		
		gc.setForeground(foregroundColor);
		
		HashMap<String, Double> values = getAPIValueWidths(beginIndex, endIndex);
		
		// render the aggregate after all the individual APIs have been rendered.
		Double aggregated = values.remove(AGGREGATED_API);
		
		// stitch together individual cell columns
		int offset = x, valueWidth;
		// Segments are placed side by side from x in HashMap iteration order, which is unsorted,
		// each starting where the previous one ended.
		for (Map.Entry<String,Double> apiValue : values.entrySet()) {
			valueWidth = apiValue.getValue().intValue();
			renderValue(apiValue.getKey(), valueWidth, gc, offset, y, width, height);
			offset += valueWidth;
		}
		
		// now render the aggregated part
		if (aggregated != null) {
			renderValue(AGGREGATED_API, aggregated.intValue(), gc, offset, y, width, height);
		}
		
		// reset changed color so other renderers don't get messed up
		gc.setBackground(bg);
		gc.setForeground(fg);
	}

	/**
	 * Fills a bar of value pixels at full cell height; an API without a color uses the aggregate
	 * color, and if that is missing too nothing is drawn.
	 */
	protected void renderValue(String api, int value, GC gc, int x, int y, int width, int height) {
		Color color = apiColors.get(api);
		if (color == null) { color = apiColors.get(AGGREGATED_API); }
		if (color == null) { return; }
		gc.setBackground(color);
		gc.fillRectangle(x, y, value, height);
	}
	
	@Override
	public String getDescription(int posX, int posY, int beginIndex, int endIndex, int x,
			int y, int width, int height) {
		HashMap<String, Double> values = getAPIValueWidths(beginIndex, endIndex);
		
		// calculate first, to avoid problems when the aggregated part is drawn
		double totalWidth = 0.0;
		// The sum includes the aggregate width, so the hit test below covers the whole drawn bar.
		for (Double apiWidth : values.values()) { totalWidth += apiWidth; }
		
		// check if the requested position is actually within the cell
		if (posX > x + totalWidth) { return null; }
		
		final String SEP = ", ";
		// When narrow APIs were merged, the text lists the wide APIs followed by "Multiple APIs";
		// otherwise the trailing separator is cut, e.g. "A, B, " becomes "A, B".
		boolean multiple = values.remove(AGGREGATED_API) != null;
		StringBuilder apiDescr = new StringBuilder();
		// get the APIs
		for (String api : values.keySet()) {
			apiDescr.append(api).append(SEP);
		}
		if (multiple) {
			apiDescr.append("Multiple APIs");
		} else if (apiDescr.length() > 0) {
			apiDescr.setLength(apiDescr.length() - SEP.length());
		}
		
		return super.getCellValueDescription(beginIndex, endIndex, apiDescr.toString());
	}

	@Override
	public void dispose() {
		// Releases every color in the map, including ones that came with a caller-supplied map.
		for (Color c : apiColors.values()) { ColorManager.getInstance().releaseColor(c); }
		apiColors.clear();
		super.dispose();
	}
	
	@Override
	protected double getAggregatedValue(int beginIndex, int endIndex) {
		// Per-node values come from the wrapped renderer, so getAPIValues sums whatever it
		// measures.
		return renderImplementation.getAggregatedValue(beginIndex, endIndex);
	}
	
	@Override
	protected String getLegendText() {
		return renderImplementation.getLegendText();
	}
}
