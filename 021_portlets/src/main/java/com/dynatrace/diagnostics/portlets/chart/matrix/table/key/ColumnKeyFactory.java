package com.dynatrace.diagnostics.portlets.chart.matrix.table.key;

import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;

import java.util.List;

/**
 * This factory creates column keys for specific column modes.
 */
public class ColumnKeyFactory {

	/**
	 * Creates a new measure or metric column key based on the ColumnMode.
	 * 
	 * @param mode
	 *            the column mode, must not be <code>null</code>
	 * @param config
	 *            the chart source configuration, must not be <code>null</code>
	 * @return the column key, might be <code>null</code> which is used to
	 *         reflect and unsupported {@link DynamicMeasureMatrixTableConfig.ColumnMode}
	 */
	public static MeasureColumnKey createColumnKey(DynamicMeasureMatrixTableConfig.ColumnMode mode,
			ChartSourceConfiguration config) {
		// config is checked before mode, so when both are null the exception names 'config'.
		if (config == null) {
			throw new IllegalArgumentException("'config' is null.");
		}
		if (mode == null) {
			throw new IllegalArgumentException("'mode' is null.");
		}
		// Only Measure and Metric produce a key. Any other mode falls through to null, which
		// callers have to handle.
		switch (mode) {
		case Measure:
			return new MeasureColumnKey(config);
		case Metric:
			return new MetricColumnKey(config);
		default:
			return null;
		}
	}
	
	/**
	 * Creates a new measure or metric column key based on the ColumnMode.
	 * 
	 * @param mode
	 *            the column mode, must not be <code>null</code>
	 * @param configs
	 *            the chart source configurations, must not be <code>null</code>
	 * @return the column key, might be <code>null</code> which is used to
	 *         reflect and unsupported {@link DynamicMeasureMatrixTableConfig.ColumnMode}
	 */
	public static MeasureColumnKey createColumnKey(DynamicMeasureMatrixTableConfig.ColumnMode mode,
			List<ChartSourceConfiguration> configs) {
		// The same check order as the single-config variant applies. An empty list passes both
		// checks and is handed on to the key constructors.
		if (configs == null) {
			throw new IllegalArgumentException("'configs' is null.");
		}
		if (mode == null) {
			throw new IllegalArgumentException("'mode' is null.");
		}
		switch (mode) {
		case Measure:
			return new MeasureColumnKey(configs);
		case Metric:
			return new MetricColumnKey(configs);
		default:
			return null;
		}
	}	
}
