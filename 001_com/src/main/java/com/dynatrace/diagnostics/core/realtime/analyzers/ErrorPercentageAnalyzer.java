package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealTimeErrorDetecetionMetricsAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.TimestampMeasurements;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.configuration.SystemProfileMatchInfo;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterListener;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BaseliningConfigurationInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * ErrorPercentageAnalyzer. <br>
 * Calculates and aggregates the error percentage measurements.
 */
public class ErrorPercentageAnalyzer extends StatisticalMeasureAnalyzer
		implements
			RealTimeErrorDetecetionMetricsAnalyzerInterface, MeasureCenterListener {

	/** reference to Error/Warning Detection metric group */
	private MetricGroupReferenceInterface metricGroupReference = null;

	/** unique measure identifier of PurePath Duration measure */
	private UniqueMeasureIdentifierInterface pathDurationUmi = null;
	/** unique measure identifier of Failed Transaction Count measure */
	private UniqueMeasureIdentifierInterface failedTransactionCountUmi = null;
	/** unique measure identifier of Failed Transaction Percentage measure */
	private UniqueMeasureIdentifierInterface failedTransactionPercentageUmi = null;
	/** unique measure identifier of Failed Page Action Count measure */
	private UniqueMeasureIdentifierInterface failedPageActionCountUmi = null;
	/** unique measure identifier of Failed Page Action Percentage measure */
	private UniqueMeasureIdentifierInterface failedPageActionPercentageUmi = null;

	/** reference to PP Duration */
	private MeasureReference<MeasureConfig> pathDurationRef = null;
	/** reference to Failed Transaction Count measure */
	private MeasureReference<MeasureConfig> failedTransactionCountRef = null;
	/** reference to Failed Transaction Percentage measure */
	private MeasureReference<MeasureConfig> failedTransactionPercentageRef = null;
	/** reference to Failed Page Action Count measure */
	private MeasureReference<MeasureConfig> failedPageActionCountRef = null;
	/** reference to Failed Page Action Percentage measure */
	private MeasureReference<MeasureConfig> failedPageActionPercentageRef = null;

	/** empty AgentRecord */
	private AgentRecord emptyAgentRecord = null;
	
	/** agent records */
	private final Map<AgentInfo, AgentRecord> agentRecords = new HashMap<AgentInfo, AgentRecord>();
	
	/**
	 * Counts calls of the per-agent cycle, which empties agentRecords when this counter runs past
	 * 100.
	 */
	private int cycleCounter = 0;

	/** measure used to obtain per-path Error Measures */
	private final ErrorDetectionMeasure errorDetectionMeasure = new ErrorDetectionMeasure();

	/** reference for Error Measures */
	private final MeasureReferenceInterface<MeasureConfig> errorMeasureReference = new MeasureReference<MeasureConfig>(
			errorDetectionMeasure);

	/** unique measure identifier of Error Measures */
	private UniqueMeasureIdentifier errorMeasureIdentifier = null;

	/**
	 * Class which appends path errors to all or exact failed measures with
	 * aggregated PP
	 */
	private final PathErrorRecorder pathRecorder = new PathErrorRecorder();

	/**
	 * Source measures, from which the error percentage measure is calculated
	 */
	private final List<MeasureReferenceInterface<?>> sourceMeasureReferences = new ArrayList<MeasureReferenceInterface<?>>();

	/**
	 * Thresholds, mapped to the failed transaction and page action identifiers
	 */
	private final Map<String, Thresholds> thresholdsByKey = new HashMap<String, Thresholds>();

	/** baselining configurations by transaction key */
	private Map<String, BaseliningConfigurationInterface> baseliningConfigs = New.HashMap();
	/**
	 * Guards sourceMeasureReferences, thresholdsByKey and the replacement of baseliningConfigs
	 * between applyConfig and the source-based cycle.
	 */
	private final Object lock = new Object();
	
	/**
	 * Utility class which appends path errors to all failed measures with
	 * aggregated PP
	 */
	private final class PathErrorRecorder
	{
		/**
		 * Check if a PurePath marked an error for a given transaction path
		 * <br>Collect Failed Transaction and Failed Page Action Counts, apply baselining configuration for a given path
		 * @param umii unique measure identifier
		 * @param path ProcessibleRootExecPath
		 */
		public final void recordPathError(UniqueMeasureIdentifierInterface umii, ProcessibleRootExecPath path)
		{
			// Identifiers without a measure are ignored.
			if (umii == null || umii.getMeasureReference().getMeasure() == null)
				return;

			final boolean isFailedTransactionCount = "Failed Transaction Count".equals(umii.getMeasureReference()
					.getMetricKeyId());

			// Failed Transaction Count takes only non end-user paths and Failed Page Action Count
			// only end-user paths. Each path adds 1.0 or 0.0, so a record's sum is the number of
			// failed paths and its count is the number of paths seen.
			if (isFailedTransactionCount && !path.isEndUserPath())
			{
				final boolean hasError = path.isPurePathErrorFailingTransactionDetected();
				// Baselining applies to failed transactions only; page action counts get none.
				applyBaseliningConfig(umii);
				addPathMeasurement(umii, hasError ? 1.0 : 0.0);
			}
			else if (path.isEndUserPath() && "Failed Page Action Count".equals(umii
					.getMeasureReference().getMetricKeyId()))
			{
				final boolean hasError = path.isPurePathErrorFailingUEMActionDetected();
				addPathMeasurement(umii, hasError ? 1.0 : 0.0);
			}
		}
		
		
		/**
		 * Apply baselining configuration for failed transactions for a given path
		 * @param umii unique measure identifier
		 */
		private void applyBaseliningConfig(UniqueMeasureIdentifierInterface umii)
		{
			// Only error detection measures whose source is a transaction measure get a baselining
			// config. It is looked up by transaction name in a map keyed by transaction config key
			// id; with no entry the config is set to null.
			MeasureInterface m = umii.getMeasure();
			if (m == null || m.getMeasureType() != MeasureType.ErrorDetectionMeasure)
				return;
			MeasureReferenceInterface<?> refSource = ((ErrorDetectionMeasure)m).getSourceMeasureReference();
			if (refSource == null || refSource.getMeasureType() != MeasureType.TransactionMeasure)
				return;
			MeasureInterface source = refSource.getMeasure();
			if (source != null)
			{
				TransactionMeasure tm = (TransactionMeasure) source;
				umii.setBaseliningConfiguration(baseliningConfigs.get(tm.getTransactionName()));
			}
		}
	}

	/**
	 * 
	 * @param context global analyzer context
	 * @param incidentRuleEngine IncidentRuleEngine that will be used by the analyzer
	 * @param applicationConfig ApplicationConfig
	 * @param deltaGeneratorSupport used to generate statistics deltas for measures
	 */
	public ErrorPercentageAnalyzer(final MetricGroupContext context,
			final IncidentRuleEngineInterface incidentRuleEngine, final ApplicationConfig applicationConfig,
			DeltaGeneratorSupport deltaGeneratorSupport)
	{
		super(context, incidentRuleEngine, deltaGeneratorSupport);

		metricGroupReference = context.getMetricGroupReference();
		// metricGroupReference must be set first, because the count and percentage references are
		// built from it.
		initMeasureReferences();

		// An empty name and host mark the all-agents record; they match the empty agent fields set
		// on the reference queries.
		emptyAgentRecord = new AgentRecord();
		emptyAgentRecord.setName("");
		emptyAgentRecord.setHostName("");

		// Wraps the shared errorMeasureReference, so it reflects whatever query fields path
		// recording last set.
		errorMeasureIdentifier = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), errorMeasureReference);

		// Loads sources, thresholds and baselining configs; a null config or subscription leaves
		// them empty.
		applyConfig(applicationConfig);
		measureCenter.addMeasureCenterListener(this);
	}
	
	@Override
	public void notifyMeasureSubscribed(UniqueMeasureIdentifierInterface umi)
	{
		// we don't care when something is brought up to exist
	}
	
	/**
	 * Dropping a cached identifier makes the next per-agent cycle look it up again; duration and
	 * count identifiers are also subscribed again if missing.
	 */
	@Override
	public void notifyMeasureUnsubscribed(UniqueMeasureIdentifierInterface umi)
	{
		// if fixed measures were unsubscribed, make sure that we forget them; they will be
		// re-fetched if necessary
		if (failedTransactionPercentageUmi != null && umi.equals(failedTransactionPercentageUmi))
			failedTransactionPercentageUmi = null;
		if (failedPageActionPercentageUmi != null && umi.equals(failedPageActionPercentageUmi))
			failedPageActionPercentageUmi = null;
		if (pathDurationUmi != null && umi.equals(pathDurationUmi))
			pathDurationUmi = null;
		if (failedTransactionCountUmi != null && umi.equals(failedTransactionCountUmi))
			failedTransactionCountUmi = null;
		if (failedPageActionCountUmi != null && umi.equals(failedPageActionCountUmi))
			failedPageActionCountUmi = null;
	}

	/**
	 * Builds the five fixed references with an empty agent name and host. The duration and count
	 * identifiers are copies because the cycles rewrite their agent fields per agent. The
	 * percentage identifiers are kept as looked up and may be null until found later.
	 */
	private void initMeasureReferences()
	{
		pathDurationRef = createPathDurationReference("", "");
		pathDurationUmi = copyIdentifier(measureLookUpGet(pathDurationRef));

		failedTransactionCountRef = createFailedTransactionCountReference("", "");
		failedTransactionCountUmi = copyIdentifier(measureLookUpGet(failedTransactionCountRef));

		failedPageActionCountRef = createFailedPageActionCountReference("", "");
		failedPageActionCountUmi = copyIdentifier(measureLookUpGet(failedPageActionCountRef));

		failedTransactionPercentageRef = createFailedTransactionPercentageReference("", "");
		failedTransactionPercentageUmi = measureLookUpGet(failedTransactionPercentageRef);

		failedPageActionPercentageRef = createFailedPageActionPercentageReference("", "");
		failedPageActionPercentageUmi = measureLookUpGet(failedPageActionPercentageRef);
	}

	/**
	 * Returns a new identifier around a clone of the measure reference, so key or agent changes on
	 * the result do not reach the source. Null gives null.
	 */
	private UniqueMeasureIdentifier copyIdentifier(UniqueMeasureIdentifierInterface umi)
	{
		if (umi == null)
			return null;
		String sysId = umi.getSystemId();
		@SuppressWarnings("unchecked")
		MeasureReference<MeasureConfig> ref = ((MeasureReference<MeasureConfig>)umi.getMeasureReference()).clone();
		return new UniqueMeasureIdentifier(sysId, ref);
	}
	
	/**
	 * Derives percentage measures from each configured count source and from every dynamic measure
	 * spawned from it. This runs under the config lock, so the source list cannot change
	 * meanwhile.
	 */
	@Override
	public void processErrorsAndWarningsCyclic()
	{
		String systemID = systemIdProvider.getSystemId();
		
		synchronized (lock)
		{
			
			// get the agent/group based entries
			for (int i = 0, size = sourceMeasureReferences.size(); i < size; i++)
			{
				// get the underlying measure reference
				MeasureReferenceInterface<?> ref = sourceMeasureReferences.get(i);
				if (ref == null || ref.getDataObjectReadOnly() == null)
					continue;
				if (((ErrorDetectionMeasure) ref.getDataObjectReadOnly()).getSourceMeasureReference() == null)
					continue;
	
				UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(systemID, ref);
	
				// get the latest available sample
				StatisticalRecord stat = timeSeriesRecordProvider.getLatestStatisticalRecord(umi);
				// The count must be positive to avoid dividing by zero. Each sample is 1.0 or 0.0,
				// so the sum times 100 over the count is the failure percentage: sum 3 over count
				// 60 gives 3 * (100.0 / 60) = 5.0.
				if (stat != null && stat.getCount() > 0)
				{
					// relax, we can afford to calculate the aggregate measure
					// directly
					double sum = stat.getSum() * (100.0 / stat.getCount());
	
					// get the aggregate descriptor
					UniqueMeasureIdentifier aggumi = copyIdentifier(umi);
					MetricReferenceInterface mRef = null;
					String keyId = ref.getKeyId();
					String parentKeyId = null;
	
					// The percentage key is the count key with its metric name swapped, so "Failed
					// Transaction Count X" becomes "Failed Transaction Percentage X". Keys with
					// neither prefix are skipped.
					if (keyId.startsWith("Failed Transaction Count"))
					{
						mRef = failedTransactionPercentageRef.getMeasure().getMetricReference();
						parentKeyId = keyId.replace("Failed Transaction Count",
								"Failed Transaction Percentage");
					}
					else if (keyId.startsWith("Failed Page Action Count"))
					{
						mRef = failedPageActionPercentageRef.getMeasure().getMetricReference();
						parentKeyId = keyId.replace("Failed Page Action Count",
								"Failed Page Action Percentage");
					}
					else
						continue;
	
					// The clone is turned into a percentage measure with the percentage metric,
					// percent unit and the count reference as its source. Key id and parent key id
					// are both set to the derived key.
					aggumi.getMeasureReference().setMetricKeyId(mRef.getKeyId());
					aggumi.getMeasureReference().setKeyId(parentKeyId);
					aggumi.getMeasureReference().setParentKeyId(parentKeyId);
					aggumi.getMeasure().setMetricReference(mRef);
					aggumi.getMeasure().setDisplayUnit(Unit.percent);
					// Thresholds are keyed by the parent key id of the configured percentage
					// measures, as filled in by applyConfig.
					Thresholds thr = thresholdsByKey.get(parentKeyId);
					if (thr != null)
						aggumi.getMeasure().setThreshold(thr);
					((ErrorDetectionMeasure) aggumi.getMeasure()).setSourceMeasureReference(ref);
	
					// The measure is subscribed hidden unless the measure center already holds a
					// subscribed dynamic config for it.
					if (!isDynamicConfigMeasureSubscribed(aggumi.getMeasureReference()))
					{
						boolean measureWillBeInvisible = !measureCenter.isDynamicConfigMeasureSubscribed(aggumi);
						subscribeMeasure(aggumi.getMeasureReference(), measureWillBeInvisible);
					}
	
					// add this measure
					addMeasurement(sum, aggumi.getMeasureReference(), emptyAgentRecord, null, aggumi, stat.getTimestamp());
				}
	
				// also handle the dynamic measures derived from this measure
				Collection<UniqueMeasureIdentifierInterface> umis = measureCenter.getDynamicMeasuresForMeasure(umi);
				for (UniqueMeasureIdentifierInterface umi2 : umis)
				{
					if (umi2 == null)
						continue;
	
					MeasureReferenceInterface<?> childDynamicActual = umi2.getMeasureReference();
					if (childDynamicActual == null || childDynamicActual.getDataObjectReadOnly() == null)
						continue;
					ErrorDetectionMeasure parentMeasure = (ErrorDetectionMeasure) childDynamicActual.getDataObjectReadOnly();
					if (parentMeasure.getSourceMeasureReference() == null)
						continue;
	
					stat = timeSeriesRecordProvider.getLatestStatisticalRecord(umi2);
					if (stat == null || stat.getCount() <= 0)
						continue;
	
					// relax, we can afford to calculate the aggregate measure
					// directly
					double sum = stat.getSum() * (100.0 / stat.getCount());
	
					// get the aggregate descriptor
					UniqueMeasureIdentifier aggumi = copyIdentifier(umi2);
					MetricReferenceInterface mRef = null;
					String keyId = childDynamicActual.getKeyId();
					// For a dynamic child the key id and parent key id differ, so both are mapped
					// to percentage keys. The parent key sets the reference's parent and is used
					// for the threshold lookup; the key sets its own key id.
					String parentKeyId = childDynamicActual.getParentKeyId();
					String parentKeyId2 = null;
	
					if (keyId.startsWith("Failed Transaction Count"))
					{
						mRef = failedTransactionPercentageRef.getMeasure().getMetricReference();
						parentKeyId = parentKeyId.replace("Failed Transaction Count",
								"Failed Transaction Percentage");
						parentKeyId2 = keyId.replace("Failed Transaction Count",
								"Failed Transaction Percentage");
					}
					else if (keyId.startsWith("Failed Page Action Count"))
					{
						mRef = failedPageActionPercentageRef.getMeasure().getMetricReference();
						parentKeyId = parentKeyId.replace("Failed Page Action Count",
								"Failed Page Action Percentage");
						parentKeyId2 = keyId.replace("Failed Page Action Count",
								"Failed Page Action Percentage");
					}
					else
						continue;
	
					aggumi.getMeasureReference().setMetricKeyId(mRef.getKeyId());
					aggumi.getMeasureReference().setKeyId(parentKeyId2);
					aggumi.getMeasureReference().setParentKeyId(parentKeyId);
					aggumi.getMeasure().setMetricReference(mRef);
					aggumi.getMeasure().setDisplayUnit(Unit.percent);
					((ErrorDetectionMeasure) aggumi.getMeasure()).setSourceMeasureReference(childDynamicActual);
					Thresholds thr = thresholdsByKey.get(parentKeyId);
					if (thr != null)
						aggumi.getMeasure().setThreshold(thr);
					
					// Each dynamic child is reported under its own agent and under the first
					// source group of its count measure.
					AgentRecord aggAgentRecord = new AgentRecord();
					aggAgentRecord.setName(childDynamicActual.getAgentName());
					aggAgentRecord.setHostName(childDynamicActual.getAgentHost());
					SystemProfileMatchInfo profileInfo = new SystemProfileMatchInfo();
					profileInfo.setAgentGroup(parentMeasure.getFirstSourceGroupId());
					aggAgentRecord.setSystemProfileMatchInfo(profileInfo);
					
					// add the measure
					if (!isDynamicMeasureSubscribed(aggumi.getMeasureReference()))
					{
						// An existing dynamic subscription for the percentage identifier is
						// reused; otherwise the new reference is subscribed as watched.
						UniqueMeasureIdentifierInterface rumi = measureCenter.isDynamicMeasureSubscribed(aggumi);
						if (rumi == null)
						{
							boolean toWatch = true;
							subscribeMeasure(aggumi.getMeasureReference(), toWatch);
						}
						else
						{
							subscribeMeasure(rumi);
						}
					}
	
					addMeasurement(sum, aggumi.getMeasureReference(), aggAgentRecord, null, aggumi, stat.getTimestamp());
				}
			}
		}

	}

	/**
	 * Computes all-agents and per-agent percentages as failed count sum over PurePath Duration
	 * count, both read from the latest records.
	 */
	@Override
	public void processErrorsAndWarningsCyclic(final Collection<AgentInfo> allPathAgents)
	{
		// The counter is compared before it is incremented, so the agent record cache is dropped
		// on every 102nd call, after the counter has reached 101.
		if(cycleCounter++ > 100){
			agentRecords.clear();
			cycleCounter=0;
		}
		// get error percentage measure identifiers
		if (failedTransactionPercentageUmi == null)
			failedTransactionPercentageUmi = measureLookUpGet(failedTransactionPercentageRef);
		if (failedPageActionPercentageUmi == null)
			failedPageActionPercentageUmi = measureLookUpGet(failedPageActionPercentageRef);

		// There is nothing to compute when neither percentage measure is available.
		if (failedTransactionPercentageUmi == null && failedPageActionPercentageUmi == null)
			return;

		// get pp duration measure identifier
		if (pathDurationUmi == null)
		{
			// The identifier is looked up first and subscribed if missing. It is then copied, so
			// the per-agent rewrites below stay local.
			pathDurationUmi = measureLookUpGet(pathDurationRef);
			if (pathDurationUmi == null)
				pathDurationUmi = subscribeMeasure(pathDurationRef, true);
			pathDurationUmi = copyIdentifier(pathDurationUmi);
		}
		// Both lookup and subscription can yield null. Without the duration count there is no
		// denominator.
		if (pathDurationUmi == null)
		{
			if (log.isLoggable(Level.FINE))
				log.fine("cant get pp-duration UMI, can not calculate warning/error percentage");
			return;
		}

		// get count measure identifiers
		if (failedTransactionPercentageUmi != null && failedTransactionCountUmi == null)
		{
			failedTransactionCountUmi = measureLookUpGet(failedTransactionCountRef);
			if (failedTransactionCountUmi == null)
				failedTransactionCountUmi = subscribeMeasure(failedTransactionCountRef, true);
			failedTransactionCountUmi = copyIdentifier(failedTransactionCountUmi);
		}
		if (failedPageActionPercentageUmi != null && failedPageActionCountUmi == null)
		{
			failedPageActionCountUmi = measureLookUpGet(failedPageActionCountRef);
			if (failedPageActionCountUmi == null)
				failedPageActionCountUmi = subscribeMeasure(failedPageActionCountRef, true);
			failedPageActionCountUmi = copyIdentifier(failedPageActionCountUmi);
		}

		float ppCount = 0f;

		// path count over all agents
		pathDurationUmi.getMeasureReference().setAgentHost("");
		pathDurationUmi.getMeasureReference().setAgentName("");
		StatisticalRecord stat = timeSeriesRecordProvider.getLatestStatisticalRecord(pathDurationUmi);
		if (stat != null)
		{
			ppCount = (float)stat.getCount();
		}
		// add ALL AGENTS TRANSACTIONS
		if (failedTransactionPercentageUmi != null && failedTransactionCountUmi != null) 
		{
			// Same reset for the failed transaction count identifier; without it the total would
			// be read from one agent's series.
			failedTransactionCountUmi.getMeasureReference().setAgentHost("");
			failedTransactionCountUmi.getMeasureReference().setAgentName("");
			
			if(ppCount > 0){
				stat = timeSeriesRecordProvider.getLatestStatisticalRecord(failedTransactionCountUmi);
				
				float errorCount = 0;
				long timestamp = -1;
				if(stat != null){
					errorCount = stat.getSum();
					timestamp = stat.getTimestamp();
				}
				// This is a percentage of all paths, not of count samples: 4 failed out of 80
				// paths gives 4 / 80 * 100 = 5.0. With no count record the value is 0 and the
				// timestamp stays -1.
				float sum = errorCount / ppCount * 100.0f;
				
				failedTransactionPercentageUmi.getMeasureReference().setAgentHost("");
				failedTransactionPercentageUmi.getMeasureReference().setAgentName("");
				addMeasurement(sum, failedTransactionPercentageRef, emptyAgentRecord, null, failedTransactionPercentageUmi, timestamp);
			}
		}
		
		// add ALL AGENTS UEM PAGE ACTION
		if (failedPageActionPercentageUmi != null && failedPageActionCountUmi != null)
		{
			failedPageActionCountUmi.getMeasureReference().setAgentHost("");
			failedPageActionCountUmi.getMeasureReference().setAgentName("");
			
			if(ppCount > 0){
				stat = timeSeriesRecordProvider.getLatestStatisticalRecord(failedPageActionCountUmi);
				
				float errorCount = 0;
				long timestamp = -1;
				if(stat != null){
					errorCount = stat.getSum();
					timestamp = stat.getTimestamp();
				}
				float sum = errorCount / ppCount * 100.0f;
				failedPageActionPercentageUmi.getMeasureReference().setAgentHost("");
				failedPageActionPercentageUmi.getMeasureReference().setAgentName("");
				addMeasurement(sum, failedPageActionPercentageRef, emptyAgentRecord, null, failedPageActionPercentageUmi, timestamp);
			}
		}

		// per-agent measures
		for (AgentInfo ai : allPathAgents) 
		{
			// Only agents of this system profile are reported.
			if (!ai.getSystemProfileName().equals(systemIdProvider.getSystemId()))
				continue;
			
			AgentRecord ar = this.getAgentRecord(ai);

			float aCount = 0;
			
			pathDurationUmi.getMeasureReference().setAgentHost(ar.getHostName());
			pathDurationUmi.getMeasureReference().setAgentName(ar.getName());
			stat = timeSeriesRecordProvider.getLatestStatisticalRecord(pathDurationUmi);
			if (stat != null)
				aCount= (float)stat.getCount();
			
			if(failedTransactionPercentageUmi != null && failedTransactionCountUmi != null){
				failedTransactionCountUmi.getMeasureReference().setAgentHost(ar.getHostName());
				failedTransactionCountUmi.getMeasureReference().setAgentName(ar.getName());
				// Agents with no paths in the latest record get no value, which also avoids a
				// division by zero.
				if(aCount > 0){
					stat = timeSeriesRecordProvider.getLatestStatisticalRecord(failedTransactionCountUmi);
					
					float sum = 0;
					long timestamp = -1;
					if (stat != null){
						sum = stat.getSum();
						timestamp = stat.getTimestamp();
					}
					
					// For example, 2 failed out of 40 paths gives 2 / 40 * 100 = 5.0.
					float aPercentRate = sum / aCount * 100.0f;
					
					// Unlike the all-agents values, no identifier is passed here; the agent comes
					// from the record.
					addMeasurement(aPercentRate, failedTransactionPercentageUmi.getMeasureReference(), ar, null, null, timestamp);
				}
			}
			if(failedPageActionPercentageUmi != null  && failedPageActionCountUmi != null){
				failedPageActionCountUmi.getMeasureReference().setAgentHost(ar.getHostName());
				failedPageActionCountUmi.getMeasureReference().setAgentName(ar.getName());
				if(aCount > 0){
					stat = timeSeriesRecordProvider.getLatestStatisticalRecord(failedPageActionCountUmi);
					float sum = 0;
					long timestamp = -1;
					if (stat != null){
						sum = stat.getSum();
						timestamp = stat.getTimestamp();
					}
					
					float aPercentRate = sum / aCount * 100.0f;
					
					addMeasurement(aPercentRate, failedPageActionPercentageUmi.getMeasureReference(), ar, null, null, timestamp);
				}
			}
		}

	}

	@Override
	protected MeasurementAccumulator createMeasurementHandler(final Aggregator aggregator)
	{
		return new MeasurementAccumulator(aggregator) {

			// Measurements whose converted value is negative are left out of aggregation.
			@Override
			public synchronized void processMeasurements(final long timestamp)
			{
				if (logger.isLoggable(Level.FINE))
					logger.fine("processing on timeseriesCenter " + aggregator + " pathMeasurements.size(): "
							+ measurements.size());

				for (UniqueMeasureIdentifierInterface key : measurements.keySet())
				{
					StatCounter stat = measurements.get(key);
					double value = RealtimeUtils.statCounter2Measurement(key, stat);
					if(value < 0) continue;
					
					aggregator.aggregate(
							key,
							stat.getMin(), stat.getMax(), stat.getCount(),
							stat.getSum(),
							timestamp
							);
				}
			}

		};
	}

	@Override
	public synchronized void updateMeasurements(AgentRecord ar)
	{
	}

	/**
	 * Agent records are cached by AgentInfo and built from its name and host. The per-agent cycle
	 * empties the cache periodically.
	 */
	private AgentRecord getAgentRecord(AgentInfo ai)
	{
		AgentRecord ar = agentRecords.get(ai);
		if (ar == null)
		{
			ar = new AgentRecord();
			ar.setName(ai.getName());
			ar.setHostName(ai.getHost());
			agentRecords.put(ai, ar);
		}
		return ar;
	}

	@Override
	protected void handleEvent(EventRecord er)
	{
		// nothing to do here...
	}

	@Override
	public MetricGroupReferenceInterface getSupportedMetrics()
	{
		return metricGroupReference;
	}

	/**
	 * The percentage metrics are supported only within this analyzer's metric group. The duration
	 * and count metrics match by name from any group.
	 */
	@Override
	protected boolean isMeasureSupported(MeasureReferenceInterface<?> name)
	{
		String measureName = name.getMetricKeyId();

		// percentages only count within our own metric group
		if (name.getMetricGroupKeyId().equals(metricGroupReference.getKeyId()))
		{
			if ("Failed Transaction Percentage".equals(measureName))
				return true;
			if ("Failed Page Action Percentage".equals(measureName))
				return true;
		}
		if ("PurePath Duration".equals(measureName))
			return true;
		if ("Failed Transaction Count".equals(measureName))
			return true;
		if ("Failed Page Action Count".equals(measureName))
			return true;
		return false;
	}

	/**
	 * Run through path and collect / aggregate measurements of error counts
	 * @param pathMeasurements accumulated statCounters
	 * @param path ProcessibleRootExecPath
	 */
	public synchronized void recordPathMeasurements(
			final Map<UniqueMeasureIdentifierInterface, StatCounter> pathMeasurements,
			final com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath path)
	{
		String pathAgentName = null;
		String pathAgentHost = null;
		String application = null;
		// This stays ALL_AGENT_GROUPS when the entry path has no tag agent or that agent has no
		// group.
		AgentGroupReference firstGroup = ClientServerConstants.ALL_AGENT_GROUPS;

		// get path information
		ProcessibleExecPath entryExecPath = path.getEntryPath();
		if (entryExecPath.getTagAgent() != null)
		{
			pathAgentName = entryExecPath.getTagAgent().getName();
			pathAgentHost = entryExecPath.getTagAgent().getHostName();
			if (entryExecPath.getTagAgent().getAgentGroup() != null)
				firstGroup = entryExecPath.getTagAgent().getAgentGroup();
		}
		application = ApplicationNameBeautifier.getApplicationName(path);

		// add the path's errors without a source measure
		addPathErrorMeasures(pathAgentName, pathAgentHost, firstGroup, pathRecorder, path, null, false, application);

		// walk through accumulated measures
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> en : pathMeasurements.entrySet())
		{
			// sanity check
			if (en == null || en.getKey() == null || en.getValue() == null)
				continue;

			// skip counters without measurements
			if (en.getValue().getCount() <= 0)
				continue;

			MeasureReferenceInterface<?> ref = en.getKey().getMeasureReference();
			if (ref == null || ref.getMeasure() == null)
				continue;

			if (firstGroup == null)
				firstGroup = ClientServerConstants.ALL_AGENT_GROUPS;

			// transaction measures are handled separately from all others
			if (ref.getMeasureType() == MeasureType.TransactionMeasure)
			{
				// A fixed transaction measure supplies its own agent, host, group and application.
				// A dynamic-config one is matched by group, with an empty agent name and host.
				if (!ref.isDynamicConfig())
				{
					// use agent, group and application of the source measure
					addPathErrorMeasures(ref.getAgentName(), ref.getAgentHost(), ref.getMeasure().getFirstSourceGroupId(), pathRecorder, path, ref, true, ref.getApplication());
				}
				else
					addDynamicConfigPathErrors("", "", firstGroup, pathRecorder, path, ref, application);
			}
			else
				// common case, non-transaction measure
				addPathErrorMeasures(pathAgentName, pathAgentHost, firstGroup, pathRecorder, path, ref, false, application);

		}
	}

	/**
	 * Records path errors on the dynamic configuration measures whose
	 * source group matches the error detection measure.
	 * @param pathAgentName path agent name
	 * @param pathAgentHost path agent host
	 * @param firstGroup this paths entry agent groups.
	 * @param recorder the PPE recorder instance
	 * @param path PurePath
	 * @param source the source measure 
	 * @param application application name
	 */
	private final void addDynamicConfigPathErrors(final String pathAgentName, final String pathAgentHost,
			final AgentGroupReference firstGroup, final PathErrorRecorder recorder,
			final com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath path,
			final MeasureReferenceInterface<?> source, final String application)
	{

		// errorMeasureReference and errorDetectionMeasure are single shared query objects that
		// every call rewrites, so calls must not interleave; recordPathMeasurements is
		// synchronized. Tags are cleared when there is no source, so the previous call's tags do
		// not carry over.
		errorMeasureReference.setAgentName(pathAgentName);
		errorMeasureReference.setAgentHost(pathAgentHost);
		errorMeasureReference.setApplication(application);
		if (source != null)
			errorMeasureReference.setTags(source.getTags());
		else
			errorMeasureReference.setTags(null);

		errorDetectionMeasure.setSourceMeasureReference(source);
		errorDetectionMeasure.setFirstSourceGroupIdUnSynced(firstGroup);
		errorDetectionMeasure.setFirstSourceApplicationUnSynced(application);

		List<UniqueMeasureIdentifierInterface> identifiers = measureLookUpDynamicConfigs(false);
		for (int iter = 0, size = identifiers.size(); iter < size; iter++)
		{
			// get measure identifier
			UniqueMeasureIdentifierInterface umi = identifiers.get(iter);
			if (umi == null || umi.getMeasureReference() == null || umi.getMeasureReference().getMeasure() == null)
				continue;

			MeasureReferenceInterface<?> umn = umi.getMeasureReference();

			// only failed transaction and failed page action counts
			if (!("Failed Transaction Count".equals(umn.getMetricKeyId()) || "Failed Page Action Count"
					.equals(umn.getMetricKeyId())))
				continue;

			// Only count measures whose source group matches the group just set on
			// errorDetectionMeasure receive the path.
			if (!((ErrorDetectionMeasure) umi.getMeasureReference().getMeasure()).matchesSourceGroup(this.errorDetectionMeasure))
				continue;
			
			recorder.recordPathError(umi, path);
		}
	}

	/**
	 * Records path errors on the failed count measures found for the error
	 * measure reference, creating dynamic measure instances where needed.
	 * @param agentName agent name
	 * @param agentHost agent host
	 * @param firstGroup this path entry group
	 * @param recorder the PPE recorder instance
	 * @param path PurePath
	 * @param source the source measure
	 * @param useMeasureConfiguredAppNames true if agent, group and application come from the source measure;
	 * then the found non-dynamic measure itself is not recorded
	 * @param application application name
	 */
	private final void addPathErrorMeasures(final String agentName, final String agentHost,
			final AgentGroupReference firstGroup, final PathErrorRecorder recorder,
			final com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath path,
			final MeasureReferenceInterface<?> source, final boolean useMeasureConfiguredAppNames, final String application)
	{
		// This is the same shared-object setup as in addDynamicConfigPathErrors.
		// errorMeasureIdentifier wraps this same reference, so the lookups below see these values.
		errorMeasureReference.setAgentName(agentName);
		errorMeasureReference.setAgentHost(agentHost);
		errorMeasureReference.setApplication(application);
		if (source != null)
			errorMeasureReference.setTags(source.getTags());
		else
			errorMeasureReference.setTags(null);

		errorDetectionMeasure.setSourceMeasureReference(source);
		errorDetectionMeasure.setFirstSourceGroupIdUnSynced(firstGroup);
		errorDetectionMeasure.setFirstSourceApplicationUnSynced(application);

		List<UniqueMeasureIdentifierInterface> measures = measureLookUpValues(this.errorMeasureReference);
		for (int iter = 0, size = measures.size(); iter < size; iter++)
		{
			// get the special measure
			UniqueMeasureIdentifierInterface umi = measures.get(iter);
			if (umi == null || umi.getMeasureReference() == null || umi.getMeasureReference().getMeasure() == null)
				continue;

			// only failed transaction and failed page action counts
			MeasureReferenceInterface<?> umn = umi.getMeasureReference();
			if (!("Failed Transaction Count".equals(umn.getMetricKeyId()) || "Failed Page Action Count"
					.equals(umn.getMetricKeyId())))
				continue;

			// is the found UMI a wildcard variant?
			boolean foundDynamic = umn.isDynamic();

			setDynamicProperties(umn, errorMeasureReference, agentName, firstGroup, agentHost, application);

			// should this measure be accepted?
			if (skipByConfigMismatch(foundDynamic, umn, this.errorDetectionMeasure))
				continue;

			// A wildcard measure receives the path only when it matches the current query exactly.
			if (foundDynamic)
			{
				// dynamic measure: record only on an exact match
				if (umn.matchesExact(errorMeasureReference, false))
					recorder.recordPathError(umi, path);
			}
			else
			{
				// the measure supports a dynamic instantiation
				if (umn.isDynamicConfigCompatible() || (useMeasureConfiguredAppNames && umn.isAggregateGroups()))
				{
					// for transaction sources the key id is derived from the source measure
					String finalKeyId = umn.getKeyId();
					// For transaction sources the key id is rebuilt from the source's key id and
					// parent key id, so the dynamic instance is tied to that transaction.
					if (source != null && (source.getMeasureType() == MeasureType.TransactionMeasure))
					{
						finalKeyId = TransactionConfigurationUtils.replaceStarter(source.getKeyId(), source.getParentKeyId(), "", finalKeyId);
					}

					// setup query on errorMeasureReference
					errorMeasureReference.setKeyId(finalKeyId);
					errorMeasureReference.setParentKeyId(umn.getParentKeyId());
					errorMeasureReference.setMetricKeyId(umn.getMetricKeyId());
					errorMeasureReference.setMetricGroupKeyId(umn.getMetricGroupKeyId());

					queryDynamicParentUmi.setMeasureReference(umn);
					if (!isDynamicMeasureSubscribed(errorMeasureReference))
					{
						UniqueMeasureIdentifierInterface subscribedMeasure = measureCenter.isDynamicMeasureSubscribed(
								queryDynamicParentUmi, errorMeasureIdentifier);
						// No dynamic instance exists yet. umn is cloned as its child, stamped with
						// this path's agent, group, tags and source, and subscribed. The path is
						// recorded on it only if the new instance matches the query.
						if (subscribedMeasure == null)
						{
							// create a dynamic instance of the measure
							MeasureReferenceInterface<?> useRef = umn.cloneForNewDynamicMeasure();
							useRef.setParentRef(umn);
							useRef.setKeyId(finalKeyId);
							if (source != null)
								useRef.setTags(source.getTags());
							setDynamicProperties(umn, useRef, agentName, firstGroup, agentHost, application);
							useRef.getMeasure().setFirstSourceGroupIdUnSynced(firstGroup);
							((ErrorDetectionMeasure) useRef.getMeasure()).setSourceMeasureReference(source);

							UniqueMeasureIdentifierInterface createdMeasureIdentifier = subscribeMeasure(useRef, true);
							if (useRef.matches(errorMeasureReference, false))
							{
								// it was compatible! Add it
								recorder.recordPathError(createdMeasureIdentifier, path);
							}
						}
						else
						{
							// An instance already exists. It is subscribed again, and the path is
							// recorded only when it matches the query.
							subscribeMeasure(subscribedMeasure);

							if (subscribedMeasure.getMeasureReference().matches(errorMeasureReference, false))
								recorder.recordPathError(subscribedMeasure, path);
						}
					}
				}

				// When agent data comes from a transaction source measure, only the dynamic
				// instance receives the path; otherwise the found measure itself is counted too.
				if (!useMeasureConfiguredAppNames)
					recorder.recordPathError(umi, path);
			}
		}

	}
	
	/**
	 * Creates the measure reference of the PP Duration measure
	 * 
	 * @param agentName the agent name
	 * @param agentHost the agent host
	 * @return measure reference of PP Duration measure
	 */
	private MeasureReference<MeasureConfig> createPathDurationReference(String agentName, String agentHost)
	{
		// Duration comes from the PurePath metric group, not from this analyzer's group. Its count
		// is the path total used as the denominator.
		MetricGroupReferenceInterface mgri = MetricGroupFactory.instance().createPurePathMetricGroup();
		MeasureReference<MeasureConfig> ref = new MeasureReference<MeasureConfig>("PurePath Duration",
				"PurePath Duration", "PurePath Duration", mgri.getKeyId());
		Measure m = new Measure(findMetricReference(mgri, "PurePath Duration"));
		ref.commitNewDataObject(m);
		ref.setAgentName(agentName);
		ref.setAgentHost(agentHost);
		return ref;
	}

	/**
	 * Creates the measure reference of the Failed Transaction Count
	 * measure
	 * 
	 * @param agentName the agent name
	 * @param agentHost the agent host
	 * @return measure reference of Failed Transaction Count
	 */
	private MeasureReference<MeasureConfig> createFailedTransactionCountReference(String agentName, String agentHost)
	{
		// findMetricReference returns null when the group lacks the metric; the measure is still
		// created.
		MeasureReference<MeasureConfig> ref = new MeasureReference<MeasureConfig>(
				"Failed Transaction Count", "Failed Transaction Count",
				"Failed Transaction Count", metricGroupReference.getKeyId());
		ref.commitNewDataObject(new ErrorDetectionMeasure(findMetricReference(metricGroupReference,
				"Failed Transaction Count")));
		ref.setAgentName(agentName);
		ref.setAgentHost(agentHost);
		return ref;
	}

	/**
	 * Creates the measure reference of the Failed Transaction Percentage
	 * measure
	 * 
	 * @param agentName the agent name
	 * @param agentHost the agent host
	 * @return measure reference of the Failed Transaction Percentage measure
	 */
	private MeasureReference<MeasureConfig> createFailedTransactionPercentageReference(String agentName, String agentHost)
	{
		MeasureReference<MeasureConfig> ref = new MeasureReference<MeasureConfig>(
				"Failed Transaction Percentage", "Failed Transaction Percentage",
				"Failed Transaction Percentage", metricGroupReference.getKeyId());
		ref.commitNewDataObject(new ErrorDetectionMeasure(findMetricReference(metricGroupReference,
				"Failed Transaction Percentage")));
		ref.setAgentName(agentName);
		ref.setAgentHost(agentHost);
		return ref;
	}

	/**
	 * Creates the measure reference of the Failed Page Action Count
	 * measure
	 * 
	 * @param agentName the agent name
	 * @param agentHost the agent host
	 * @return measure reference of Failed Page Action Count measure
	 */
	private MeasureReference<MeasureConfig> createFailedPageActionCountReference(String agentName, String agentHost)
	{
		MeasureReference<MeasureConfig> ref = new MeasureReference<MeasureConfig>(
				"Failed Page Action Count", "Failed Page Action Count",
				"Failed Page Action Count", metricGroupReference.getKeyId());
		ref.commitNewDataObject(new ErrorDetectionMeasure(findMetricReference(metricGroupReference,
				"Failed Page Action Count")));
		ref.setAgentName(agentName);
		ref.setAgentHost(agentHost);
		return ref;
	}

	/**
	 * Creates the measure reference of the Failed Page Action Percentage
	 * measure
	 * 
	 * @param agentName the agent name
	 * @param agentHost the agent host
	 * @return measure reference of the Failed Page Action Percentage measure
	 */
	private MeasureReference<MeasureConfig> createFailedPageActionPercentageReference(String agentName, String agentHost)
	{
		MeasureReference<MeasureConfig> ref = new MeasureReference<MeasureConfig>(
				"Failed Page Action Percentage", "Failed Page Action Percentage",
				"Failed Page Action Percentage", metricGroupReference.getKeyId());
		ref.commitNewDataObject(new ErrorDetectionMeasure(findMetricReference(metricGroupReference,
				"Failed Page Action Percentage")));
		ref.setAgentName(agentName);
		ref.setAgentHost(agentHost);
		return ref;
	}

	/**
	 * utility to find the metric reference
	 * 
	 * @param group Group
	 * @param metricName metric name
	 * @return MetricReference
	 */
	@SuppressWarnings("unchecked")
	private MetricReferenceInterface findMetricReference(MetricGroupReferenceInterface group, String metricName)
	{
		// Returns the first metric whose key id equals the name. Returns null when none matches or
		// when an argument is null.
		if (group == null || metricName == null)
			return null;

		for (MetricReferenceInterface tref : (Collection<MetricReferenceInterface>) (Collection) group.values())
		{
			if (tref != null)
			{
				if (metricName.equals(tref.getKeyId()))
				{
					return tref;
				}
			}
		}

		return null;
	}
	
	/**
	 * On a null config or subscription this returns early and keeps the previous sources,
	 * thresholds and baselining configs.
	 */
	public void applyConfig(ApplicationConfig applicationConfig)
	{
		if (applicationConfig == null)
			return;

		ProcessibleMeasureSubscription subscription = applicationConfig.getMeasureSubscription();
		if (subscription == null)
			return;
		
		synchronized (lock)
		{
			// The map is replaced with a new one rather than cleared.
			baseliningConfigs = New.HashMap();
			TransactionConfigContainer transactionConfigContainer = applicationConfig.getTransactionConfigs();
			if (transactionConfigContainer != null)
			{
				for (TransactionConfigReference txn : transactionConfigContainer)
				{
					if (txn == null)
						continue;
					String key = txn.getKeyId();
					BaseliningConfigurationInterface bci = txn.getBaseliningConfiguration();
					baseliningConfigs.put(key, bci);
				}
			}
			
			// collect failed count measures as sources and the thresholds of
			// the other error detection measures
			sourceMeasureReferences.clear();
			thresholdsByKey.clear();
			for (Iterator<MeasureReferenceInterface<?>> references = subscription.iterator(); references.hasNext();)
			{
				MeasureReferenceInterface<?> sref = references.next();
				// skip incomplete entries
				if (sref == null || sref.getMeasure() == null)
					continue;
	
				if (sref.getMeasureType() == MeasureType.ErrorDetectionMeasure)
				{
					if ("Failed Transaction Count".equals(sref.getMetricKeyId())
							|| "Failed Page Action Count".equals(sref.getMetricKeyId()))
					{
						// A reference listed twice is kept once, compared by equals.
						if (!sourceMeasureReferences.contains(sref))
							sourceMeasureReferences.add(sref);
					}
					else
					{
						// Every other error detection measure, such as the percentages, only
						// contributes its thresholds, keyed by parent key id.
						thresholdsByKey.put(sref.getParentKeyId(), sref.getMeasure().getThresholds());
					}
				}
			}
		}
	}

	/**
	 * Copies the latest record into the target. With no key or no record the no-violation counter
	 * is put instead, so the key is always present.
	 */
	@Override
	public void processLatestSample(final TimestampMeasurements target, UniqueMeasureIdentifierInterface key)
	{
		StatisticalRecord stat = null;
		if (key != null)
			stat = timeSeriesRecordProvider.getLatestStatisticalRecord(key);

		if (stat != null)
		{
			// there is a datapoint for this measure
			final StatCounter sc = new StatCounter();
			sc.update(stat.getAvg(), stat.getSum(), stat.getMin(), stat.getMax(), stat.getCount());
			// feed local info
			target.put(key, sc);
		}
		else
		{
			// there is NO data for this measure
			target.put(key, RealtimeUtils.NO_VIOLATION_STATCOUNTER);
		}
	}
	
	/**
	 * Aggregates the accumulated path measurements.
	 */
	@Override
	public synchronized void processPathMeasurements(final long timestamp)
	{
		// There is nothing to aggregate before a measurement handler exists.
		if(measurementHandler == null) return;
		measurementHandler.processMeasurements(timestamp);
	}
}
