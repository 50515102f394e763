/*
 * Repairs a list of chart source configurations in which dynamic entries point by parent ID to a
 * non-dynamic entry that is absent. fixupLostParents indexes the non-dynamic entries by UUID,
 * collects the missing parent IDs and appends one hidden parent built from a child for each,
 * reporting whether the list changed. createParentCopy clones the child through save and restore,
 * turns it into a non-dynamic entry with the parent's UUID, chooses a grouping from what the
 * child's measure identifier shows, and points it at the parent measure.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChartConfigurationFixup {

	// adds dashboard chart elements that refer to parent measures, if required parent chart element is missing
	// returns true if dashboard configuration was modified
	public static boolean fixupLostParents(List<ChartSourceConfiguration> chartSources) {
		 // find measures that are referred by dynamic measures by their UUIDs
		Map<UUID, ChartSourceConfiguration> regularIdConfig = New.HashMap();
		for (ChartSourceConfiguration currentConfig : chartSources) {
			// Dynamic entries are never valid parents, so only non-dynamic ones are indexed.
			if (currentConfig.isDynamic()) continue;
			regularIdConfig.put(currentConfig.getUuid(), currentConfig);
		}

		// collect those whose parents were not found
		Map<UUID, ChartSourceConfiguration> missingParents = New.HashMap();
		for (ChartSourceConfiguration currentConfig : chartSources) {
			if (currentConfig.isDynamic() && (currentConfig.getParentID() != null)) {
				UUID parentConfigId = currentConfig.getParentID();
				if (!regularIdConfig.containsKey(parentConfigId)) {
					// Keyed by parent ID, so several children of one missing parent produce one
					// entry, and the last such child becomes the template for the parent.
					missingParents.put(parentConfigId, currentConfig);
				}
			}
		}

		if (missingParents.isEmpty()) {
			return false;
		}

		// add missing parents
		for (Map.Entry<UUID, ChartSourceConfiguration> mp : missingParents.entrySet()) {
			ChartSourceConfiguration parentConfiguration = createParentCopy(mp.getValue());
			// The caller's list is changed in place and must support add.
			chartSources.add(parentConfiguration);
		}
		return true;
	}

	private static ChartSourceConfiguration createParentCopy(ChartSourceConfiguration dynamicChildConfiguration) {
		ChartSourceConfiguration parentConfiguration = new ChartSourceConfiguration();
		// Saving and restoring the child's state gives an independent copy that is then altered
		// into the parent.
		parentConfiguration.restoreState(dynamicChildConfiguration.saveState());
		parentConfiguration.setDynamic(false);
		parentConfiguration.setUuid(dynamicChildConfiguration.getParentID());
		parentConfiguration.setParentID(null);
		// The added parent stays hidden, and setFetchAllAttachedDynamicMeasures makes it load
		// every dynamic measure attached to it.
		parentConfiguration.setVisible(false);
		UmiChartSource umiChartSource = (UmiChartSource) parentConfiguration.getChartSource();
		umiChartSource.setParentConfigurationId(dynamicChildConfiguration.getParentID());
		umiChartSource.setFetchAllAttachedDynamicMeasures(true);

		// add corresponding displayInfo
		umiChartSource.setDisplayAgentInfo(new DisplaySourceInfo());

		// precise description of measure
		UmiChartSource childChartSource = (UmiChartSource) dynamicChildConfiguration.getChartSource();
		LightweightUniqueMeasureIdentifier childLightweightUmi = childChartSource.getLightweightUniqueMeasureIdentifier();
		boolean childShowsAgentHost = isMeaningfulValue(childLightweightUmi.getAgentHost());
		boolean childShowsAgentName = isMeaningfulValue(childLightweightUmi.getAgentName());
		boolean childShowsApplication = isMeaningfulValue(childLightweightUmi.getApplication());
		List<String> splittings = TransactionConfigurationUtils.convertTagsToSplittings(childLightweightUmi.getTags());

		// Grouping follows the most specific detail the child shows: host and agent name give two
		// levels; otherwise host, agent name, application, then the first splitting tag. A child
		// with only "-" values and no splittings leaves the grouping unset.
		if (childShowsAgentHost && childShowsAgentName) {
			// additional level grouping
			umiChartSource.setGroupingCriterion1("AgentHost");
			umiChartSource.setGroupingCriterion2("AgentName");
		} else if (childShowsAgentHost) {
			umiChartSource.setGroupingCriterion1("AgentHost");
		} else if (childShowsAgentName) {
			umiChartSource.setGroupingCriterion1("AgentName");
		} else if (childShowsApplication) {
			umiChartSource.setGroupingCriterion1("Application");
		} else if (splittings != null && !splittings.isEmpty()) {
			umiChartSource.setGroupingCriterion1("BTSP1");
		}

		// precise UMI of distinct measure
		UniqueMeasureIdentifierInterface origin = childLightweightUmi.toUMI();
		// The child's measure identifier is lifted to its parent so the chart covers all sources
		// and not only the child's one.
		UniqueMeasureIdentifierInterface parentUmiAllSources = origin.createParent();
		LightweightUniqueMeasureIdentifier parentLightweightUmiAllSources = LightweightUniqueMeasureIdentifier.create(
				parentUmiAllSources.getSystemId(), parentUmiAllSources.getMeasureReference());		
		umiChartSource.setLightweightUniqueMeasureIdentifier(parentLightweightUmiAllSources);
		return parentConfiguration;
	}

	private static boolean isMeaningfulValue(String str) {
		// Null, empty and "-" all count as no value.
		return !(str == null || str.isEmpty() || "-".equals(str));
	}

}
