/*
 * Helpers that clear one kind of metric group from a plugin project's plugin XML after asking the
 * user. If any groups of that kind exist, a warning dialog with a don't-show-again option is
 * shown. A dialog result of 1 returns false and leaves the groups untouched. Otherwise every group
 * of that kind is removed and true is returned.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.pde.AgentMetricGroupExtension;
import com.dynatrace.diagnostics.pde.MonitorMetricGroupExtension;
import com.dynatrace.diagnostics.pde.PluginProject;

public class PdeUtil {

	public static boolean confirmRemoveOfMonitorMetricGroups(PluginProject project) {
		// With no monitor metric groups, no dialog appears and the method returns true without
		// removing anything.
		if (project.getPluginXml().getMonitorMetricGroupExtensions().size() > 0) {
			if (1 == DialogCenter.openDontShowAgainWarningDialog(Client.getShell(), "PluginDeleteMetricGroups",
					"This will change the plugin type and remove all currently configured Metric Groups and Metrics. Are you sure?", true)) {
				return false;
			}
		}
		// delete all metricgroups
		for (MonitorMetricGroupExtension metricGroupExt : project.getPluginXml().getMonitorMetricGroupExtensions()) {
			project.getPluginXml().removeMonitorMetricGroup(metricGroupExt);
		}
		return true;
	}

	public static boolean confirmRemoveOfAgentMetricGroups(PluginProject project) {
		// With no agent metric groups, no dialog appears and the method returns true without
		// removing anything.
		if (project.getPluginXml().getAgentMetricGroupExtensions().size() > 0) {
			if (1 == DialogCenter.openDontShowAgainWarningDialog(Client.getShell(), "PluginDeleteMetricGroups",
					"This will change the plugin type and remove all currently configured Metric Groups and Metrics. Are you sure?", true)) {
				return false;
			}
		}
		// delete all metricgroups
		for (AgentMetricGroupExtension agentMetricGroupExtension : project.getPluginXml().getAgentMetricGroupExtensions()) {
			project.getPluginXml().removeAgentMetricGroup(agentMetricGroupExtension);
		}
		return true;
	}

}
