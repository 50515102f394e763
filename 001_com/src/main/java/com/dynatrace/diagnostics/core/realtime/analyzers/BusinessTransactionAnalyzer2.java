/*
 * Filters a transaction's measurement counters down to measures that the current application
 * config's transaction data settings refer to, then hands them to the inherited business
 * transaction analysis and stores the result on the PurePath. setApplicationConfig rebuilds the
 * set of allowed parent key IDs, and analyzeCounters reads it on every call. The untyped overrides
 * at the end cast their Object argument to ProcessibleRootExecPath and forward to the typed
 * methods, so callers must pass that type. Intelligent splitting is delegated to the injected
 * TransactionSplitter, with several conditions under which the state stays ok.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasurementCounters;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.util.collections.MapEntryList;
import com.dynatrace.diagnostics.util.modern.CopyOnWriteSet;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Realtime analyzer that analyzes transaction data.
 *
 */
public class BusinessTransactionAnalyzer2 extends BusinessTransactionAnalyzer {

	/**
	 * Read once when the class loads; only the exact text "true" (ignoring case) disables
	 * intelligent splitting for every instance.
	 */
	private static final boolean ignoreIntelligentSplitting = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.realtime.transaction.ignoreIntelligentSplitting", "false"));

	/**
	 * Scratch collection reused by each analyzeCounters call, so its contents are only valid until
	 * the next call clears it.
	 */
	private final MeasurementCounters measurementCounters = new MapEntryCounters(new MapEntryList());
	/**
	 * Parent key IDs of the measure references named in the transaction data configs; an entry
	 * counter passes the filter only when its parent key ID is in here.
	 */
	private final CopyOnWriteSet<String> measureKeyIds = new CopyOnWriteSet<String>();
	private final TransactionSplitter transactionSplitter;

	/**
	 * Constructor.
	 */
	public BusinessTransactionAnalyzer2(MetricGroupContext analyzerContext, ApplicationConfig applicationConfig, ServiceContext serviceContext, TransactionSplitter transactionSplitter) {
		super(analyzerContext, applicationConfig, serviceContext);
		this.transactionSplitter = transactionSplitter;
		// This call runs after the fields above are initialized, so it is the one that fills
		// measureKeyIds.
		this.setApplicationConfig(applicationConfig);
	}

	/**
	 * Without a tag agent on the entry path, name, host and application stay null and the group
	 * stays ALL_AGENT_GROUPS. When splitting is off, "-" replaces the real agent or application,
	 * so all agents or applications share a single measure reference.
	 */
	public void applyAgentAndApplication(UniqueMeasureIdentifierInterface match, ProcessibleRootExecPath entryPath, boolean fineSplitting, boolean applicationSplitting) {
		String name = null;
		String host = null;
		String appName = null;
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		
		ProcessibleExecPath entryExecPath = entryPath.getEntryPath();
		if (entryExecPath.getTagAgent() != null) {
			name = entryExecPath.getTagAgent().getName();
			host = entryExecPath.getTagAgent().getHostName();
			appName = ApplicationNameBeautifier.getApplicationName(entryPath);
			if (entryExecPath.getTagAgent().getAgentGroup() != null) {
				agentGroup = entryExecPath.getTagAgent().getAgentGroup();
			}
		}			

		MeasureReferenceInterface ref = match.getMeasureReference();
		MeasureInterface measure = match.getMeasure();
		// The measure's first source group and application are set whatever the splitting flags
		// are.
		measure.setFirstSourceGroupIdUnSynced(agentGroup);
		measure.setFirstSourceApplicationUnSynced(appName);
		
		if (fineSplitting) {
			ref.setAgentName(name);
			ref.setAgentHost(host);
		} else {
			ref.setAgentName("-");
			ref.setAgentHost("-");
		}
		if (applicationSplitting) {
			ref.setApplication(appName);
		} else {
			ref.setApplication("-");
		}
	}

	/**
	 * Keeps only entries that have a reference and a counter with a count above zero, are not
	 * dynamic, and have a known parent key ID. For example, a counter with count 0 is dropped even
	 * if its key ID is configured.
	 */
	public List<BusinessTransactionData> analyzeCounters(MeasurementCounters counters, 
			ProcessibleRootExecPath execPath, int options, String exitRelation) {
		measurementCounters.clear();
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry : counters.getEntries()) {
			MeasureReferenceInterface ref = entry.getKey().getMeasureReference();
			
			if (ref != null &&
					entry.getValue() != null && 
					(entry.getValue().getCount() > 0) &&
					!ref.isDynamic() &&
					measureKeyIds.contains(ref.getParentKeyId())
				) {

				measurementCounters.add(entry);
			}
		}
		
		// Tests the bit with value 4. For example, options 5 gives 5 & 4 = 4, so a request for
		// this system and application is counted; options 3 gives 0, so none is.
		if ((options & 4) == 4) {
			if (transactionSplitter != null) {
				transactionSplitter.incReq(this.systemIdProvider.getSystemId(), ApplicationNameBeautifier.getApplicationName(execPath));
			}
		}
		// The inherited analysis gets only the filtered counters, and its list is also attached to
		// the PurePath before it is returned.
		List<BusinessTransactionData> resultList = super.analyze(measurementCounters, execPath, options, exitRelation);
		execPath.setBusinessTransactions(resultList);
		return resultList;
	}
	
	@Override
	public final void setApplicationConfig(ApplicationConfig applicationConfig) {
		super.setApplicationConfig(applicationConfig);
		
		// If this runs before this class's fields are initialized, as happens when a superclass
		// constructor calls it, the set is still null, so only the superclass part is applied.
		if (measureKeyIds == null) {
			return;
		}
		
		// Clearing first means key IDs from an earlier config do not survive a config change.
		this.measureKeyIds.clear();
		
		for (TransactionConfigReference transactionConfig: this.applicationConfig.getTransactionConfigs()) {
			if (transactionConfig == null) {
				continue;
			}
			TransactionConfigInterface transactionConfigCopy = transactionConfig.getDataObjectReadOnly();
			if (transactionConfigCopy == null) {
				continue;
			}
			
			// Null data configs and data configs with no measure reference add nothing.
			for (TransactionDataConfigInterface transactionDataConfig: transactionConfigCopy.getTransactionDataConfigs(true)) {
				if (transactionDataConfig == null) {
					continue;
				}
				
				if (transactionDataConfig.getMeasureReference() != null) {
					measureKeyIds.add(transactionDataConfig.getMeasureReference().getParentKeyId());
				}
			}
		}
	}
	
	/**
	 * The state stays ok when the system property disables splitting, when no splitter was given,
	 * when the config does not use intelligent splitting, or when there are no filtered measures.
	 * Only otherwise does the splitter decide.
	 */
	@Override
	public TransactionSplitter.State processIntelligentSplitting(String name, String host,
			TransactionConfigReference transactionConfig,
			Map filteredMeasures,
			String[] excludeAgents, String[] excludePurePaths) {
		if (ignoreIntelligentSplitting) {
			return TransactionSplitter.State.ok;
		}
		if (transactionSplitter == null) {
			return TransactionSplitter.State.ok;
		} else if (transactionConfig.useIntelligentSplitting() && filteredMeasures != null && !filteredMeasures.isEmpty()) {
			TransactionSplitter.State tranSplitState = transactionSplitter.process(name, host, transactionConfig, filteredMeasures, excludeAgents, excludePurePaths);			

			if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) {
				this.log.log(Level.INFO, "Applied intelligent splitting to BT '" + transactionConfig.getKeyId() + "' with resulting state '" + tranSplitState + "'");
			}
			
			return tranSplitState;
		}

		return TransactionSplitter.State.ok;
	}

	protected long startTimeOf(ProcessibleRootExecPath entryPath) {
		return entryPath.getPurePathStartTime();
	}

	@Override
	protected long getStartTime(Object execPath) {
		return startTimeOf((ProcessibleRootExecPath) execPath);
	}

	@Override
	public void initQueryMeasure(UniqueMeasureIdentifierInterface match, Object execPath, boolean fineSplitting, boolean applicationSplitting) {
		applyAgentAndApplication(match, (ProcessibleRootExecPath)execPath, fineSplitting, applicationSplitting);
	}

	@Override
	public List analyze(MeasurementCounters filteredMeasures, Object execPath, int options, String exitRelation) {
		return analyzeCounters(filteredMeasures, (ProcessibleRootExecPath) execPath, options, exitRelation);
	}
}
