/*
 * Combines a chart configuration and a measure table configuration into one data model config and
 * registers both as sub-configs. It persists each of them as a child memento. The constructor sets
 * the chart defaults: a line chart, both axis titles shown, and a legend naming measure, agent and
 * host. saveState writes both children through the memento cache. restoreValidatedState looks up
 * the children named "chart" and "table" and restores each into the existing instance.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableConfiguration;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

public class ChartDataModelConfig extends DataModelConfig {

	/**
	 * Both configurations are final and live as long as this config; restoring writes into them
	 * rather than replacing them.
	 */
	private final ChartConfiguration chartConfiguration = new ChartConfiguration();
	private final MeasureTableConfiguration measureTableConfig;
	
	public ChartDataModelConfig() {
		chartConfiguration.setChartType(ChartTypes.LINE_CHART);
		chartConfiguration.setShowXAxisTitle(true);
		chartConfiguration.setShowYAxisTitle(true);
		chartConfiguration.getLegendComposition().setMeasure(true);
		chartConfiguration.getLegendComposition().setAgent(true);
		chartConfiguration.getLegendComposition().setHost(true);
		chartConfiguration.setDeepDirty(false);
		addSubConfig(chartConfiguration);
		
		measureTableConfig = new MeasureTableConfiguration();
		addSubConfig(measureTableConfig);
		addSubConfig(chartConfiguration);
	}

	public ChartConfiguration getChartConfiguration() {
		return chartConfiguration;
	}
	
	public MeasureTableConfiguration getMeasureTableConfiguration() {
		return measureTableConfig;
	}
	
	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface statefulObjectCache) {
		final MementoInterface chartConfigMemento = memento.getChild("chart");
		// A missing "chart" child leaves the constructor defaults in place.
		if (chartConfigMemento != null) {
			StatefulObjectBuilder.restoreState(chartConfigMemento, getChartConfiguration());
		}
		final MementoInterface measureTableMemento = memento.getChild("table");
		// A missing "table" child leaves the measure table configuration as constructed.
		if (measureTableMemento != null) {
			StatefulObjectBuilder.restoreState(measureTableMemento, getMeasureTableConfiguration());
		}
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		mementoCache.addMementoChild(memento, getChartConfiguration());
		mementoCache.addMementoChild(memento, getMeasureTableConfiguration());
	}	
}
