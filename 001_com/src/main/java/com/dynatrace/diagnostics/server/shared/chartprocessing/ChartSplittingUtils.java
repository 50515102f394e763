package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.SplitConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartSplittingUtils {

	/**
	 * Applies the given split mode to a charts data source configurations by setting the proper 2nd grouping criterion.
	 * 
	 * @param chartConfig
	 *            the chart configuration to adjust
	 * @param splitMode
	 *            the split mode
	 */
	public static void applyGroupingForSplitMode(ChartConfiguration chartConfig, SplitConfig.SplitMode splitMode) {
		applyGroupingForSplitMode(chartConfig, resolveGroupingForSplitMode(splitMode));
	}

	/**
	 * Applies the given split mode to a charts data source configurations by setting the proper 2nd grouping criterion.
	 * Dynamic sources are kept unchanged.
	 * 
	 * @param chartConfig
	 *            the chart configuration to adjust
	 * @param groupingCriterion
	 *            the grouping criterion to add as a split
	 */
	public static void applyGroupingForSplitMode(ChartConfiguration chartConfig, String groupingCriterion) {

		// The list is read before clear() so its entries can be re-added; entries whose source is
		// not a UmiChartSource are dropped from the configuration.
		List<ChartSourceConfiguration> copyOfchartSourceConfigurations = chartConfig.getChartSourceConfigurations()
				.getReadonlyList();
		chartConfig.getChartSourceConfigurations().clear();

		for (ChartSourceConfiguration originalSourceConfig : copyOfchartSourceConfigurations) {
			if (originalSourceConfig.getChartSource() instanceof UmiChartSource) {
				UmiChartSource chartSource = (UmiChartSource) originalSourceConfig.getChartSource();

				// Is this a dynamic source which is expanded and should only be displayed?
				if (!originalSourceConfig.isDynamic()) {
					// A split equal to the first grouping criterion clears the second one instead
					// of grouping by the same criterion twice; a null criterion also clears it.
					if (groupingCriterion != null && groupingCriterion.equals(chartSource.getGroupingCriterion1())) {
						chartSource.setGroupingCriterion2(null);
					} else {
						chartSource.setGroupingCriterion2(groupingCriterion);
					}

					// Now there is just one source which contains all series -> add it
					chartConfig.getChartSourceConfigurations().add(originalSourceConfig);
				} else {
					// This is an expanded source
					chartConfig.getChartSourceConfigurations().add(originalSourceConfig);
				}
			}
		}
	}

	/**
	 * A null mode, or one with no case here, yields null, which removes the second grouping when
	 * applied.
	 */
	public static String resolveGroupingForSplitMode(SplitConfig.SplitMode splitMode) {
		String groupingCriterion = null;
		if (splitMode != null) {
			switch (splitMode) {
				case AgentGroup:
					groupingCriterion = "AgentGroup";
					break;
				case AgentHost:
					groupingCriterion = "AgentHost";
					break;
				case AgentName:
					groupingCriterion = "AgentName";
					break;
				case Application:
					groupingCriterion = "Application";
					break;
				case AgentInstance:
					groupingCriterion = "AgentOrMonitor";
					break;
				default:
					break;
			}
		}
		return groupingCriterion;
	}

	/**
	 * Extracts a map between the tag of a series to its label
	 * @param chartConfig
	 */
	public static Map<String, String> extractTagToLabelMap(ChartConfiguration chartConfig) {
		Map<String, String> tagToLabel = new HashMap<String, String>();
		for (ChartSourceConfiguration sourceConfig : chartConfig.getChartSourceConfigurations()) {
			if (!sourceConfig.isDynamic()) { // We skip here because we handle each series separately. The tagToLabel for single series are not needed since they are already created with the labels from tagsToLabel
				// Every non-dynamic source must be a UmiChartSource, or this cast throws
				// ClassCastException.
				UmiChartSource umiSource = (UmiChartSource) sourceConfig.getChartSource();
				Map<String, String> tagsToLabel = umiSource.getTagToLabelTranslationMap();
				if (tagsToLabel != null) {
					// When a tag appears in several sources, the label from the later source wins.
					tagToLabel.putAll(tagsToLabel);
				}
			}
		}
		return tagToLabel;
	}
}
