/*
 * Shows a plugin project's details in a two-column table. Regular projects take id, name,
 * provider, version and description from the PluginTypeConfig the project generates. Metric group
 * projects instead take id and name from the representing metric group extension in the plugin
 * XML, provider and version from the manifest, and show no description. A Directory row is added
 * only when the project has a base directory.
 */
package com.dynatrace.diagnostics.client.details;

import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pde.Extension;
import com.dynatrace.diagnostics.pde.PluginManifest;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.widgets.Composite;

public class PluginProjectSummaryDetailsProvider extends SummaryDetailsProvider<PluginProject> {

	@Override
	protected boolean createMainDetails(PluginProject record) {
		// Returns false and builds nothing here; all rows come from createAdditionalDetails.
		return false;
	}

	@Override
	protected void createAdditionalDetails(PluginProject record, Composite parent) {

		// Generated before the branching, but its values are read only for projects that are not
		// metric group projects.
		PluginTypeConfig pluginTypeConfig = record.generatePluginTypeConfig(null);

		Composite table = createTable(parent, 2);
		createHeadline(table, "Plugin Details", 2);
		createTableHeaderCell(table, "Id");
		
		// The Id and Name values fall back to "-" when no representing extension exists.
		if (record.isMetricGroupProject()) {
			Extension representingMetricGroupExtension = record.getPluginXml().getRepresentingMetricGroupExtension();
			if(representingMetricGroupExtension != null){
				createTableDataCell(table, UiUtils.replaceEmpty(representingMetricGroupExtension.getId(), "-"));
			} else {
				createTableDataCell(table, "-");
			}
		} else {
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getKey(), "-"));
		}

		createTableHeaderCell(table, "Name");

		if (record.isMetricGroupProject()) {
			
			// Same lookup as for the Id row; a missing extension again gives "-".
			Extension representingMetricGroupExtension = record.getPluginXml().getRepresentingMetricGroupExtension();
			if(representingMetricGroupExtension != null){
				createTableDataCell(table, UiUtils.replaceEmpty(representingMetricGroupExtension.getName(), "-"));
			} else {
				createTableDataCell(table, "-");
			}

		} else {
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getName(), "-"));
		}

		createTableHeaderCell(table, "Provider");

		if (record.isMetricGroupProject()) {
			// Vendor and version for metric group projects are read straight from the manifest
			// entries, and a missing or empty entry shows "-".
			createTableDataCell(table, UiUtils.replaceEmpty(record.getPluginManifest().get(PluginManifest.BUNDLE_VENDOR),"-"));
		} else {
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getBundleVendor(), "-"));
		}

		createTableHeaderCell(table, "Version");

		if (record.isMetricGroupProject()) {
			createTableDataCell(table, UiUtils.replaceEmpty(record.getPluginManifest().get(PluginManifest.BUNDLE_VERSION), "-"));
		} else {
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getBundleVersion().toString(), "-"));
		}

		// Metric group projects get no Description row, so their table is one row shorter.
		if (!record.isMetricGroupProject()) {
			createTableHeaderCell(table, "Description");
			createTableDataCell(table, UiUtils.replaceEmpty(pluginTypeConfig.getDescription(), "-"));
		}

		// The row is skipped when there is no base directory; otherwise the absolute path is
		// shown.
		if (record.getBaseDir() != null) {
			createTableHeaderCell(table, "Directory");
			createTableDataCell(table, UiUtils.replaceEmpty(record.getBaseDir().getAbsolutePath(), "-"));
		}
	}
}
