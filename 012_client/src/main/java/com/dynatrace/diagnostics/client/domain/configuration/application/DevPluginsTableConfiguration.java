/*
 * Supplies cell values and the column layout for a table of plugin projects, one row per
 * PluginProject. Rows are handled in two ways. Metric-group projects take their name from the
 * manifest and their type from the representing extension point. Other projects take their name
 * from the plugin config and their type from the joined role names. The status column combines the
 * load, build and test results into one comma-separated string.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.pde.Extension;
import com.dynatrace.diagnostics.pde.PluginManifest;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.RoleExtension;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.text.SimpleDateFormat;
import java.util.List;

public class DevPluginsTableConfiguration extends TableConfiguration<PluginProject> {

	private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * These indices must follow the order of the setColumn calls in initializeColumns, so
	 * reordering one requires reordering the other.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_TYPE = 1;
	private static final int COLUMN_STATE = 2;
	private static final int COLUMN_PLUGIN_PATH = 3;

	@Override
	public Object getValueForColumn(PluginProject record, int columnIndex) {
		if (columnIndex == COLUMN_NAME) {
			// A missing manifest bundle name shows as an empty cell instead of null.
			if (record.isMetricGroupProject()) {
				String name = record.getPluginManifest().get(PluginManifest.BUNDLE_NAME);
				return name != null ? name : "";
			}
			return record.getPluginXml().getPluginConfig().getName();
		} else if (columnIndex == COLUMN_TYPE) {
			if (record.isMetricGroupProject()) {
				Extension representingMetricGroupExtension = record.getPluginXml().getRepresentingMetricGroupExtension();
				if (representingMetricGroupExtension != null) {
					// Only these two extension points produce a label; any other point, or no
					// representing extension, yields "".
					if ("com.dynatrace.diagnostics.pdk.agentmetricgroup".equals(representingMetricGroupExtension.getPoint())) {
						return "Agent Metric Group Plugin";
					} else if ("com.dynatrace.diagnostics.pdk.monitormetricgroup".equals(representingMetricGroupExtension.getPoint())) {
						return "Monitor Metric Group Plugin";
					}
				}
				return "";
			}
			return getTypes(record.getPluginXml().getRoles());
		} else if (columnIndex == COLUMN_STATE) {
			return getState(record);
		} else if (columnIndex == COLUMN_PLUGIN_PATH) {
			return record.getBaseDir().getAbsolutePath();
		}
		// Fallback for an index outside the four columns: the record's class name, or "" when the
		// record is null.
		return (record != null ? record.getClass().toString() : "");
	}

	/**
	 * Builds the status text part by part, putting ", " only between parts. For example, status
	 * LOAD_FAILED with a null build date and a null test date gives "Loading failed". Status
	 * TEST_FAILED with a null build date gives "Test failed".
	 */
	private String getState(PluginProject project) {
		StringBuffer buf = new StringBuffer();
		PluginProject.Status status = project.getStatus();
		if (status == PluginProject.Status.LOAD_FAILED) {
			buf.append("Loading failed");
		}

		// A build date whose epoch time is 0 is treated as a build failure, the same as
		// COMPILATION_FAILED. A null date adds nothing.
		if (status != PluginProject.Status.COMPILATION_FAILED && (project.getBuildDate() == null || project.getBuildDate().getTime() != 0)) {
			if (project.getBuildDate() != null) {
				if (buf.length() != 0) buf.append(", ");
				buf.append("Built");
				buf.append(": ");
				buf.append(FORMAT_DATE.format(project.getBuildDate()));
			}
		} else {
			if (buf.length() != 0) buf.append(", ");
			buf.append("Build failed");
		}

		// Same rule for tests: TEST_FAILED or a zero-time test date gives "Test failed", and a
		// null date adds nothing.
		if (status != PluginProject.Status.TEST_FAILED && (project.getTestDate() == null || project.getTestDate().getTime() != 0)) {
			if (project.getTestDate() != null) {
				if (buf.length() != 0) buf.append(", ");
				buf.append("Tested");
				buf.append(": ");
				buf.append(FORMAT_DATE.format(project.getTestDate()));
			}
		} else {
			if (buf.length() != 0) buf.append(", ");
			buf.append("Test failed");
		}

		return buf.toString();
	}

	/**
	 * Joins role names with commas, so roles A and B give "A,B". A null or empty list gives "".
	 */
	private String getTypes(List<RoleExtension> pluginRoles) {
		StringBuilder sb = new StringBuilder();
		if (pluginRoles != null) {
			for (RoleExtension pluginRole : pluginRoles) {
				sb.append(pluginRole.getName());
				sb.append(",");
			}
			// Removes the trailing comma left by the loop. The guard skips this when there were no
			// roles.
			if (sb.length() >= 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb.toString();
	}

	/**
	 * Registers the table under its internal name "DevPlugins", passing 0 as the second parameter.
	 */
	protected void initializeTable() {
		setTableParameters(getInternalTablename(), 0);
	}

	protected String getInternalTablename() {
		return "DevPlugins";
	}

	@Override
	protected void initializeColumns() {
		setColumn("Plugin", 250, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn("Types", 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn("Status", 220, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn("Path", 220, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
	}

}
