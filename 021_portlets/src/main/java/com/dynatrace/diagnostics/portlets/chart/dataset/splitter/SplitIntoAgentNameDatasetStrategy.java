/*
 * Groups series by the agent name found in their display source info, and puts series without an
 * agent name under an empty-string key.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset.splitter;

import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

public class SplitIntoAgentNameDatasetStrategy extends AbstractSplitDatasetStrategy {

	@Override
	protected String getGroupingCriterion(ChartSeries<Double> series) {

		MeasureChartSource source = (MeasureChartSource) series.getSource();

		DisplaySourceInfo sourceInfo = source.getDisplayAgentInfo();

		String agentName = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentName);

		// Mapped to an empty key rather than left null, so the base class keeps these series in a
		// group instead of dropping them.
		if (agentName == null) {
			agentName = "";
		}

		return agentName;
	}

}
