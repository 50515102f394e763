/*
 * Supplies the selective comparison portlet with two parts. One is a data model config built from
 * a new selective table config, chart config and content filter. The other is a selective data
 * model whose filter operations report back to this provider, so listeners learn of changes
 * through fireDumpDataModelChanged.
 */
package com.dynatrace.diagnostics.portlets.memory.compare.selective;

import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareChartConfig;
import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareDataModel;
import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareDataModelConfig;
import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareDataProvider;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;

public class MemoryDumpCompareSelectiveDataProvider extends MemoryDumpCompareDataProvider {

	
	public MemoryDumpCompareSelectiveDataProvider(PortletConfig<MemoryDumpCompareDataModelConfig> config) {
		super(config);
	}
	
	@Override
	protected MemoryDumpCompareSelectiveDataModelConfig createDefaultDataModelConfig() {
		return new MemoryDumpCompareSelectiveDataModelConfig(new MemoryDumpCompareSelectiveTableConfig(), new MemoryDumpCompareChartConfig(),new MemoryDumpContentFilter());
	}
	

	@Override
	protected MemoryDumpCompareDataModel createDefaultDataModel(String identifier) {
		return new MemoryDumpCompareSelectiveDataModel() {
			public void applyFilter(String filter) {
				// An unchanged filter returns early, with no re-filter and no change event.
				// Otherwise the new filter is applied, then the rows are filtered with the
				// resource dump table configuration from the provider's current data model config.
				if(hasEqualFilter(filter)){
					/* there is no difference */
					return;
				} else {
					super.applyFilter(filter);
				}	
				ResourceDumpTableConfig tableConfiguration = MemoryDumpCompareSelectiveDataProvider.this.getDataModelConfig().getResourceDumpTableConfig();
				filter(tableConfiguration);
				MemoryDumpCompareSelectiveDataProvider.this.fireDumpDataModelChanged();	
			};
			
			@Override
			public void clearFilter() {											
				// Clearing always fires a change event, whether or not a filter was set.
				super.clearFilter();
				MemoryDumpCompareSelectiveDataProvider.this.fireDumpDataModelChanged();	
			}
		};
	}
}
