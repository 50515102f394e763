/*
 * Adapts the memory dump provider to selective dumps by supplying the selective data model,
 * default table configs, a selective tasks overview provider and the Selective dump type. Before
 * handing off to the base showDumpContent, it records the dump being shown in the content table
 * config. Comparing dumps posts a request that adds a portlet of the selective compare type, with
 * the chosen dump list as its initial data.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpPortletConfig;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpTableConfig;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesOverviewDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;

import java.util.List;

public class SelectiveDumpDataProvider extends MemoryDumpDataProvider<SelectiveDumpDataModelConfig, SelectiveDumpDataModel> {

	private static final String PORTLET_TYPE_SELECTIVE_COMPARE = "com.dynatrace.diagnostics.portlets.memory.compare.selective.MemoryDumpCompareSelective";
	
	public SelectiveDumpDataProvider(
			PortletConfig<SelectiveDumpDataModelConfig> config) {
		super(config, null);		
	}

	@Override
	protected SchedulesOverviewDataProvider createSchedulesOverviewDataProvider(
			PortletConfig<SelectiveDumpDataModelConfig> portletConfig) {

		return new SelectiveMemoryDumpTasksOverviewDataProvider<SelectiveDumpDataModelConfig>(portletConfig, this);
	}

	@Override
	protected SelectiveDumpDataModelConfig createDefaultDataModelConfig() {
		
		// The content config must stay a SelectiveDumpTableConfig, because both showDumpContent
		// overloads cast it to that type.
		return new SelectiveDumpDataModelConfig(new MemoryDumpTableConfig(), new SelectiveDumpTableConfig());
	}

	@Override
	protected SelectiveDumpDataModel createDefaultDataModel(String identifier) {
		return new SelectiveDumpDataModel();
	}

	@Override
	protected MemoryDumpType getMemoryDumpType() {
		return MemoryDumpType.Selective;
	}

	@Override
	public String getDumpTitle(DumpSessionInfo dumpMainInfo) {
		ResourceDumpTableConfig resourceDumpTableConfig = getDataModelConfig().getResourceDumpTableConfig();
		// The title is the resource dump table's formatted column 0 value for this dump.
		return resourceDumpTableConfig.getFormattedValueForColumn(dumpMainInfo, 0);		
	}

	@Override
	public void showDumpContent(DumpSessionInfo dumpMainInfo) {

		// Set before delegating, so anything that reads the table config during the base call
		// already sees this dump.
		SelectiveDumpTableConfig tableConfig = (SelectiveDumpTableConfig)(getDataModelConfig().getContentTableConfig());
		tableConfig.setCurrentDump(dumpMainInfo);
		
		super.showDumpContent(dumpMainInfo);
	}
	
	@Override
	public void showDumpContent(List<DumpSessionInfo> dumpMainInfos)
	{		
		SelectiveDumpTableConfig tableConfig = (SelectiveDumpTableConfig) getDataModelConfig().getContentTableConfig();

		// A null or empty list clears the current dump. Otherwise only the first entry is
		// recorded, so with three dumps selected the table config knows only the first one.
		if (dumpMainInfos == null || dumpMainInfos.isEmpty()) 
			tableConfig.setCurrentDump(null);
		else 
			tableConfig.setCurrentDump(dumpMainInfos.get(0));
		
		super.showDumpContent(dumpMainInfos);
	}

	@Override
	protected void compareDumpContents(List<DumpSessionInfo> dumpMainInfos)
	{
		// Looks up the compare portlet type by its fixed name from the registry and wraps the
		// whole dump list in a one-element array as the new portlet's initial data.
		PortletTypeInterface referencesType = PortletTypeRegistry.getInstance().getPortletType(PORTLET_TYPE_SELECTIVE_COMPARE);
		final Object[] initData = new Object[]{ dumpMainInfos };

		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(referencesType);
		request.setInitialData(initData);
		request.setSourceReference(getPortletConfig().getSourceReference());
		// The initializer casts the config it is given to MemoryDumpPortletConfig and turns off
		// its session reference requirement.
		request.setPortletConfigInitializer(new AddPortletToDashboardRequest.PortletConfigInitializer()
		{
			@Override
			public void initialize(PortletConfig<?> config)
			{
				MemoryDumpPortletConfig<?> configTask = (MemoryDumpPortletConfig<?>)config;
				configTask.setRequiresSessionReference(false);
			}
		});
		postRequest(request, null);
	}

	@Override
	protected String[] getCustomMatches() {
		// A single match string: the Selective dump type's string form.
		return new String[] { MemoryDumpType.Selective.toString() };
	}	
}
