/*
 * Aggregates messaging node attachments into one JMSRecord per destination and queue manager, and
 * reports the results as message-type records. Only analyzeExecPathNode does any work; the path
 * and sub-path callbacks are empty. getAnalyzerFilters limits input to the Messaging API category.
 * getCurrentNumberOfResultRecords reports how many updates changed a record, not how many records
 * exist.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class JMSAnalyzer extends AbstractPurePathBasedAnalyzer {

	/**
	 * Incremented only when JMSRecord.update returns true, so a single record can be counted
	 * several times.
	 */
	private int updatedRecordCount = 0;
	
	public JMSAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
	}
	
	private HashMap<String, JMSRecord> jmsRecords = new HashMap<String, JMSRecord>();
	
	@Override
	public boolean analyzeSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider, boolean readArguments) {
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface execPath, ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider) {
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface execPath, SessionBasedPurePathDataProvider purePathDataProvider, SessionBasedPurePathDataUpdater purePathDataUpdater) {
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface execPath, SessionBasedPurePathDataProvider purePathDataProvider) {
		return false;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		// Attachments are read in first so that getAllNodeAttachments below can return them.
		nodeDataProvider.readNodeAttachments();
		List<MessagingNodeAttachment> jmsAttachments = (List<MessagingNodeAttachment>) (List) node.getAllNodeAttachments(MessagingNodeAttachment.TYPE);
		
		for (MessagingNodeAttachment jmsNodeAttachment : jmsAttachments) {
			String key = jmsNodeAttachment.getDestinationName();
			String qm = jmsNodeAttachment.getQueueManagerName();
			if (qm != null) {
				key += "@@" + qm;
			}
			JMSRecord rec = jmsRecords.get(key);
			if(rec == null) {
				rec = new JMSRecord(jmsNodeAttachment.getDestinationName(),
						jmsNodeAttachment.getQueueManagerName());
				jmsRecords.put(key, rec);
			}
			byte type = jmsNodeAttachment.getTransmissionType();
			
			boolean isFailed = false;
			// Type 0 counts an error anywhere beneath the node as a failure, types 1 and 2 count
			// only an error on the node itself, and any other type never counts as failed.
			switch (type) {
				case 0:
					isFailed = node.isDeepErrorDetected() || node.isErrorDetected();
					break;
				case 1:
				case 2:
					isFailed = node.isErrorDetected();
					break;
				default:
					break;
			}
			// Drill-down data is added to the record for every attachment, before the update runs.
			addDrilldownDataToRecord(rec, node.getExecPath().getRootPath());
			if(rec.update(node.getExecPath().getRootPath(), node.getTotalTime(), jmsNodeAttachment.getMessageSize(),
					jmsNodeAttachment.getMessageType(), type, isFailed, isRequireDrilldownData())) {
				updatedRecordCount++;
			}
			// Overwritten on every attachment, so the record keeps the technology type of the last
			// node that touched it.
			rec.setAgentTechType(node.getAgentTechnologyType());
		}
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return updatedRecordCount;
	}

	@Override
	public Collection<JMSMessageTypeRecord> getRecords() {
		List<JMSMessageTypeRecord> records = new ArrayList<JMSMessageTypeRecord>();
		// One destination record can contribute several message-type records to the flat list.
		for (JMSRecord rec : jmsRecords.values())
			records.addAll(rec.getJMSMessageTypeRecords().values());
		return records;
	}
	
	public Collection<JMSRecord> getJmsRecords() {
		// Returns the map's live values view, so records added by later analysis show up in it.
		return jmsRecords.values();
	}
	
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list(
				new APIExecPathMetaInfoFilterCriterion(APICategory.Messaging),
				new APISubPathFilterCriterion(APICategory.Messaging),
				new APIExecPathNodeMetaInfoFilterCriterion(APICategory.Messaging)
		);
	}
}
