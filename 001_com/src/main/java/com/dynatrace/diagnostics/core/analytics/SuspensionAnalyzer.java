package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.core.datacenter.shared.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analyzer which aggregates attachment type {@link RuntimeSuspensionNodeAttachment}
 */
public class SuspensionAnalyzer extends AbstractPurePathBasedAnalyzer {

	/**
	 * Runtime suspension and compilation time attachments are both fetched through this one filter
	 * and go through the same loop.
	 */
	private static final AttachmentType<RuntimeSuspensionNodeAttachment> suspensionAttachmentTypes =
		AttachmentType.anyOf(
			RuntimeSuspensionNodeAttachment.TYPE,
			CompilationTimeNodeAttachment.TYPE
		);
	
	/**
	 * Records of types of reason, each having records related to meta method
	 */
	private List<Map<MetaMethod, SuspensionRecord>> recordsByReason = new ArrayList<Map<MetaMethod, SuspensionRecord>>();
	/**
	 * Keeps track of records created so far
	 */
	private int recordCount = 0;

	/**
	 * Constructor
	 * @param analyzerParameters Parameters
	 */
	public SuspensionAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);

		// one map per suspension reason index
		for (int i = 0; i < 11; i++) {
			// Index i of this list holds the records for reason index i, so getReason() values 0
			// to 10 each have a map.
			recordsByReason.add(new HashMap<MetaMethod, SuspensionRecord>());
		}
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface repi,
			SessionBasedPurePathDataProvider purePathProvider, SessionBasedPurePathDataUpdater updater) {
		// not needed
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface epni, 
			SessionBasedNodeDataProvider dataProvider) throws IOException {
		
		// skip nodes without attached method meta info
		if (epni.getMetaMethod() == null) {
			return;
		}
		
		// skip nodes with negative suspension time
		if (epni.getExecSuspensionTime() < 0) {
			return;
		}

		// Attachments are loaded only for nodes that passed the checks above, before they are
		// queried below.
		dataProvider.readNodeAttachments();
		
		// get the attachments we're interested in
		List<RuntimeSuspensionNodeAttachment> nodeAttachments = epni.getAllNodeAttachments(suspensionAttachmentTypes);
		// Each attachment updates a record separately. A node with two attachments of the same
		// reason adds its execution time to that record twice.
		for (RuntimeSuspensionNodeAttachment suspensionAttachment : nodeAttachments) {
			// getReason() is used directly as a list index, so it must lie between 0 and 10; any
			// other value throws IndexOutOfBoundsException.
			Map<MetaMethod, SuspensionRecord> recordsOfReason = recordsByReason.get(suspensionAttachment.getReason());
		
			// try to lookup an existing record
			SuspensionRecord record = recordsOfReason.get(epni.getMetaMethod());
			// There is one record per pair of reason and meta method. The same method suspended
			// for two reasons gives two records, and recordCount counts each one.
			if (record == null) {
				// The reason text comes from the attachment that first creates the record for this
				// pair.
				record = new SuspensionRecord(epni.getMetaMethod(), suspensionAttachment.getReasonText());
				recordsOfReason.put(epni.getMetaMethod(), record);
				recordCount++;
			}
			
			// add drilldown data for being able to do further search to the root of the PurePath
			addDrilldownDataToRecord(record, epni.getExecPath().getRootPath());
			// update the suspension and execution time
			record.update(suspensionAttachment.getDurationStat(), epni.getCachedExeTime());
			// update the agent techtype
			record.setAgentTechType(epni.getAgentTechnologyType());
		}
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface repi,
			SessionBasedPurePathDataProvider dataProvider) {
		// not needed
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface epi,
			ExecPathNodeInterface epni, SessionBasedNodeDataProvider dataProvider) {
		// not needed
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface epi,
			ExecPathNodeInterface epni, SessionBasedNodeDataProvider dataProvider, boolean calledViaFork) {
		// not needed
		return false;
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		// This equals the total number of entries across all reason maps, because entries are only
		// added where recordCount is incremented.
		return recordCount;
	}

	@Override
	public Collection<SuspensionRecord> getRecords() {
		// The result is a new list flattened in reason index order. Order within a reason follows
		// HashMap iteration and is unspecified.
		List<SuspensionRecord> results = new ArrayList<SuspensionRecord>(32);
		for (Map<MetaMethod, SuspensionRecord> resultsOfReason : recordsByReason) {
			for (SuspensionRecord r : resultsOfReason.values()) {
				results.add(r);
			}
		}
		return results;
	}
	
	
	@Override
	@Deprecated
	public SessionReadingOptions getDeserializationOptions() {
		
		// Only exceptions, arguments and SQL are switched off; every other option keeps the
		// default of SessionReadingOptions.
		SessionReadingOptions deserializationOptions = new SessionReadingOptions();
		
		deserializationOptions.readExceptions = false;
		deserializationOptions.readArguments = false;
		deserializationOptions.readSql = false;
		
		return deserializationOptions;
	}

	
	
}
