/*
 * Chooses a dataset-splitting strategy from a split mode and runs it. split reads the mode from
 * the parent's split configuration. create maps AgentGroup, AgentHost, AgentName and PerSeries
 * each to a new strategy instance, and that strategy's createSubDataset produces the result.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset.splitter;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.server.shared.SplitConfig;

import java.util.List;

public final class SplitDatasetStrategyFactory {

	private SplitDatasetStrategyFactory(){

	}

	public static SplitDatasetStrategy create(SplitConfig.SplitMode mode) {

	    SplitDatasetStrategy strategy = null;

	    // Each call builds a fresh strategy; any mode not listed here leaves strategy null, and
	    // null is returned.
	    switch (mode) {
		   case AgentGroup:
			  strategy = createSplitIntoAgentGroupStragegy();
			  break;
		   case AgentHost:
			  strategy = createSplitIntoHostStragegy();
			  break;
		   case AgentName:
			  strategy = createSplitIntoAgentNameStragegy();
			  break;
		   case PerSeries:
			  strategy = createSplitIntoSingleSeriesStrategy();
			  break;
		   default:
			  break;
	    }

	    return strategy;
    }

	/**
	 * Convenience entry point: the parent's own configuration decides how it is split.
	 */
	public static List<ChartSeriesDataset> split(ChartSeriesDataset parent) {
		SplitConfig.SplitMode splitMode = parent.getConfig().getSplitConfig().getMode();
		return create(splitMode).createSubDataset(parent);
    }

	public static SplitDatasetStrategy createSplitIntoHostStragegy() {
		return new SplitIntoHostDatasetStrategy();
	}

	public static SplitDatasetStrategy createSplitIntoAgentGroupStragegy() {
		return new SplitIntoAgentGroupDatasetStrategy();
	}

	public static SplitDatasetStrategy createSplitIntoAgentNameStragegy() {
		return new SplitIntoAgentNameDatasetStrategy();
	}

	public static SplitDatasetStrategy createSplitIntoSingleSeriesStrategy() {
		return new SplitIntoSingleSeriesDatasetStrategy();
	}

}
