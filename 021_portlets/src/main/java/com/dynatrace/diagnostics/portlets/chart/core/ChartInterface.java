package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

/**
 * Generic Chart interface. All charts that are agnostic to a specific dataset type will be compatible to these interface
 *
 * @param <T> subclass of {@link com.dynatrace.diagnostics.portlets.chart.core.ChartDataset ChartDataset}
 */
public interface ChartInterface<T extends ChartDataset> {

	/**
	 * Initialize the instance
	 *
	 * @param dataset
	 * @param chartConfiguration
	 * @param chartStyle
	 */
	public void init(T dataset, ChartConfiguration chartConfiguration,
                     ChartStyle chartStyle);

	/**
	 * True only once init has completed.
	 */
	public boolean isInitialized();

	public ChartConfiguration getChartConfiguration();

	public ChartStyle getChartStyle();

	public T getDataset();

	public String getNoDataMessage();


	/**
	 * May be null before init.
	 */
	public JayFreeChart getJayFreeChart();

	public void addRechartListener(RechartListener rechartListener);

}
