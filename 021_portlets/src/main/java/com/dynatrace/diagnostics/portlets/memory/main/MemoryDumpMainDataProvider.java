/*
 * Data provider of the main memory dump portlet. It creates the default dump table and content
 * configs and a tasks overview provider bound to itself. It also creates a data model whose filter
 * changes re-filter the dump table and notify listeners. New dumps are requested as Total, with
 * the optimize flag taken from the portlet config. Comparison records can be drilled into to open
 * the content of their dump.
 */
package com.dynatrace.diagnostics.portlets.memory.main;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.memory.DumpClassComparisonRecord;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpTableConfig;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesOverviewDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.shared.request.CreateMemoryDumpRequest;

/**
 * Provides the view with controller logic and data. Main memory dump portlet.
 * 
 * Uses MemoryDumpTableConfig to configure default columns.
 * For changing and adding table columns change
 * MemoryDumpTableConfig -> ResourceDumpTableConfig
 * 
 *
 */
public class MemoryDumpMainDataProvider extends MemoryDumpDataProvider<MemoryDumpMainDataModelConfig, MemoryDumpMainDataModel> {
	
	/**
	 * Constructor.
	 * 
	 * @param portletConfig  configuration of host portlet
	 */
	public MemoryDumpMainDataProvider(PortletConfig<MemoryDumpMainDataModelConfig> portletConfig) {
		super(portletConfig, null);
	}
	
	protected MemoryDumpMainPortletConfig getMemoryDumpMainPortletConfig() {
		// The cast requires the portlet config given to the constructor to be a
		// MemoryDumpMainPortletConfig. Any other type throws ClassCastException.
		return (MemoryDumpMainPortletConfig)getPortletConfig();
	}

	@Override
	protected SchedulesOverviewDataProvider createSchedulesOverviewDataProvider(
			PortletConfig<MemoryDumpMainDataModelConfig> portletConfig) {
		return new MainMemoryDumpTasksOverviewDataProvider<MemoryDumpMainDataModelConfig>(portletConfig, this);
	}

	@Override
	protected MemoryDumpMainDataModelConfig createDefaultDataModelConfig() {
		return new MemoryDumpMainDataModelConfig(new MemoryDumpTableConfig(), new MemoryDumpContentTableConfig());
	}

	@Override
	protected MemoryDumpMainDataModel createDefaultDataModel(String identifier) {
		return new MemoryDumpMainDataModel() {
			@Override
			public void applyFilter(String newFilter) {
				// An unchanged filter returns early and skips both the re-filtering and the change
				// event.
				if (hasEqualFilter(newFilter)) {
					return;
				}
				
				// UI Binding
				super.applyFilter(newFilter);
				// Order matters here: the base filter is stored first, then the rows are filtered
				// against the table config, and only then are listeners told, so they see filtered
				// data.
				final ResourceDumpTableConfig tableConfiguration = MemoryDumpMainDataProvider.this.getDataModelConfig().getResourceDumpTableConfig();
				
				filter(tableConfiguration);
				
				MemoryDumpMainDataProvider.this.fireDumpDataModelChanged();
			};
			
			@Override
			public void clearFilter() {
				// UI Binding
				super.clearFilter();
				
				// The change event fires on every clear, even when no filter was set.
				MemoryDumpMainDataProvider.this.fireDumpDataModelChanged();
			}
		};
	}
	
	@Override
	protected MemoryDumpType getMemoryDumpType() {
		return MemoryDumpType.Total;
	}

	@Override
	protected CreateMemoryDumpRequest createMemoryDumpRequest(MemoryDumpType memoryDumpType, AgentInfo agentInfo) {
		CreateMemoryDumpRequest request = super.createMemoryDumpRequest(memoryDumpType, agentInfo);
		// The base request is built first, and only the optimize flag from the main portlet config
		// is added on top.
		request.setOptimize(getMemoryDumpMainPortletConfig().isOptimize());
		return request;
	}
	
	@Override
	public String getDumpTitle(DumpSessionInfo dumpMainInfo) {
		// The title is the formatted value of column 0 of the resource dump table.
		return getDataModelConfig().getResourceDumpTableConfig().getFormattedValueForColumn(dumpMainInfo, 0);
	}

	@Override
	protected String[] getCustomMatches() {
		// Both Total and TotalWithReferences dumps count as matches, although new dumps are
		// requested as Total.
		return new String[] { MemoryDumpType.Total.toString(), MemoryDumpType.TotalWithReferences.toString() };
	}

	/**
	 * Shows the content of the dump the given {@link DumpClassComparisonRecord} belongs to.
	 * @param compareRecord the record whose dump is shown
	 */
	public void drillDownToDump(DumpClassComparisonRecord compareRecord) {
		showDumpContent(compareRecord.getDumpMainInfo());
	}
}
