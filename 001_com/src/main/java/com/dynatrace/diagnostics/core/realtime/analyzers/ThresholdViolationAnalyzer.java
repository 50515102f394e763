package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasurementCounters;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.ViolationMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ThresholdViolationType;
import com.dynatrace.diagnostics.util.modern.CopyOnWriteSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns counters of source measures into path measurements of the violation measures that watch
 * them. Only sources whose keyId is collected by loadSourceKeyIds are looked at.
 */
public class ThresholdViolationAnalyzer extends RealtimeAbstractAnalyzer
{
	/**
	 * This measure and the reference below are a reusable lookup key. processMeasure overwrites
	 * them for every counter entry, so their content only holds for the entry being processed.
	 */
	private final ViolationMeasure violationMeasure = new ViolationMeasure();
	private final MeasureReferenceInterface<MeasureConfig> measureReference = new MeasureReference<MeasureConfig>(violationMeasure);
	private UniqueMeasureIdentifier uniqueMeasureIdentifier = null;
	private MetricGroupReferenceInterface metricGroupReference = null;

	private final ViolationEvaluator violationEvaluator = new ViolationEvaluator(); //avoid repeated instance generation
	private final CopyOnWriteSet<String> sourceKeyIds = new CopyOnWriteSet<String>();

	/**
	 * Instantiates a new ThresholdViolationAnalyzer object.
	 *
	 * @param metricGroupContext the metric group context to use
	 */
	public ThresholdViolationAnalyzer(MetricGroupContext metricGroupContext, ApplicationConfig appConfig)
	{
		super(metricGroupContext, "Threshold Violations");
		// Fills the keyId filter at construction, so analyzeCounters filters from the first call
		// on. The field initializer has already created the set by then.
		loadSourceKeyIds(appConfig);
		metricGroupReference = metricGroupContext.getMetricGroupReference();
		// Built once and refilled per candidate before the dynamic subscription check in
		// processMeasure.
		uniqueMeasureIdentifier = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), measureReference);
	}

	public void analyzeCounters(final MeasurementCounters counters, final ProcessibleRootExecPath purePath)
	{
		for (final Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry : counters.getEntries()) {
			// Null entries and counters with no samples (count <= 0) are skipped, so an empty
			// counter never produces a violation sample.
			if ((entry == null) || (entry.getKey() == null) || (entry.getValue() == null) || (entry.getValue().count <= 0))
				continue;

			final MeasureReferenceInterface<?> sourceMeasureRef = entry.getKey().getMeasureReference();
			if ((sourceMeasureRef == null) || (sourceMeasureRef.getMeasure() == null))
				continue;

			// Only sources referenced by a configured violation measure go on. The filter changes
			// only when loadSourceKeyIds runs again.
			if (!sourceKeyIds.contains(sourceMeasureRef.getKeyId()))
				continue;

            // the violation measure wouldn't accept and process statically configured measure references anyway
            // since the measure keyId in the file is just a virtual dummy. This measure gets its keyId passed
            // from the measure that is subject to the threshold evaluation.
            //
            if ( !sourceMeasureRef.isDynamic() && sourceMeasureRef.isDynamicConfigCompatible() )
                continue;

			// The group passed on is the first source group of the source measure itself.
			processMeasure(sourceMeasureRef.getAgentName(), sourceMeasureRef.getAgentHost(), sourceMeasureRef.getApplication(), sourceMeasureRef.getMeasure().getFirstSourceGroupId(),
					violationEvaluator, sourceMeasureRef, entry.getValue());
		}
	}

	@Override
	public synchronized MetricGroupReferenceInterface getSupportedMetrics()
	{
		return metricGroupReference;
	}


    /**
     * For one source counter, evaluates every violation measure matching the source's agent, host,
     * application and tags. A dynamic source whose counters aggregate groups may also get a
     * per-keyId dynamic violation measure subscribed.
     */
    private final void processMeasure(final String agentName, final String agentHost, final String application, final AgentGroupReference groupRef,
			final ViolationEvaluator violationEvaluator, final MeasureReferenceInterface<?> mri, final StatCounter sc)
	{
		// first fill in our main reference, used for lookup
		measureReference.setAgentName(agentName);
		measureReference.setAgentHost(agentHost);
        measureReference.setApplication(application);
        measureReference.setTags(mri.getTags());

		// and try to update all existing dynamic measures for this reference
		violationMeasure.setSourceMeasureReference(mri);
		violationMeasure.setFirstSourceGroupIdUnSynced(groupRef);
		violationMeasure.setFirstSourceApplicationUnSynced(application);

		// fetch a list of UMIs to check and see if we should also subscribe
		// dynamic measures
		List<UniqueMeasureIdentifierInterface> umis = measureLookUpValues(measureReference);

		int maxSize = umis.size();
		for (int i = 0; i < maxSize; i++) {
			// check all measures that match
			UniqueMeasureIdentifierInterface umi = umis.get(i);
			if ((umi == null) || (umi.getMeasureReference() == null) || (umi.getMeasureReference().getMeasure() == null))
				continue;

			// umi measure check
			MeasureReferenceInterface<?> mr = umi.getMeasureReference();
			if (skipByConfigMismatch(mr.isDynamic(), mr, violationMeasure))
				continue;

			// handle the concrete measure
			if ((violationEvaluator != null) && !((!mri.isDynamic()) && (mr.isDynamic()))) {
				violationEvaluator.evaluate(umi, mri, sc);
			}

			// A static source against a dynamic violation measure is never subscribed dynamically;
			// the loop always moves on to the next UMI after this branch.
			if ((!mri.isDynamic()) && (mr.isDynamic())) {
				// exact matches should always fire an alert,
				// non exact matches should be subscribed as dynamic
				if (mr.matchesExact(measureReference, false)) {
					if (violationEvaluator != null) {
						violationEvaluator.evaluate(umi, mri, sc);
					}
				}

				continue;
			}

			// only transaction measures that aggregate groups, or non-transaction measures,
			// get dynamic source counters aggregated
			boolean mriIsAggregateGroups = (mri.getMeasureType() == MeasureType.TransactionMeasure && mri.isAggregateGroups()) ||
				mri.getMeasureType() != MeasureType.TransactionMeasure;

    		if ((mri.isDynamic()) && mriIsAggregateGroups) {
				// check for a dynamic measure that might require subscription
				String keyId = mr.getKeyId();

				// calculate the dynamic keyId from the source counter
				if ( mri.getMeasureType() == MeasureType.TransactionMeasure ) {
			    	// the original dynamic tag of the measure is used to replace unresolved placeholder tags
				    // with common-starters from matching measurement keys
	    			keyId = TransactionConfigurationUtils.replaceStarter(mri.getKeyId(), mri.getParentKeyId(), "", keyId);
				}

				// fill in the reference from the dynamic measure and check
				uniqueMeasureIdentifier.getMeasureReference().setAgentName(agentName);
				uniqueMeasureIdentifier.getMeasureReference().setAgentHost(agentHost);
				uniqueMeasureIdentifier.getMeasureReference().setApplication(application);
				uniqueMeasureIdentifier.getMeasureReference().setKeyId(keyId);
				//no tags needed as they are excluded from compareTo

				uniqueMeasureIdentifier.getMeasureReference().setParentKeyId(mr.getParentKeyId());
				uniqueMeasureIdentifier.getMeasureReference().setMetricKeyId(mr.getMetricKeyId());
				uniqueMeasureIdentifier.getMeasureReference().setMetricGroupKeyId(mr.getMetricGroupKeyId());

				// The local subscription check comes first; a hit skips both the registry lookup
				// and the evaluation for this UMI.
				if (isDynamicMeasureSubscribed(uniqueMeasureIdentifier.getMeasureReference())) {
					continue;
				}

				// Null means no dynamic measure exists yet for this key, so a clone is built and
				// subscribed. Otherwise the registered one is subscribed to this analyzer.
				UniqueMeasureIdentifierInterface subscribedUmi = measureCenter.isDynamicMeasureSubscribed(uniqueMeasureIdentifier);
				if (subscribedUmi == null) {
					// clone the measure reference for the dynamic subscription
					MeasureReferenceInterface<?> measureReference = mr.cloneForNewDynamicMeasure();
					measureReference.setParentRef(mr);
					measureReference.setKeyId(keyId);
					measureReference.setTags(mri.getTags());

					// this will also give us the clone to get the measure from!
					setDynamicProperties(mr, measureReference, agentName, groupRef, agentHost, application);//don't aggregate
					// groups for violation measure
					measureReference.getMeasure().setFirstSourceGroupIdUnSynced(groupRef);
					((ViolationMeasure)measureReference.getMeasure()).setSourceMeasureReference(mri);

					// next step
					UniqueMeasureIdentifierInterface umi2 = subscribeMeasure(measureReference, true);

					// fire alert if updater matches
					if ((violationEvaluator != null) && (measureReference.matches(this.measureReference, false))) {
						violationEvaluator.evaluate(umi2, mri, sc);
					}
				} else {
					// get the measure from the registry and apply same checks
					subscribeMeasure(subscribedUmi);

					// check if updater matches
					if ((violationEvaluator != null) && (subscribedUmi.getMeasureReference().matches(this.measureReference, false))) {
						violationEvaluator.evaluate(subscribedUmi, mri, sc);
					}
				}
			}
		}
	}

	@Override
	public UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> measureReference, boolean isDynamic)
	{
		//also check that this really is a violation measure
		Measure measure = (Measure)measureReference.getDataObjectReadOnly();
		if (measure == null) {
			return null;
		}

		if (measure.getClass() != ViolationMeasure.class) {
			log.warning("not a violation measure: " + measure);
			return null;
		}

		return super.subscribeMeasure(measureReference, isDynamic);
	}

	@Override
	public void unsubscribeMeasure(MeasureReferenceInterface<?> measureReference)
	{
		//also check that this really is a violation measure
		Measure measure = (Measure)measureReference.getDataObjectReadOnly();

		// Unlike subscribe, a non-violation measure is ignored here without logging.
		if (measure == null) {
			return;
		}

		if (measure.getClass() != ViolationMeasure.class) {
			return;
		}

		super.unsubscribeMeasure(measureReference);
	}

	//////////////////
	/// dummy methods
	//////////////////

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo)
	{
		// This analyzer is fed aggregated counters through analyzeCounters, not path nodes, so it
		// claims no node info.
		return false;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo, boolean onlySupported)
	{
		return new ArrayList<MeasureReferenceInterface<?>>(0);
	}

	/**
	 * Rebuilds the keyId filter from the application's subscriptions. Only ViolationMeasure
	 * references that have a measure and a source reference contribute. Clearing first drops
	 * keyIds whose violation measures are gone.
	 */
	public void loadSourceKeyIds(ApplicationConfig appConfig)
	{
		if (sourceKeyIds == null)
			return;

		sourceKeyIds.clear();

		for (Iterator<MeasureReferenceInterface<?>> it = appConfig.getMeasureSubscription().iterator(); it.hasNext();) {
			MeasureReferenceInterface<?> mref = it.next();

			if ((mref == null) || (mref.getMeasureType() != MeasureType.ViolationMeasure))
				continue;

			MeasureInterface measure = mref.getMeasure();
			if (measure == null)
				continue;

			MeasureReferenceInterface<?> smref = ((ViolationMeasure)measure).getSourceMeasureReference();

			if (smref == null)
				continue;

			sourceKeyIds.add(smref.getKeyId());
		}
	}

	/**
	 * Evaluates violation measures against the thresholds of their source measure
	 */
	private final class ViolationEvaluator
	{
		public final void evaluate(UniqueMeasureIdentifierInterface umi, MeasureReferenceInterface<?> mri, StatCounter sc)
		{
			if ((umi == null) || (umi.getMeasureReference().getMeasure() == null))
				return;

			if ((mri == null) || (mri.getMeasure() == null))
				return;

			ViolationMeasure violationMeasure = (ViolationMeasure)umi.getMeasureReference().getMeasure();

			// convert the statcounter to a primitive double value
			final double res = RealtimeUtils.statCounter2Measurement(mri.getMeasure(), sc);

			// check if the thresholds were reached
			ThresholdViolationType violationType = RealtimeUtils.checkThresholds(res, mri);
			// Without a configured threshold nothing is recorded, not even a 0 sample.
			if (violationType.equals(ThresholdViolationType.nothreshold))
				return;

			// Warning severity is active on a warning or a severe breach; severe severity only on
			// a severe breach. Any other severity always records 0.
			boolean active = false;
			if (violationMeasure.getThresholdSeverity().equals(RuleConditionConfig.ThresholdSeverityType.warning)) {
				active = violationType.equals(ThresholdViolationType.upperWarning) || violationType.equals(ThresholdViolationType.lowerWarning)
						|| violationType.equals(ThresholdViolationType.upperSevere) || violationType.equals(ThresholdViolationType.lowerSevere);
			} else {
				if (violationMeasure.getThresholdSeverity().equals(RuleConditionConfig.ThresholdSeverityType.severe)) {
					active = violationType.equals(ThresholdViolationType.upperSevere) || violationType.equals(ThresholdViolationType.lowerSevere);
				}
			}

			// Only Count violation measures get a sample: 1 when active, 0 otherwise. Ten
			// evaluations with three breaches therefore add three 1s and seven 0s.
			if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
				addPathMeasurement(umi, active ? 1 : 0);
			}

			return;
		}
	}
}
