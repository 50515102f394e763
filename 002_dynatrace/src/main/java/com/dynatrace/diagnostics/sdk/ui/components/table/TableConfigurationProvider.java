package com.dynatrace.diagnostics.sdk.ui.components.table;

/**
 * A configuration that holds a table configuration, e.g. the data model config of a table dashlet.
 */
public interface TableConfigurationProvider {

	/**
	 * @return the table configuration, or null when there is none
	 */
	TableConfiguration<?> getTableConfiguration();
}
