/*
 * Turns the measurement counters gathered for one data object into business transaction results
 * and forwards their values to subscribed measures. analyze first sorts the counters: grouping
 * entries are set aside and every other non-dynamic entry goes into a MeasureAggregator. Each
 * configured transaction is then evaluated against the ungrouped counters, and then against each
 * grouping entry. Each evaluation goes through createTransactionResult. Every result becomes a
 * BusinessTransactionData, and its values reach measures either through addResultMeasures, when
 * auto-subscription is enabled, or through addMeasuresForKey. The shared keyBuilder and the
 * inherited queryMeasure/queryMeasureReference are mutable and rewritten by each step, so these
 * calls must not interleave. setApplicationConfig, which the constructor calls, supplies the
 * configuration list that analyze walks.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.common.GroupingUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasurementCounters;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.export.BtExporter;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.server.shared.rta.MeasureAutoSubscription;
import com.dynatrace.diagnostics.server.shared.rta.TransactionRTAConfig;
import com.dynatrace.diagnostics.server.shared.rta.impl.DynamicMeasureUtils;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BaseliningConfigurationInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ThresholdViolationType;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Base for analyzers that derive business transaction results from counters of a data object of
 * type T; subclasses say how the query measure is filled from T, how intelligent splitting is
 * decided and what a data object's start time is.
 */
public abstract class BusinessTransactionAnalyzer<T> extends MeasureAnalyzerBase<TransactionMeasure> {

    /**
     * Last configuration passed to setApplicationConfig; its name labels exported results and the
     * identifiers used in split-limit checks, and it may be null.
     */
    protected ApplicationConfig applicationConfig = null;

    /**
     * Callback that receives one measure identifier with a value for a transaction result; a value
     * of -1 tells the implementations to read the value from the result instead.
     */
    private interface MeasureConsumer {
        void accept(UniqueMeasureIdentifierInterface umi, double value, BusinessTransactionAnalyzer.TransactionResult result);
    }

    /**
     * Consumer used where only the "Value" metric of a transaction is to be recorded; apart from
     * that metric filter it behaves like PathMeasurementListener.
     */
    private final class ValueMeasurementListener implements BusinessTransactionAnalyzer.MeasureConsumer {

        @Override
        public final void accept(UniqueMeasureIdentifierInterface umi, double value, BusinessTransactionAnalyzer.TransactionResult result) {
            // Identifiers without a reference or measure are silently ignored.
            if ((umi == null) || (umi.getMeasureReference() == null) || (umi.getMeasureReference().getMeasure() == null))
                return;
            // Any metric other than "Value" is dropped here, before the baselining configuration
            // is touched.
            if (! "Value".equals(umi.getMeasureReference().getMetricKeyId()))
                return;
            // The result must be non-null, because its config instance is dereferenced on the next
            // line even though getBaseliningConfig tolerates null.
            umi.setBaseliningConfiguration(getBaseliningConfig(result));
            TransactionConfigInterface transactionConfig = result.transactionConfigInstance.getTransactionConfig();
            // Once the configuration has exceeded its split limit nothing more is recorded,
            // although the baselining configuration has already been set on the identifier.
            if (transactionConfig != null && !transactionConfig.isSplitLimitExeeded()) {
                // The -1 sentinel selects the value stored in the result, where lookupMeasurement
                // itself yields -1 when nothing fits.
                if (value == -1.0D){
                    addPathMeasurement(umi, result.lookupMeasurement(umi.getMeasureReference()));
                } else {
                    addPathMeasurement(umi, value);
                }
            }
        }
    }

    /**
     * Consumer that records every metric of a matched measure, used for grouped results and for
     * the per-evaluation keys.
     */
    private final class PathMeasurementListener implements BusinessTransactionAnalyzer.MeasureConsumer {

        @Override
        public final void accept(UniqueMeasureIdentifierInterface umi, double value, BusinessTransactionAnalyzer.TransactionResult result) {
            if ((umi == null) || (umi.getMeasureReference() == null) || (umi.getMeasureReference().getMeasure() == null))
                return;
            umi.setBaseliningConfiguration(getBaseliningConfig(result));
            TransactionConfigInterface transactionConfig = result.transactionConfigInstance.getTransactionConfig();
            if (transactionConfig != null && !transactionConfig.isSplitLimitExeeded()) {
                if (value == -1.0D){
                    addPathMeasurement(umi, result.lookupMeasurement(umi.getMeasureReference()));
                } else {
                    addPathMeasurement(umi, value);
                }
            }
        }
    }

    /**
     * Accumulates one transaction configuration's evaluated values during a single analyze pass,
     * together with the keys under which they can be found again, the strongest threshold severity
     * met and the splitting criteria.
     */
    private static class TransactionResult {

        private final TransactionConfigInstance transactionConfigInstance;

        /**
         * Number of evaluations in the configuration; above 1, measure keys carry a " (extension)"
         * suffix per evaluation.
         */
        private int evalCount = 0;


        /**
         * Maps references built by createMeasureReference back to the evaluation reference that
         * holds the value; lookupMeasurement reads values through it.
         */
        private Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> measureRefsByKey;

        /**
         * Distinct key extensions of the evaluated references; analyze builds one suffixed key per
         * entry.
         */
        private Set<String> keyIdExts;

        /**
         * Ensures only the first stored evaluation is also registered under the plain, unsuffixed
         * key.
         */
        private boolean aggregatedRegistered = false;

        /**
         * Starts at none and is raised only through updateSeverity.
         */
        private ThresholdViolationType severity = ThresholdViolationType.none;

        /**
         * Insertion-ordered, so addResultMeasures forwards values in the order the evaluations
         * were stored.
         */
        private Map<MeasureReferenceInterface<?>, Double> measurements;

        private String[] splittings;

        /**
         * Single mutable probe reused as the map key in lookupMeasurement; its fields are
         * overwritten on every lookup.
         */
        @SuppressWarnings("rawtypes")
        private final MeasureReference<MeasureConfig> comparisonReference = new MeasureReference<MeasureConfig>(null, null, BusinessTransactionAnalyzer.valueReference.getKeyId(), BusinessTransactionAnalyzer.btGroupReference.getKeyId());

        /**
         * Buffer shared with the enclosing analyzer; createMeasureReference clears it before use
         * and copies its content out immediately.
         */
        private final StringBuilder keyBuilder;

        public int getEvalCount() {
            return evalCount;
        }

        /**
         * The instance's transaction config must be non-null, since its evaluation count is read
         * here.
         */
        private TransactionResult(final TransactionConfigInstance transactionConfigInstance, final StringBuilder keyBuilder) {
            this.transactionConfigInstance = transactionConfigInstance;
            evalCount = transactionConfigInstance.getTransactionConfig().getNrOfEvals();
            this.keyBuilder = keyBuilder;
        }

        @SuppressWarnings("rawtypes")
        private void putMeasurement(final MeasureReferenceInterface evalRef, double value) {
            // Negative values, such as -1 from a missing aggregation, are never stored, so a
            // stored value is always 0 or more.
            if (value < 0) return;
            // Both maps are created lazily, and together, on the first stored value;
            // measureRefsByKey therefore exists whenever measurements does.
            if (measurements == null) {
                measurements = new LinkedHashMap<MeasureReferenceInterface<?>, Double>();
            }
            measurements.put(evalRef, Double.valueOf(value));
            if (measureRefsByKey == null) {
                measureRefsByKey = new HashMap<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>(8);
                keyIdExts = new HashSet<String>(8);
            }
            // The reverse index is only needed for the non-auto-subscription path, so it stays
            // empty while auto-subscription is enabled.
            if (!MeasureAutoSubscription.isEnabledFor(autoSubscription)) {
                final MeasureReference<?> mr = createMeasureReference(evalRef, true);
                measureRefsByKey.put(mr, evalRef);
            }
            keyIdExts.add(evalRef.getKeyIdExt());

            // Example: for key "Checkout" with two evaluations whose extensions are "a" and "b",
            // the index ends up as "Checkout (a)"→a, "Checkout"→a and "Checkout (b)"→b, because
            // only the first stored evaluation also gets the plain key.
            if (!aggregatedRegistered) {
                aggregatedRegistered = true;
                if (!MeasureAutoSubscription.isEnabledFor(autoSubscription)) {
                    final MeasureReference<?> mrAg = createMeasureReference(evalRef, false);
                    measureRefsByKey.put(mrAg, evalRef);
                }
            }
        }

        public TransactionConfigInstance getTransactionConfigInstance() {
            return transactionConfigInstance;
        }

        public void setSplittings(String[] splittings) {
            this.splittings = splittings;
        }

        public String[] getSplittings() {
            return splittings;
        }

        public Map<MeasureReferenceInterface<?>, Double> getMeasurements() {
            return measurements;
        }

        @SuppressWarnings("rawtypes")
        private double lookupMeasurement(MeasureReferenceInterface mri) {
            // No stored values means no result, reported as -1.
            if (measurements == null) {
                return -1;
            }
            // With one evaluation and one value, that value is returned whatever reference was
            // asked for, and the key index is bypassed.
            if (evalCount == 1 && measurements.size() == 1) {
                final Double dval = measurements.values().iterator().next();
                return dval == null ? -1 : dval.doubleValue();
            }
            // it might not necessarily be true that a measure reference without eval extension can be matched exactly
            comparisonReference.setParentKeyId(mri.getParentKeyId());
            // The probe takes the requested reference's parent and key id, and its agent, host,
            // tag and application fields are cleared before the lookup.
            comparisonReference.setKeyId(mri.getKeyId());
            comparisonReference.setAgentHost("");
            comparisonReference.setAgentName("");
            comparisonReference.setTags(null);
            comparisonReference.setApplication("");
            mri = measureRefsByKey.get(comparisonReference);
            // A requested key that was never registered, such as a suffixed key of a measure not
            // evaluated in this result, yields -1.
            if (mri == null) {
                return -1;
            }
            final Double dval = measurements.get(mri);
            return dval == null ? -1 : dval.doubleValue();
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
        private MeasureReference<?> createMeasureReference(MeasureReferenceInterface<?> evalRef, final boolean withExt) {
            // Example: key "Checkout", extension "x" and evalCount 2 give "Checkout (x)"; with
            // withExt false, or with a single evaluation, the key stays "Checkout".
            String keyId = transactionConfigInstance.getKeyId();
            if (withExt && evalCount > 1) {
                keyBuilder.setLength(0);
                keyId = keyBuilder.append(keyId).append(" (").append(evalRef.getKeyIdExt()).append(")").toString();
            }
            // Key id and parent key id are both the built key, under the "Value" metric of the
            // "Business Transaction Results" group, and the evaluation's tags are carried over.
            final MeasureReference<?> mr = new MeasureReference<MeasureConfig>(keyId, keyId, BusinessTransactionAnalyzer.valueReference.getKeyId(), BusinessTransactionAnalyzer.btGroupReference.getKeyId());
            mr.setTags(evalRef.getTags());
            return mr;
        }

        /**
         * Returns an empty set rather than null when nothing was stored, so callers can loop
         * without a check.
         */
        private Set<String> getKeyIdExts() {
            if (keyIdExts != null) {
                return keyIdExts;
            }
            return Collections.emptySet();
        }

        public ThresholdViolationType getSeverity() {
            return severity;
        }

        /**
         * none and nothreshold never change the severity; a severe level, once held, is kept; any
         * other level overwrites it. Example: upperWarning, then upperSevere, then lowerWarning
         * leaves upperSevere.
         */
        private void updateSeverity(final ThresholdViolationType currentSeverity) {
            if (currentSeverity == ThresholdViolationType.none || currentSeverity == ThresholdViolationType.nothreshold) {
                return;
            }
            if (severity != ThresholdViolationType.upperSevere && severity != ThresholdViolationType.lowerSevere) {
                severity = currentSeverity;
            }
        }
    }

    /**
     * Registers this analyzer's measures under "btm" with a filter that accepts only the "Business
     * Transaction Results" group; whether the registration is enabled decides, in analyze, between
     * addResultMeasures and addMeasuresForKey.
     */
    private static final MeasureAutoSubscription.AutoSubscriptionRegistration autoSubscription = MeasureAutoSubscription.register("btm", new MeasureAutoSubscription.AutoSubscriptionRegistration.AutoSubscriptionFilter() {

        @Override
        public boolean isEnabledFor(String metricKeyId, String groupName) {
            if ("Business Transaction Results".equals(groupName)) {
                return true;
            }
            return false;
        }
    }, true);

    /**
     * Boolean debug flag, off by default, that turns on the warnings logged by addResultMeasures
     * for missing result measures.
     */
    public static final String DEBUG_FLAG_EXTENDED_LOG = "com.dynatrace.diagnostics.rta.btm.log.ext";
    public static final DebugFlag EXTENDED_DEBUG_LOG = DebugFlagUtils.getBooleanFlag(DEBUG_FLAG_EXTENDED_LOG, false);

	public static final boolean DEFAULT_ADVANCED_MEASUREMENTS = true;
	public static final String DEBUG_FLAG_ADVANCED_MEASUREMENTS = "com.dynatrace.diagnostics.rta.btm.advancedmeasurements";
	/**
	 * Selects the aggregator implementation in createMeasureAggregator; it defaults to true.
	 */
	private static final DebugFlag advancedMeasurementsFlag = DebugFlagUtils.getBooleanFlag(DEBUG_FLAG_ADVANCED_MEASUREMENTS, DEFAULT_ADVANCED_MEASUREMENTS);

	private static final String NO_RESULT_MEASURE_MESSAGE = "No result measure found for BT result.";
	private static final String MISSING_DATA_MESSAGE = "Missing data object for BT result measure.";

    /**
     * Throttled logger configured with a 10 second interval, 10 considered messages and throttling
     * up to WARNING, used for the result-measure warnings.
     */
    private static final ThrottlingLogger logger = ThrottlingLogger.useLoggerOfThisClass()
            .throttleInterval(10L, TimeUnit.SECONDS)
            .consideredMessages(10)
            .throttleUpToLevel(Level.WARNING)
            .create();

    /**
     * Group and metric references whose key ids form every synthetic reference that
     * TransactionResult builds.
     */
    private static final MetricGroupReference btGroupReference = new MetricGroupReference("Business Transaction Results", null);
    private static final MetricReference valueReference = new MetricReference("Value", null, btGroupReference);
    /**
     * When null, analyze's first pass accepts configurations of any service context, but the
     * grouping pass compares contexts directly and so only accepts configurations whose context is
     * also null.
     */
    private final ServiceContext serviceContext;

    /**
     * Fills the query identifier from the data object; the flags tell whether agent splitting and
     * application splitting apply.
     */
    protected abstract void initQueryMeasure(final UniqueMeasureIdentifierInterface queryUmi, final T dataObject, final boolean splitAllowed, final boolean isAppSplittingEnabled);

    /**
     * setApplicationConfig runs before rtaConfig is assigned and already uses the inherited
     * measureCenter for split-limit checks.
     */
    public BusinessTransactionAnalyzer(MetricGroupContext metricGroupContext, ApplicationConfig applicationConfig, ServiceContext context) {
        super(metricGroupContext, "Business Transaction Results", new TransactionMeasure());
        setApplicationConfig(applicationConfig);
        this.serviceContext = context;
        rtaConfig = metricGroupContext.getRtaConfig();
    }

    /**
     * MeasureEntryMap when the advanced-measurements flag is on (the default), otherwise
     * ListEntryStore; a fresh aggregator is created for every analyze call.
     */
    private MeasureAggregator createMeasureAggregator(){
    	return advancedMeasurementsFlag.getValue() ? new MeasureEntryMap() : new ListEntryStore();
	}

    @SuppressWarnings("unchecked")
    public List<BusinessTransactionData> analyze(final MeasurementCounters measurementCounters, final T dataObject, int flags, String systemProfile) {
        if (transactionConfigs.size() == 0) {
            return null;
        }
        if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) {
            log.log(Level.INFO, "Starting BT analyis");
        }
        // Grouping entries are held back so that the aggregator holds every plain counter before
        // any configuration is evaluated.
        final List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> groupingEntries = new ArrayList<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>>(64);
        final MeasureAggregator measureAggregator = createMeasureAggregator();
        for (final Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry : measurementCounters.getEntries()) {
            // Counters that have counted nothing are skipped entirely, in both phases.
            if (entry == null || entry.getKey() == null || entry.getValue() == null || entry.getValue().count <= 0) {
                continue;
			}
            // Exact class comparison, so only plain GroupingUniqueMeasureIdentifier keys count as
            // grouping entries.
            if (entry.getKey().getClass() == GroupingUniqueMeasureIdentifier.class) {
                groupingEntries.add(entry);
                continue;
            }
            final MeasureReferenceInterface<?> mri = entry.getKey().getMeasureReference();
            // Dynamic measures are not fed to the aggregator, so they never take part in filter,
            // group or evaluation matching.
            if (mri == null || mri.isDynamic() == true) {
                continue;
            }
			measureAggregator.addEntry(entry);
        }
        final ArrayList<BusinessTransactionData> transactions = new ArrayList<BusinessTransactionData>();
        for (int i = 0; i < transactionConfigs.size(); i++) {
            final TransactionConfigReference ref = transactionConfigs.get(i);
            if (ref == null) {
                continue;
            }
            TransactionConfigInterface transactionConfigInterface = ref.getDataObjectReadOnly();
            boolean splitAllowed = true;
            if (transactionConfigInterface != null) {
                // A configuration belonging to another service context is skipped just like a
                // disabled one.
                if (serviceContext == null || serviceContext == transactionConfigInterface.getServiceContext()) {
                    if (!transactionConfigInterface.isEnabled()) {
                        continue;
                    }
                } else {
                    continue;
                }
                // Configurations with groups are still evaluated here, but no consumer is passed
                // on for them, so their values are not written to measures in this phase.
                if (transactionConfigInterface.getNrOfGroups() > 0) {
                    // no adhoc evaluation of btclass because grouping
                    splitAllowed = false;
                }
            }
            // A null counter marks the ungrouped evaluation; null means the configuration's
            // conditions were not met.
            final TransactionResult tr = createTransactionResult(measureAggregator, ref, null);
            if (null != tr) {
                addBusinessTransaction(transactions, tr, ref);
                // With auto-subscription only split-allowed results are forwarded, as prepared
                // result measures, whereas the other paths always run and just withhold the
                // consumer.
                if (MeasureAutoSubscription.isEnabledFor(autoSubscription)) {
                    if (splitAllowed) {
                        addResultMeasures(dataObject, ref.getKeyId(), valueListener, tr, null);
                    }
                } else if (tr.getEvalCount() > 1) {
                    // One pass per evaluation extension, using the suffixed key built the same way
                    // as TransactionResult.createMeasureReference.
                    for (final String keyExt : tr.getKeyIdExts()) {
                        keyBuilder.setLength(0); // reset the buffer
                        keyBuilder.append(ref.getKeyId()).append(" (").append(keyExt).append(")"); // build key
                        addMeasuresForKey(dataObject, keyBuilder.toString(), ref.getKeyId(), splitAllowed ? pathListener : null, tr, false, null);
                    }
                    // More measure references than evaluations means the configuration has other
                    // measures as well, which are visited under the plain key without a consumer.
                    if (transactionConfigInterface != null && transactionConfigInterface.getMeasureReferences().size() > transactionConfigInterface.getNrOfEvals()) {
                        // some other measures than evals defined for BTC, so add them as well
                        addMeasuresForKey(dataObject, ref.getKeyId(), ref.getKeyId(), null, tr, false, null);
                    }
                } else {
                    // The single-evaluation case uses the value listener, so only the "Value"
                    // metric is recorded.
                    addMeasuresForKey(dataObject, ref.getKeyId(), ref.getKeyId(), splitAllowed ? valueListener : null, tr, false, null);
                }
            }
        }
        // Second phase: each grouping entry is evaluated against its own configuration, with the
        // grouping criteria passed as tags.
        final int grEntSize = groupingEntries.size();
        for (int j = 0; j < grEntSize; j++) {
            final Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry = groupingEntries.get(j);
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            final GroupingUniqueMeasureIdentifier umi = (GroupingUniqueMeasureIdentifier)entry.getKey();
            // Grouping entries are expected to carry an ExtendedStatCounter2, which also names the
            // configuration they belong to.
            final ExtendedStatCounter2 est = (ExtendedStatCounter2)entry.getValue();
            final TransactionConfigReference tcRef = est.getConfigReference();
            final TransactionConfigInterface transactionConfigInterface = tcRef.getDataObjectReadOnly();
            if (transactionConfigInterface == null || !transactionConfigInterface.isEnabled()) {
                continue;
            }
            if (serviceContext != transactionConfigInterface.getServiceContext()) {
                continue;
            }
            final TransactionResult tr = createTransactionResult(measureAggregator, tcRef, est);
            if (null != tr) {
                final boolean aggregate = transactionConfigInterface.isAggregateGroups();
                if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) {
                    log.log(Level.INFO, "Processing GUMI: " + umi);
                }
                // The tags travel with every measure forwarded for this grouped result.
                final Map<String, Object> tags = TransactionConfigurationUtils.convertSplittingsToTags(umi.getGroupingCriteria());
                // feature bit 4: intelligent splitting
                if ((flags & 4) == 4) {
					String[] firstSplit = null;
                    if (tcRef.getMode() == TransactionConfigInterface.Mode.slashseparated) {
                        firstSplit = umi.getFirstGroupSlashSeparated();
					}
                    // The system id is passed as the system profile and this call's systemProfile
                    // as the application profile.
                    final TransactionSplitter.State state = processIntelligentSplitting(systemIdProvider.getSystemId(), systemProfile, tcRef, tags, firstSplit, tr.getSplittings());
                    // During warmup the grouped result is dropped for this pass: no transaction is
                    // added and no measure is forwarded.
                    if (state == TransactionSplitter.State.warmup) {
						// hold back for a while
						continue;
					} else if (state == TransactionSplitter.State.adapted) {
						// When the splitter reports adaptation, the result's own splitting
						// criteria are replaced by the constant MORE_SPLITTING before the
						// transaction is added.
						tr.setSplittings(TransactionSplitter.MORE_SPLITTING);
					}
				}
                addBusinessTransaction(transactions, tr, tcRef);
                if (MeasureAutoSubscription.isEnabledFor(autoSubscription)) {
                    addResultMeasures(dataObject, tcRef.getKeyId(), pathListener, tr, tags);
                } else if (tr.getEvalCount() > 1) {
                    for (final String keyExt : tr.getKeyIdExts()) {
                        keyBuilder.setLength(0); // reset the buffer
                        keyBuilder.append(tcRef.getKeyId()).append(" (").append(keyExt).append(")"); // build key
                        final String key = keyBuilder.toString();
                        addMeasuresForKey(dataObject, key, tcRef.getKeyId(), pathListener, tr, false, tags);
                        // The aggregated pass passes a null data object, so addMeasuresForKey
                        // resets the query to wildcard values and skips the non-dynamic
                        // forwarding.
                        if (aggregate) {
                            addMeasuresForKey(null, key, tcRef.getKeyId(), pathListener, tr, true, tags);
                        }
                    }
                } else {
                    addMeasuresForKey(dataObject, tcRef.getKeyId(), tcRef.getKeyId(), pathListener, tr, false, tags);
                    if (aggregate) {
                        addMeasuresForKey(null, tcRef.getKeyId(), tcRef.getKeyId(), pathListener, tr, true, tags);
                    }
                }
            }
        }
        if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) {
            log.log(Level.INFO, "Finished BT analyis");
        }
        // feature bit 0x20: BT export
        if ((flags & 0x20) != 0) {
            // Export runs on the complete list, after both phases.
            exportBusinessTransactions(dataObject, transactions);
        }
        return transactions;
    }

    /**
     * Does nothing when the exporter is disabled or the list is empty; otherwise each result whose
     * configuration has export set is offered with the application name, or an empty name when
     * there is no configuration.
     */
    private void exportBusinessTransactions(T dataObject, List<BusinessTransactionData> transactions) {
        final BtExporter btExporter = BtExporter.getInstance();
        if (!btExporter.isExportEnabled()){
            return;
        }
        if (transactions.isEmpty()) {
            return;
        }
        for (int i = 0, size = transactions.size(); i < size; i++) {
            final BusinessTransactionData btData = transactions.get(i);
            if (!btData.getTransactionConfigInstance().getTransactionConfig().isExport()) {
                continue;
            }
            btExporter.offer(applicationConfig == null ? "" : applicationConfig.getName(), dataObject, btData);

        }
    }

	/**
	 * Decides for grouped results whether to wait (warmup), adapt the splitting or proceed; it
	 * receives the grouping tags, the first slash-separated split when the reference's mode is
	 * slashseparated, and the result's current splittings.
	 */
	public abstract TransactionSplitter.State processIntelligentSplitting(String systemProfile, String applicationProfile, TransactionConfigReference ref, Map<String, Object> dimensions, String[] firstSplit, String[] allSplits);

    @SuppressWarnings("unchecked")
    private TransactionResult createTransactionResult(final MeasureAggregator measureAggregator, final TransactionConfigReference cref, final ExtendedStatCounter2 est) {
        TransactionResult tr = null;
        final TransactionConfigInterface transactionConfigInterface = cref.getDataObjectReadOnly();
        if (transactionConfigInterface == null) {
            // cannot be evaluated
            return null;
        }
        List<TransactionDataConfigInterface> transactionDataConfigs = transactionConfigInterface.getTransactionDataConfigs();
        List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> availableMeasures = measureAggregator.findEntries(transactionDataConfigs);
        // Nothing to evaluate when the aggregator holds no counter for any of the data configs.
        if (availableMeasures.isEmpty()) {
            return null;
        }
        final TransactionConfigInstance instance = new TransactionConfigInstance(cref.getKeyId(), transactionConfigInterface);
        boolean hasFilters = false;
        boolean hasGroups = false;
        boolean hasEvals = false;
        boolean allFiltersSatisfied = true;
        boolean thresholdChecked = false;
        boolean thresholdsSatisfied = true;
        boolean groupsSatisfied = true;
        boolean orFilter = false;
        // Becomes true at the first "and"-concatenated filter and stays true; after that, a
        // missing "or" filter no longer gets the lenient treatment below.
        boolean ft_and = false;
        int filterSize = transactionConfigInterface.getNrOfFilters();
        int cnt = 0;
        boolean first = true;
        ConcatenatorType lastFilterConcatenator = ConcatenatorType.and; 
        final int transactionDataConfigsSize =  transactionConfigInterface.getTransactionDataConfigs().size();
        for (int i = 0; i < transactionDataConfigsSize; i++) {
            final TransactionDataConfigInterface transactionDataConfigInterface = transactionConfigInterface.getTransactionDataConfigs().get(i);
            boolean evaluated = false;
            switch(transactionDataConfigInterface.getFunction()) {
                case group:
                    hasGroups = true;
                    groupsSatisfied = false;
                    break;
                case filter:
                    hasFilters = true;
                    allFiltersSatisfied = false;
					if (!ft_and)
						ft_and = transactionDataConfigInterface.getConcatenator() == ConcatenatorType.and;
                    // Number of filters seen so far, compared with the total filter count to tell
                    // whether later filters remain.
                    cnt++;
                    break;
                case evaluate:
                    hasEvals = true;
                    break;
            }
            final int transactionDataConfigCount = availableMeasures.size();
            // Several counters can share one reference, for example from different agents;
            // evaluations and groups stop at the first match, while a filter combines every match
            // it meets.
            for (int measureEntryIdx = 0; measureEntryIdx < transactionDataConfigCount; measureEntryIdx++) {
                final Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry = availableMeasures.get(measureEntryIdx);
                final UniqueMeasureIdentifierInterface umi = entry.getKey();
                final MeasureReferenceInterface<?> mri = umi.getMeasureReference();
                if (mri != null && mri.equals(transactionDataConfigInterface.getMeasureReference())) {
                    // measure match
                    StatCounter sc = entry.getValue();                    
                    if (transactionDataConfigInterface.getFunction() == TransactionDataConfigInterface.FunctionType.evaluate && !evaluated) {
						// For a grouped evaluation the grouping counter replaces the aggregated
						// counter when it tracks the same measure.
						if (est != null && est.getMeasureReference() != null && est.getMeasureReference().equals(mri)) {
                            sc = getMeasureCounter(est);
                        }
                        double value = RealtimeUtils.getTransactionMeasurement(sc, transactionDataConfigInterface.getAggregation());
                        if (tr == null) {
                            tr = new TransactionResult(instance, keyBuilder);
                        }
                        tr.putMeasurement(mri, value);
                        break;
                    } else if (transactionDataConfigInterface.getFunction() == TransactionDataConfigInterface.FunctionType.group) {
                        // A group is met only by a grouping counter; a plain counter for the same
                        // measure leaves it unmet.
                        if (sc.getClass() == ExtendedStatCounter2.class) {
                            groupsSatisfied = true;
                            break;
                        }
                    } else if (transactionDataConfigInterface.getFunction() == TransactionDataConfigInterface.FunctionType.filter) {
                        // A filter on a measure without an active threshold counts as met and does
                        // not mark a threshold as checked.
                        if (!mri.getMeasure().isThresholdActive()) {
                            if (log.isLoggable(Level.FINE)) {
                                // no threshold defined - ignore filter
                                log.fine("skipping transaction filter " + transactionDataConfigInterface.getMeasure() + " without threshold defined");
                            }
                            allFiltersSatisfied = true;
                        } else {
                            thresholdChecked = true;
                            allFiltersSatisfied = true;
                            final ThresholdViolationType tvt = RealtimeUtils.checkTresholdViolationType(sc, umi, transactionDataConfigInterface.getAggregation());
                            // Combines with the previous filter's concatenator. Example: A is
                            // violated and has "or", B is not violated: A gives true && true =
                            // true, then B gives true || false = true.
                            if (lastFilterConcatenator == ConcatenatorType.and) {
                                thresholdsSatisfied = thresholdsSatisfied && RealtimeUtils.isTransactionThresholdViolated(tvt);
                            } else if (lastFilterConcatenator == ConcatenatorType.or) {
                                thresholdsSatisfied = thresholdsSatisfied || RealtimeUtils.isTransactionThresholdViolated(tvt);
                            } 

                            // Severity is only recorded when an evaluation earlier in the list has
                            // already created the result.
                            if (tr != null && thresholdsSatisfied) {
                                // update severity while the thresholds are satisfied
                                tr.updateSeverity(tvt);
                            }
                            lastFilterConcatenator = transactionDataConfigInterface.getConcatenator();
                            // An unmet "and" link stops scanning further counters for this filter.
                            if (!thresholdsSatisfied && lastFilterConcatenator == ConcatenatorType.and) {
                                break;
                            }
                        }
                    }
                }
            }
            if (hasFilters) {
                if (!allFiltersSatisfied && transactionDataConfigInterface.getFunction() == TransactionDataConfigInterface.FunctionType.filter) {
                    MeasureInterface m = transactionDataConfigInterface.getMeasureReference().getMeasure();
                    // A filter that matched no counter is still accepted when its measure's lower
                    // severe or lower warning threshold is exactly 0.
                    if (m != null && (m.getThresholdLowerSevere() == 0d || m.getThresholdLowerWarning() == 0d)) {
                        // dummy filter - e.g. threshold lower 0 normal 0 - filter is satisfied
                        allFiltersSatisfied = true;
                        thresholdChecked = true;
                    }
                }
                if (!allFiltersSatisfied) {
                    // A missing "or" filter before any "and" filter is tolerated; because
                    // thresholdsSatisfied is cleared, a later filter only passes through an "or"
                    // link (false || x = x), never an "and" link.
                    if (transactionDataConfigInterface.getConcatenator() == ConcatenatorType.or && !ft_and) {
                        orFilter = true;
                        lastFilterConcatenator = ConcatenatorType.or; // filters or without left sibling
                        if (first) {
                            // check in case of consecutive first and follow-up ors (return null if don't have any)
                            thresholdsSatisfied = false;
                        }
                        continue;
                    }
                    // All and-filters have to be satisfied - otherwise we return with null here
                    if (lastFilterConcatenator == ConcatenatorType.and) {
                        return null;
                    }
                    // check last filter, if it is and-concatenated the previous one has been or-concatenated
                    if (transactionDataConfigInterface.getConcatenator() == ConcatenatorType.and && orFilter && cnt < filterSize) {
                        return null;
                    }
                } else if (orFilter && lastFilterConcatenator == ConcatenatorType.and && cnt < filterSize) {
                    return null;
                }
            }
            // Checked after every data config, so an unmet group rejects the configuration at
            // once.
            if (hasGroups && ! groupsSatisfied) {
                return null;
            }
            if ((hasFilters && allFiltersSatisfied) && !thresholdsSatisfied) {
                return null;
            }
        }
        // Filters that were all without active thresholds, and never matched the zero-threshold
        // case, are treated as not met.
        if (hasFilters && ! thresholdChecked) {
            return null;
        }
        if (hasEvals && tr == null) {
            // no evaluation measures available
            return null;
        }
        String[] splittings = null;
        // Splittings are only set for grouped evaluations; ungrouped results keep null.
        if (est != null) {
            splittings = est.getSplittingCriteria();
        }
        if (tr != null){
            tr.setSplittings(splittings);
        }
        return tr;
    }

    @SuppressWarnings("unchecked")
    private StatCounter getMeasureCounter(ExtendedStatCounter2 est) {
        MeasureReferenceInterface mri = est.getMeasureReference();
        if (mri != null && mri.getMeasureType() == MeasureType.BtValueMeasure) {
            return est;
        }
        return est.getBaseCounter();
    }

    @SuppressWarnings("unchecked")
    private void addBusinessTransaction(List<BusinessTransactionData> list, TransactionResult transaction, TransactionConfigReference cref) {
        BusinessTransactionData btd = new BusinessTransactionData();
        btd.setTransactionConfig(transaction.getTransactionConfigInstance());
        btd.setMeasurements((Map) transaction.getMeasurements());
        btd.setSplittings(transaction.getSplittings());
        btd.calcSeverity(transaction.getSeverity());
        if (!list.contains(btd)) {
            list.add(btd);
            if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) {
                log.log(Level.INFO, "Adding BT to PP: " + cref);
            }
        }
    }

    /**
     * Falls back to BaseliningConfiguration.DEFAULT when there is no result or instance, but
     * assumes the instance's transaction config is non-null.
     */
    private BaseliningConfigurationInterface getBaseliningConfig(BusinessTransactionAnalyzer.TransactionResult transactionResult){
        if (transactionResult != null && transactionResult.getTransactionConfigInstance() != null) {
            return transactionResult.getTransactionConfigInstance().getTransactionConfig().getBaseliningConfiguration();
        }
        return BaseliningConfiguration.DEFAULT;
    }

    /**
     * Sets the query to "-" for agent, host and application, clears its tags and widens its source
     * to all agent groups and applications, for passes without a data object.
     */
    private void resetQueryMeasure(){
        queryMeasureReference.setAgentName("-");
        queryMeasureReference.setAgentHost("-");
        queryMeasureReference.setApplication("-");
        queryMeasureReference.setTags(null);
        queryMeasure.setFirstSourceGroupIdUnSynced(ClientServerConstants.ALL_AGENT_GROUPS);
        queryMeasure.setFirstSourceApplicationUnSynced("<all-applications>");
    }

    /**
     * Stateless consumers created once per analyzer and reused for every result.
     */
    private final MeasureConsumer valueListener = new ValueMeasurementListener();
    private final MeasureConsumer pathListener = new PathMeasurementListener();

    /**
     * Shared with every TransactionResult and with analyze; each user clears it first and takes
     * its content with toString right away.
     */
    private final StringBuilder keyBuilder = new StringBuilder(500);

    @SuppressWarnings("unchecked")
    private final void addMeasuresForKey(final T dataObject, final String keyId, final String transactionName,
            final MeasureConsumer consumer, final TransactionResult tr,
            final boolean aggregate, final Map<String, Object> tags) {
        queryMeasure.setTransactionName(keyId);
        queryMeasureReference.setTags(tags);

	    // The list can grow during the loop: the count returned by measureLookUpDynamicMeasure
	    // raises the bound, so appended entries are visited too.
	    final List<UniqueMeasureIdentifierInterface> lookupDynamicConfigs = measureLookUpDynamicConfigs(true);
        int lookupDynamicConfigsCount = lookupDynamicConfigs.size();
        for (int i = 0; i < lookupDynamicConfigsCount; i++) {
        	final UniqueMeasureIdentifierInterface mi = lookupDynamicConfigs.get(i);
            if (mi == null || mi.getMeasureReference() == null || mi.getMeasureReference().getMeasure() == null) {
                continue;
            }
            final MeasureReferenceInterface<?> mri = mi.getMeasureReference();
            final String refKeyId = mri.getKeyId();
            if (!keyId.equals(refKeyId)) {
                continue;
            }
            // With a data object the query is taken from it, using the measure's aggregation flags
            // as split flags; without one it is reset to wildcards.
            if (dataObject != null) {
                initQueryMeasure(queryUmi, dataObject, !mri.isAggregated(), !mri.isApplicationAggregated());
            } else {
                resetQueryMeasure();
            }
            if (mri.isDynamicConfig()){
                lookupDynamicConfigsCount += measureLookUpDynamicMeasure(queryMeasureReference, lookupDynamicConfigs);
            }
            // With more than one evaluation, only key ids ending in a parenthesised part are used;
            // "Checkout" is skipped while "Checkout (x)" is kept.
            if (tr.getEvalCount() > 1) {                
                int pos = refKeyId.lastIndexOf("(");
                if (pos == -1 || refKeyId.indexOf(")", pos) == -1) {
                    continue;                
                }
            }
            final TransactionMeasure tm = (TransactionMeasure)mi.getMeasureReference().getMeasure();
            // Outside the aggregated pass, measures whose source group does not match the current
            // query are ignored.
            if (!aggregate && !tm.matchesSourceGroup(queryMeasure)) {
                // filter normal values by current parameters
                continue;
            }
            // Existing dynamic measures are never cloned again; they reach the consumer only when
            // they match the query exactly.
            if (mri.isDynamic()) {
                if (null != consumer && mri.matchesExact(queryMeasureReference, true)) {
                    consumer.accept(mi, -1, tr);
                }
                continue;
            }
            // base tx measure - maybe now subscribe dynamic measure for eval
            final boolean hasTags = tags != null && tags.size() > 0;
            final boolean aggregateMatches = aggregate && mri.isAggregateGroups();
            final boolean needCloneDynamic = hasTags && !mri.isDynamicConfigCompatible() && !mri.isDynamic();
            // A clone is needed for aggregated groups, for tagged results of measures that are not
            // dynamic-config compatible, and for every dynamic-config-compatible measure, but only
            // when there is a data object.
            if (null != dataObject && (aggregateMatches || needCloneDynamic || mri.isDynamicConfigCompatible())) {
                queryMeasureReference.setKeyId(keyId);
                queryMeasureReference.setParentKeyId(mri.getParentKeyId());
                queryMeasureReference.setMetricKeyId(mri.getMetricKeyId());
                queryMeasureReference.setMetricGroupKeyId(mri.getMetricGroupKeyId());
                queryMeasureReference.setTags(tags);
                // subscribe the dynamic measure only if it was not added yet
                if (!isDynamicMeasureSubscribed(queryMeasureReference)) {
                    // The clone gets runtime id 0, the base measure as parent, the target key and
                    // tags, and "-" for the fields of the dimensions it aggregates over.
                    final MeasureReferenceInterface<?> ref = ((MeasureReference<?>)mri).clone();
                    ref.setRuntimeId(Integer.valueOf(0));
                    ref.setParentRef(mri);
                    ref.setKeyId(keyId);
                    ref.setTags(tags);
                    if (mri.isAggregated()) {
                        ref.setAgentName("-");
                        ref.setAgentHost("-");
                    } else {
                        ref.setAgentName(queryMeasureReference.getAgentName());
                        ref.setAgentHost(queryMeasureReference.getAgentHost());
                    }
                    if (mri.isApplicationAggregated()) {
                        ref.setApplication("-");
                    } else {
                        ref.setApplication(queryMeasureReference.getApplication());
                    }
                    ref.getMeasure().setFirstSourceGroupIdUnSynced(queryUmi.getMeasure().getFirstSourceGroupId());
                    // A clone that does not match the query is not subscribed, even though it was
                    // built.
                    if (ref.matches(queryMeasureReference, false)) {
                        ((TransactionMeasure)ref.getMeasure()).setTransactionName(transactionName);
                        boolean addPassiveMeasure = !tr.getTransactionConfigInstance().getTransactionConfig().isSplitLimitExeeded();
                        if (addPassiveMeasure) {
                            // A null answer means the split limit is reached: the configuration is
                            // flagged and the clone is subscribed as passive; otherwise the clone
                            // is passive exactly when the answer is false.
                            Boolean dynamicBtMeasurePassive = measureCenter.isDynamicBtMeasureSubscribedAndSubscriptionAllowed(queryUmi, mi, tr.getTransactionConfigInstance().getTransactionConfig().getEffectiveManualMaxSplittings(), true);
                            if (dynamicBtMeasurePassive == null) {
                                addPassiveMeasure = false;
                                tr.getTransactionConfigInstance().getTransactionConfig().setSplitLimitExeeded(true);                            
                            } else {
                                addPassiveMeasure = !dynamicBtMeasurePassive;
                            }                        
                        }
                        final UniqueMeasureIdentifierInterface dmeasure = subscribeMeasure(ref, addPassiveMeasure);
                        if (null != consumer) {
                            consumer.accept(dmeasure, -1, tr);
                        }
                    }
                }
            }
            // The base measure is passed on last, and only outside the aggregated pass.
            if (!aggregate && null != consumer) {
                consumer.accept(mi, -1, tr);
            }
        }
    }

	/**
	 * Builds a single-line diagnostic with the message, the measure, the available result
	 * measures, the system profile and the business transaction name.
	 */
	private String buildErrorMessage(final String msg, final String btName, final MeasureReferenceInterface<?> mri, final Map<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> resultMeasures) {
		final String systemProfile = systemIdProvider.getSystemId();
		final StringBuilder builder = new StringBuilder();
		builder.append(msg);
		builder.append(". Measure: '");
		builder.append(mri);
		builder.append("', Available measures: '");
		builder.append(resultMeasures);
		builder.append("', System profile: '");
		builder.append(systemProfile);
		builder.append("', BT: '");
		builder.append(btName);
		builder.append("'");
		return builder.toString();
	}


	/**
	 * Result measures prepared per transaction key, taken from the metric group context in the
	 * constructor.
	 */
	private final TransactionRTAConfig rtaConfig;

    /**
     * Auto-subscription path: each stored value of the result goes to its prepared result measure,
     * and also to a dynamic copy carrying the query's agent, host, application and tags when
     * splitting applies. Nothing happens without a consumer or without stored values.
     */
    private final void addResultMeasures(final T dataObject, final String keyId, final MeasureConsumer consumer, final TransactionResult tr, final Map<String, Object> tags) {
        if (null == consumer) {
            return;
        }
        final Map<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> resultMeasures = rtaConfig.getResultMeasuresFor(keyId);
        if (tr.getMeasurements() == null) {
            return;
        }

        for (Map.Entry<MeasureReferenceInterface<?>, Double> measurement : tr.getMeasurements().entrySet()) {        
            final MeasureReferenceInterface<?> mri = measurement.getKey();
            final UniqueMeasureIdentifierInterface mi = resultMeasures.get(measurement.getKey());
            if (mi == null) {
				// A missing result measure fails the assertion when assertions are enabled;
				// otherwise it is only logged with the extended debug flag and skipped.
				assert false : buildErrorMessage(NO_RESULT_MEASURE_MESSAGE, keyId, mri, resultMeasures);

				if (EXTENDED_DEBUG_LOG.getValue()) {
					logger.log(Level.WARNING, buildErrorMessage(NO_RESULT_MEASURE_MESSAGE, keyId, mri, resultMeasures));
				}
				continue;
			}
            final TransactionMeasure tm = (TransactionMeasure)mi.getMeasure();
            if (tm == null) {
				assert false : buildErrorMessage(MISSING_DATA_MESSAGE, keyId, mri, resultMeasures);

				if (EXTENDED_DEBUG_LOG.getValue()) {
					logger.log(Level.WARNING, buildErrorMessage(MISSING_DATA_MESSAGE, keyId, mri, resultMeasures));
				}
				continue;
			}
            // Despite their names, both locals are true when the measure is not aggregated over
            // that dimension, and they are passed as split flags.
            final boolean aggregate = !tm.isAggregated();
            final boolean appAggregate = !tm.isApplicationAggregated();
            initQueryMeasure(queryUmi, dataObject, aggregate, appAggregate);                        
            if (tm.matchesSourceGroup(queryMeasure.getFirstSourceGroupIdUnSynced(), queryMeasure.getFirstSourceApplicationUnSynced())){
                double measurementValue = measurement.getValue().doubleValue();
                consumer.accept(mi, measurementValue, tr);
                boolean handleSplittedMeasures = !tr.getTransactionConfigInstance().getTransactionConfig().isSplitLimitExeeded();                
                final boolean hasTags = tags != null && !tags.isEmpty();
                // The dynamic copy is only sent while the split limit is not exceeded, and only
                // when there are tags or agent or application splitting applies.
                if (handleSplittedMeasures && (hasTags || aggregate || appAggregate)) {
                    consumer.accept(DynamicMeasureUtils.createDynamicMeasure(mi, queryMeasureReference.getAgentName(), queryMeasureReference.getAgentHost(), queryMeasureReference.getApplication(),  tags), measurementValue, tr);
                }
            }        
        }        
    }

    @Override
    public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
        return false;
    }

    @Override
    public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo, boolean forwarding) {
        return new ArrayList<MeasureReferenceInterface<?>>(0);
    }

    /**
     * Replaced as a whole by setApplicationConfig rather than changed in place; the volatile write
     * publishes the new list to analyze.
     */
    private volatile List<TransactionConfigReference> transactionConfigs = new ArrayList<TransactionConfigReference>();


    /**
     * Rebuilds the configuration list, keeping each config that has data, and refreshes its
     * split-limit flag when the measure center observes split limits. Evaluation measures are
     * checked first, then all measure references, each time reusing one identifier; a null answer
     * sets the flag and ends that loop. If neither loop reached the limit the flag is cleared;
     * when limits are not observed it is left as it was.
     */
    public void setApplicationConfig(final ApplicationConfig applicationConfig) {
        this.applicationConfig = applicationConfig;
        // A null or empty config replaces transactionConfigs with an empty list and returns here.
        if (this.applicationConfig == null || this.applicationConfig.getTransactionConfigs() == null || this.applicationConfig.getTransactionConfigs().isEmpty()) {
            this.transactionConfigs = new ArrayList<TransactionConfigReference>();
            return;
        }
        final List<TransactionConfigReference> transactionConfigs = new ArrayList<TransactionConfigReference>();
        for (TransactionConfigReference tr : this.applicationConfig.getTransactionConfigs()) {
            if (tr == null || tr.getDataObjectReadOnly() == null) {
                continue;
            }
			final List<TransactionDataConfigInterface> configs = tr.getDataObjectReadOnly().getTransactionDataConfigs(true);
            UniqueMeasureIdentifier umi = null;
            boolean limitExceeded = false;
            for (TransactionDataConfigInterface data : configs) {
                if (!TransactionDataConfigInterface.FunctionType.evaluate.equals(data.getFunction())) {
                    continue;
                }
                if (umi == null) {
                    // The identifier is named after the new configuration and is only re-pointed
                    // to each measure reference afterwards.
                    umi = new UniqueMeasureIdentifier(applicationConfig.getName(), data.getMeasureReference());
                } else {
                    umi.setMeasureReference(data.getMeasureReference());
                }
                if (!measureCenter.isObserverBtSplittingLimits()) {
					continue;
				}
                // The current flag is passed inverted as the last argument, so an already-exceeded
                // configuration is asked differently.
                if (null == measureCenter.isDynamicBtMeasureSubscribedAndSubscriptionAllowed(null, umi, tr.getDataObjectReadOnly().getEffectiveManualMaxSplittings(), !tr.getDataObjectReadOnly().isSplitLimitExeeded())) {
                    tr.getDataObjectReadOnly().setSplitLimitExeeded(true);
                    limitExceeded = true;
                    break;
                }
            }
            // Runs even when the evaluation loop already hit the limit, and can set the flag a
            // second time.
            for (MeasureReferenceInterface<?> measureReference : tr.getDataObjectReadOnly().getMeasureReferences()) {
                if (umi == null) {
                    umi = new UniqueMeasureIdentifier(applicationConfig.getName(), measureReference);
                } else {
                    umi.setMeasureReference(measureReference);
                }
                if (!measureCenter.isObserverBtSplittingLimits()) {
                    continue;
                }
                if (null == measureCenter.isDynamicBtMeasureSubscribedAndSubscriptionAllowed(null, umi, tr.getDataObjectReadOnly().getEffectiveManualMaxSplittings(), !tr.getDataObjectReadOnly().isSplitLimitExeeded())) {
                    tr.getDataObjectReadOnly().setSplitLimitExeeded(true);
                    limitExceeded = true;
                    break;
                }
            }
            // Only a configuration that reached the limit in neither loop is reset, so a stale
            // exceeded flag is cleared once measures fit again.
            if (measureCenter.isObserverBtSplittingLimits() && !limitExceeded) {
            	tr.getDataObjectReadOnly().setSplitLimitExeeded(false);
            }
            transactionConfigs.add(tr);
        }
        this.transactionConfigs = transactionConfigs;
    }
    
	/**
	 * Start time of the data object; subclasses supply it.
	 */
	protected abstract long getStartTime(T dataObject);    
}
