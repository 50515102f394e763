/*
 * Draws per-cell bars for a time metric chosen by displayValue, summing it over each cell's node
 * range. It keeps the parent's update, so the scale runs from 0 to the largest cell sum, rounded
 * up.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration;

import org.eclipse.swt.graphics.Color;

public class TimeValueRenderer extends ScalingValueRenderer {
	
	protected final PurePathViewConfiguration.DisplayValue displayValue;

	public TimeValueRenderer(PurePathViewConfiguration.DisplayValue displayValue, Color valueColor) {
		super(valueColor);
		this.displayValue = displayValue;
	}

	/**
	 * Maps displayValue to the matching current-time getter on the node; any other display value
	 * throws IllegalArgumentException.
	 */
	protected double getValue(NodeInfo node) {
		switch (displayValue) {
		case Total             : return node.getTotalTimeCur();
		case Exec              : return node.getExecTimeCur();
		case TotalExecCPU      : return node.getTotalCPUTimeCur();
		case ExecCPU           : return node.getExecCPUTimeCur();
		case TotalSync         : return node.getTotalSyncTimeCur();
		case Sync              : return node.getSyncTimeCur();
		case TotalWait         : return node.getTotalWaitTimeCur();
		case Wait              : return node.getWaitTimeCur();
		case TotalSuspension   : return node.getTotalSuspensionTimeCur();
		case Suspension        : return node.getSuspensionTimeCur();
		default:
			throw new IllegalArgumentException("Invalid displayValue");
		}
	}
	
	@Override
	protected double getAggregatedValue(int beginIndex, int endIndex) {
		double sum = 0; 
		// The range is half-open and negative node values are left out of the sum, so an
		// all-negative range gives 0 and still passes renderValue's non-negative check.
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
