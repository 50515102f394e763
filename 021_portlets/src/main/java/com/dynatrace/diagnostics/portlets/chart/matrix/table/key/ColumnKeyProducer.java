package com.dynatrace.diagnostics.portlets.chart.matrix.table.key;

import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;

import java.util.List;

/**
 * A column key can be created using a chart source configuration.
 */
public interface ColumnKeyProducer {

	/**
	 * Creates a new column key based on a given chart source configuration.
	 * 
	 * @param config
	 *            the config, must not be <code>null</code>
	 * @return the new column key
	 */
	ColumnKey createColumnKey(ChartSourceConfiguration config);

	/**
	 * Creates a new column key based on a given chart source configurations.
	 * 
	 * @param configs
	 *            the config, must not be <code>null</code>
	 * @return the new column key
	 */
	ColumnKey createColumnKey(List<ChartSourceConfiguration> configs);
}
