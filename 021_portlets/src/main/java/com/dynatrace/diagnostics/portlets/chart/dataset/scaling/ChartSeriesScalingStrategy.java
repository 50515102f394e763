package com.dynatrace.diagnostics.portlets.chart.dataset.scaling;

import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * This interface describes a scaling algorithm for {@link ChartSeries}.  
 */
public interface ChartSeriesScalingStrategy {
	
	/**
	 * Provides all scaled values which are stored in this object or maybe calculated on the fly.
	 * @return The array containing the scaled values for each {@link ChartSeries}. Series data is placed side by side.
	 */
	public abstract double[][] getScaledValues();
	
	/**
	 * The scaled {@link Thresholds}.
	 */
	public abstract List<ArrayList<ChartThresholdRecord>> getScaledThresholds();
	
	/**
	 * Reads the scaling factor power of the series given by its index. 
	 * @param idx The index of the series.
	 * @return The scaling factor's power value. 
	 */
	public abstract int getPower(int idx);
	
}
