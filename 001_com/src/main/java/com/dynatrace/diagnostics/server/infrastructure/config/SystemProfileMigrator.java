/*
 * Upgrades an application config saved before the 6.5.0 release by rewriting the descriptions of
 * three incident rules, each found by its name. It reports whether any rule was changed.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.global.IncidentRuleDescriptions;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.modern.Version;

public class SystemProfileMigrator {

	public boolean migrate(ApplicationConfig appConfig, Version oldVersion) {

		boolean modified = false;
		// Versions not below 6.5.0 skip the migration and return false.
		if (oldVersion.isVersionLess(Version.version_6_5_0_release)) {
			// modify incident rules
			IncidentRuleConfigContainer incidentRules = appConfig.getIncidentRuleConfigs();
			if (incidentRules != null) {
				RuleConfigReference hostMemoryUnhealthyRule = incidentRules.get("Host Memory Unhealthy");
				RuleConfigReference hostDiskUnhealthyRule = incidentRules.get("Host Disk Unhealthy");
				RuleConfigReference lowCollectorDiskSpaceRule = incidentRules.get("Low Collector Disk Space");

				// The non-short-circuit |= lets each later rule still be updated after an earlier
				// one succeeded. If only one of the three rules exists, the result is still true.
				modified |= updateRuleDescription(hostMemoryUnhealthyRule, IncidentRuleDescriptions.HOST_MEMORY_UNHEALTHY);
				modified |= updateRuleDescription(hostDiskUnhealthyRule, IncidentRuleDescriptions.HOST_DISK_UNHEALTHY);
				modified |= updateRuleDescription(lowCollectorDiskSpaceRule,
						IncidentRuleDescriptions.COLLECTOR_LOW_DISK_SPACE_ID);
			}
		}

		return modified;
	}

	private boolean updateRuleDescription(RuleConfigReference ruleConfigReference, String description) {
		if (ruleConfigReference == null) {
			return false;
		}

		// Edits go to a modification copy that takes effect only through commitNewDataObject. A
		// null copy means nothing is changed, and false is returned.
		RuleConfig ruleConfig = ruleConfigReference.getNewDataObjectForModification();
		if (ruleConfig != null) {
			ruleConfig.setDescription(description);
			ruleConfigReference.commitNewDataObject(ruleConfig);
			return true;
		}

		return false;
	}
}
