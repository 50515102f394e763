/*
 * Sorts analytics table rows by handing comparisons and sort state to the table configuration
 * found in the data provider's data model config. That configuration is looked up again on every
 * call rather than cached. sort defers to the superclass and then forces a filter pass, through
 * the filter provider if one is set, otherwise through the data provider.
 */
package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.DataModelSorter;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

public class AnalyticsDataModelSorter<TDMT> extends DataModelSorter<TDMT> {
	private static final long serialVersionUID = -5720659584195688425L;
	private FilterProvider filterProvider;
	
	/**
	 * Leaves no data provider, so getTableConfiguration returns null.
	 */
	public AnalyticsDataModelSorter() {
		super(null);
	}
	
	public AnalyticsDataModelSorter(AnalyticsPortletDataProvider<?, ?, ?> dataProvider) {
		// Passing the same object twice means it serves as both data provider and filter provider.
		this(dataProvider, dataProvider);
	}

	public AnalyticsDataModelSorter(AnalyticsPortletDataProvider<?, ?, ?> dataProvider, FilterProvider filterProvider) {
		super((DataProviderInterface) dataProvider);

		// Starts from any sorting already stored in the table configuration, so a reopened table
		// keeps its order.
		TableConfiguration<?> tableConfiguration = getTableConfiguration();
		if (tableConfiguration != null) {
			setSortParameters(tableConfiguration);
		}
		this.filterProvider = filterProvider;
	}

	protected AnalyticsPortletDataProvider<?, ?, ?> getAnalyticsDataProvider() {
		// The cast holds because every constructor passes an analytics provider or null.
		return (AnalyticsPortletDataProvider<?, ?, ?>) dataProvider;
	}

	protected FilterProvider getFilterProvider() {
		return filterProvider;
	}

	protected TableConfiguration<?> getTableConfiguration() {
		AnalyticsPortletDataProvider<?, ?, ?> analyticsDataProvider = getAnalyticsDataProvider();
		if (analyticsDataProvider != null) {
			AnalyticsDataModelConfig<?> dataModelConfig = (AnalyticsDataModelConfig<?>) analyticsDataProvider.getDataModelConfig();
			if (dataModelConfig != null) {
				return dataModelConfig.getTableConfiguration();
			}
		}
		return null;
	}

	@Override
	protected void columnSortChanged(int columnIndex, int direction) {
		// Converts the int direction into the enum so the table configuration remembers the chosen
		// sort.
		TableColumnComponent.SortDirection sortDirection = convertDirection(direction);
		getTableConfiguration().setTableSorting(columnIndex, sortDirection);
	}
	
	@Override
	protected int compareData(int columnIndex, TDMT data1, TDMT data2) {
		TableConfiguration<?> tableConfiguration = getTableConfiguration();
		return tableConfiguration.compareUntyped(data1, data2, columnIndex);
	}
	
	protected void forceFilter() {
		FilterProvider filterProvider = getFilterProvider();
		if (filterProvider != null) {
			filterProvider.forceFilter();
		} else {
			AnalyticsPortletDataProvider<?,?,?> analyticsDataProvider = getAnalyticsDataProvider();
			if (analyticsDataProvider != null) {
				analyticsDataProvider.forceFilter();
			}
		}
	}
	
	@Override
	public void sort(int columnIndex, int direction) {
		super.sort(columnIndex, direction);
		// Filtering runs after sorting so the shown rows follow the new order.
		forceFilter();
	}
}
