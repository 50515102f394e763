/*
 * Groups series by host: monitor measures use the monitor host, and all other measure types use
 * the agent host.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset.splitter;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

public class SplitIntoHostDatasetStrategy extends AbstractSplitDatasetStrategy {

	@Override
	protected String getGroupingCriterion(ChartSeries<Double> series) {

		MeasureChartSource source = (MeasureChartSource) series.getSource();

		DisplaySourceInfo sourceInfo = source.getDisplayAgentInfo();

		// The empty initial value is always replaced by one of the two branches below.
		String host = "";

		if (MeasureType.MonitorMeasure == source.getMeasureType()) {
			host = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost);
		} else {
			host = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost);
		}

		// A null host is returned unchanged, so the base class leaves such series out of every
		// sub-dataset.
		return host;
	}

}
