package com.dynatrace.diagnostics.portlets.chart.matrix.table.key;

import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;

import java.util.List;
import java.util.UUID;

/**
 * Column key objects are used to identify a common column in a matrix table. It
 * is used to decouple the dynamic measure matrix table implementation from the
 * actual measures and metrics.
 */
public interface ColumnKey {

	/**
	 * Returns the column title.
	 * @return the column title, must not be <code>null</code>
	 */
	String getDisplayName();

	/**
	 * Returns the PCIDs of the dynamic measure these metrics are representing.
	 * @return the requested PCIDs, must not be <code>null</code>
	 */
	List<UUID> getPCIDs();
	
	/**
	 * Returns the configs of the dynamic measure these metric or measure column is related to.
	 * @return the requested configs, must not be <code>null</code>
	 */
	List<ChartSourceConfiguration> getConfigs();
}
