/*
 * Aggregates remote calls found in execution paths into records, one per key, pairing each
 * client-side call with the server-side node that follows it. analyzeExecPathNode only looks at
 * nodes that carry remoting attachment data. A client node is held as pending, along with its
 * attachment and error flag. A later server node then completes it, merges it into the map and
 * writes the latency back to both attachments. A server node with nothing pending becomes a record
 * of its own. A pending client call that never finds its server is stored by flushPendingRecord,
 * which runs at the next client node or when the path ends.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemotingAnalyzer extends AbstractPurePathBasedAnalyzer {

	public RemotingAnalyzer(final AnalyzerParameters parameters) {
		super(parameters);
	}

	private static final Logger logger = Logger.getLogger(RemotingAnalyzer.class.getName());

	/**
	 * Holds one record per key; a record whose key is already present is merged into the stored
	 * one rather than replacing it.
	 */
	private HashMap<RemotingRecord.Key, RemotingRecord> records = new HashMap<RemotingRecord.Key, RemotingRecord>();
	/**
	 * Client-side record still waiting for its server node; null when nothing is pending. It is
	 * shared across nodes of one path and cleared by each flush or completed match.
	 */
	private RemotingRecord pendingRecord = null;
	
	private RemotingNodeAttachment pendingAttachment = null;
	
	/**
	 * Set by each client node and read by the matching server node, so a failure seen on both
	 * sides raises the error count only once.
	 */
	private boolean clientErrorDetected = false;

	/** {@inheritDoc} */
	@Override
	public boolean analyzeSubPathStart(final ExecPathInterface epi, final ExecPathNodeInterface epni, final SessionBasedNodeDataProvider nodeDataProvider, final boolean firstNode) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void analyzeSubPathEnd(final ExecPathInterface epi, final ExecPathNodeInterface epni, final SessionBasedNodeDataProvider bNodeDataProvider) {
	}

	/** {@inheritDoc} */
	@Override
	public boolean analyzeExecPathStart(final RootExecPathInterface repi, final SessionBasedPurePathDataProvider purePathDataProvider) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void analyzeExecPathEnd(final RootExecPathInterface repi, final SessionBasedPurePathDataProvider pathDataProvider, final SessionBasedPurePathDataUpdater pathDataUpdater) {
		// Stores a client call whose server side never appeared in this path, so it is not carried
		// into the next path.
		flushPendingRecord();
	}

	/**
	 * Stores the pending record in the map, merging it if its key exists, then clears both pending
	 * fields; with nothing pending it does nothing.
	 */
	private void flushPendingRecord() {
		if (pendingRecord == null) {
			return;
		}

		final RemotingRecord.Key key = pendingRecord.getKey();
		if (records.containsKey(key)) {
			records.get(key).merge(pendingRecord);
		} else {
			records.put(key, pendingRecord);
		}
		
		pendingRecord = null;
		pendingAttachment = null;
	}

	/** {@inheritDoc} */
	@Override
	public void analyzeExecPathNode(final ExecPathNodeInterface epni, final SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		// Loads the node's attachments before the remoting attachment is looked up below.
		nodeDataProvider.readNodeAttachments();
		final RemotingNodeAttachment na = epni.getFirstNodeAttachment(RemotingNodeAttachment.TYPE);
		final MetaMethod metaMethod = epni.getMetaMethod();

		// Nodes without remoting data or without a method cannot form a record and are ignored.
		if (na == null || !na.hasRmiNodeData() || metaMethod == null) { // not a
																		// RMI
																		// nodes
			return;
		}

		final RemotingRecord.Side side = RemotingRecord.Side.fromByte(na.getSide());

		final RemotingRecord.Protocol protocol = RemotingRecord.Protocol.protocolForValue(na.getWireProtocolType());
		final RemotingRecord record;

		if (side == RemotingRecord.Side.client) {
			// A new client call replaces any earlier unmatched one, which is stored as client-only
			// first.
			flushPendingRecord();

			record = new RemotingRecord(metaMethod, protocol);
			addDrilldownDataToRecord(record, epni.getExecPath().getRootPath());
			record.setClientInfos(epni.getTotalTime(), epni.getCachedExeTime(), epni.getTotalCPUTime(), epni.getCachedExeCPUTime(), epni.getAgentId());
			record.addRmiNodeData(na);
			record.setAgentTechType(epni.getAgentTechnologyType());
			
			record.setServerClassName(na.getRemoteClassName());
			record.setServerMethodName(na.getRemoteMethodName());
			// The error base is counted once per client call; the paired server node adds none, so
			// a matched pair counts one call.
			record.incErrorBaseCount(1);
			clientErrorDetected = false;
			if( epni.isErrorDetected() || epni.isDeepErrorDetected() ) {
				record.incErrorCount(1);
				clientErrorDetected = true;
			}
			pendingRecord = record;
			pendingAttachment = na;
		} else if (side == RemotingRecord.Side.server) {
			if (pendingRecord == null) {
				record = new RemotingRecord(metaMethod, protocol);
			} else {
				record = pendingRecord;
			}

			addDrilldownDataToRecord(record, epni.getExecPath().getRootPath());

			record.setServerInfos(epni.getTotalTime(), epni.getCachedExeTime(), epni.getTotalCPUTime(), epni.getCachedExeCPUTime(), epni.getAgentId());
			record.addRmiNodeData(na);
			record.setAgentTechType(epni.getAgentTechnologyType());
			record.setServerClassName(na.getRemoteClassName());
			record.setServerMethodName(na.getRemoteMethodName());
			// Fills names the attachment lacks from the server node's own method, after the record
			// has taken the attachment's values.
			if (na.getRemoteClassName() == null) {
				na.setRemoteClassName(epni.getMetaMethod().getClassName());
			}
			if (na.getRemoteMethodName() == null) {
				na.setRemoteMethodName(epni.getMetaMethod().toString());
			}
			
			if (pendingRecord != null) {
				// The record was built from the client's method; it keeps that as client method
				// and switches to the server's method and protocol before its key is taken.
				record.setClientMetaMethod(pendingRecord.getMetaMethod());
				record.setMetaMethod(metaMethod);
				record.setProtocol(protocol);
				// The path-level failure only counts if the client side did not already count an
				// error for this call.
				if( !clientErrorDetected && (epni.getExecPath().isErrorFailingTransactionDetected() || epni.getExecPath().isErrorDetectedOnLevel0Node())) {
					record.incErrorCount(1);
				}
				final RemotingRecord.Key key = record.getKey();
				if (records.containsKey(key)) {
					records.get(key).merge(record);
				} else {
					records.put(key, record);
				}
				
				// Both the server and the client attachment get the same last latency value from
				// the merged record.
				na.setLatency(record.getCounterLatency().getLast());
				pendingAttachment.setLatency(record.getCounterLatency().getLast());

				pendingRecord = null;
				pendingAttachment = null;
			} else { // server call without a preceding client call
				final RemotingRecord.Key key = record.getKey();
				// A lone server call counts its own error base because no client node did.
				record.incErrorBaseCount(1);
				if (epni.getExecPath().isErrorFailingTransactionDetected() || epni.getExecPath().isErrorDetectedOnLevel0Node()) {
					record.incErrorCount(1);
				}
				if (records.containsKey(key)) {
					records.get(key).merge(record);
				} else {
					records.put(key, record);
				}
			}
		} else {
			if( logger.isLoggable(Level.FINE) ) {
				logger.fine("Remote call has a unknown side! Skipping Node!");
			}
			return;
		}

	}

	/** {@inheritDoc} */
	@Override
	public int getCurrentNumberOfResultRecords() {
		return records.size();
	}

	/** {@inheritDoc} */
	@Override
	public Collection<RemotingRecord> getRecords() {
		// Returns the map's live values view, so records added later show up in it.
		return records.values();
	}

	/** {@inheritDoc} */
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		// Restricts the analyzer to the remoting category at path, subpath and node level.
		return AbstractFilterCriterion.list(new APIExecPathMetaInfoFilterCriterion(APICategory.Remoting),
		                                    new APISubPathFilterCriterion(APICategory.Remoting),
		                                    new APIExecPathNodeMetaInfoFilterCriterion(APICategory.Remoting));

	}
}
