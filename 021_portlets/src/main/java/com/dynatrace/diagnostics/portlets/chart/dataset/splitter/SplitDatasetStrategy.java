/*
 * Contract for turning one chart dataset into a list of sub-datasets, one for each group of its
 * series.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset.splitter;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;

import java.util.List;

public interface SplitDatasetStrategy {

	public abstract List<ChartSeriesDataset> createSubDataset(ChartSeriesDataset parent);

}
