/*
 * Books CICS transaction measures for execution path nodes that carry a CICS transaction
 * attachment. analyzeNode checks the node, reads the transaction id and call type from the
 * attachment and the LPAR and job name from the tag agent's properties, then hands them to
 * recordTransaction. recordTransaction stores a booking key and the node in fields, refines the
 * matcher's query measure and runs matchAgentMeasures. matchMeasure, reached through
 * matchCallback, reads those two fields to book a time. getDefaultMeasures instead builds one
 * measure per CICS metric of a metric group from node info alone.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.CicsTransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.sdk.string.RegExSupport;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This analyzer books CICS transaction measures for execution path nodes
 * that carry a CICS transaction attachment.
 */
public final class CicsTransactionAnalyzer extends MeasureAnalyzer {
	/**
	 * The measure lookup used by this analyzer. 
	 */
	private final MeasureMatcher2<CicsTransactionMeasure> cicsMeasureLookup;
	/**
	 * Booking key in the form lpar_jobName_transactionName, set by recordTransaction and reset to
	 * null when it returns; e.g. "SYS1", "JOBA" and "TRN1" give "SYS1_JOBA_TRN1".
	 */
	String measureKey;
	/**
	 * Node whose total or CPU time matchMeasure books; it holds a value only between the
	 * assignment and the reset in recordTransaction.
	 */
	ProcessibleExecPathNode currentNode;
	
	public CicsTransactionAnalyzer(AnalyzerGroup metricGroupContext,
			SystemIdAware commonSystemProfileId) {
		super(metricGroupContext);
		cicsMeasureLookup = new MeasureMatcher2<>(new CicsTransactionMeasure(), commonSystemProfileId, metricGroupContext);
	}

	@Override
	public boolean canAnalyzeNode(ProcessibleExecPathNode node) {

		// Without the attachment there is no transaction id or call type to match on.
		if (node.getFirstNodeAttachment(CicsTransactionNodeAttachment.TYPE) == null) {
			return false;
		}

		// The tag agent supplies the properties and the agent identity used for matching.
		if (node.getExecPath().getTagAgent() == null) { //safty
			return false;
		}

		return true;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		if (nodeInfo.getFirstNodeAttachment(CicsTransactionNodeAttachment.TYPE) == null) {
			return false;
		}
		return true;
	}
	

	@Override
	public Collection<? extends MeasureReferenceInterface<?>> getDefaultMeasures(NodeInfoInterface nodeInfo, boolean bookToExecPathTable, MetricGroupReferenceInterface metricGroupReference) {

		ArrayList<MeasureReference<?>> measuresToUse = new ArrayList<MeasureReference<?>>();
		// Null metric references and metrics without read-only data are skipped, so the result may
		// be empty.
		for (MetricReferenceInterface mdcr : metricGroupReference.values()) {
			if (mdcr == null) {
				continue;
			}
			MetricInterface mt = mdcr.getDataObjectReadOnly();
			if (mt == null) {
				continue;
			}
			//test the analyzer type
			if (mt.getMeasureClass() == CicsTransactionMeasure.class && canAnalyzeNodeInfo(nodeInfo)) {				
				//reuse analyzers data and create a measure
				CicsTransactionNodeAttachment attachment = nodeInfo.getFirstNodeAttachment(CicsTransactionNodeAttachment.TYPE);				
				// One measure per CICS metric, keyed by the attachment's transaction id.
				CicsTransactionMeasure newCicsTransMeasure = new CicsTransactionMeasure(mdcr, attachment.getTransactionId());				
				newCicsTransMeasure.setTransactionCallType(attachment.getTransactionCallType());
				
				// Job name and LPAR are copied only when the agent properties exist and hold the
				// key; otherwise they stay unset, whereas analyzeNode substitutes "<undefined>".
				if (nodeInfo.getAgentInfo().getProperties() != null	&& nodeInfo.getAgentInfo().getProperties().getProperty("mainframe.jobname") != null) {
					newCicsTransMeasure.setJobName(nodeInfo.getAgentInfo().getProperties().getProperty("mainframe.jobname"));
				}
				
				if (nodeInfo.getAgentInfo().getProperties() != null	&& nodeInfo.getAgentInfo().getProperties().getProperty("mainframe.smfid") != null) {
					newCicsTransMeasure.setLpar(nodeInfo.getAgentInfo().getProperties().getProperty("mainframe.smfid"));
				}
				
				measuresToUse.add(new MeasureReference(newCicsTransMeasure));
			}
		}
		return measuresToUse;
	}
	
	@Override
	public void analyzeNode(ProcessibleExecPathNode node) {

		if (!canAnalyzeNode(node)) {
			return;
		}		
		
		//get the node attachment
		CicsTransactionNodeAttachment attachment = node.getFirstNodeAttachment(CicsTransactionNodeAttachment.TYPE);
		
		String transactionName = attachment.getTransactionId();
		AbstractZosTransactionNodeAttachment.TransactionCallType callType = attachment.getTransactionCallType();
		
		ServerAgentRecord agentRecord = node.getExecPath().getTagAgent();
		
		// Missing properties yield "<undefined>", so the key becomes e.g.
		// "<undefined>_<undefined>_TRN1".
		String lpar = getLpar(agentRecord);
		String jobName = getJobName(agentRecord);

		// look up and book the measures matching this transaction
		recordTransaction(node.getExecPath().getTagAgent(), transactionName, callType, lpar, jobName, node);
	}				

	/**
	 * Any exception while reading properties, such as null properties, is logged and also yields
	 * "<undefined>".
	 */
	private String getLpar(AgentRecord agentRecord) {
		try {
			String smfid = agentRecord.getProperties().getProperty("mainframe.smfid");
			if (smfid == null) {
				return "<undefined>";
			}
			return smfid;
		} catch (Exception ex) {
			logger.warning("Could not retrive lpar for agent record!");
		}
		return "<undefined>";
	}
	
	/**
	 * Same fallback rules as getLpar, for the mainframe.jobname property.
	 */
	private String getJobName(AgentRecord agentRecord) {
		try {
			String jobName = agentRecord.getProperties().getProperty("mainframe.jobname");
			if (jobName == null) {
				return "<undefined>";
			}
			return jobName;
		} catch (Exception ex) {
			logger.warning("Could not retrive job name for agent record!");
		}
		return "<undefined>";
	}
	/**
	 * Searches the measures matching the transaction and books them for the given node.
	 * 
	 * @param agent
	 * @param transactionName
	 * @param callType
	 * @param lpar
	 * @param jobName
	 * @param node
	 */
	private final void recordTransaction(final AgentRecord agent, String transactionName, AbstractZosTransactionNodeAttachment.TransactionCallType callType,
			String lpar, String jobName, ProcessibleExecPathNode node) {

		// These fields pass data to matchMeasure, whose callback signature carries only the UMI.
		measureKey = lpar + "_" + jobName + "_"+ transactionName;
		this.currentNode = node;
		
		//use CICS transaction measure to search for measures matching this transactions
		CicsTransactionMeasure toSearch = cicsMeasureLookup.getMeasure2();

		//really specify the search by setting name, call type, job name and lpar on measure
		toSearch.setTransactionName(transactionName);
		// Call type, job name and LPAR all narrow the search, so a measure is matched only if
		// these agree with the query.
		toSearch.setTransactionCallType(callType);		
		toSearch.setJobName(jobName);
		toSearch.setLpar(lpar);		
		
		String application = ApplicationNameBeautifier.getApplicationName(node.getExecPath());
		//find measures matching refined search measure
		cicsMeasureLookup.matchAgentMeasures(agent, application, matchCallback);

		// Clearing both fields keeps a later match from booking a stale node or key.
		measureKey = null;
		this.currentNode = null;
	}
	
	private final MeasureMatcher2.MatchListener matchCallback = new MeasureMatcher2.MatchListener() {
		@Override
		public final void match(UniqueMeasureIdentifierInterface umi) {
			matchMeasure(umi);
		}

	};
	
	/**
	 * Books a matching measure for the current node.
	 * @param umi
	 */
	private final void matchMeasure(UniqueMeasureIdentifierInterface umi) {
		CicsTransactionMeasure toBook = (CicsTransactionMeasure) umi.getMeasureReference().getMeasure();

		if (toBook == null) {
			return;
		}
		
		// The measure's group measurement decides whether wall-clock total time or CPU time is
		// booked.
		double selectedTime = selectTime(currentNode.getTotalTime(), currentNode.getTotalCPUTime(), toBook);  
		
		// Only measures whose metric key id is this literal are booked; other matches are dropped.
		if ("Mainframe - CICS Transaction".equals(toBook.getMetricReference().getKeyId())) {
			bookMeasure(toBook, umi, currentNode, measureKey, selectedTime, false);
		} 			
	}
	
	private double selectTime(double time, double cputime, CicsTransactionMeasure toBook) {
		// Stays NaN when the group measurement is neither Time nor CpuTime.
		double t = Double.NaN;
		switch(toBook.getGroupMeasurement()) {
		case Time:
			t = time;
			break;
		case CpuTime:
			t = cputime;
			break;
		}
		return t;
	}

	private void bookMeasure(CicsTransactionMeasure cicsTransactionMeasure, UniqueMeasureIdentifierInterface umi, ProcessibleExecPathNode node, String firstNodeMethodName, double value, boolean isMethod) {
	    
	    Object key = firstNodeMethodName;
	    // A non-empty tagged regex replaces the key with its first capture group taken from
	    // measureKey; with no match the value is not booked at all.
	    if (cicsTransactionMeasure.getTaggedRegex() != null && !"".equals(cicsTransactionMeasure.getTaggedRegex())) {
	        key = RegExSupport.getInstance().getFirstGroupForPattern(
	            cicsTransactionMeasure.getTaggedRegex(), key.toString());
	        if (key == null) {
	            return;
	        }
	    }
	    
		// Each call books a count of 1.0 with the selected time under the key.
		bookMeasureAtNode(umi, 1.0d, value, key.toString(), node, isMethod);
	}
	
}
