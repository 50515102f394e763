/*
 * Applies business transaction analysis to whole visits, with VISIT as the service context.
 * Measures built for a visit carry no agent identity and cover all agent groups. Visits are never
 * split intelligently, and the visit start serves as the transaction start time.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.BusinessTransactionAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.MetricGroupContext;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Map;

public class RealtimeBusinessVisitAnalyzer extends BusinessTransactionAnalyzer<VisitInterface> {

	public RealtimeBusinessVisitAnalyzer(MetricGroupContext context, ApplicationConfig appCfg) {
		super(context, appCfg, ServiceContext.VISIT);
	}
	
	@Override
	protected void initQueryMeasure(UniqueMeasureIdentifierInterface id, VisitInterface t, boolean group, boolean singleGroup) {
		id.getMeasureReference().setAgentName("-");
		id.getMeasureReference().setAgentHost("-");
		// Only a single-group query is tied to the visit's application name; otherwise the
		// application is left as the "-" placeholder, like the agent name and host.
		if (singleGroup) {
			id.getMeasureReference().setApplication(t.getApplication().getName());
		} else {
			id.getMeasureReference().setApplication("-");
		}
		id.getMeasure().setFirstSourceGroupIdUnSynced(ClientServerConstants.ALL_AGENT_GROUPS);
	}

	@Override
	public TransactionSplitter.State processIntelligentSplitting(String transactionName, String measureID, TransactionConfigReference ref, Map<String, Object> params, String[] transactionElements, String[] transactionSplitViolations) {
		// Every transaction is accepted as ok, so no split checks or violations are produced for
		// visits.
		return TransactionSplitter.State.ok;
	}
	
	@Override
	protected long getStartTime(VisitInterface t) {
		return t.getStart();
	}
	
}
