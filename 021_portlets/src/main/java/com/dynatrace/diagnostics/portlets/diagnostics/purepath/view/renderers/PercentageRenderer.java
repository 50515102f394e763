/*
 * Draws one horizontal bar per table cell for a percentage metric chosen by displayValue, on a
 * fixed 0 to 100 scale. getAggregatedValue sums the metric over the nodes in a cell's index range.
 * The inherited renderValue and getDescription then turn that sum into a bar width through the
 * scale that update sets up.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;

import java.util.List;

import org.eclipse.swt.graphics.Color;

public class PercentageRenderer extends ScalingValueRenderer {

	protected final PurePathViewConfiguration.DisplayValue displayValue;
	
	public PercentageRenderer(PurePathViewConfiguration.DisplayValue displayValue, Color valueColor) {
		super(valueColor);
		this.displayValue = displayValue;
	}
	
	@Override
	public void update(List<CellMapping.Cell> cellLayout, int width) {
		// Uses a fixed 0 to 100 range in place of the parent's data-driven maximum, so the
		// cellLayout argument is never read here.
		scale.initialize(0, 100);
		scale.update(width);
	}

	/**
	 * Maps displayValue to the matching percentage getter on the node; any other display value
	 * throws IllegalArgumentException.
	 */
	protected double getValue(NodeInfo node) {
		switch (displayValue) {
		case ExecPct            : return node.getExecPct();
		case ExecCPUPct         : return node.getExecCPUPct();
		case SyncPct            : return node.getSyncPct();
		case SuspensionPct      : return node.getSuspensionPct();
		case WaitPct            : return node.getWaitPct();
		default:
			throw new IllegalArgumentException("Invalid displayValue");
		}
	}
	
	@Override
	protected double getAggregatedValue(int beginIndex, int endIndex) {
		double sum = 0; 
		// The range is half-open, from beginIndex up to but not including endIndex, and negative
		// values are skipped: 40, -1 and 25 sum to 65, and an empty range gives 0.
		for (int i = beginIndex; i < endIndex; i++) {
			double value = getValue(nodeData.get(i));
			if (value >= 0) {
				sum += value;
			}
		}
		return sum;
	}

	@Override
	protected String getLegendText() {
		return displayValue.getLocalizedString();
	}

}
