/*
 * Sorts incident management records by reaching the table configuration through the data
 * provider's data model config. Column sort changes are written into that configuration, and
 * record comparisons are delegated to it. The provider must therefore hold a config whose table
 * configuration is an IncidentManagementTableConfig.
 */
package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelSorter;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

public class IncidentManagementDataModelSorter extends DataModelSorter<IncidentManagementRecord> {

	public IncidentManagementDataModelSorter() {
		super(null);
	}

	/**
	 * Sort parameters are read only when the provider and its config yield a table configuration;
	 * otherwise none are set here.
	 */
	public IncidentManagementDataModelSorter(IncidentManagementDataProvider dataProvider) {
		super(dataProvider);

		TableConfiguration<?> tableConfiguration = getTableConfiguration();
		if (tableConfiguration != null) {
			setSortParameters(tableConfiguration);
		}
	}

	protected IncidentManagementDataProvider getIncidentManagementDataProvider() {
		return (IncidentManagementDataProvider) dataProvider;
	}

	/**
	 * Returns null when either the provider or its data model config is missing, as with the
	 * no-argument constructor.
	 */
	protected TableConfiguration<IncidentManagementRecord> getTableConfiguration() {

		IncidentManagementDataProvider incidentManagementDataProvider = getIncidentManagementDataProvider();
		if (incidentManagementDataProvider != null) {
			IncidentManagementDataModelConfig dataModelConfig = incidentManagementDataProvider.getDataModelConfig();
			if (dataModelConfig != null) {
				return dataModelConfig.getTableConfiguration();
			}
		}
		return null;
	}

	protected void columnSortChanged(int column, int sortOrderAsSwtValue) {
		TableColumnComponent.SortDirection sortDirection = convertDirection(sortOrderAsSwtValue);

		TableConfiguration<IncidentManagementRecord> tableConfiguration = getTableConfiguration();
		tableConfiguration.setTableSorting(column, sortDirection);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int compareData(int columnIndex, IncidentManagementRecord data1, IncidentManagementRecord data2) {
		// The cast relies on createDefaultDataModelConfig building the config around an
		// IncidentManagementTableConfig; compareUntyped compares the two records on the given
		// column.
		IncidentManagementTableConfig tableConfiguration = (IncidentManagementTableConfig) getTableConfiguration();

		return tableConfiguration.compareUntyped(data1, data2, columnIndex);
	}
}
