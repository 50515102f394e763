/*
 * Aggregates exception occurrences found in traced execution paths into one record per distinct
 * exception signature. At the start of each root path, analyzeExecPathStart reads the grouping
 * option into groupByMessage. For each node, analyzeExecPathNode then looks up or creates an
 * ExceptionRecord keyed by throwable class, optional message, throwing class and throwing method,
 * and adds the node's drilldown data and count to it. Records stay in recordsByKey for the
 * analyzer's lifetime and are exposed through getRecords and getCurrentNumberOfResultRecords.
 * Session reading is narrowed to exception data, and linked paths are not followed.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionUtils;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

public class ExceptionAnalyzer extends AbstractPurePathBasedAnalyzer {

	/**
	 * Holds one record per distinct key; the map size is the result record count reported to the
	 * caller.
	 */
	private HashMap<GenericKeyProvider.GenericKey, ExceptionRecord> recordsByKey = new HashMap<GenericKeyProvider.GenericKey, ExceptionRecord>();
	boolean groupByMessage = false;
	/**
	 * Scratch key reused for lookups, so a new key object is allocated only when a new record is
	 * stored.
	 */
	private GenericKeyProvider.GenericKey currentKey = new GenericKeyProvider.GenericKey();

	public ExceptionAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface execPath,
			ExecPathNodeInterface parentNode,
			SessionBasedNodeDataProvider dataProvider, boolean recursive) {
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface execPath,
			ExecPathNodeInterface parentNode,
			SessionBasedNodeDataProvider dataProvider) {
	}
	
	@Override
	public void analyzeExecPathEnd(RootExecPathInterface currentRootPath,
			SessionBasedPurePathDataProvider dataProvider,
			SessionBasedPurePathDataUpdater dataUpdater) {
	}

    @Override
    public ExceptionAnalyzerParameters getAnalyzerParameters() {
        return (ExceptionAnalyzerParameters)super.getAnalyzerParameters();
    }
    
    
	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface currentRootPath,
			SessionBasedPurePathDataProvider dataProvider) {
	    ExceptionAnalyzerParameters parameters = getAnalyzerParameters();
	    // Recomputed at the start of each root path; with no parameters it falls back to
	    // class-only grouping, which differs from the parameters' own default of class plus
	    // message.
	    groupByMessage = (parameters != null && parameters.getGrouping() == ExceptionAnalyzerParameters.GroupingType.throwableClassMessage);
		return false;
	}
	
	

	@Override
    public void analyzeExecPathNode(ExecPathNodeInterface node,
            SessionBasedNodeDataProvider dataProvider) throws IOException {
		// Attachments are loaded through the provider before the node is asked for its exception
		// attachment; a node without one adds nothing.
		dataProvider.readNodeAttachments();
		ExceptionNodeAttachmentInterface exception = node.getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE);
		if (exception == null) {
			return;
		}

		String className = ExceptionUtils.formatThrowableClass(exception);
		// A null message makes the message part of the key equal for all occurrences. For example,
		// two IllegalStateException occurrences thrown from the same method with messages "a" and
		// "b" share one record under class-only grouping, but get two records when grouping by
		// message.
		String message = (this.groupByMessage ? ExceptionUtils.formatMessage(exception) : null);		
		StackTraceInfo stackTrace[] = exception.getStackTrace();
		
		// the key is filled in place and only replaced once it is stored in the map
		ExceptionRecord rec = recordsByKey.get(currentKey.with(			
			className,
			message,
			ExceptionUtils.getThrowingClass(stackTrace),
			ExceptionUtils.getThrowingMethod(stackTrace)
		));
		// On the first occurrence of a key, the agent info, stack trace and message are taken from
		// this node only; later occurrences just add to the existing record.
		if (rec == null) {
			AgentInfo agent = node.getExecPath().getTagAgent().createAgentInfo();
			rec = new ExceptionRecord(className, message, stackTrace, agent);
			recordsByKey.put(currentKey, rec);
			// The stored key must not be refilled by the next lookup, because changing a key
			// already inside the HashMap would break lookups by its hash, so a fresh scratch key
			// replaces it.
			currentKey = new GenericKeyProvider.GenericKey();
		}
		// Runs for every occurrence, new or existing, so each root path adds its drilldown data
		// and the attachment's count.
		addDrilldownDataToRecord(rec, node.getExecPath().getRootPath());
		rec.update(exception.getCount());
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return this.recordsByKey.size();
	}
	
	@Override
	public Collection<ExceptionRecord> getRecords( ) {
		// Returns the map's live values view, so it also reflects records added by later nodes.
		return this.recordsByKey.values();
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		// Limits traversal to data in the Exceptions API category at the path meta info, sub-path
		// and node meta info levels.
		return AbstractFilterCriterion.list(
			new APIExecPathMetaInfoFilterCriterion(APICategory.Exceptions),
			new APISubPathFilterCriterion(APICategory.Exceptions),
			new APIExecPathNodeMetaInfoFilterCriterion(APICategory.Exceptions)
		);
	}
	
	@Override
	public SessionReadingOptions getDeserializationOptions() {
		// Only exception data is deserialized; SQL, visits, method, argument and sampling data are
		// skipped.
		SessionReadingOptions options = new SessionReadingOptions();
		options.readExceptions = true;
		options.readSql = false;
		options.readVisits = false;
		options.readMethod = false;
		options.readArguments = false;
		options.readSamplingData = false;
		return options;
	}

	@Override
	public boolean followLinkedPaths() {
		return false;
	}
}
