/*
 * Adapts the transaction grouping analyzer to visits. It takes the application config both through
 * the base constructor and through setApplicationProfileConfig, offers a shorter group check, and
 * opts out of node-info analysis.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExtendedStatCounter2;
import com.dynatrace.diagnostics.core.realtime.analyzers.MetricGroupContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.TransactionGroupingAnalyzer;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

import java.util.Collection;
import java.util.List;

public class RealtimeBusinessVisitGroupingAnalyzer extends TransactionGroupingAnalyzer {

	public RealtimeBusinessVisitGroupingAnalyzer(MetricGroupContext context, ApplicationConfig appCfg) {
		super(context, appCfg);
		setApplicationProfileConfig(appCfg);
	}

	public List<ExtendedStatCounter2> checkTransactionsGroups(UniqueMeasureIdentifier id, double firstValue, double secondValue, String profileName) {
		// Fixes the two trailing arguments of the base group check at zero.
		return super.checkTransactionsGroups(id, firstValue, secondValue, profileName, 0, 0);
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		// Node info is never analyzed here, and the default measures for node info are null rather
		// than an empty collection.
		return false;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo,
			boolean checkMaxMetrics) {
		return null;
	}

}
