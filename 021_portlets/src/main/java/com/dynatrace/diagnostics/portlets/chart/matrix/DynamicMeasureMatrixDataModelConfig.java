/*
 * Holds the matrix portlet's data-model settings: a table configuration registered as a
 * sub-config, and a chart resolution that starts as auto. The table config and the inherited chart
 * configuration each keep their own list of chart source configurations. Two listeners set up in
 * the constructor keep those lists in step after either side reports a finished restore. saveState
 * writes the resolution by name, then the table config as a memento child and the chart
 * configuration as a volatile child. restoreState reads the resolution back, then restores the
 * table before the chart configuration, each only if its child memento exists.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix;

import com.dynatrace.diagnostics.portlets.chart.ChartDataModelConfig;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DynamicMeasureMatrixDataModelConfig extends ChartDataModelConfig {
	private static final String ELEMENT_RESOLUTION = "Resolution";
	private static final String ATTRIBUTE_NAME = "name";

	private final DynamicMeasureMatrixTableConfig tableConfig;
	private ChartResolution resolution = ChartResolutions.CHART_RESOLUTION_AUTO;

	public DynamicMeasureMatrixDataModelConfig() {
		tableConfig = new DynamicMeasureMatrixTableConfig();
		addSubConfig(tableConfig);
		resolution = ChartResolutions.CHART_RESOLUTION_AUTO;
		// When the chart configuration finishes restoring, its sources become the state source for
		// the table's sources, matched by UUID.
		getChartConfiguration().addStatefulObjectChangeListener(new StatefulObjectChangeAdapter() {

			@Override
			public void restoreStateFinished(final StatefulObjectInterface statefulObject) {
				// Iterates a copy, so removing table sources inside the loop never alters the list
				// being walked.
				final List<ChartSourceConfiguration> saveTo = new ArrayList<ChartSourceConfiguration>(getTableConfig().getChartSourceConfigurations());
				final List<ChartSourceConfiguration> restoreFrom = getChartConfiguration().getChartSourceConfigurations().getOrderedByPosition();
				final Map<UUID, ChartSourceConfiguration> map = new HashMap<UUID, ChartSourceConfiguration>(saveTo.size());

				for (final ChartSourceConfiguration config : restoreFrom)
					map.put(config.getUuid(), config);
				for (final Iterator<ChartSourceConfiguration> it = saveTo.iterator(); it.hasNext();) {
					final ChartSourceConfiguration next = it.next();
					// Example: a table source with UUID A takes the saved state of the chart
					// source with UUID A; a table source whose UUID is absent from the chart
					// configuration is dropped from the table config.
					final ChartSourceConfiguration copyStateFrom = map.get(next.getUuid());
					if (copyStateFrom != null)
						next.restoreState(copyStateFrom.saveState());
					else
						getTableConfig().removeChartSource(next);

				}

			}
		});
		// When the table config finishes restoring, every one of its sources is appended to the
		// chart configuration's source list.
		tableConfig.addStatefulObjectChangeListener(new StatefulObjectChangeAdapter() {
			public void restoreStateFinished(final StatefulObjectInterface statefulObject) {
				final List<ChartSourceConfiguration> chartSourceConfigurations = tableConfig.getChartSourceConfigurations();
				getChartConfiguration().getChartSourceConfigurations().addAll(chartSourceConfigurations);
			}

		});
	}

	public DynamicMeasureMatrixTableConfig getTableConfig() {
		return tableConfig;
	}

	public ChartResolution getResolution() {
		return resolution;
	}

	public void setResolution(ChartResolution resolution) {
		this.resolution = resolution;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// A null resolution writes no Resolution element, and restoreState then keeps whatever
		// resolution the object already holds.
		if (resolution != null) {
			final GenericMemento resolutiomMemento = new GenericMemento(ELEMENT_RESOLUTION);
			resolutiomMemento.putString(ATTRIBUTE_NAME, resolution.getName());
			memento.addChild(resolutiomMemento);
		}
		mementoCache.addMementoChild(memento, tableConfig);
		mementoCache.addVolatileChild(memento, getChartConfiguration());
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		final MementoInterface resolutionMemento = memento.getChild(ELEMENT_RESOLUTION);
		if (resolutionMemento != null) {
			// A missing name or one that maps to no known resolution falls back to auto instead of
			// leaving the field null.
			ChartResolution resolution = ChartResolutions.getResolutionByName(resolutionMemento.getString(ATTRIBUTE_NAME, null));
			if (resolution == null)
				resolution = ChartResolutions.CHART_RESOLUTION_AUTO;
			this.resolution = resolution;
		}
		// The table is restored before the chart configuration, so the table listener's additions
		// are already in place when the chart listener runs.
		final MementoInterface tableMemento = memento.getChild("table");
		if (tableMemento != null)
			tableConfig.restoreState(tableMemento, statefulObjectCache);
		final MementoInterface chartConfigMemento = memento.getChild("chart");
		if (chartConfigMemento != null)
			getChartConfiguration().restoreState(chartConfigMemento, statefulObjectCache);
	}

}
