/*
 * Fills one two-column table for an installed plugin bundle: an Id, Name, Provider, Version and
 * Description block for each plugin config in the bundle, each followed by a spacer, then the
 * install state and one row per resolved or missing dependency. Empty values are shown as "-"
 * through UiUtils.replaceEmpty.
 */
package com.dynatrace.diagnostics.client.details;

import com.dynatrace.diagnostics.client.domain.configuration.server.InstalledPluginSection;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.discovery.BundleRequirement;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class PluginConfigurationSummaryDetailsProvider extends SummaryDetailsProvider<InstalledPluginSection.BundleNode> {

	@Override
	protected boolean createMainDetails(InstalledPluginSection.BundleNode record) {
		// Returns false and builds nothing here; every row is made in createAdditionalDetails.
		return false;
	}

	@Override
	protected void createAdditionalDetails(InstalledPluginSection.BundleNode record, Composite parent) {

		List<PluginTypeConfig> pluginConfigs = record.getPluginConfigs();

		Composite table = createTable(parent, 2);
		createHeadline(table, "Plugin Details", 2);
		
		// A bundle with two plugin configs gives two blocks; an empty list skips straight to the
		// install state.
		for (PluginTypeConfig pluginTypeConfig : pluginConfigs) {
			createTableHeaderCell(table, "Id");
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getKey(), "-"));
			
			createTableHeaderCell(table, "Name");
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getName(), "-"));
			
			createTableHeaderCell(table, "Provider");
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getBundleVendor(), "-"));
			
			createTableHeaderCell(table, "Version");
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getBundleVersion().toString(), "-"));		
			
			createTableHeaderCell(table, "Description");
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getDescription(), "-"));		

			createHorizontalSpacer(table, 2);
		}
		
		createTableHeaderCell(table, "Install State");
		
		// No install state gives "-", resolved gives "Resolved", installed but not resolved gives
		// "Unresolved", and neither keeps "-". Resolved is checked first, so it wins when both
		// hold.
		String state = "-";
		BundleInstallState bundleInstallState = record.getBundleInstallState();
		if (bundleInstallState != null) {
			
			if (bundleInstallState.isResolved()) {
				state = "Resolved";
			} else {
				if (bundleInstallState.isInstalled()) {
					state = "Unresolved";
				}
			}
		}
		
		createTableDataCell(table, UiUtils.replaceEmpty(state, "-"));
		
		// Dependency rows need an install state and at least one non-null array; resolved ones
		// come before missing ones, and an empty array adds no rows.
		if (bundleInstallState != null && (bundleInstallState.getResolvedDependencies()!=null || bundleInstallState.getMissingDependencies()!=null)) {
			
			BundleRequirement[] resolvedDependencies;
			BundleRequirement[] unresolvedDependencies;
			
			if(bundleInstallState.getResolvedDependencies()!=null){
				resolvedDependencies = bundleInstallState.getResolvedDependencies();
				for(BundleRequirement bundleRequirement : resolvedDependencies){
					createTableHeaderCell(table, "Resolved dependency");
					createTableDataCell(table, UiUtils.replaceEmpty(bundleRequirement.getName(), "-"));
				}
			};
			
			if(bundleInstallState.getMissingDependencies()!=null){
				unresolvedDependencies = bundleInstallState.getMissingDependencies();
				for(BundleRequirement bundleRequirement : unresolvedDependencies){
					createTableHeaderCell(table, "Unresolved dependency");
					createTableDataCell(table, UiUtils.replaceEmpty(bundleRequirement.getName(), "-"));
				}
			};		
		}
	}

	
	
}
