/*
 * Default configuration for the incident chart portlet. An instance initializer puts the table
 * configuration in the hierarchical view, sets up a traffic light chart with legend, tooltips and
 * split charts, and registers both as sub-configurations. Saving adds both as memento children,
 * and restoring reads the children named "table" and "chart", skipping any that are absent.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

public class IncidentChartDataModelConfig extends DataModelConfig {

	private final ChartConfiguration chartConfiguration;
	/**
	 * Created by the field initializer, so it exists before the instance initializer below sets
	 * its view mode.
	 */
	private final IncidentChartTableConfiguration tableConfiguration = new IncidentChartTableConfiguration();

	{
		// The view mode is stored as the builder's label, here "Incidents Rule".
		this.tableConfiguration.setViewMode(new HierarchicalIncidentTreeStructureBuilder().getLabel());
		// This final field is assigned in the instance initializer, which runs for every
		// constructor.
		this.chartConfiguration = new ChartConfiguration();

		chartConfiguration.setChartType(ChartTypes.INCIDENT_TRAFFIC_LIGHT_CHART);
		chartConfiguration.setShowLegend(true);
		chartConfiguration.setShowTooltips(true);
		chartConfiguration.setSplitCharts(true);
		chartConfiguration.getLegendComposition().setMeasure(true);

		addSubConfig(tableConfiguration);
		addSubConfig(chartConfiguration);
	}

	public ChartConfiguration getChartConfiguration() {
		return chartConfiguration;
	}

	public IncidentChartTableConfiguration getTableConfiguration() {
		return tableConfiguration;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		// The table child is added before the chart child. restoreState looks them up by the names
		// "table" and "chart", not by position.
		mementoCache.addMementoChild(memento, tableConfiguration);
		mementoCache.addMementoChild(memento, chartConfiguration);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		super.restoreState(memento, statefulObjectCache);
		MementoInterface tableConfigurationMemento = memento.getChild("table");
		// If a child is missing from the memento, the configuration keeps the defaults set in the
		// initializer, such as the hierarchical view mode.
		if (tableConfigurationMemento != null) {
			tableConfiguration.restoreState(tableConfigurationMemento, statefulObjectCache);
		}
		MementoInterface chartConfigurationMemento = memento.getChild("chart");
		if (chartConfigurationMemento != null) {
			chartConfiguration.restoreState(chartConfigurationMemento, statefulObjectCache);
		}
	}
}
