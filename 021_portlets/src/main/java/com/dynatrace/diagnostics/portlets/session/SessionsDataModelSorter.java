package com.dynatrace.diagnostics.portlets.session;

import com.dynatrace.diagnostics.sdk.dashboard.DataModelSorter;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * Sorting implementation for session portlets.
 * Delegates actual comparison work to SessionsTableConfig.
 * 
 *
 */
public class SessionsDataModelSorter extends DataModelSorter<PurePathSessionInfo> {
	
	/**
	 * serialization identifier
	 */
	private static final long serialVersionUID = -3689502694773074197L;
	
	
	/**
	 * Creates a dataModelSorter for deserialization issues.
	 */
	public SessionsDataModelSorter() {
		// With no data provider there is no table configuration to read, so no default sort
		// parameters are applied.
		super(null);
	}

	/**
	 * creates a dataModelSorter for the given data Provider
	 * @param dataProvider data provider that provides the relevant data
	 */
	public SessionsDataModelSorter(SessionsDataProvider dataProvider) {
		super(dataProvider);

		// configure default sorting parameters
		TableConfiguration<?> configuration = getTableConfiguration();
		// The configuration is null when the provider has no data model config. The default
		// sorting is then left unset.
		if (configuration != null) {
			setSortParameters(configuration);
		}
	}

	/**
	 * helper method which gives the current data provider.
	 * Necessary as access to the data model and the data config needs casting from the generic one
	 * @return the sessions data provider
	 */
	protected SessionsDataProvider getSessionsDataProvider()
	{
		// The cast holds because the only provider ever passed to the constructor is a
		// SessionsDataProvider or null.
		return (SessionsDataProvider)dataProvider;
	}
	
	
	/**
	 * helper method which gives the concrete table configuration
	 * @return the SessionTableConfig
	 */
	protected TableConfiguration<PurePathSessionInfo> getTableConfiguration()
	{
		
		SessionsDataProvider dataProvider = getSessionsDataProvider();
		
		if (dataProvider != null)
		{
			SessionsDataModelConfig modelConfig = dataProvider.getDataModelConfig();
		
			if (modelConfig != null)
				return modelConfig.getTableConfiguration();
		}
		
		return null;
	}
	
	@Override
	protected void columnSortChanged(int currentColumnIndex, int direction) {
		TableColumnComponent.SortDirection sortDirection = convertDirection(direction);
		getTableConfiguration().setTableSorting(currentColumnIndex, sortDirection);
	}
		
	/**
	 * function for comparing two data objects on basis of a specific column
	 * @param column the column as base for the comparison
	 * @param data1 the first data object
	 * @param data2 the other data object
	 * @return a value less than, equal to, or greater than 0,
	 * 			describing the relation of the first operand to the second one
	 */
	@Override
	protected int compareData(int column, PurePathSessionInfo data1, PurePathSessionInfo data2) {
		// Comparison requires the stored configuration to be a SessionsTableConfig.
		// createDefaultDataModelConfig builds exactly that.
		SessionsTableConfig sessionConfig=(SessionsTableConfig) getTableConfiguration();
		return sessionConfig.compareUntyped(data1, data2, column);
	}
}
