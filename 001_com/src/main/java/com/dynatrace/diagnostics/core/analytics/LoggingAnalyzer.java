package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

/**
 * An analyzer generating {@link LoggingRecord}s.
 */
public class LoggingAnalyzer extends AbstractPurePathBasedAnalyzer {

	/**
	 * Holds the lookup keys that are reused for each node. Once a record is stored, the map keeps
	 * this holder's GenericKey object as its key, so the holder is replaced then; reusing it would
	 * rewrite a key already inside the map.
	 */
	private static class KeyHolder
	{
		private final GenericKeyProvider.GenericKey genericKey=new GenericKeyProvider.GenericKey();
		private final GenericKeyProvider.IntKey intKey=new GenericKeyProvider.IntKey();
	}

	/**
	 * One record per distinct combination of logger name, first node argument, severity and method
	 * identity.
	 */
	private HashMap<GenericKeyProvider.GenericKey, LoggingRecord> records = new HashMap<GenericKeyProvider.GenericKey, LoggingRecord>();
	private KeyHolder keyHolder=new KeyHolder();

	/**
	 * Creates a new LoggingAnalyzer with the given analyzer parameters.
	 *
	 * @param analyzerParameters The analyzer parameters.
	 */
	public LoggingAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
	}
	
	@Override
	public boolean analyzeSubPathStart(ExecPathInterface execPath,
			ExecPathNodeInterface execPathNode,
			SessionBasedNodeDataProvider dataProvider, boolean diagnosticModeActive) {
				
		// ... throw away...do nothing ...
		
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface execPath,
			ExecPathNodeInterface execPathNode,
			SessionBasedNodeDataProvider dataProvider) {
		
		// ... throw away...do nothing ...		
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface execPath,
			SessionBasedPurePathDataProvider dataProvider, SessionBasedPurePathDataUpdater updater) {
		// ..NOP..
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface execPath,
			SessionBasedPurePathDataProvider dataProvider) {
		return false;
	}

	/**
   * Analyzes an execution tree node.
	 */
	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface execPathNode,
			SessionBasedNodeDataProvider dataProvider) throws IOException {
		
		MetaMethod metaMethod = execPathNode.getMetaMethod();
    // Nodes without a meta method produce no record, because the method is part of the key and of
    // the record text.
    if (metaMethod == null) { return; }
		
		// get the needed data structures
		dataProvider.readNodeAttachments();
		
		// Relies on readNodeAttachments() having run just before; the attachment is looked up by
		// type and only the first one is used.
		LoggingNodeAttachment loggingNodeAttachment = execPathNode.getFirstNodeAttachment(LoggingNodeAttachment.TYPE);
		
		// if we have no logging node attachment this is no logging entry
		if (loggingNodeAttachment == null) {return;}
    // The lookup key is built from the logger name, the first argument (the logged message), the
    // severity and the method identity. Severity and method identity are packed into the nested
    // IntKey.
    LoggingRecord record = this.records.get(this.keyHolder.genericKey.with(loggingNodeAttachment.getLoggerName(),execPathNode.getArguments()[0],
        this.keyHolder.intKey.with(loggingNodeAttachment.getSeverity(), metaMethod.getIdentity())));
    
		// create a new record for an unknown logger, message, severity and method
		if (record == null) {
      
			// Stores the holder's key object, which still carries the values set by the lookup
			// just above. The first argument is cast to String here, so the message argument has
			// to be a String.
			this.records.put(this.keyHolder.genericKey, record = new LoggingRecord(metaMethod.toString(), metaMethod.getClassName(),
					(String) execPathNode.getArguments()[0], loggingNodeAttachment.getSeverity(), loggingNodeAttachment.getLoggerName()));
			if (execPathNode.getExecPath().getTagAgent() != null) {
				record.setAgentName(execPathNode.getExecPath().getTagAgent().toString());
			}
			// The stored key now belongs to the map, so later lookups need a fresh holder.
			this.keyHolder = new KeyHolder();
      
		}	
		// add the node's data to the record
		
		record.setAgentTechType(execPathNode.getAgentTechnologyType());
		// Runs for new and existing records alike, so every matching node adds its own root path
		// to the record.
		addDrilldownDataToRecord(record, execPathNode.getExecPath().getRootPath());
		record.update();
    
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
    
		return records.size();
    
	}

	@Override
	public Collection<LoggingRecord> getRecords() {
		// The values view of the internal map, not a copy.
		return records.values();
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		// Logging nodes can be matched at all three levels: the whole exec path, a sub path, or a
		// single node.
		return AbstractFilterCriterion.list(
				// define the cases we want to analyze
				// API is Logging on the exec path, a sub path or an exec path node
				new APIExecPathMetaInfoFilterCriterion(APICategory.Logging),	
				new APISubPathFilterCriterion(APICategory.Logging),
				new APIExecPathNodeMetaInfoFilterCriterion(APICategory.Logging));
	}

	@Override
  public SessionReadingOptions getDeserializationOptions() {
    // Only exceptions and SQL are switched off; every other reading option keeps its default.
    SessionReadingOptions options = new SessionReadingOptions();
    options.readExceptions = false; // no need to read exceptions as this analyzer's records cannot describe exceptions information
    options.readSql = false;        // no need to read SQL information as this analyzer's records cannot describe SQL information

    return options;
  }

}
