package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReferenceReferrer;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MobileErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.SplittingDefaultsUtil;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.VersionComparison;
import com.dynatrace.diagnostics.core.realtime.measures.ViolationMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TransactionMetaData;
import com.dynatrace.diagnostics.sdk.string.HTTPResponseCode;
import com.dynatrace.diagnostics.sdk.string.HTTPResponseCodeClass;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.units.Rate;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.server.shared.builtins.BusinessTransactionIdentifiers;
import com.dynatrace.diagnostics.server.shared.builtins.MeasureIdentifiers;
import com.dynatrace.diagnostics.server.shared.errordetection.ErrorDetectionMeasureFactory;
import com.dynatrace.diagnostics.server.shared.errordetection.HTTPErrorConfigHelper;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionSplitPattern;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.SubscriptionType;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.MiniMap;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Utility class for working with {@link TransactionConfig}s.
 */
public class TransactionConfigurationUtils implements BusinessTransactionIdentifiers, MeasureIdentifiers {
	private static final Logger LOGGER = Logger.getLogger(TransactionConfigurationUtils.class.getName());
	public static final String PATTERN_SPIDER_REQUEST = "(?i).*?(?:http://|@).*"; //$NON-NLS-1$
	public static final String PATTERN_NO_SPIDER_REQUEST = "(?i).*?(?:http://|@).*"; //$NON-NLS-1$
	/**
	 * Group 1 is the first path segment, cut at '/', ';', '?' or a bracket: "/shop/cart?id=1"
	 * yields "shop".
	 */
	public static final String PATTERN_FIRST_URI_PATH_PART = "/([^(/;\\?)]*).*"; //$NON-NLS-1$
	public static final String PATTERN_COMPLETE_URI_PATH = "/(.*)"; //$NON-NLS-1$
	/**
	 * This is like the first-part pattern but keeps the leading slash: "/shop/cart" yields
	 * "/shop".
	 */
	public static final String PATTERN_URI_PATTERN_VALUE = "(/[^(/;\\?)]*).*"; //$NON-NLS-1$
	/**
	 * Matches URIs ending in .js or .css in any case: "/lib/app.JS" matches and "/lib/app.json"
	 * does not.
	 */
	public static final String PATTERN_NO_JS_CSS_REQUEST = "(?i).*\\.(?:js|css)$"; //$NON-NLS-1$
	/**
	 * Matches URIs ending in one of the listed image extensions in any case: "/img/logo.PNG"
	 * matches.
	 */
	public static final String PATTERN_NO_IMAGE_REQUEST = "(?i).*\\.(?:jpg|jpeg|gif|png|ico)$"; //$NON-NLS-1$
	/**
	 * Matches any value containing "error" in any case.
	 */
	private static final String ERROR_PATTERN = "(?i).*ERROR.*"; //$NON-NLS-1$
	public static final Predicate<TransactionConfigReference> ERROR_DETECTION_TRANSACTIONS_IN_DEBUG_MODE_ONLY = new Predicate<TransactionConfigReference>() {
		@Override public boolean eval(TransactionConfigReference data) {
			// Error detection BTs pass only in debug mode; null and all other BTs always pass.
			return ClientUtils.isDebugMode() || data == null || !data.isErrorDetection();
		}
	};

	/**
	 * The prefix for violation measure names. It is used for generating and
	 * searching for violation measures.
	 */
	public static final String LOCALIZED_VIOLATION_MEASURE_PREFIX = Messages.TransactionConfigurationUtils_violationMeasurePrefix;
	/**
	 * Violation keys in this class are built with this unlocalized prefix, so lookups do not
	 * depend on the locale.
	 */
	public static final String VIOLATION_MEASURE_PREFIX = "Violation of "; //$NON-NLS-1$

	/**
	 * The separator for error detection measure names. It is used for
	 * generating and searching for error detection measures. The name starts
	 * with the metric key ID, followed by the separator and the BT key ID, e.g.
	 * <code>X of Y</code> where "X" is a metric key ID and "Y" is the BT key
	 * ID.
	 */
	public static final String ERROR_DETECTION_MEASURE_SEPARATOR = " of "; //$NON-NLS-1$
	public static final String LOCALIZED_ERROR_DETECTION_MEASURE_NAME_PATTERN = Messages.TransactionConfigurationUtils_ErrorDetectionMeasureForBusinessTransaction;

	/**
	 * Counter used for throttling log messages.
	 */
	private static AtomicLong THROTTLE_COUNTER = new AtomicLong();

	private static final String SPLITTING_SEPARATOR = ";"; //$NON-NLS-1$

	private TransactionConfigurationUtils() {}

	/**
	 * Consolidates the data of a business transaction after a rename. The key
	 * IDs and parent key IDs of the BT's measure references are updated to the
	 * new name and the dependent error detection and violation measures of the
	 * old name are invalidated (source measure reference gets set to
	 * <code>null</code>). The business transaction needs to be saved after
	 * consolidation.
	 * 
	 * @param btr
	 *            the business transaction
	 * @param oldName
	 *            the old business transaction name, which will be replaced
	 * @param ac
	 *            the application configuration
	 */
	public static void consolidateBusinessTransaction(TransactionConfigReference btr, String oldName, ApplicationConfig ac) {
		consolidateBusinessTransaction(btr, oldName, ac, false);
	}

	/**
	 * Consolidates the data of a business transaction after a rename. The key
	 * IDs and parent key IDs of the BT's measure references are updated to the
	 * new name. The dependent error detection and violation measures are
	 * renamed as well if <code>updateMeasures</code> is <code>true</code>,
	 * otherwise they are invalidated (source measure reference gets set to
	 * <code>null</code>). The business transaction needs to be saved after
	 * consolidation.
	 * 
	 * @param btr
	 *            the business transaction
	 * @param oldName
	 *            the old business transaction name, which will be replaced
	 * @param ac
	 *            the application configuration
	 * @param updateMeasures
	 *            <code>true</code> to rename the dependent measures instead of
	 *            invalidating them
	 */
	public static void consolidateBusinessTransaction(TransactionConfigReference btr, String oldName, ApplicationConfig ac, boolean updateMeasures) {
		// A null BT, or a null or empty old name, leaves everything unchanged.
		if (btr == null || oldName == null || oldName.isEmpty()) {
			return;
		}
		// btr must already carry the new name, and its key must not be null.
		final String newName = btr.getKeyId();
		if (newName.equals(oldName)) {
			// nothing to do
			return;
		}

		TransactionConfigInterface bt = btr.getDataObjectReadOnly();
		if (bt == null) {
			return;
		}

		// update BT measure references
		for (MeasureReferenceInterface<?> mri : bt.getMeasureReferences()) {
			if (mri == null) {
				continue;
			}
			// "Old (Time)" becomes "New (Time)". Keys not starting with the old name keep their
			// key, but their parent key is still set equal to it.
			String newKeyId = replaceStarter(mri.getKeyId(), oldName, newName);
			mri.setKeyId(newKeyId);
			mri.setParentKeyId(newKeyId);
		}

		if (updateMeasures) {
			// update violation/error detection measure references
			Iterator<MeasureReferenceInterface<?>> iter = ac.getMeasureSubscription().iterator();
			while (iter.hasNext()) {
				MeasureReferenceInterface<?> mri = iter.next();
				if (mri == null || mri.getDataObjectReadOnly() == null) {
					continue;
				}
				if (mri.getMeasureType() == MeasureType.ErrorDetectionMeasure) {
					ErrorDetectionMeasure edm = (ErrorDetectionMeasure) mri.getDataObjectReadOnly();
					// "Failed Transaction Count of Old" becomes "Failed Transaction Count of New".
					// The key is rebuilt from the metric key, in the same form
					// generateErrorDetectionMeasures uses.
					if (mri.getKeyId().endsWith(ERROR_DETECTION_MEASURE_SEPARATOR + oldName)) {
						mri.setKeyId(edm.getMetricReference().getKeyId() + ERROR_DETECTION_MEASURE_SEPARATOR + newName);
						mri.setParentKeyId(edm.getMetricReference().getKeyId() + ERROR_DETECTION_MEASURE_SEPARATOR + newName);
					}
				} else if (mri.getMeasureType() == MeasureType.ViolationMeasure) {
					// Violation keys must match exactly: "Violation of Old" becomes "Violation of
					// New".
					if (mri.getKeyId().equals(VIOLATION_MEASURE_PREFIX + oldName)) {
						mri.setKeyId(VIOLATION_MEASURE_PREFIX + newName);
						mri.setParentKeyId(VIOLATION_MEASURE_PREFIX + newName);
					}
				}
			}
		} else {
			// invalidate the old dependent measures
			invalidateErrorDetectionMeasures(oldName, ac);
			invalidateViolationMeasures(oldName, ac);
		}
	}

	/**
	 * Invalidates all dependent error detection measure references by setting
	 * their source measure reference to <code>null</code>.
	 * 
	 * @param oldName
	 *            the old business transaction name
	 * @param ac
	 *            the application configuration
	 */
	public static void invalidateErrorDetectionMeasures(String oldName, ApplicationConfig ac) {
		Iterator<MeasureReferenceInterface<?>> iter = ac.getMeasureSubscription().iterator();
		while (iter.hasNext()) {
			MeasureReferenceInterface<?> mri = iter.next();
			if (mri == null || mri.getDataObjectReadOnly() == null) {
				continue;
			}
			if (mri.getMeasureType() == MeasureType.ErrorDetectionMeasure) {
				ErrorDetectionMeasure dm = (ErrorDetectionMeasure) mri.getDataObjectReadOnly();
				// The match is by suffix " of " + oldName, the same rule the rename path uses.
				if (mri.getKeyId().endsWith(ERROR_DETECTION_MEASURE_SEPARATOR + oldName)) {
					dm.setSourceMeasureReference(null);
				}
			}
		}
	}

	/**
	 * Invalidates all dependent violation measure references by setting their
	 * source measure reference to <code>null</code>.
	 * 
	 * @param oldName
	 *            the old business transaction name
	 * @param ac
	 *            the application configuration
	 */
	public static void invalidateViolationMeasures(String oldName, ApplicationConfig ac) {
		Iterator<MeasureReferenceInterface<?>> iter = ac.getMeasureSubscription().iterator();
		while (iter.hasNext()) {
			MeasureReferenceInterface<?> mri = iter.next();
			if (mri == null || mri.getDataObjectReadOnly() == null) {
				continue;
			}
			if (mri.getMeasureType() == MeasureType.ViolationMeasure) {
				ViolationMeasure vm = (ViolationMeasure) mri.getDataObjectReadOnly();
				// The match is by exact key "Violation of " + oldName.
				if (mri.getKeyId().equals(VIOLATION_MEASURE_PREFIX + oldName)) {
					vm.setSourceMeasureReference(null);
				}
			}
		}
	}

	/**
	 * Getting the splitting patterns as a map.
	 * <p>
	 * The keys of the map are the splitting pattern IDs e.g. BTSP1, BTSP2, etc.
	 * The value is the keyId of the source measure of the corresponding
	 * transaction data config.
	 * 
	 * @param btr
	 *            the business transaction
	 * @return the map from splitting tag names to source measure key IDs
	 */
	public static Map<String, String> populateTagToLabelMap(TransactionConfigReference btr) {
		Map<String, String> tagToLabelMap = new HashMap<String, String>();
		if (btr != null && btr.getDataObjectReadOnly() != null) {
			TransactionConfigInterface dataObject = btr.getDataObjectReadOnly();
			// Group configs are numbered in list order from 1, so the first group maps to BTSP1.
			int curIndex = 1;
			for (TransactionDataConfigInterface tdc : dataObject.<TransactionDataConfigInterface> getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.group)) {
				String sourceMeasureKeyId = tdc.getMeasureReference().getKeyId();
				String label = getTagNameForSplittingIndex(curIndex++);
				tagToLabelMap.put(label, sourceMeasureKeyId);
			}
		}
		return tagToLabelMap;
	}

	/**
	 * Generates the result measures of a business transaction for an editor of the profile (see
	 * {@link #generateTransactionMeasures}); its error detection measures are built against an
	 * empty subscription and not kept.
	 * 
	 * @return the first result measure, <code>null</code> if none could be generated
	 */
	public static MeasureReference<?> generateTransactionMeasure(TransactionConfigReference transactionRef, Collection<MetricGroupReference> metricGroups, boolean createNew) {
		List<MeasureReferenceInterface<?>> measures = generateTransactionMeasures(transactionRef, new ArrayList<MetricGroupReferenceInterface>(metricGroups), createNew, null,
				MeasureSubscription.createEmptyMeasureSubscription(), false);
		if (measures == null || measures.isEmpty() || !(measures.get(0) instanceof MeasureReference)) {
			return null;
		}
		return (MeasureReference<?>) measures.get(0);
	}

	public static List<MeasureReferenceInterface<?>> generateTransactionMeasures(TransactionConfigReference transactionRef, Collection<MetricGroupReferenceInterface> metricGroups, boolean createNew, ApplicationConfig root, ProcessibleMeasureSubscription subscription, boolean fromWizard) {
		return generateTransactionMeasures(transactionRef, metricGroups, createNew, root, subscription, fromWizard, null);
	}

	/**
	 * Generates the result measures of a business transaction, one for each
	 * evaluation measure (or the first grouping/filter measure if there is no
	 * evaluation measure), and updates the dependent error detection measures.
	 * 
	 * @return the generated result measures or <code>null</code> if none could
	 *         be generated
	 */
	public static List<MeasureReferenceInterface<?>> generateTransactionMeasures(TransactionConfigReference transactionRef, Collection<MetricGroupReferenceInterface> metricGroups, boolean createNew, ApplicationConfig root, ProcessibleMeasureSubscription subscription, boolean fromWizard, MeasureReferenceInterface<?> baseMeasureRef) {
		if (transactionRef == null) {
			return null;
		}
		TransactionConfigInterface transactionConfig = transactionRef.getDataObjectReadOnly();
		if (transactionConfig == null) {
			return null;
		}

		// A BT without data configs returns null here. Its existing result measures and error
		// detection measures are left as they were.
		if (transactionConfig.getTransactionDataConfigs().size() == 0) {
			return null;
		}

		List<MeasureReferenceInterface<?>> sources = new ArrayList<MeasureReferenceInterface<?>>();
		MeasureReferenceInterface<?> filterMeasureReference = null;
		MeasureInterface filterMeasure = null;
		MeasureReferenceInterface<?> groupMeasureReference = null;
		MeasureInterface groupMeasure = null;
		// All evaluate configs become sources, but only the first filter config and the first
		// group config are kept as fallbacks.
		for (TransactionDataConfigInterface dc : transactionConfig.<TransactionDataConfigInterface> getTransactionDataConfigs()) {
			// calculate overall transaction values for evaluation measures
			if (dc.getFunction() == TransactionDataConfigInterface.FunctionType.evaluate) {
				sources.add(dc.getMeasureReference());
			}
			// note down the first filter and the first grouping measure as fallback sources
			if (filterMeasure == null && dc.getFunction() == TransactionDataConfigInterface.FunctionType.filter) {
				filterMeasureReference = dc.getMeasureReference();
				filterMeasure = dc.getMeasure();
			}
			if (groupMeasure == null && dc.getFunction() == TransactionDataConfigInterface.FunctionType.group) {
				groupMeasureReference = dc.getMeasureReference();
				groupMeasure = dc.getMeasure();
			}
		}
		// use the first grouping measure if there is no evaluation measure
		if (sources.isEmpty() && groupMeasure != null) {
			sources.add(groupMeasureReference);
		}
		// use the first filter measure if there is neither an evaluation nor a grouping measure
		if (sources.isEmpty() && filterMeasure != null) {
			sources.add(filterMeasureReference);
		}
		if (sources.isEmpty()) {
			// we have no measures left for generating dependent transaction measures
			return null;
		}

		List<MeasureReferenceInterface<?>> generatedMeasures = new ArrayList<MeasureReferenceInterface<?>>();

		// This is computed before null or unresolved sources are skipped. It picks the "BT (ext)"
		// key form and decides whether source groups are taken over.
		boolean manySources = sources.size() > 1;
		for (MeasureReferenceInterface<?> sourceMeasure : sources) {
			if (sourceMeasure == null) {
				continue;
			}
			MeasureInterface source = (MeasureInterface) sourceMeasure.getDataObjectReadOnly();

			if (source == null || source.getMetricReference() == null) {
				continue;
			}

			// determine the result metric matching the source measure's metric
			boolean isGroupMetric = false;
			MetricReferenceInterface<?> metric = null;

			// Only the first "Business Transaction Results" group is searched. "Duration" and "CPU
			// Duration" sources map to the metric of the same key, and every other source maps to
			// "Value".
			for (MetricGroupReferenceInterface mgr : metricGroups) {
				if (mgr.getKeyId().equals("Business Transaction Results")) { //$NON-NLS-1$
					for (MetricReferenceInterface<?> m : (Collection<MetricReferenceInterface<?>>) (Collection) mgr.values()) {
						if (source.getMetricReference().getKeyId().equals("Duration")) { //$NON-NLS-1$
							if (m.getKeyId().equals("Duration")) { //$NON-NLS-1$
								isGroupMetric = true;
								metric = m;
								break;
							}
						} else if (source.getMetricReference().getKeyId().equals("CPU Duration")) { //$NON-NLS-1$
							if (m.getKeyId().equals("CPU Duration")) { //$NON-NLS-1$
								isGroupMetric = true;
								metric = m;
								break;
							}
						} else {
							if (m.getKeyId().equals("Value")) { //$NON-NLS-1$
								isGroupMetric = true;
								metric = m;
								break;
							}
						}
					}
					break;
				}
			}
			// One source without a matching result metric aborts the whole call with null. Results
			// built for earlier sources are discarded, the BT's result list is not replaced, and
			// error detection is not touched.
			if (!isGroupMetric) {
				return null;
			}

			// Only web request, method and JMS sources that evaluate to a string or lowercase
			// string give non-numeric results. All other source types count as numeric.
			boolean isNumeric = true;
			if (source instanceof WebrequestMeasure) {
				WebrequestMeasure ms = (WebrequestMeasure) source;
				if (ms.getEvaluation() != null && (ms.getEvaluation() == Measure.Evaluation.stringValue || ms.getEvaluation() == Measure.Evaluation.lowercaseStringValue)) {
					isNumeric = false;
				}
			} else if (source instanceof MethodMeasure) {
				MethodMeasure ms = (MethodMeasure) source;
				if (ms.getEvaluation() != null && (ms.getEvaluation() == Measure.Evaluation.stringValue || ms.getEvaluation() == Measure.Evaluation.lowercaseStringValue)) {
					isNumeric = false;
				}
			} else if (source instanceof JmsMeasure) {
				JmsMeasure ms = (JmsMeasure) source;
				if (ms.getEvaluation() != null && (ms.getEvaluation() == Measure.Evaluation.stringValue || ms.getEvaluation() == Measure.Evaluation.lowercaseStringValue)) {
					isNumeric = false;
				}
			}

			String measureName = buildTransactionResultKeyId(transactionRef, manySources, sourceMeasure);

			boolean aggregatedTransactionData = transactionConfig.isAggregateGroups();
			// This reference is built only to look up an existing result measure under the same
			// key. The measure used later is assigned below.
			TransactionMeasure measure = new TransactionMeasure(metric, transactionRef.getKeyId(), aggregatedTransactionData);
			MeasureReferenceInterface<?> measureRef = new MeasureReference<TransactionMeasure>(measureName, measure);
			measureRef.syncParentKeyId();
			MeasureReferenceInterface<?> lookupMeasureRef = transactionConfig.lookupMeasureReference(measureRef);

			// try to retain original measure and measure settings (such as threshold and baseline)
			if (!createNew && lookupMeasureRef != null && !"".equals(lookupMeasureRef.getKeyId()) && lookupMeasureRef.getMeasure() != null && lookupMeasureRef.getMeasure().getClass() == TransactionMeasure.class) { //$NON-NLS-1$
				measure = (TransactionMeasure) lookupMeasureRef.getNewDataObjectForModification();
				// The transaction name is refreshed on a reused measure so that it follows a BT
				// rename.
				measure.setTransactionName(transactionRef.getKeyId());
			} else {
				// A fresh measure takes its display unit, rate, aggregations, color and
				// application aggregation from the source, and turns percentiles on.
				measure = new TransactionMeasure(metric, transactionRef.getKeyId(), aggregatedTransactionData);

				measure.setCalculatePercentiles(true);
				measure.setNumerical(isNumeric);
				measure.setAggregateGroups(transactionConfig.isAggregateGroups());
				measure.setRgbColor(RgbColors.getColor(source, false));
				measure.setDisplayUnit(source.getDisplayUnit());
				measure.setRate(source.getRate());
				measure.setDisplayAggregations(source.getDisplayAggregations());
				measure.setServiceContext(transactionConfig.getServiceContext());
				measure.setAggregated(true);
				measure.setApplicationAggregated(source.isApplicationAggregated());
			}

			// only one source measure reference can be used for baselining
			if (sourceMeasure.equals(baseMeasureRef)) {
				measure.setCalculateBaselines(true);
			}

			// Chartable, description, aggregate-groups and user-defined are overwritten on reused
			// measures too. An empty description is stored as "-".
			measure.setChartable(aggregatedTransactionData);
			// A threshold already active on a reused measure is kept; only otherwise is the source
			// threshold taken.
			if (!measure.isThresholdActive()) {
				measure.setThreshold(source.getThresholds());
			}
			measure.setDescription(transactionConfig.getDescription() != null && transactionConfig.getDescription().length() > 0 ? transactionConfig.getDescription() : "-"); //$NON-NLS-1$
			measure.setAggregateGroups(transactionConfig.isAggregateGroups());
			measure.setUserdefined(fromWizard);

			// with a single source measure the result takes over its source groups
			if (!manySources) {
				measure.setSourceGroupIds(source.getSourceGroupReferences());
			}

			// assure we create a new measure if needed
			if (!createNew && lookupMeasureRef != null) {
				measureRef = lookupMeasureRef;
				measureRef.setKeyId(measureName);

				measureRef.commitNewDataObjectUntyped(measure);
			} else {
				measureRef = new MeasureReference<TransactionMeasure>(measureName, measure);
			}
			// The parent key is synced after the key reset above, so both carry the current name.
			measureRef.syncParentKeyId();
			// copy the agent of the source measure unless it is a monitor measure
			if (!(source instanceof MonitorMeasure)) {
				measureRef.setAgentHost(sourceMeasure.getAgentHost());
				measureRef.setAgentName(sourceMeasure.getAgentName());
			}

			generatedMeasures.add(measureRef);
		}
		// This replaces the whole result list, so results of sources that are no longer configured
		// drop out of the BT.
		transactionConfig.setMeasureReferences(generatedMeasures);

		// the first generated measure is the source of the error detection measures
		MeasureReferenceInterface<?> tempMeasure = null;
		if (generatedMeasures.size() > 0) {
			tempMeasure = generatedMeasures.iterator().next();
		}
		List<MeasureReferenceInterface<?>> errorDetectionMeasures = Collections.emptyList();
		// When error detection is off, the dependent measures are removed by key, using the first
		// result measure to rebuild those keys.
		if (transactionConfig.isErrorDetectionSupport()) {
			errorDetectionMeasures = generateErrorDetectionMeasures(transactionRef, tempMeasure, subscription, fromWizard);
		} else {
			removeErrorDetectionMeasures(transactionRef, tempMeasure, root, subscription, fromWizard);
		}

		// Splitting is applied after error detection generation, so result measures and error
		// detection measures get the same application and agent split flags.
		SplittingDefaultsUtil.setSplittings(generatedMeasures, transactionConfig.isSplitResultMeasuresByApplication(), transactionConfig.isSplitResultMeasuresByAgent());
		SplittingDefaultsUtil.setSplittings(errorDetectionMeasures, transactionConfig.isSplitResultMeasuresByApplication(), transactionConfig.isSplitResultMeasuresByAgent());
		return generatedMeasures;
	}

	/**
	 * Builds the key ID of a result measure: the business transaction name,
	 * followed by the key ID extension of the source measure in brackets if
	 * <code>concatAppName</code> is <code>true</code>.
	 */
	public static String buildTransactionResultKeyId(TransactionConfigReference transactionReference, boolean concatAppName, MeasureReferenceInterface<?> source) {
		String name = transactionReference.getKeyId();

		if (concatAppName) {
			name += " (" + source.getKeyIdExt() + ")";
		}
		return name;
	}

	public static MeasureInterface<?> getEvaluationMeasureForTransactionMeasure(MeasureReferenceInterface<?> measure, Collection<TransactionConfigReference> transactionConfigs) {
		if (measure == null || transactionConfigs == null || transactionConfigs.size() == 0) {
			return null;
		}
		for (TransactionConfigReference btr : transactionConfigs) {
			if (btr == null) {
				continue;
			}
			TransactionConfigInterface btDobj = btr.getDataObjectReadOnly();
			// A BT matches only if its first result measure equals the given one.
			if (btDobj == null || btDobj.getFirstMeasure() == null || !(btDobj.getFirstMeasureReference().equals(measure))) {
				continue;
			}
			for (TransactionDataConfigInterface dc : btDobj.<TransactionDataConfigInterface> getTransactionDataConfigs()) {
				if (dc == null) {
					continue;
				}
				// The first evaluate config wins, even when the BT has several.
				if (dc.getFunction().equals(TransactionDataConfigInterface.FunctionType.evaluate)) {
					return dc.getMeasure();
				}
			}
		}
		return null;
	}

	/**
	 * Holds the default measures found in a measure subscription. Measures
	 * that are not found stay <code>null</code>.
	 */
	private static class DefaultMeasures {
		public MeasureReferenceInterface<?> purePathResponseTime;
		public MeasureReferenceInterface<?> firstUriPart;
		public MeasureReferenceInterface<?> completeUriPath;
		public MeasureReferenceInterface<?> noSpiderRequest;
		public MeasureReferenceInterface<?> spiderRequest;
		public MeasureReferenceInterface<?> noImageRequest;
		public MeasureReferenceInterface<?> noJsCSSRequest;
		public MeasureReferenceInterface<?> noSyntheticRequest;
		public MeasureReferenceInterface<?> syntheticRequest;
		public MeasureReferenceInterface<?> numRequests;
		public MeasureReferenceInterface<?> webServiceTime;
		public MeasureReferenceInterface<?> webServiceMethodName;
		public MeasureReferenceInterface<?> databaseCount;
		public MeasureReferenceInterface<?> databaseTime;
		public MeasureReferenceInterface<?> countEndUserActions;
		public MeasureReferenceInterface<?> countUserActions;

		public MeasureReferenceInterface<?> requestsApdexZone;
		public MeasureReferenceInterface<?> endUserPagesApdex;
		public MeasureReferenceInterface<?> endUserPagesLoadTime;
		public MeasureReferenceInterface<?> endUserPagesResponseTime;
		public MeasureReferenceInterface<?> endUserActionsApdexZone;
		public MeasureReferenceInterface<?> endUserPagesDNS;

		public MeasureReferenceInterface<?> endUserVisitBrowser;
		public MeasureReferenceInterface<?> endUserVisitOperatingSystem;
		public MeasureReferenceInterface<?> visitCount;
		public MeasureReferenceInterface<?> visitBounceRate;
		public MeasureReferenceInterface<?> visitCrashRate;
		public MeasureReferenceInterface<?> visitConversionRate;
		public MeasureReferenceInterface<?> visitUserExperienceIndex;
		public MeasureReferenceInterface<?> endUserVisitOperatingSystemType;
		public MeasureReferenceInterface<?> endUserVisitUserExperience;
		public MeasureReferenceInterface<?> endUserVisitUserExperienceReason;
		public MeasureReferenceInterface<?> endUserVisitGeoInfo;
		public MeasureReferenceInterface<?> endUserVisitLandingPage;
		public MeasureReferenceInterface<?> endUserThirdPartyHotspot;
		public MeasureReferenceInterface<?> endUserCDNHotspot;

		public MeasureReferenceInterface<?> noRobotRequest;
		public MeasureReferenceInterface<?> noArtificialRobotRequest;
		public MeasureReferenceInterface<?> noArtificialSyntheticAgentRequest;
		public MeasureReferenceInterface<?> artificialRobotRequest;
		public MeasureReferenceInterface<?> artificialSyntheticAgentRequest;

		public MeasureReferenceInterface<?> streamingMediaURI;
		public MeasureReferenceInterface<?> streamingAudioCount;
		public MeasureReferenceInterface<?> streamingVideoCount;

		public MeasureReferenceInterface<?> mobileAppRequest;
		public MeasureReferenceInterface<?> pageActionDesktopBrowserRequest;
		public MeasureReferenceInterface<?> pageActionMobileBrowserRequest;
		public MeasureReferenceInterface<?> pageActionName;
		public MeasureReferenceInterface<?> mobileActionName;
		public MeasureReferenceInterface<?> visitAppVersion;
		public MeasureReferenceInterface<?> gomezUserAgent;
		public MeasureReferenceInterface<?> syntheticStepName;
		public MeasureReferenceInterface<?> syntheticScriptName;
	}

	public static DefaultMeasures extractDefaultMeasures(ProcessibleMeasureSubscription subscription) {
		DefaultMeasures defaults = new DefaultMeasures();
		// Null entries are skipped. When several entries match the same key, the last one in
		// iteration order wins.
		for (MeasureReferenceInterface<?> mri : subscription) {
			if (mri == null) {
				continue;
			}
			if ("PurePaths".equals(mri.getMetricGroupKeyId())) { //$NON-NLS-1$
				if ("PurePath Response Time".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("PurePath Response Time".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.purePathResponseTime = mri;
					}
				}
			} else if ("Web Requests".equals(mri.getMetricGroupKeyId())) { //$NON-NLS-1$
				if ("Count".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("No Image Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.noImageRequest = mri;
					} else if ("No JS, CSS Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.noJsCSSRequest = mri;
					} else if ("Number of Requests".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.numRequests = mri;
					}
				}
			} else if ("Business Transaction Evaluation/Filter/Grouping Values".equals(mri.getMetricGroupKeyId())) { //$NON-NLS-1$
				if ("URI Pattern Value".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("First Uri Path Part".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.firstUriPart = mri;
					} else if ("Complete Uri Path".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.completeUriPath = mri;
					}
				} else if ("Web Requests - Browser".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("No Spider Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.noSpiderRequest = mri;
					} else if ("Spider Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.spiderRequest = mri;
					} else if ("No Robot Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.noRobotRequest = mri;
					}
				} else if ("Tagged Header Value".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("No Synthetic dynaTrace Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.noSyntheticRequest = mri;
					} else if ("Synthetic dynaTrace Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.syntheticRequest = mri;
					} else if ("Synthetic Step Name".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.syntheticStepName = mri;
					} else if ("Synthetic Script Name".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.syntheticScriptName = mri;
					}
				} else if ("Web Services - Method Value".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Web Service Method Name".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.webServiceMethodName = mri;
					}
				} else if ("Page Actions - Apdex Performance Zone".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Apdex performance zone for Page Actions".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserActionsApdexZone = mri;
					}
				} else if ("Page Actions - Third party hot spot".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Third party hotspot".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserThirdPartyHotspot = mri;
					}
				} else if ("Page Actions - CDN hot spot".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("CDN hotspot".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserCDNHotspot = mri;
					}
				} else if ("Page Actions - Name".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Name of Page Actions".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.pageActionName = mri;
					}
				} else if ("Mobile Actions - Name".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Name of Mobile Actions".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.mobileActionName = mri;
					}
				} else if ("Visits - Browser".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Browser of Visits".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserVisitBrowser = mri;
					} else if ("Client Type of Visits".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserVisitOperatingSystemType = mri;
					} else if ("No Artificial Robot Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.noArtificialRobotRequest = mri;
					} else if ("No Artificial Synthetic Agent Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.noArtificialSyntheticAgentRequest = mri;
					} else if ("Artificial Robot Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.artificialRobotRequest = mri;
					} else if ("Artificial Synthetic Agent Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.artificialSyntheticAgentRequest = mri;
					} else if ("Mobile App Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.mobileAppRequest = mri;
					} else if ("Page Action Desktop Browser Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.pageActionDesktopBrowserRequest = mri;
					} else if ("Page Action Mobile Browser Request".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.pageActionMobileBrowserRequest = mri;
					}
				} else if ("Visits - Operating System".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Operating System of Visits".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserVisitOperatingSystem = mri;
					}
				} else if ("Visits - Operating System Type".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					// no default measure is taken from this metric
				} else if ("Visits - User Experience".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("User Experience of Visits".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserVisitUserExperience = mri;
					}
				} else if ("Visits - User Experience Reason".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("User Experience of Visits Reason".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserVisitUserExperienceReason = mri;
					}
				} else if ("Visits - Geo Information".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Country of Visits".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserVisitGeoInfo = mri;
					}
				} else if ("Visits - Landing Page".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Landing Page of Visits".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.endUserVisitLandingPage = mri;
					}
				} else if ("Media Stream - URI".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Media Stream - URI".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.streamingMediaURI = mri;
					}
				} else if ("Visits - App Version".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Visits - App Version".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.visitAppVersion = mri;
					}
				} else if ("Header Value".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Gomez User Agent".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.gomezUserAgent = mri;
					}
				}

			} else if ("Web Services".equals(mri.getMetricGroupKeyId())) { //$NON-NLS-1$
				if ("Time".equals(mri.getMetricKeyId())) { //$NON-NLS-1$
					if ("Time".equals(mri.getKeyId())) { //$NON-NLS-1$
						defaults.webServiceTime = mri;
					}
				}
			} else if ("Database".equals(mri.getMetricGroupKeyId())) { //$NON-NLS-1$
				if ("Time".equals(mri.getMetricKeyId()) && "DB Time".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.databaseTime = mri;
				} else if ("Execution Count".equals(mri.getMetricKeyId()) && "DB Count".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.databaseCount = mri;
				}
			} else if ("Page Actions".equals(mri.getMetricGroupKeyId())) { //$NON-NLS-1$
				if ("Count".equals(mri.getMetricKeyId()) && "Page Action Count".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.countEndUserActions = mri;
				} else if ("Apdex".equals(mri.getMetricKeyId()) && "Apdex of Page Actions".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.endUserPagesApdex = mri;
				} else if ("User Action Count".equals(mri.getMetricKeyId()) && "User Action Count".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.countUserActions = mri;
				} else if ("Total Time".equals(mri.getMetricKeyId()) && "Load Time".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.endUserPagesLoadTime = mri;
				} else if ("Page Action PurePath Response Time".equals(mri.getMetricKeyId()) && "Page Action Response Time".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.endUserPagesResponseTime = mri;
				} else if ("DNS".equals(mri.getMetricKeyId()) && "DNS".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.endUserPagesDNS = mri;
				}
			} else if ("Visits".equals(mri.getMetricGroupKeyId())) { //$NON-NLS-1$
				if ("Visit Count".equals(mri.getMetricKeyId()) && "Visit Count".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.visitCount = mri;
				} else if ("Bounce Count".equals(mri.getMetricKeyId()) && "Bounce Rate".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.visitBounceRate = mri;
				} else if ("Crash Count".equals(mri.getMetricKeyId()) && "Crash Rate".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.visitCrashRate = mri;
				} else if ("Conversion Count".equals(mri.getMetricKeyId()) && "Conversion Rate".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.visitConversionRate = mri;
				} else if ("User Experience".equals(mri.getMetricKeyId()) && "User Experience".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.visitUserExperienceIndex = mri;
				}
			} else if ("Streaming Media".equals(mri.getMetricGroupKeyId())) { //$NON-NLS-1$
				if ("Media Stream - Count".equals(mri.getMetricKeyId()) && "Audio Stream - Count".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.streamingAudioCount = mri;
				} else if ("Media Stream - Count".equals(mri.getMetricKeyId()) && "Video Stream - Count".equals(mri.getKeyId())) { //$NON-NLS-1$ //$NON-NLS-2$
					defaults.streamingVideoCount = mri;
				}
			}
		}
		return defaults;
	}

	/**
	 * Creates the default business transactions.
	 * 
	 * @param factory
	 *            the metric group factory
	 * @param root
	 *            the application configuration
	 * @param defaultSubscriptionReadOnly
	 *            the measure subscription
	 * @param transactionConfigs
	 *            the container the BTs are added to
	 * @param createErrorDetectionBts
	 *            <code>true</code> to create the default error detection BTs too
	 */
	public static void createDefaultBtms(MetricGroupFactory factory, ApplicationConfig root, ProcessibleMeasureSubscription defaultSubscriptionReadOnly, TransactionConfigContainer transactionConfigs, boolean createErrorDetectionBts) {
		// Default measures not found in the subscription stay null when handed to the builder.
		DefaultMeasures defaultMeasures = extractDefaultMeasures(defaultSubscriptionReadOnly);
		List<MeasureReferenceInterface<?>> defaultBTMeasures = new ArrayList<MeasureReferenceInterface<?>>();
		final BusinessTransactionBuilder btmBuilder = new BusinessTransactionBuilder(root, defaultSubscriptionReadOnly, transactionConfigs, defaultBTMeasures);
		btmBuilder.init("Synthetic Web Requests by Timer Name"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaultMeasures.purePathResponseTime).avg();
		btmBuilder.eval(defaultMeasures.databaseTime).sum();
		btmBuilder.eval(defaultMeasures.databaseCount).sum();
		btmBuilder.filter(defaultMeasures.noImageRequest).avg();
		btmBuilder.filter(defaultMeasures.noJsCSSRequest).avg();
		btmBuilder.group(defaultMeasures.syntheticRequest).avg();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		createDefaultBtForAppOverview(defaultMeasures, btmBuilder);

		btmBuilder.init("Web Service by Method"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaultMeasures.webServiceTime).avg();
		btmBuilder.group(defaultMeasures.webServiceMethodName).avg();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		createDefaultBtsForWorldMap(defaultMeasures, btmBuilder);

		btmBuilder.init("Crashe Rate by App Version"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.filter(defaultMeasures.mobileAppRequest).last();
		btmBuilder.eval(defaultMeasures.visitCount).sum();
		btmBuilder.eval(defaultMeasures.visitCrashRate).last();
		btmBuilder.group(defaultMeasures.visitAppVersion);
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Page Action Apdex by Country"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaultMeasures.endUserPagesApdex).avg();
		btmBuilder.group(defaultMeasures.endUserVisitGeoInfo).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Visits by Browser"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaultMeasures.visitCount).sum();
		btmBuilder.group(defaultMeasures.endUserVisitBrowser).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Visits by Operating System"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaultMeasures.visitCount).sum();
		btmBuilder.group(defaultMeasures.endUserVisitOperatingSystem).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Visits by Operating System Type"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaultMeasures.visitCount).sum();
		btmBuilder.group(defaultMeasures.endUserVisitOperatingSystemType).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Visits by Landing Pages"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.transactionConfig.setServiceContext(ServiceContext.VISIT);
		btmBuilder.eval(defaultMeasures.endUserPagesLoadTime).first();
		btmBuilder.eval(defaultMeasures.visitConversionRate).avg();
		btmBuilder.eval(defaultMeasures.visitBounceRate).avg();
		btmBuilder.eval(defaultMeasures.endUserPagesDNS).first();
		btmBuilder.group(defaultMeasures.endUserVisitLandingPage).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Page Actions by Third Party Hotspot"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.transactionConfig.setServiceContext(ServiceContext.END_USER);
		btmBuilder.eval(defaultMeasures.countEndUserActions).sum();
		btmBuilder.eval(defaultMeasures.endUserPagesResponseTime, AggregatorType.avg);
		btmBuilder.group(defaultMeasures.endUserThirdPartyHotspot).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Page Actions by CDN Hotspot"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.transactionConfig.setServiceContext(ServiceContext.END_USER);
		btmBuilder.eval(defaultMeasures.countEndUserActions).sum();
		btmBuilder.eval(defaultMeasures.endUserPagesResponseTime, AggregatorType.avg);
		btmBuilder.group(defaultMeasures.endUserCDNHotspot).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		// Error detection BTs are optional, and the BTs created below do not depend on them.
		if (createErrorDetectionBts)
			createDefaultErrorDetectionBts(factory, root, defaultSubscriptionReadOnly, transactionConfigs, defaultBTMeasures, defaultMeasures);
		createDefaultBTsForUserVisitsAndActions(defaultMeasures, btmBuilder, defaultSubscriptionReadOnly);
		createDefaultBtForMobileAppVisits(defaultMeasures, btmBuilder, defaultSubscriptionReadOnly);
		createDefaultBTsForUEMAppOverviewEntries(defaultMeasures, btmBuilder, defaultSubscriptionReadOnly);
		createDefaultBTsForWebUiDashboard(defaultMeasures, btmBuilder, defaultSubscriptionReadOnly);

		// Measures collected by the builder are added only after every BT is built. addOrReplace
		// replaces entries with the same key.
		for (MeasureReferenceInterface<?> mtm : defaultBTMeasures) {
			defaultSubscriptionReadOnly.addOrReplace(mtm);
		}
	}

	/**
	 * Creates the default BTMs for synthetic monitoring.
	 * 
	 * @param factory
	 *            the metric group factory
	 * @param root
	 *            the application configuration
	 * @param measureSubscriptionReadWrite
	 *            the measure subscription the measures are added to
	 * @param transactionConfigs
	 *            the container the BTs are added to
	 * @param createdSyntheticBts
	 *            receives the names of the created BTs
	 */
	public static void createDefaultBtsForSynthetic(MetricGroupFactory factory, ApplicationConfig root, MeasureSubscription measureSubscriptionReadWrite, TransactionConfigContainer transactionConfigs, List<String> createdSyntheticBts) {

		// the searchable default subscriptions
		DefaultMeasures defaults = extractDefaultMeasures(measureSubscriptionReadWrite);
		// used to search for the necessary predefined entities
		DefaultMeasures defaultSubscriptionReadOnly = extractDefaultMeasures(root.getMeasureSubscription());

		List<MeasureReferenceInterface<?>> defaultBTMeasures = new ArrayList<MeasureReferenceInterface<?>>();
		final BusinessTransactionBuilder btmBuilder = new BusinessTransactionBuilder(root, measureSubscriptionReadWrite, transactionConfigs, defaultBTMeasures);
		// These BTs are created with the user-defined subscription type, unlike the defaults in
		// createDefaultBtms.
		btmBuilder.init("Synthetic Page Actions", SubscriptionType.userdefined); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.END_USER);
		btmBuilder.filter(defaults.gomezUserAgent).last();
		btmBuilder.eval(defaultSubscriptionReadOnly.endUserPagesLoadTime, AggregatorType.avg);
		btmBuilder.group(defaults.syntheticScriptName);
		btmBuilder.group(defaults.syntheticStepName);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
		// The caller receives the name of every BT created here.
		createdSyntheticBts.add("Synthetic Page Actions"); //$NON-NLS-1$

		btmBuilder.init("Synthetic Transactions", SubscriptionType.userdefined); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.SERVER);
		btmBuilder.filter(defaults.gomezUserAgent);
		btmBuilder.eval(defaultSubscriptionReadOnly.purePathResponseTime, AggregatorType.avg);
		btmBuilder.group(defaults.syntheticScriptName);
		btmBuilder.group(defaults.syntheticStepName);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
		createdSyntheticBts.add("Synthetic Transactions"); //$NON-NLS-1$

		for (MeasureReferenceInterface<?> mtm : defaultBTMeasures) {
			measureSubscriptionReadWrite.addOrReplace(mtm);
		}
	}

	public static void createDefaultBtForStreamingMedia(MetricGroupFactory factory, ApplicationConfig root, MeasureSubscription measureSubscriptionReadWrite, TransactionConfigContainer transactionConfigs, List<String> createdBts) {

		// the searchable default subscriptions
		DefaultMeasures defaults = extractDefaultMeasures(measureSubscriptionReadWrite);
		// used to search for the necessary predefined entities
		DefaultMeasures defaultSubscriptionReadOnly = extractDefaultMeasures(root.getMeasureSubscription());

		List<MeasureReferenceInterface<?>> defaultBTMeasures = new ArrayList<MeasureReferenceInterface<?>>();
		final BusinessTransactionBuilder btmBuilder = new BusinessTransactionBuilder(root, measureSubscriptionReadWrite, transactionConfigs, defaultBTMeasures);
		btmBuilder.init("Audio Stream - Count by URI"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaults.streamingAudioCount).count();
		btmBuilder.group(defaults.streamingMediaURI).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
		createdBts.add("Audio Stream - Count by URI"); //$NON-NLS-1$

		btmBuilder.init("Video Stream - Count by URI"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaults.streamingVideoCount).count();
		btmBuilder.group(defaults.streamingMediaURI).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
		createdBts.add("Video Stream - Count by URI"); //$NON-NLS-1$

		btmBuilder.init("Audio Stream - Count by Country"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaults.streamingAudioCount).count();
		btmBuilder.group(defaultSubscriptionReadOnly.endUserVisitGeoInfo).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
		createdBts.add("Audio Stream - Count by Country"); //$NON-NLS-1$

		btmBuilder.init("Video Stream - Count by Country"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaults.streamingVideoCount).count();
		btmBuilder.group(defaultSubscriptionReadOnly.endUserVisitGeoInfo).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
		createdBts.add("Video Stream - Count by Country"); //$NON-NLS-1$

		for (MeasureReferenceInterface<?> mtm : defaultBTMeasures) {
			measureSubscriptionReadWrite.addOrReplace(mtm);
		}
	}

	/**
	 * Creates the default "Web Page Requests" BT.
	 * 
	 * @param defaults
	 *            the default measures
	 * @param btmBuilder
	 *            the builder used to create the BT
	 */
	public static void createDefaultBtForAppOverview(DefaultMeasures defaults, BusinessTransactionBuilder btmBuilder) {
		btmBuilder.init("Web Page Requests"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaults.purePathResponseTime).avg();
		btmBuilder.filter(defaults.noRobotRequest).avg();
		btmBuilder.filter(defaults.noImageRequest).avg();
		btmBuilder.filter(defaults.noJsCSSRequest).avg();
		btmBuilder.filter(defaults.noSyntheticRequest).avg();
		btmBuilder.group(defaults.completeUriPath).avg();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.slashseparated);
		btmBuilder.transactionConfig.setMaxSplittings(TransactionConfig.DEFAULT_NUMBER_OF_SPLITTINGS);
		btmBuilder.transactionConfig.setMinPercentage(TransactionConfig.DEFAULT_PERCENTAGE_SLASHSEP);
		// Unlike most defaults, this BT passes the response time measure to build.
		btmBuilder.build(defaults.purePathResponseTime);
	}

	/**
	 * Creates four default BTs for page actions and mobile actions by name
	 * and by client family.
	 */
	public static void createDefaultBTsForUEMAppOverviewEntries(DefaultMeasures defaults, BusinessTransactionBuilder btmBuilder, ProcessibleMeasureSubscription defaultSubscriptionReadOnly) {
		btmBuilder.init("Page Actions by Name"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.END_USER);
		btmBuilder.filter(defaults.pageActionDesktopBrowserRequest).first().or();
		btmBuilder.filter(defaults.pageActionMobileBrowserRequest).first();
		btmBuilder.eval(defaults.endUserPagesResponseTime).avg();
		btmBuilder.group(defaults.pageActionName);
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.transactionConfig.setEnabled(false);
		btmBuilder.build();

		btmBuilder.init("Mobile Actions by Name"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.END_USER);
		btmBuilder.filter(defaults.mobileAppRequest).first();
		btmBuilder.eval(defaults.endUserPagesResponseTime).avg();
		btmBuilder.group(defaults.mobileActionName);
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.transactionConfig.setEnabled(false);
		btmBuilder.build();

		btmBuilder.init("Page Actions by Client Family"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.END_USER);
		btmBuilder.filter(defaults.pageActionDesktopBrowserRequest).first().or();
		btmBuilder.filter(defaults.pageActionMobileBrowserRequest).first();
		btmBuilder.eval(defaults.endUserPagesResponseTime).avg();
		btmBuilder.group(defaults.endUserVisitBrowser).sum();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Mobile Actions by Client Family"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.END_USER);
		btmBuilder.filter(defaults.mobileAppRequest).first();
		btmBuilder.eval(defaults.endUserPagesResponseTime).avg();
		btmBuilder.group(defaults.endUserVisitBrowser).sum();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
	}

	/**
	 * Creates the default "Visits by Channel" BT.
	 */
	public static void createDefaultBTsForWebUiDashboard(DefaultMeasures defaults, BusinessTransactionBuilder btmBuilder, ProcessibleMeasureSubscription defaultSubscriptionReadOnly) {
		btmBuilder.init("Visits by Channel"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.VISIT);
		btmBuilder.eval(defaults.visitCount).sum();
		btmBuilder.eval(defaults.visitUserExperienceIndex).avg();
		btmBuilder.eval(defaults.visitConversionRate).avg();
		btmBuilder.eval(defaults.visitBounceRate).avg();
		btmBuilder.group(defaults.endUserVisitOperatingSystemType);
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(false);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
	}

	/**
	 * Creates two default BTs split by country: page actions by Apdex
	 * performance zone and visits by user experience.
	 */
	public static void createDefaultBtsForWorldMap(DefaultMeasures defaults, BusinessTransactionBuilder btmBuilder) {
		btmBuilder.init("Page Actions by Apdex performance zone and Country"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.END_USER);
		btmBuilder.eval(defaults.endUserPagesResponseTime).avg();
		btmBuilder.group(defaults.endUserVisitGeoInfo).last();
		btmBuilder.group(defaults.endUserActionsApdexZone).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Visits by User Experience and Country"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaults.visitCount).sum();
		btmBuilder.group(defaults.endUserVisitGeoInfo).last();
		btmBuilder.group(defaults.endUserVisitUserExperience).last();
		btmBuilder.group(defaults.endUserVisitUserExperienceReason).last();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
	}

	/**
	 * Creates and returns a BT based on the PurePath response time of web page
	 * requests that can be used for baselining. The "Complete Uri Path"
	 * measure is created if it does not exist yet.
	 */
	public static TransactionConfigReference createWebPageRequestPurePathResponseTimeBtForBaselining(String btName, ProcessibleMeasureSubscription subscription, BusinessTransactionBuilder btmBuilder, boolean errorDetectionSupport) {
		btmBuilder.init(btName);
		DefaultMeasures defaults = extractDefaultMeasures(subscription);
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.eval(defaults.purePathResponseTime).avg();
		btmBuilder.filter(defaults.noRobotRequest).avg();
		btmBuilder.filter(defaults.noImageRequest).avg();
		btmBuilder.filter(defaults.noJsCSSRequest).avg();
		btmBuilder.filter(defaults.noSyntheticRequest).avg();

		// The grouping measure is created and subscribed only when the subscription lacks it;
		// otherwise the existing one is used.
		if (defaults.completeUriPath == null) {
			WebrequestMeasure measure = new WebrequestMeasure(MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("URI Pattern Value", "Business Transaction Evaluation/Filter/Grouping Values"), null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
			measure.setUsedMethod(Measure.UsedMethod.entryPoint);
			measure.setUriMatch(StringMatch.starts);
			measure.setQueryMatch(StringMatch.starts);
			// "/(.*)" keeps everything after the leading slash: "/shop/cart" yields "shop/cart".
			measure.setServletArgument(PATTERN_COMPLETE_URI_PATH);
			measure.setChartable(false);

			measure.setThresholdUpperSevere(1.0);

			MeasureReference<WebrequestMeasure> mri = new MeasureReference<WebrequestMeasure>("Complete Uri Path", measure); //$NON-NLS-1$
			// The new measure is added to the subscription before the BT groups by it.
			subscription.add(mri);
			btmBuilder.group(mri);
		} else {
			btmBuilder.group(defaults.completeUriPath).avg();
		}
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setErrorDetectionSupport(errorDetectionSupport);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.slashseparated);
		btmBuilder.transactionConfig.setMaxSplittings(TransactionConfig.DEFAULT_NUMBER_OF_SPLITTINGS);
		btmBuilder.transactionConfig.setMinPercentage(TransactionConfig.DEFAULT_PERCENTAGE_SLASHSEP);
		return btmBuilder.build(defaults.purePathResponseTime);
	}

	/**
	 * Creates and returns a bt that provides action response time measures for 
	 * UEM in general that can be referred to by baseline configurations.
	 *
	 */
	public static TransactionConfigReference createUEMResponseTimeBtForBaselining(String btName, ApplicationConfig root, final BusinessTransactionBuilder btmBuilder, boolean errorDetectionSupport) {
		btmBuilder.init(btName);

		DefaultMeasures defaults = extractDefaultMeasures(root.getMeasureSubscription());
		btmBuilder.transactionConfig.setDescription("UEM Response Time For Baselining"); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.END_USER);

		// Whichever response time measure ends up evaluated is passed to build at the end.
		MeasureReferenceInterface<?> UEMIdentifier = defaults.endUserPagesResponseTime;
		if (defaults.endUserPagesResponseTime == null) {
			EndUserPageActionMeasure measure = new EndUserPageActionMeasure(MetricGroupFactory.instance().createEndUserPageActionMetricGroup().get("Page Action PurePath Response Time")); //$NON-NLS-1$
			measure.setEvaluationCriterion(EndUserPageActionMeasure.EvaluationCriterion.ResponseTime);
			measure.setResourceType(EndUserPageActionMeasure.ResourceType.ALL);
			measure.setDurationType(EndUserPageActionMeasure.DurationType.BUSY);
			measure.setServiceContext(ServiceContext.END_USER);
			measure.setChartable(true);
			measure.setRate(Rate.purepath);

			MeasureReference<EndUserPageActionMeasure> mri = new MeasureReference<EndUserPageActionMeasure>("Page Action Response Time", measure); //$NON-NLS-1$
			root.getMeasureSubscription().add(mri);

			btmBuilder.eval(mri).avg();
			UEMIdentifier = mri;
		} else {
			btmBuilder.eval(defaults.endUserPagesResponseTime).avg();
		}

		EndUserPageActionMeasure measure = new EndUserPageActionMeasure(MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("Page Actions - Name", "Business Transaction Evaluation/Filter/Grouping Values")); //$NON-NLS-1$ //$NON-NLS-2$
		measure.setServiceContext(ServiceContext.END_USER);
		measure.setChartable(false);

		measure.setThresholdUpperSevere(1.0);
		measure.setSplitting(4, true);
		MeasureReference<EndUserPageActionMeasure> mri = new MeasureReference<EndUserPageActionMeasure>("URL of Page Actions", measure); //$NON-NLS-1$
		// An existing entry is left in the subscription. The grouping below uses this new
		// reference either way.
		if (root.getMeasureSubscription().findMeasure(mri) == null) {
			root.getMeasureSubscription().add(mri);
		}
		btmBuilder.group(mri).avg();

		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setErrorDetectionSupport(errorDetectionSupport);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.slashseparated);
		btmBuilder.transactionConfig.setMaxSplittings(TransactionConfig.DEFAULT_NUMBER_OF_SPLITTINGS);
		btmBuilder.transactionConfig.setMinPercentage(TransactionConfig.DEFAULT_PERCENTAGE_SLASHSEP);

		return btmBuilder.build(UEMIdentifier);
	}

	/**
	 * Creates four default BTs for real and synthetic user visits and actions.
	 */
	private static void createDefaultBTsForUserVisitsAndActions(DefaultMeasures defaults, BusinessTransactionBuilder btmBuilder, ProcessibleMeasureSubscription defaultSubscriptionReadOnly) {
		btmBuilder.init("Real User Visits"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.VISIT);
		btmBuilder.filter(defaults.noArtificialRobotRequest).last().and();
		btmBuilder.filter(defaults.noArtificialSyntheticAgentRequest).last();
		btmBuilder.eval(defaults.visitCount).sum();
		btmBuilder.group(defaults.endUserVisitOperatingSystemType);
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Synthetic User Visits"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.VISIT);
		btmBuilder.filter(defaults.artificialRobotRequest).last().or();
		btmBuilder.filter(defaults.artificialSyntheticAgentRequest).last();
		btmBuilder.eval(defaults.visitCount).sum();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();

		btmBuilder.init("Real User Actions"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.END_USER);
		btmBuilder.filter(defaults.noArtificialRobotRequest).last().and();
		btmBuilder.filter(defaults.noArtificialSyntheticAgentRequest).last();
		btmBuilder.eval(defaults.endUserPagesResponseTime).avg();
		btmBuilder.eval(defaults.countUserActions).sum();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.build();

		btmBuilder.init("Synthetic User Actions"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.END_USER);
		btmBuilder.filter(defaults.artificialRobotRequest).last().or();
		btmBuilder.filter(defaults.artificialSyntheticAgentRequest).last();
		btmBuilder.eval(defaults.endUserPagesResponseTime).avg();
		btmBuilder.eval(defaults.countUserActions).sum();
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.build();
	}

	/*
	 * Creates the default BT for mobile app visits.
	 */
	private static void createDefaultBtForMobileAppVisits(DefaultMeasures defaults, BusinessTransactionBuilder btmBuilder, ProcessibleMeasureSubscription defaultSubscriptionReadOnly) {
		btmBuilder.init("Mobile App Visits"); //$NON-NLS-1$
		btmBuilder.transactionConfig.setDescription(""); //$NON-NLS-1$
		btmBuilder.context(ServiceContext.VISIT);
		btmBuilder.filter(defaults.mobileAppRequest).first();
		btmBuilder.eval(defaults.visitCount).sum();
		btmBuilder.eval(defaults.endUserPagesResponseTime).sum();
		btmBuilder.eval(defaults.countUserActions).sum();
		btmBuilder.group(defaults.endUserVisitUserExperience);
		btmBuilder.group(defaults.endUserVisitUserExperienceReason);
		btmBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
		btmBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btmBuilder.build();
	}

	/**
	 * Creates the default error detection BTs and their error detection measures.
	 */
	private static void createDefaultErrorDetectionBts(MetricGroupFactory factory, ApplicationConfig root, ProcessibleMeasureSubscription defaultSubscriptionReadOnly, TransactionConfigContainer transactionConfigs, List<MeasureReferenceInterface<?>> defaultBTMeasures, DefaultMeasures defaults) {
		int i = 0;
		createHttpResponseCodeErrorDetections("HTTP Errors/Warnings", factory, root, defaultSubscriptionReadOnly, transactionConfigs, defaultBTMeasures, defaults.firstUriPart, false); //$NON-NLS-1$

		TransactionConfig newTransactionConfig = ErrorDetectionMeasureFactory.createPredefinedErrorDetectionTransactionConfig(ErrorTransactionType.logging);
		newTransactionConfig.setDescription(""); //$NON-NLS-1$
		TransactionConfigReference btm = new TransactionConfigReference("Logging Errors/Warnings", newTransactionConfig); //$NON-NLS-1$

		MeasureReferenceInterface<?> measureReference;

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("Important Loggings", factory, ErrorTransactionType.logging, Collections.<TransactionConfigReference> singletonList(btm), ErrorEvaluationSeverity.error, false, root, false); //$NON-NLS-1$
		// Settings are applied only if the factory returned the expected measure type; otherwise
		// the measure keeps its defaults.
		if (measureReference.getDataObjectReadOnly() instanceof LoggingMeasure) {
			LoggingMeasure monitor = (LoggingMeasure) measureReference.getDataObjectReadOnly();
			// This is case-sensitive: "ERROR x", "Error: x", "FATAL" and "SEVERE" match, and
			// "error" does not.
			monitor.setLoggingLevel("(ERROR.*|Error.*|FATAL.*|SEVERE.*)"); //$NON-NLS-1$
			monitor.setLoggingLevelMatch(StringMatch.regex);
		}

		// The BT is added only after its error detection measures are configured.
		transactionConfigs.add(btm);

		newTransactionConfig = ErrorDetectionMeasureFactory.createPredefinedErrorDetectionTransactionConfig(ErrorTransactionType.exceptions);
		newTransactionConfig.setDescription(""); //$NON-NLS-1$
		btm = new TransactionConfigReference("PurePath Exceptions", newTransactionConfig); //$NON-NLS-1$

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("Unhandled Exceptions", factory, ErrorTransactionType.exceptions, Collections.<TransactionConfigReference> singletonList(btm), ErrorEvaluationSeverity.error_causing_transaction_fail, false, root, false); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof ExceptionMeasure) {
			ExceptionMeasure monitor = (ExceptionMeasure) measureReference.getDataObjectReadOnly();
			monitor.setExceptionType(ExceptionMeasure.ExceptionType.entry_exception);
		}

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("Unhandled Inter-Tier Exceptions", factory, ErrorTransactionType.exceptions, Collections.<TransactionConfigReference> singletonList(btm), ErrorEvaluationSeverity.error, false, root, false); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof ExceptionMeasure) {
			ExceptionMeasure monitor = (ExceptionMeasure) measureReference.getDataObjectReadOnly();
			monitor.setExceptionType(ExceptionMeasure.ExceptionType.intertier_exception);
		}

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("Database Exceptions", factory, ErrorTransactionType.exceptions, Collections.<TransactionConfigReference> singletonList(btm), ErrorEvaluationSeverity.error, false, root, false); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof ExceptionMeasure) {
			ExceptionMeasure monitor = (ExceptionMeasure) measureReference.getDataObjectReadOnly();
			monitor.setExceptionType(ExceptionMeasure.ExceptionType.database_exception);
		}

		transactionConfigs.add(btm);

		newTransactionConfig = ErrorDetectionMeasureFactory.createPredefinedErrorDetectionTransactionConfig(ErrorTransactionType.browser_error);
		newTransactionConfig.setDescription(""); //$NON-NLS-1$
		btm = new TransactionConfigReference("Browser Errors Count", newTransactionConfig); //$NON-NLS-1$

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("JavaScript SyntaxError", factory, ErrorTransactionType.browser_error, Collections.<TransactionConfigReference> singletonList(btm), ErrorEvaluationSeverity.error, false, root, false); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof EndUserErrorMeasure) {
			EndUserErrorMeasure monitor = (EndUserErrorMeasure) measureReference.getDataObjectReadOnly();
			// This matches "SyntaxError", "Syntax Error" and "syntax\terror"; \p{Blank} is a space
			// or a tab, and it is optional.
			monitor.getInfoMatcher().setPattern(".*[sS]yntax\\p{Blank}?[eE]rror.*"); //$NON-NLS-1$
			monitor.getInfoMatcher().setMatch(StringMatch.regex);
		}

		transactionConfigs.add(btm);

		newTransactionConfig = ErrorDetectionMeasureFactory.createPredefinedErrorDetectionTransactionConfig(ErrorTransactionType.mobile_error);
		newTransactionConfig.setDescription(""); //$NON-NLS-1$
		btm = new TransactionConfigReference("Mobile Crashes Count", newTransactionConfig); //$NON-NLS-1$

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("Mobile App Crashes", factory, ErrorTransactionType.mobile_error, Collections.<TransactionConfigReference> singletonList(btm), ErrorEvaluationSeverity.error_causing_pageview_fail, false, root, false); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof MobileErrorMeasure) {
			MobileErrorMeasure monitor = (MobileErrorMeasure) measureReference.getDataObjectReadOnly();
			monitor.setMobileErrorType(MobileErrorMeasure.MobileErrorType.CRASH);
		}

		transactionConfigs.add(btm);

		newTransactionConfig = ErrorDetectionMeasureFactory.createPredefinedErrorDetectionTransactionConfig(ErrorTransactionType.mobile_error);
		newTransactionConfig.setDescription(""); //$NON-NLS-1$
		btm = new TransactionConfigReference("Mobile Errors Count", newTransactionConfig); //$NON-NLS-1$

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("Mobile App Errors", factory, ErrorTransactionType.mobile_error, Collections.<TransactionConfigReference> singletonList(btm), ErrorEvaluationSeverity.error_causing_pageview_fail, false, root, false); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof MobileErrorMeasure) {
			MobileErrorMeasure monitor = (MobileErrorMeasure) measureReference.getDataObjectReadOnly();
			monitor.setMobileErrorType(MobileErrorMeasure.MobileErrorType.ERROR);
		}

		transactionConfigs.add(btm);

		newTransactionConfig = ErrorDetectionMeasureFactory.createPredefinedErrorDetectionTransactionConfig(ErrorTransactionType.mobile_error);
		newTransactionConfig.setDescription(""); //$NON-NLS-1$
		btm = new TransactionConfigReference("Mobile WebRequest Errors Count", newTransactionConfig); //$NON-NLS-1$

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("Mobile App WebRequest Errors", factory, ErrorTransactionType.mobile_error, Collections.<TransactionConfigReference> singletonList(btm), ErrorEvaluationSeverity.error, false, root, false); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof MobileErrorMeasure) {
			MobileErrorMeasure monitor = (MobileErrorMeasure) measureReference.getDataObjectReadOnly();
			monitor.setMobileErrorType(MobileErrorMeasure.MobileErrorType.ERROR_WEBREQUEST);
			// Combined with higherEqual, this selects web request error codes of 400 and above.
			monitor.setErrorCodeValue(400);
			monitor.setErrorCodeValueComparison(VersionComparison.higherEqual);
		}

		transactionConfigs.add(btm);

		newTransactionConfig = ErrorDetectionMeasureFactory.createPredefinedErrorDetectionTransactionConfig(ErrorTransactionType.php_error);
		newTransactionConfig.setDescription(""); //$NON-NLS-1$
		btm = new TransactionConfigReference("PHP Errors Count", newTransactionConfig); //$NON-NLS-1$

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("PHP Errors", factory, ErrorTransactionType.php_error, Collections.<TransactionConfigReference> singletonList(btm), ErrorEvaluationSeverity.error_causing_pageview_fail, false, root, false); //$NON-NLS-1$

		transactionConfigs.add(btm);
	}

	private static void createHttpResponseCodeErrorDetections(String relatedBt, MetricGroupFactory factory, ApplicationConfig root, ProcessibleMeasureSubscription defaultSubscription, TransactionConfigContainer btmcContainer, List<MeasureReferenceInterface<?>> defaultBTMeasures, MeasureReferenceInterface<?> firstUriPartMeasure,
			boolean createForWebserverName) {

		TransactionConfig newTransactionConfig = ErrorDetectionMeasureFactory.createPredefinedErrorDetectionTransactionConfig(ErrorTransactionType.http_response_code);
		newTransactionConfig.setDescription(""); //$NON-NLS-1$
		TransactionConfigReference btmHttpErrorsWarnings = new TransactionConfigReference(relatedBt, newTransactionConfig);

		MeasureReferenceInterface<?> measureReference;

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("HTTP 5xx Response on Transaction Entry", factory, ErrorTransactionType.http_response_code, Collections.<TransactionConfigReference> singletonList(btmHttpErrorsWarnings), ErrorEvaluationSeverity.error_causing_pageview_fail, false, root, createForWebserverName); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof WebrequestMeasure) {
			// This BT uses the whole 5xx class. Entry path occurrence restricts it to transaction
			// entries, while the internal variant below uses all occurrences.
			EnumSet<HTTPResponseCode> responseCodes = HTTPResponseCode.getAllResponseCodesOfClass(HTTPResponseCodeClass.HTTP5xx);

			HTTPErrorConfigHelper.HTTPResponseCodeRule i = new HTTPErrorConfigHelper.HTTPResponseCodeRule(HTTPErrorConfigHelper.HTTPResponseIncludeType.include, HTTPResponseCodeClass.HTTP5xx, responseCodes);
			WebrequestMeasure monitor = (WebrequestMeasure) measureReference.getDataObjectReadOnly();
			HTTPErrorConfigHelper.updateMeasureFromRule(monitor, i);
			monitor.setOccurrence(WebrequestMeasure.WebrequestOccurrence.entrypath);
		}

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("HTTP 5xx Response (internal)", factory, ErrorTransactionType.http_response_code, Collections.<TransactionConfigReference> singletonList(btmHttpErrorsWarnings), ErrorEvaluationSeverity.error, false, root, createForWebserverName); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof WebrequestMeasure) {
			EnumSet<HTTPResponseCode> responseCodes = HTTPResponseCode.getAllResponseCodesOfClass(HTTPResponseCodeClass.HTTP5xx);

			HTTPErrorConfigHelper.HTTPResponseCodeRule i = new HTTPErrorConfigHelper.HTTPResponseCodeRule(HTTPErrorConfigHelper.HTTPResponseIncludeType.include, HTTPResponseCodeClass.HTTP5xx, responseCodes);
			WebrequestMeasure monitor = (WebrequestMeasure) measureReference.getDataObjectReadOnly();
			HTTPErrorConfigHelper.updateMeasureFromRule(monitor, i);
			monitor.setOccurrence(WebrequestMeasure.WebrequestOccurrence.all);
		}

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("HTTP 4xx Response on Transaction Entry", factory, ErrorTransactionType.http_response_code, Collections.<TransactionConfigReference> singletonList(btmHttpErrorsWarnings), ErrorEvaluationSeverity.error_causing_transaction_fail, false, root, createForWebserverName); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof WebrequestMeasure) {
			// The 4xx entry-path rule excludes 401 and keeps the rest of the class.
			EnumSet<HTTPResponseCode> responseCodes = EnumSet.of(HTTPResponseCode.HTTP401);

			HTTPErrorConfigHelper.HTTPResponseCodeRule i = new HTTPErrorConfigHelper.HTTPResponseCodeRule(HTTPErrorConfigHelper.HTTPResponseIncludeType.exclude, HTTPResponseCodeClass.HTTP4xx, responseCodes);
			WebrequestMeasure monitor = (WebrequestMeasure) measureReference.getDataObjectReadOnly();
			HTTPErrorConfigHelper.updateMeasureFromRule(monitor, i);
			monitor.setOccurrence(WebrequestMeasure.WebrequestOccurrence.entrypath);
		}

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("HTTP 4xx Response (internal)", factory, ErrorTransactionType.http_response_code, Collections.<TransactionConfigReference> singletonList(btmHttpErrorsWarnings), ErrorEvaluationSeverity.error, false, root, createForWebserverName); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof WebrequestMeasure) {
			EnumSet<HTTPResponseCode> responseCodes = EnumSet.allOf(HTTPResponseCode.class);

			HTTPErrorConfigHelper.HTTPResponseCodeRule i = new HTTPErrorConfigHelper.HTTPResponseCodeRule(HTTPErrorConfigHelper.HTTPResponseIncludeType.include, HTTPResponseCodeClass.HTTP4xx, responseCodes);
			WebrequestMeasure monitor = (WebrequestMeasure) measureReference.getDataObjectReadOnly();

			monitor.setOccurrence(WebrequestMeasure.WebrequestOccurrence.all);
			HTTPErrorConfigHelper.updateMeasureFromRule(monitor, i);
		}

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("CSS or JS Resource Not Found", factory, ErrorTransactionType.http_response_code, Collections.<TransactionConfigReference> singletonList(btmHttpErrorsWarnings), ErrorEvaluationSeverity.error_causing_pageview_fail, false, root, createForWebserverName); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof WebrequestMeasure) {
			EnumSet<HTTPResponseCode> responseCodes = EnumSet.noneOf(HTTPResponseCode.class);

			responseCodes.add(HTTPResponseCode.HTTP401);

			HTTPErrorConfigHelper.HTTPResponseCodeRule i = new HTTPErrorConfigHelper.HTTPResponseCodeRule(HTTPErrorConfigHelper.HTTPResponseIncludeType.exclude, HTTPResponseCodeClass.HTTP4xx, responseCodes);

			WebrequestMeasure monitor = (WebrequestMeasure) measureReference.getDataObjectReadOnly();
			monitor.setOccurrence(WebrequestMeasure.WebrequestOccurrence.entrypath);
			// Only entry-path 4xx responses, apart from 401, whose URI ends in .css or .js count.
			monitor.setUri(".*\\.(css|js)"); //$NON-NLS-1$
			monitor.setUriMatch(StringMatch.regex);
			HTTPErrorConfigHelper.updateMeasureFromRule(monitor, i);
		}

		measureReference = ErrorDetectionMeasureFactory.createAndRegisterErrorDetectionMeasure("Error Page Redirect", factory, ErrorTransactionType.http_response_code, Collections.<TransactionConfigReference> singletonList(btmHttpErrorsWarnings), ErrorEvaluationSeverity.error_causing_pageview_fail, false, root, createForWebserverName); //$NON-NLS-1$

		if (measureReference.getDataObjectReadOnly() instanceof WebrequestMeasure) {
			WebrequestMeasure monitor = (WebrequestMeasure) measureReference.getDataObjectReadOnly();

			EnumSet<HTTPResponseCode> responseCodes = EnumSet.noneOf(HTTPResponseCode.class);

			// Only 302 and 307 redirects whose error page contains "error" in any case count.
			responseCodes.add(HTTPResponseCode.HTTP302);
			responseCodes.add(HTTPResponseCode.HTTP307);

			HTTPErrorConfigHelper.updateMeasureFromRule(monitor, new HTTPErrorConfigHelper.HTTPResponseCodeRule(HTTPErrorConfigHelper.HTTPResponseIncludeType.include, HTTPResponseCodeClass.HTTP3xx, responseCodes));

			monitor.setErrorPage(ERROR_PATTERN);
			monitor.setErrorPageMatch(StringMatch.regex);
			monitor.setOccurrence(WebrequestMeasure.WebrequestOccurrence.entrypath);
		}

		btmcContainer.add(btmHttpErrorsWarnings);
	}

	/**
	 * Creates a transaction data config that filters on the given error
	 * detection measure with average aggregation and "or" concatenation.
	 * @param errorDetectionMeasure the error detection measure
	 * @return transaction data config
	 */
	public static TransactionDataConfig createPredefinedTransactionDataConfigUnhandledExceptionFilter(MeasureReferenceInterface<?> errorDetectionMeasure) {
		TransactionDataConfig tdc = new TransactionDataConfig();
		tdc.setMeasureReference(errorDetectionMeasure);
		tdc.setFunction(TransactionDataConfigInterface.FunctionType.filter);
		tdc.setAggregation(AggregatorType.avg);
		tdc.setConcatenator(ConcatenatorType.or);
		return tdc;
	}

	/**
	 * Creates a transaction data config that evaluates the given error
	 * detection measure with sum aggregation.
	 * @param errorDetectionMeasure the error detection measure
	 * @return transaction data config
	 */
	public static TransactionDataConfig createPredefinedTransactionDataConfigUnhandledExceptionEval(MeasureReferenceInterface<?> errorDetectionMeasure) {
		TransactionDataConfig tdc = new TransactionDataConfig();
		tdc.setMeasureReference(errorDetectionMeasure);
		tdc.setFunction(TransactionDataConfigInterface.FunctionType.evaluate);
		tdc.setAggregation(AggregatorType.sum);
		return tdc;
	}

	/**
	 * Generates violation measures for all given measures with an active
	 * threshold and adds them to the subscription.
	 * @param measures Input measures to generate violation monitors for
	 * @param subscription Monitor Subscription to use
	 * @param fromWizard
	 * @return the generated violation measures
	 */
	public static List<MeasureReferenceInterface<?>> generateViolationMeasures(List<MeasureReferenceInterface<? extends MeasureConfig>> measures, ProcessibleMeasureSubscription subscription, boolean fromWizard) {
		List<MeasureReferenceInterface<?>> violationMeasures = new ArrayList<MeasureReferenceInterface<?>>();

		// search the default metric for violation monitors
		MetricGroupReferenceInterface mgr = MetricGroupFactory.instance().createViolationMetricGroup();
		MetricReferenceInterface<?> defaultMetric = null;
		// Violation measures use the "Count" metric of the violation group. If that metric is
		// absent, null is passed as the metric.
		for (MetricReferenceInterface<?> mr : (Collection<MetricReferenceInterface<?>>) (Collection) mgr.values()) {
			if ("Count".equals(mr.getKeyId())) { //$NON-NLS-1$
				defaultMetric = mr;
				break;
			}
		}

		// Entries without a data object or without an active threshold are skipped, so the result
		// can be shorter than the input.
		for (MeasureReferenceInterface<? extends MeasureConfig> measure : measures) {
			Measure dataObject = (Measure) measure.getDataObjectReadOnly();
			if (dataObject == null)
				continue;
			else if (!dataObject.isThresholdActive())
				continue;
			ViolationMeasure source = new ViolationMeasure(defaultMetric, measure);
			// Example key: "Violation of Orders". The unlocalized prefix keeps keys the same in
			// every locale.
			MeasureReference<ViolationMeasure> measureRef = new MeasureReference<ViolationMeasure>(VIOLATION_MEASURE_PREFIX + measure.getKeyId(), source);
			measureRef.syncParentKeyId();
			measureRef.setAgentHost(measure.getAgentHost());
			measureRef.setAgentName(measure.getAgentName());
			measureRef.setCollectorId(measure.getCollectorId());
			source.setServiceContext(dataObject.getServiceContext());
			source.setSourceGroupIds(dataObject.getSourceGroupReferences());
			source.setChartable(dataObject.isChartable());
			source.setUserdefined(fromWizard);
			subscription.addOrReplace(measureRef);
			violationMeasures.add(measureRef);
		}
		return violationMeasures;
	}

	/**
	 * Returns the violations measures that depend on the given transaction
	 * config.
	 * 
	 * @param transactionRef
	 *            the transaction config
	 * @param monitorSubscription
	 *            the measure subscription
	 * @return a set with the violation measures
	 */
	public static Set<MeasureReferenceInterface<?>> getViolationMeasures(TransactionConfigReference transactionRef, ProcessibleMeasureSubscription monitorSubscription) {
		TransactionConfigInterface transactionConfig = transactionRef.getDataObjectReadOnly();
		if (transactionConfig == null) {
			return Collections.emptySet();
		}
		List<MeasureReferenceInterface<?>> sourceMeasures = transactionConfig.getMeasureReferences();

		Set<MeasureReferenceInterface<?>> violationMeasures = new HashSet<MeasureReferenceInterface<?>>();
		for (Iterator<MeasureReferenceInterface<?>> i = monitorSubscription.iterator(); i.hasNext();) {
			MeasureReferenceInterface<?> measure = i.next();
			if (MeasureType.ViolationMeasure.equals(measure.getMeasureType())) {
				ViolationMeasure dobj = (ViolationMeasure) measure.getDataObjectReadOnly();
				// Only violation measures whose source is in the BT's current result list match.
				// Invalidated ones, with a null source, do not.
				if (dobj != null && sourceMeasures.contains(dobj.getSourceMeasureReference())) {
					violationMeasures.add(measure);
				}
			}
		}
		return violationMeasures;
	}

	/**
	 * Returns <code>true</code> if baseline calculation is enabled on the
	 * baseline measure of the BT.
	 */
	private static boolean isBaselineCalculationEnabled(TransactionConfigReference btRef) {
		MeasureReferenceInterface<?> baselineMonitor = getBaselineMeasure(btRef);
		if (baselineMonitor != null) {
			return baselineMonitor.isCalculateBaselines();
		}
		return false;
	}

	/**
	 * Removes the error detection monitors that are dependent on the given
	 * TransactionConfig.
	 * 
	 * @param transactionRef
	 *            the transaction config
	 * @param sourceMeasure
	 *            a source measure
	 * @param root
	 *            the application configuration
	 * @param subscription
	 *            the monitor subscription
	 * @return the (omitted) error detection measures
	 */
	public static List<MeasureReferenceInterface<?>> removeErrorDetectionMeasures(TransactionConfigReference transactionRef, MeasureReferenceInterface<?> sourceMeasure, ApplicationConfig root, ProcessibleMeasureSubscription subscription, boolean fromWizard) {
		// Generation runs against a new, empty subscription only to compute the keys of the
		// dependent measures. Nothing is added to the real subscription.
		List<MeasureReferenceInterface<?>> omittedMeasures = generateErrorDetectionMeasures(transactionRef, sourceMeasure, new MeasureSubscription(), fromWizard);
		for (MeasureReferenceInterface<?> measureRef : omittedMeasures) {
			if (measureRef == null) {
				continue;
			}
			MeasureReferenceInterface<?> lookupRef = subscription.findMeasure(measureRef);
			if (lookupRef != null) {
				// The entry is removed before its dependents are deleted through the application
				// configuration.
				subscription.remove(lookupRef);
				// delete dependencies
				root.deleteCascade(lookupRef);
			}
		}
		return omittedMeasures;
	}

	/**
	 * Generates error detection monitors for one TransactionConfig.
	 * 
	 * @param transactionRef
	 *            the transaction config reference
	 * @param sourceMeasure
	 *            a source measure
	 * @param subscription
	 *            the measure subscription
	 * @param fromWizard
	 *            indicates whether the monitor generation was initiated using
	 *            the wizard
	 * @return the list with generated measure references
	 */
	public static List<MeasureReferenceInterface<?>> generateErrorDetectionMeasures(TransactionConfigReference transactionRef, MeasureReferenceInterface<?> sourceMeasure, ProcessibleMeasureSubscription subscription, boolean fromWizard) {
		List<MeasureReferenceInterface<?>> controlMonitors = new ArrayList<MeasureReferenceInterface<?>>();
		// Missing input yields an empty list, and nothing is added to the subscription.
		if (sourceMeasure == null || sourceMeasure.getDataObjectReadOnly() == null || transactionRef == null || transactionRef.getDataObjectReadOnly() == null) {
			return controlMonitors;
		}
		TransactionConfigInterface transactionConfig = transactionRef.getDataObjectReadOnly();
		// error detection BTs get no error detection measures of their own
		if (TransactionType.error_detection == transactionConfig.getTransactionType()) {
			return controlMonitors;
		}

		MeasureInterface sourceDobj = (MeasureInterface) sourceMeasure.getDataObjectReadOnly();
		MetricGroupReferenceInterface mgr = MetricGroupFactory.instance().createErrorDetectionMetricGroup();

		MetricReferenceInterface<?> metricTransactionCount = null;
		MetricReferenceInterface<?> metricTransactionPercent = null;

		String transactionIdentifier = transactionRef.getKeyId();
		ErrorEvaluationSeverity severity = ErrorEvaluationSeverity.error_causing_transaction_fail;
		ServiceContext context = transactionConfig.getServiceContext();
		// A null or SERVER context uses the failed-transaction metrics. Any other context, such as
		// VISIT or END_USER, uses the failed-page-action metrics.
		if (context != null && context != ServiceContext.SERVER) {
			severity = ErrorEvaluationSeverity.error_causing_pageview_fail;
		}

		// A metric missing from the error detection group means its measure is not created. The
		// percentage measure also needs the count measure.
		for (MetricReferenceInterface<?> metric : (Collection<MetricReferenceInterface<?>>) (Collection) mgr.values()) {
			if (severity == ErrorEvaluationSeverity.error_causing_transaction_fail) {
				if ("Failed Transaction Count".equals(metric.getKeyId())) { //$NON-NLS-1$
					metricTransactionCount = metric;
				} else if ("Failed Transaction Percentage".equals(metric.getKeyId())) { //$NON-NLS-1$
					metricTransactionPercent = metric;
				}
			} else if (severity == ErrorEvaluationSeverity.error_causing_pageview_fail) {
				if ("Failed Page Action Count".equals(metric.getKeyId())) { //$NON-NLS-1$
					metricTransactionCount = metric;
				} else if ("Failed Page Action Percentage".equals(metric.getKeyId())) { //$NON-NLS-1$
					metricTransactionPercent = metric;
				}
			}
		}
		MeasureReference<ErrorDetectionMeasure> monitor = null;
		if (metricTransactionCount != null) {
			ErrorDetectionMeasure source = new ErrorDetectionMeasure(metricTransactionCount, sourceMeasure);
			// Example key: "Failed Transaction Count of Orders". The consolidate and invalidate
			// methods find these keys by the " of " + BT name suffix.
			monitor = new MeasureReference<ErrorDetectionMeasure>(metricTransactionCount.getKeyId() + ERROR_DETECTION_MEASURE_SEPARATOR + transactionIdentifier, source);
			monitor.syncParentKeyId();
			monitor.setAgentHost(sourceMeasure.getAgentHost());
			monitor.setAgentName(sourceMeasure.getAgentName());
			monitor.setCollectorId(sourceMeasure.getCollectorId());
			source.setServiceContext(sourceDobj.getServiceContext());
			source.setSourceGroupIds(sourceDobj.getSourceGroupReferences());
			source.setChartable(sourceDobj.isChartable());
			source.setUserdefined(fromWizard);
			source.setErrorEvaluationSeverity(severity);
			// Only the count measure takes the baseline flag from the BT's baseline measure; the
			// percentage measure is not set.
			source.setCalculateBaselines(isBaselineCalculationEnabled(transactionRef));

			// addOrReplace lets regeneration replace an entry with the same key instead of adding
			// a duplicate.
			subscription.addOrReplace(monitor);
			controlMonitors.add(monitor);
		}

		if (metricTransactionPercent != null && monitor != null) {
			// The percentage measure's source is the count measure, not the BT result.
			// resolveTransactionConfigForErrorDetectionMeasure depends on this nesting.
			ErrorDetectionMeasure source = new ErrorDetectionMeasure(metricTransactionPercent, monitor);
			MeasureReference<ErrorDetectionMeasure> newMonitor = new MeasureReference<ErrorDetectionMeasure>(metricTransactionPercent.getKeyId() + ERROR_DETECTION_MEASURE_SEPARATOR + transactionIdentifier, source);
			newMonitor.syncParentKeyId();
			newMonitor.setAgentHost(sourceMeasure.getAgentHost());
			newMonitor.setAgentName(sourceMeasure.getAgentName());
			newMonitor.setCollectorId(sourceMeasure.getCollectorId());
			source.setServiceContext(sourceDobj.getServiceContext());
			source.setSourceGroupIds(sourceDobj.getSourceGroupReferences());
			source.setChartable(sourceDobj.isChartable());
			source.setUserdefined(fromWizard);
			source.setErrorEvaluationSeverity(severity);
			subscription.addOrReplace(newMonitor);
			controlMonitors.add(newMonitor);

		}

		return controlMonitors;
	}

	/**
	 * Replaces the prefix <code>originalIdentifier</code> of
	 * <code>text</code> with <code>separator</code> followed by
	 * <code>newIdentifier</code>.
	 * <p>
	 * If <code>newIdentifier</code> is empty and <code>text</code> equals
	 * <code>originalIdentifier</code>, <code>separator</code> is returned.
	 * If <code>text</code> does not start with
	 * <code>originalIdentifier</code>, <code>text</code> is returned
	 * unchanged.
	 * 
	 * @param text
	 *            The text to examine and modify. May be <code>null</code>.
	 * @param originalIdentifier
	 *            The prefix to replace. If <code>null</code>,
	 *            <code>text</code> is returned unchanged.
	 * @param newIdentifier
	 *            The replacement for the <code>originalIdentifier</code>. If
	 *            <code>null</code>, <code>text</code> is returned unchanged.
	 * @param separator
	 *            Text put in front of <code>newIdentifier</code>.
	 * @return the modified text or <code>null</code> if <code>text</code> is
	 *         <code>null</code>
	 */
	public static String replaceStarter(String text, String originalIdentifier, String newIdentifier, String separator) {
		// Worked example: text "Old (Time)", original "Old", new "New" and an empty separator give
		// "New (Time)". The match is by prefix only, so "Older" with original "Old" becomes
		// "Newer".
		if (text == null)
			return null;
		if ((originalIdentifier == null) || (newIdentifier == null))
			return text;
		int newLen = newIdentifier.length();
		// The empty-replacement shortcut applies only to an exact match. With an empty new
		// identifier and a longer text, the prefix is simply stripped: "OldX" gives separator +
		// "X".
		if ((newLen == 0) && text.equals(originalIdentifier))
			return separator;

		if (!text.startsWith(originalIdentifier))
			return text;

		// extract the text information in the string not to be replaced
		int startIndex = originalIdentifier.length();

		// This is empty when text equals originalIdentifier and newIdentifier is non-empty; the
		// result is then separator + newIdentifier.
		String ending = text.substring(startIndex); // could be String.EMPTY

		// Concatenate "result" string from separator, identifier and ending parts.
		StringBuilder result = new StringBuilder(separator.length() + newLen + ending.length());
		result.append(separator).append(newIdentifier).append(ending);
		
		return result.toString();
	}

	/**
	 * Replaces the prefix <code>originalIdentifier</code> of
	 * <code>text</code> with <code>newIdentifier</code>; see
	 * {@link #replaceStarter(String, String, String, String)} with an empty
	 * separator.
	 * 
	 * @param text
	 *            The text to examine and modify. May be <code>null</code>.
	 * @param originalIdentifier
	 *            The prefix to replace. May be <code>null</code>.
	 * @param newIdentifier
	 *            The replacement for the <code>originalIdentifier</code>.
	 *            May be <code>null</code>.
	 * @return the modified text or <code>null</code> if <code>text</code> is
	 *         <code>null</code>
	 */
	public static String replaceStarter(String text, String originalIdentifier, String newIdentifier) {
		return replaceStarter(text, originalIdentifier, newIdentifier, "");
	}

	/**
	 * A wrapper for passing data.
	 * 
	 */
	public static class BusinessTransactionNameAndGrouping {

		private final String name;
		private final String[] splitting;

		public BusinessTransactionNameAndGrouping(String name, String[] splitting) {
			super();
			this.name = name;
			// The array is stored and returned as given, so later changes by the caller show
			// through.
			this.splitting = splitting;
		}

		public String getName() {
			return name;
		}

		public String[] getSplitting() {
			return splitting;
		}

	}

	// Pattern for splitting strings at ";" characters.
	private static final Pattern SEMICOLON_PATTERN = Pattern.compile(";"); //$NON-NLS-1$

	/**
	 * Splits an old ";"-separated grouping string into its parts. Empty parts
	 * are kept for up to three parts; strings with more parts are split with
	 * a regular expression.
	 * 
	 * @param pre4GroupingString
	 * @return the converted grouping
	 */
	@Deprecated
	public static String[] convertPre40GroupingString(String pre4GroupingString) {
		if (pre4GroupingString == null) {
			return null;
		}
		// The simple regular expression split would drop trailing empty parts,
		// so the split into up to three parts is done manually.
		int pos1 = pre4GroupingString.indexOf(';');
		// No ';' at all yields a one-element array holding the input, and "" yields [""].
		if (pos1 == -1)
			return new String[] { pre4GroupingString };
		int pos2 = pre4GroupingString.indexOf(';', pos1 + 1);
		//
		if (pos2 == -1) {
			// Splitting is done by hand here so that empty parts survive: "a;" gives ["a", ""] and
			// ";" gives ["", ""].
			return new String[] { pre4GroupingString.substring(0, pos1), //
					pre4GroupingString.substring(pos1 + 1, pre4GroupingString.length()) }; // exactly 2
		}
		int pos3 = pre4GroupingString.indexOf(';', pos2 + 1);
		
		if (pos3 == -1) {
			// Three parts keep their empty fields too: "a;;" gives ["a", "", ""].
			String[] parts = new String[] { pre4GroupingString.substring(0, pos1), //
					pre4GroupingString.substring(pos1 + 1, pos2), //
					pre4GroupingString.substring(pos2 + 1, pre4GroupingString.length()) }; // exactly 3
			return parts;
		}
		
		// more than three parts: let the regular expression do the split
		return SEMICOLON_PATTERN.split(pre4GroupingString);
	}

	public static String convertSplittingsToString(Collection<String> splittings) {
		if (splittings == null) {
			return null;
		}
		// This joins with ';': ["a", null, "c"] gives "a;null;c", and an empty collection gives
		// "". A ';' inside an element cannot be told apart from a separator afterwards.
		StringBuilder result = new StringBuilder();
		int i = 0;
		for (String splitting : splittings) {
			result.append(splitting);
			if (++i != splittings.size())
				result.append(';');
		}
		return result.toString();
	}

	public static String convertSplittingsToStringNested(Collection<List<String>> splittings) {
		if (splittings == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		int i = 0;
		for (List<String> splitting : splittings) {
			for (String string : splitting) {
				if (i++ > 0)
					result.append(';');
				result.append(string);
			}
		}
		return result.toString();
	}

	public static List<String> convertTagsToSplittings(Map<String, Object> tags) {
		if (tags == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : tags.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			// A BTSP suffix must be a positive decimal number. "BTSPx" makes parseInt throw, and
			// "BTSP0" fails at index -1. On an empty list, {BTSP3="x"} pads with nulls to give
			// [null, null, "x"].
			if (name.startsWith("BTSP")) { //$NON-NLS-1$
				int index = Integer.parseInt(name.substring("BTSP".length())); //$NON-NLS-1$
				// Missing slots below index are filled with null first, so indices stay 1-based
				// and positional whatever order the tags arrive in.
				if (result.size() < index) {
					result.addAll(Collections.<String> nCopies(index - result.size(), null));
					if (value != null)
						result.set(index - 1, value.toString());
				} else
					result.set(index - 1, value.toString());
			} else if (name.startsWith("BT Name")) { //$NON-NLS-1$
				// "BT Name" is inserted at index 1 and shifts every later entry up by one.
				// "Profile Name" overwrites index 0, including a BTSP1 value already there. The
				// result therefore depends on the iteration order of tags.
				if (result.size() < 1)
					result.add(null);
				result.add(1, value.toString());
			} else if (name.startsWith("Profile Name")) { //$NON-NLS-1$
				if (result.size() < 1)
					result.add(null);
				result.set(0, value.toString());
			} else if (name.startsWith("Topic")) { //$NON-NLS-1$
				// A topic is appended after whatever is already collected.
				result.add(value.toString());
			}
		}
		// Null is returned rather than an empty list when no tag was recognized.
		if (result.size() == 0)
			return null;
		return result;

	}

	// Optimization to avoid most of the string concatenations
	private static final String[] TAG_NAMES = new String[] { "BTSP1", "BTSP2", "BTSP3", "BTSP4", "BTSP5" }; //$NON-NLS-1$

	public static String getTagNameForSplittingIndex(int index) {
		// Splitting indices are 1-based, so 0 and negative values are rejected.
		if (index <= 0) {
			throw new IllegalArgumentException("Splitting index must be >= 1");
		}
		// Indices 1 to 5 come from the precomputed table, and 6 onwards are built: 6 gives
		// "BTSP6".
		if (index <= TAG_NAMES.length) {
			return TAG_NAMES[index - 1];
		} else {
			return "BTSP" + index; //$NON-NLS-1$
		}
	}

	public static Map<String, Object> convertSplittingsListToTags(List<String> splittings) {
		if (splittings == null) {
			return null;
		}
		Map<String, Object> result = new MiniMap<String, Object>();
		int i = 1;
		for (String e : splittings) {

			// List position 0 maps to BTSP1. Null elements are stored as null values under their
			// tag.
			result.put(getTagNameForSplittingIndex(i++), e);
		}
		return result;
	}

	public static Map<String, Object> convertSplittingsToTags(String[] splittings) {
		if (splittings == null) {
			return null;
		}
		Map<String, Object> result = new MiniMap<String, Object>(splittings.length);
		int j = 0;
		// i is the 1-based tag index and j the 0-based array index. ["x", "y"] gives {BTSP1=x,
		// BTSP2=y}.
		for (int i = 1; j < splittings.length; i++) {
			result.put(getTagNameForSplittingIndex(i), splittings[j++]);
		}
		return result;
	}

	/**
	 * Checks whether the splitting strings defined by the given tags are
	 * actually a BT splitting or a BT name/profile name/topic.
	 */
	public static boolean isBtSplitting(Map<String, Object> tags) {
		for (String tagName : tags.keySet()) {
			// tags must not be null. A single BTSP key is enough to treat the whole map as a
			// splitting.
			if (tagName != null && tagName.startsWith("BTSP")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * Be aware that this method does not work for BT splittings. This is due to the fact
	 * that it generates a string where the pieces of all tags are separated by ";" but the
	 * actual splitting string is the concatenation of all tags. In other words: parts of the
	 * (same) splitting string may be separated by ";" but others do not and there is no way
	 * to distinguish between these cases afterwards. Use convertTagsToSplittings() for handling 
	 * BT splittings instead.
	 */
	public static String convertToGroupingString(Map<String, Object> tags) {
		return convertSplittingsToString(convertTagsToSplittings(tags));
	}

	public static void renameMeasureInBusinessTransaction(String newMeasureName, String originalMeasureName, TransactionConfigReference transactionRef) {
		if (originalMeasureName == null || newMeasureName == null)
			throw new NullPointerException();

		if (transactionRef == null || transactionRef.getDataObjectReadOnly() == null) {
			return;
		}
		// The BT is edited on a clone and committed at the end, so the stored object changes only
		// at commit.
		TransactionConfig transactionConfig = (TransactionConfig) transactionRef.getDataObjectReadOnly().clone();

		for (MeasureReferenceInterface<?> result : transactionConfig.<MeasureReferenceInterface<?>> getMeasureReferences()) {
			// Only result keys of the form "BT (ext)", built from the old measure name, are
			// renamed; a single-source result keyed by the BT name is left alone.
			String transactionName = transactionRef.getKeyId() + " (" + result.getKeyIdExt(originalMeasureName) + ")";//$NON-NLS-1$ //$NON-NLS-2$
			if (transactionName.equals(result.getKeyId())) {
				// this is the transaction measure
				result.setKeyId(transactionRef.getKeyId() + " (" + result.getKeyIdExt(newMeasureName) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (TransactionDataConfigInterface dc : transactionConfig.<TransactionDataConfigInterface> getTransactionDataConfigs()) {
			MeasureReferenceInterface<?> sourceMeasure = dc.getMeasureReference();
			// Data configs are matched by exact source key.
			if (sourceMeasure.getKeyId().equals(originalMeasureName)) {
				sourceMeasure.setKeyId(newMeasureName);
			}
		}
		transactionRef.commitNewDataObject(transactionConfig);
	}

	/**
	 * Extract the SourceMeasure for a MeasureReferenceInterface of a
	 * TransactionMeasure.
	 */
	public static MeasureReferenceInterface<?> extractSourceMeasureRef(String measureKeyId, TransactionConfigReference transactionRef) {

		if (measureKeyId == null)
			throw new NullPointerException();

		if (transactionRef == null)
			throw new NullPointerException();

		TransactionConfigInterface config = transactionRef.getDataObjectReadOnly();
		if (config == null) {
			return null;
		}

		List<? extends TransactionDataConfigInterface> evalTdcs = config.<TransactionDataConfigInterface> getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.evaluate);

		// only one evaluate tdc? if so return it right away
		if (evalTdcs.size() == 1) {
			return evalTdcs.get(0).getMeasureReference();
		}
		// More than one evaluate tdc
		if (measureKeyId.indexOf("(") != -1 && (transactionRef.getKeyId().length() + 1) <= measureKeyId.length()) { //$NON-NLS-1$
			measureKeyId = measureKeyId.substring(transactionRef.getKeyId().length() + 1);
		}
		// Null is returned when nothing matches, including when the BT has no evaluate config.
		for (TransactionDataConfigInterface tdc : evalTdcs) {
			if (measureKeyId.equals("(" + tdc.getMeasureReference().getKeyIdExt() + ")")) { //$NON-NLS-1$ //$NON-NLS-2$
				return tdc.getMeasureReference();
			}
		}
		return null;
	}

	/**
	 * Return the keyId of the SourceMeasure.
	 */
	public static String extractSourceMeasure(String measureKeyId, TransactionConfigReference transactionRef) {
		MeasureReferenceInterface<?> sourceMeasureRef = extractSourceMeasureRef(measureKeyId, transactionRef);
		if (sourceMeasureRef == null) {
			return measureKeyId;
		}
		return sourceMeasureRef.getKeyId();
	}

	public static String extractSourceMeasureDisplayName(String measureKeyId, TransactionConfigReference transactionRef) {
		MeasureReferenceInterface<?> sourceMeasureRef = extractSourceMeasureRef(measureKeyId, transactionRef);
		if (sourceMeasureRef == null) {
			return transactionRef.getDisplayName();
		}
		return sourceMeasureRef.getDisplayName();
	}

	/**
	 * Returns the standard measure reference for <code>context</code> in the
	 * measure subscription of <code>ac</code>, i.e. the default measure of
	 * "Visits", "Page Actions" or "PurePaths" that is neither restricted to an
	 * agent group nor to an application.
	 * 
	 * @return the standard measure reference or <code>null</code> if none exists
	 */
	public static MeasureReferenceInterface<?> getStandardMeasureReference(ServiceContext context, ApplicationConfig ac) {
		return findStandardMeasureReference(context, ac.getMeasureSubscription());
	}

	/** 
	 * @see #getStandardMeasureReference(ServiceContext, ApplicationConfig)
	 * @param context
	 * @param measures
	 * @return the first standard measure reference found or <code>null</code>
	 */
	static MeasureReferenceInterface<?> findStandardMeasureReference(ServiceContext context, Iterable<MeasureReferenceInterface<?>> measures) {
		for (MeasureReferenceInterface<?> measure : measures) {
			if (isStandardMeasureReference(context, measure)) {
				return measure;
			}
		}
		return null;
	}

	/**
	 * Return <code>true</code> if the <code>measureRef</code> is the standard measure reference for <code>context</code>.
	 * It is the standard measure references with the default metric in "All Agents" and "All applications".
	 * @see #getStandardMeasureReference(ServiceContext, ApplicationConfig)
	 * @param context
	 * @param measure
	 * @return <code>true</code> for the standard measure reference
	 */
	private static boolean isStandardMeasureReference(ServiceContext context, MeasureReferenceInterface<?> measure) {
		MeasureInterface dobj = measure.getMeasure();
		if (dobj == null) {
			return false;
		}
		// A standard measure must not be restricted to an agent group or an application.
		boolean hasGroup = !ClientServerConstants.ALL_AGENT_GROUPS.equals(dobj.getFirstSourceGroupId());
		boolean hasApplication = !"<all-applications>".equals(dobj.getFirstSourceApplication()); //$NON-NLS-1$
		if ((hasGroup || hasApplication))
			return false;
		String metricGroupKeyId = measure.getMetricGroupKeyId();
		String metricKeyId = measure.getMetricKeyId();
		String measureKeyId = measure.getKeyId();
		// A null context makes the switch throw. Contexts other than VISIT and END_USER use the
		// server measure.
		switch (context) {
		case VISIT:
			return metricGroupKeyId.equals("Visits") && metricKeyId.equals("Visit Count") && "Visit Count".equals(measureKeyId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case END_USER:
			return metricGroupKeyId.equals("Page Actions") && metricKeyId.equals("Page Action PurePath Response Time") && "Page Action Response Time".equals(measureKeyId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case SERVER:
		default:
			return metricGroupKeyId.equals("PurePaths") && metricKeyId.equals("PurePath Response Time") && "PurePath Response Time".equals(measureKeyId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public static boolean transactionConfigContainsStandardMeasureReference(TransactionConfigInterface transactionConfig, ApplicationConfig applicationConfig) {
		MeasureReferenceInterface<?> defaultMeasureRef = TransactionConfigurationUtils.getStandardMeasureReference(transactionConfig.getServiceContext(), applicationConfig);
		List<? extends TransactionDataConfigInterface> tdcs = transactionConfig.<TransactionDataConfigInterface> getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.evaluate);
		for (TransactionDataConfigInterface tdc : tdcs) {
			if (tdc.getMeasureReference().equals(defaultMeasureRef)) {
				return true;
			}
		}
		return false;
	}

	public static TransactionConfigReference getTransactionConfig(TransactionConfigContainer transactions, MeasureReferenceInterface<?> txMeasureRef) {
		if (txMeasureRef == null) {
			return null;
		}
		// Each BT is checked first against its result list and then by key, before moving to the
		// next BT. A key match on an earlier BT therefore wins over a list match on a later one.
		for (TransactionConfigReference tcRef : transactions) {
			TransactionConfigInterface tc = tcRef.getDataObjectReadOnly();
			if (tc == null) {
				continue;
			}
			for (MeasureReferenceInterface<?> rr : tc.<MeasureReferenceInterface<?>> getMeasureReferences()) {
				if (rr == null) {
					continue;
				}
				if (rr.equals(txMeasureRef)) {
					return tcRef;
				}
			}
			// The fallback matches a transaction measure whose key equals the BT name, which is
			// the key form used when a BT has a single source.
			if (txMeasureRef.getMeasureType() == MeasureType.TransactionMeasure && tcRef.getKeyId().equals(txMeasureRef.getKeyId())) {
				return tcRef;
			}
		}
		return null;
	}

	public static TransactionConfigReference resolveTransactionConfigForErrorDetectionMeasure(TransactionConfigContainer transactions, MeasureReferenceInterface<?> measure) {
		if (measure.getMeasureType() != MeasureType.ErrorDetectionMeasure) {
			return null;
		}
		// The measure must have a data object, since it is used without a null check.
		ErrorDetectionMeasure edm = (ErrorDetectionMeasure) measure.getDataObjectReadOnly();
		MeasureReferenceInterface<?> transactionMeasureRef = edm.getSourceMeasureReference();

		if (transactionMeasureRef != null && transactionMeasureRef.getMeasureType() == MeasureType.ErrorDetectionMeasure) {
			// a nested error detection measure; check again
			String btName = transactionMeasureRef.getKeyId().replace(transactionMeasureRef.getMetricKeyId() + " of ", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// This reference is keyed by the BT name, so the key fallback in
			// resolveTransactionMeasure can match the BT.
			TransactionMeasure tm = new TransactionMeasure();
			MeasureReference<TransactionMeasure> nestedReference = new MeasureReference<TransactionMeasure>(btName, tm);
			nestedReference.setParentKeyId(btName);
			nestedReference.setMetricGroupKeyId("Business Transaction Results"); //$NON-NLS-1$
			nestedReference.setMetricKeyId("Value"); //$NON-NLS-1$
			transactionMeasureRef = nestedReference;
		}
		return resolveTransactionMeasure(transactions, transactionMeasureRef);
	}

	public static TransactionConfigReference resolveTransactionConfigForViolationMeasure(TransactionConfigContainer transactions, MeasureReferenceInterface<?> measure) {
		if (measure.getMeasureType() != MeasureType.ViolationMeasure) {
			return null;
		}
		ViolationMeasure measureDobj = (ViolationMeasure) measure.getDataObjectReadOnly();
		MeasureReferenceInterface<?> transactionMeasureRef = measureDobj.getSourceMeasureReference();
		return resolveTransactionMeasure(transactions, transactionMeasureRef);
	}

	public static TransactionConfigReference resolveTransactionMeasure(TransactionConfigContainer transactions, MeasureReferenceInterface<?> txMeasureRef) {
		if (txMeasureRef == null || txMeasureRef.getMeasureType() != MeasureType.TransactionMeasure) {
			return null;
		}
		for (TransactionConfigReference tcRef : transactions) {
			TransactionConfigInterface tc = tcRef.getDataObjectReadOnly();
			if (tc == null) {
				continue;
			}
			for (MeasureReferenceInterface<?> rr : tc.<MeasureReferenceInterface<?>> getMeasureReferences()) {
				if (rr == null) {
					continue;
				}
				if (rr.equals(txMeasureRef)) {
					return tcRef;
				}
			}
			// This key fallback lets a reference named after the BT resolve to that BT even when
			// it is not in the result list.
			if (tcRef.getKeyId().equals(txMeasureRef.getKeyId())) {
				return tcRef;
			}
		}
		return null;
	}

	public static boolean ifBTSplitting(MetricGroupReferenceInterface mgi) {
		return ("Business Transaction Evaluation/Filter/Grouping Values".equals(mgi.getKeyId()) //$NON-NLS-1$
				|| "Business Transactions (Grouping)".equals(mgi.getKeyId()) //$NON-NLS-1$
				|| "Business Transaction Evaluation/Filter/Splitting Values".equals(mgi.getKeyId()) //$NON-NLS-1$
				|| "Business Transaction Evaluation/Filter/Splitting Values".equals(mgi.getKeyId())); //$NON-NLS-1$
	}

	public static TransactionPattern createTransactionPattern(String transaction, Map<String, Object> tagList) {
		return createTransactionPattern(transaction, tagList, null);
	}

	public static TransactionPattern createTransactionPattern(String transaction, Map<String, Object> tagList, Map<String, String> labels) {
		String transactionName = extractTransactionName(transaction);
		TransactionPattern pattern = new TransactionPattern(transactionName, null);
		// The BT name is taken from the compound form if it has one, so "Orders (Time;a;b)" and
		// "Orders" give the same pattern name.
		List<String> splittings = TransactionConfigurationUtils.convertTagsToSplittings(tagList);

		// configured for a full split unless one of the splittings has a label
		boolean feedback = true;
		if (splittings != null && !splittings.isEmpty()) {
			for (int i = 0; i < splittings.size(); i++) {
				String splitting = splittings.get(i);
				// Null or empty splittings are skipped, but i still advances, so each later
				// splitting keeps its own BTSPn label.
				if (splitting == null || splitting.isEmpty()) {
					continue;
				}
				// getLabelForTag never returns null; a missing label comes back as "".
				String label = getLabelForTag(getTagNameForSplittingIndex(i + 1), labels);
				if (label != null && !"".equals(label)) { //$NON-NLS-1$
					feedback = false;
				}
				pattern.addSplitPattern(new TransactionSplitPattern(label, splitting, StringMatch.equals, true));
			}
		}
		// The pattern counts as fully split only if no non-empty splitting has a non-empty label.
		// extractSplittingMeasureName returns values only for such patterns.
		pattern.setConfiguredForFullSplit(feedback);
		return pattern;
	}

	private static String getLabelForTag(String tagName, Map<String, String> labels) {
		if ((labels != null) && labels.containsKey(tagName)) {
			String label = labels.get(tagName);
			if (label != null) {
				return label;
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Creates a display name for a combined name. The businessTransactionName
	 * parameter is considered to contain the business transaction name. If the
	 * combined name is of the form businessTransactionName + " (" + measure +
	 * ";" + x + ";" + y + ")", the display name is the localized business
	 * transaction name + " - " + the localized measure name, otherwise the
	 * localized combined name.
	 * 
	 * @param businessTransactionName
	 *            name of the business transaction (which can be null)
	 * @param combinedMeasureName
	 * 			  the combined name
	 * @return localized measure display name
	 */
	public static String extractDisplayName(String businessTransactionName, String combinedMeasureName) {
		// combinedMeasureName must not be null on either path; only the BT name may be null.
		if (businessTransactionName == null) {
			return extractDisplayName(combinedMeasureName);
		}
		if (combinedMeasureName.length() > businessTransactionName.length() && combinedMeasureName.startsWith(businessTransactionName + " (")) { //$NON-NLS-1$

			// This overload cuts right after the given BT name and keeps the closing bracket. For
			// "Orders (Time;a;b)" the parts are "Time", "a" and "b)". Only the first part is used,
			// and the closing bracket is never checked, so "Orders (Time;a;b" also qualifies.
			String data[] = combinedMeasureName.substring(businessTransactionName.length() + 2).split(";"); //$NON-NLS-1$
			if (data.length == 3) {
				return Localizer.getLocalizedBusinessTransactionName(businessTransactionName) + " - " + Localizer.getLocalizedMeasureName(data[0]); //$NON-NLS-1$
			}
		}
		return Localizer.getLocalizedBusinessTransactionName(combinedMeasureName);
	}

	/**
	 * Creates a display name for a name of a transaction. The name can be of
	 * the form "BT name (MeasureName;x;y)" or only the
	 * measureName. In the first example, the display name will be "Localized BT
	 * name - Localized MeasureName" and in the second "MeasureName".
	 * 
	 * @param combinedMeasureName
	 * @return localized measure display name
	 */
	public static String extractDisplayName(String combinedMeasureName) {

		int measureIndex = findMeasureSuffixStart(combinedMeasureName);
		// Callers require a position above 0, so a name that itself begins with " (" is never
		// split into BT name and measure.
		if (measureIndex > 0) {
			int endIndex = combinedMeasureName.lastIndexOf(")"); //$NON-NLS-1$
			if (endIndex > measureIndex) {
				// The substring skips the blank and the '(' and stops before the last ')'. "Orders
				// (Time;a;b)" yields "Time;a;b", which has three parts. String.split drops
				// trailing empty parts, so "Orders (Time;a;)" passes the scan but splits into only
				// two parts, and the whole name is localized as a BT name.
				String data[] = combinedMeasureName.substring(measureIndex + 2, endIndex).split(";"); //$NON-NLS-1$
				if (data.length == 3) {
					return Localizer.getLocalizedBusinessTransactionName(combinedMeasureName.substring(0, measureIndex)) + " - " + Localizer.getLocalizedMeasureName(data[0]); //$NON-NLS-1$
				}
			}
		}
		return Localizer.getLocalizedBusinessTransactionName(combinedMeasureName);
	}

	/**
	 * Returns the position of the blank before the " (" that starts the
	 * measure suffix of a compound name, or -1 if the name has no single
	 * bracketed suffix with exactly two semicolons.
	 */
	private static int findMeasureSuffixStart(String combinedMeasureName) {
		boolean hasMeasureName = true;
		boolean controlOpenBracket = false;
		boolean controlCloseBracket = false;
		int controlOpenBracketPos = -1;
		int controlCloseBracketSemicolons = 0;
		int controlOpenBracketCount = 0;
		int controlCloseBracketCount = 0;
		for (int curPos = 0; curPos < combinedMeasureName.length(); curPos++) {
			char curCharacter = combinedMeasureName.charAt(curPos);
			char previousCharacter = '\0';
			if (curPos > 0) {
				previousCharacter = combinedMeasureName.charAt(curPos - 1);
			}
			// A '(' starts the measure suffix only when a blank comes right before it, and the
			// blank's position is recorded. For "Orders (Time;a;b)" this returns 6. Without that
			// blank the position stays -1, so the name is never treated as compound, even if the
			// later checks pass.
			if (curCharacter == '(') {
				if (previousCharacter == ' ') {
					controlOpenBracketPos = curPos - 1;
					controlOpenBracket = true;
					controlCloseBracket = false;
				}
				controlOpenBracketCount++;
			} else if (curCharacter == ';') {
				// Semicolons are counted only between the suffix's '(' and its ')'. Semicolons
				// inside the BT name, or after the closing bracket, do not count toward the two
				// that are required.
				if (controlOpenBracket) {
					controlCloseBracketSemicolons++;
				}
			} else if (curCharacter == ')') {
				// The flag ends up true only when the last ')' closed the suffix bracket. A later
				// ')' that has no open bracket clears it again.
				if (controlOpenBracket) {
					controlOpenBracket = false;
					controlCloseBracket = true;
				} else {
					controlCloseBracket = false;
				}
				controlCloseBracketCount++;
			}
		}
		// some sanity checks before we assume that we have to do with a 
		// compound business transaction name
		hasMeasureName &= controlCloseBracket;
		// All four checks must hold: the suffix is closed, it holds exactly two semicolons, and
		// the whole name has exactly one '(' and one ')'. "A (b) (c;d;e)" fails on the bracket
		// counts, and "Orders (Time;a)" fails on the semicolon count.
		hasMeasureName &= (controlCloseBracketSemicolons == 2);
		hasMeasureName &= (controlOpenBracketCount == 1);
		hasMeasureName &= (controlCloseBracketCount == 1);
		return hasMeasureName ? controlOpenBracketPos : -1;
	}

	/**
	 * Helper function for extracting the transaction name from within a compound BT name string.
	 *
	 * @param combinedMeasureName The compound BT name string.
	 * @return The extracted, actual BT name.
	 */
	public static String extractTransactionName(String combinedMeasureName) {
		int measureIndex = findMeasureSuffixStart(combinedMeasureName);
		if (measureIndex > 0) {
			int endIndex = combinedMeasureName.lastIndexOf(")"); //$NON-NLS-1$
			if (endIndex > measureIndex) {
				String data[] = combinedMeasureName.substring(measureIndex + 2, endIndex).split(";"); //$NON-NLS-1$
				if (data.length == 3) {
					// "Orders (Time;a;b)" yields "Orders". Any name that fails the suffix checks
					// is returned whole.
					return combinedMeasureName.substring(0, measureIndex);
				}
			}
		}
		return combinedMeasureName;
	}

	/**
	 * Helper function for extracting the result measure name from within a
	 * compound BT name string of the form "BT name (MeasureName;x;y)". If the
	 * name is not of this form, it is returned unchanged.
	 * 
	 * @param combinedMeasureName
	 * @return The extracted measure name.
	 */
	public static String extractResultMeasureName(String combinedMeasureName) {
		int measureIndex = findMeasureSuffixStart(combinedMeasureName);
		if (measureIndex > 0) {
			int endIndex = combinedMeasureName.lastIndexOf(")"); //$NON-NLS-1$
			if (endIndex > measureIndex) {
				String data[] = combinedMeasureName.substring(measureIndex + 2, endIndex).split(";"); //$NON-NLS-1$
				if (data.length == 3) {
					// "Orders (Time;a;b)" yields "Time". Any name that fails the suffix checks is
					// returned whole.
					return data[0];
				}
			}
		}
		return combinedMeasureName;
	}

	/**
	 * 	Accepts a String parameter that is a result measure dialog key of the
	 * 	form "[BT name] ([MeasureName];[x];[y])" and creates the localized
	 *  display name of the result measure from the three bracketed parts.
	 *  Otherwise the bracketed part (if any) or the name itself is returned.
	 *   
	 * 	@param name 	the result measure dialog name.
	 * 	@return 		the result measure display name.
	 */
	public static String extractResultMeasureDisplayName(String name) {
		// This uses the first " (" and the last ')' and does not run the stricter suffix scan.
		// "Orders (Time;a;b)" is localized as ("Time", "b", null, "a"), in that argument order. If
		// brackets are present but there are not three parts, the bracket contents are returned
		// rather than the name: "Orders (Time)" yields "Time".
		int startIndexOfBrace = name.indexOf(" (");//$NON-NLS-1$
		int endIndexOfBrace = name.lastIndexOf(')');
		if (startIndexOfBrace > 0 && endIndexOfBrace > 0) {
			name = name.substring(startIndexOfBrace + 2, endIndexOfBrace);
			String data[] = name.split(";");//$NON-NLS-1$
			if (data.length == 3) {
				return Localizer.getLocalizedMeasureName(data[0], data[2], null, data[1]);
			}
		}
		return name;
	}

	/**
	 * Checks whether a rename operation of a business transaction (BT) is
	 * allowed.
	 * 
	 * @param ac
	 *            the Application Configuration object
	 * @param btToRenameRef
	 *            the BT to rename
	 * @return <code>true</code> if rename is allowed
	 */
	public static boolean isRenameOfBtAllowed(ApplicationConfig ac, TransactionConfigReference btToRenameRef) {

		if (ac == null) {
			return false;
		}
		if (btToRenameRef == null) {
			return false;
		}
		TransactionConfigInterface btToRename = btToRenameRef.getDataObjectReadOnly();
		if (btToRename == null) {
			return false;
		}

		ProcessibleMeasureSubscription measures = ac.getMeasureSubscription();
		if (measures == null) {
			return false;
		}
		// identify measures that depend on a measure from btToReference
		List<MeasureReferenceInterface<?>> dependentMeasures = filterMeasuresReferringTo(measures, btToRename.getMeasureReferences());
		if (dependentMeasures == null || dependentMeasures.isEmpty()) {
			return true;
		}

		// verify whether there is any rule that uses one or more of these measures
		List<RuleConfigReference> rcsUsingDependentMeasures = getRuleConfigsReferencingMeasures(ac.getIncidentRuleConfigs(), dependentMeasures);
		// The rename is blocked as soon as any rule condition uses one of those dependent
		// measures.
		return rcsUsingDependentMeasures.isEmpty();
	}

	/**
	 * Filters all rules from <code>rcs</code> that have a rule condition whose
	 * measure reference refers to one of the measure references from
	 * <code>measures</code>.
	 * 
	 * @param rcs
	 *            the incident rule configurations
	 * @param measures
	 *            the measure references
	 * @return <code>List<RuleConfigReference></code> containing all
	 *         references to rules that are referencing one or more measures
	 *         from measures
	 */
	private static List<RuleConfigReference> getRuleConfigsReferencingMeasures(IncidentRuleConfigContainer rcs, List<MeasureReferenceInterface<?>> measures) {
		List<RuleConfigReference> relevantRules = new ArrayList<RuleConfigReference>();
		// fail fast for empty set of rules
		if (rcs == null || rcs.isEmpty()) {
			return relevantRules;
		}

		for (MeasureReferenceInterface<?> mri : measures) {
			if (mri == null) {
				continue;
			}
			for (RuleConfigReference rrc : rcs) {
				if (rrc == null) {
					continue;
				}
				RuleConfig rc = rrc.getDataObjectReadOnly();
				if (rc == null) {
					continue;
				}
				Collection<? extends RuleConditionConfig> conditions = rc.getRuleConditionConfigs();
				if (conditions == null || conditions.isEmpty()) {
					continue;
				}
				for (RuleConditionConfig cond : conditions) {
					if (cond == null || cond.getMeasureReference() == null) {
						continue;
					}
					// The break stops checking this rule for this measure only, so a rule can
					// appear once per matching measure. The caller only tests emptiness.
					if (mri.equals(cond.getMeasureReference())) {
						relevantRules.add(rrc);
						// do not recheck the same rule...
						break;
					}
				}
			}
		}
		return relevantRules;
	}

	/**
	 * Identifies measures from <code>measures</code> that refer to exactly
	 * one measure and that measure is contained in
	 * <code>targetMeasureRefs</code>.
	 * <p>
	 * <b>Note:</b> Only one level of dependencies are considered.
	 * 
	 * @param measures
	 *            the set of measures to search for
	 * @param targetMeasureRefs
	 *            the list that contains measure references of the measures
	 *            that shall be referred to by other measures from
	 *            <code>measures</code>
	 * @return the measures referring to one of <code>targetMeasureRefs</code>
	 */
	private static List<MeasureReferenceInterface<?>> filterMeasuresReferringTo(List<MeasureReferenceInterface<?>> measures, List<MeasureReferenceInterface<?>> targetMeasureRefs) {
		List<MeasureReferenceInterface<?>> res = new ArrayList<MeasureReferenceInterface<?>>();
		for (MeasureReferenceInterface<?> mri : measures) {
			if (mri == null) {
				continue;
			}
			MeasureInterface dobj = mri.getMeasure();
			if (dobj == null || !(dobj instanceof MeasureReferenceReferrer)) {
				continue;
			}
			Collection<? extends MeasureReferenceInterface<?>> refs = ((MeasureReferenceReferrer) dobj).getReferredMeasureReferences();
			// Measures that refer to several measures are ignored, even if one of them is in
			// targetMeasureRefs.
			if (refs == null || refs.isEmpty() || refs.size() != 1) {
				continue;
			}
			MeasureReferenceInterface<?> mrir = refs.iterator().next();
			if (mrir == null || !targetMeasureRefs.contains(mrir)) {
				continue;
			}
			res.add(mri);
		}
		return res;
	}

	/**
	 * Extract the value of a splitting measure that belongs to the BT
	 * represented by <code>btPattern</code>.
	 * 
	 * @param btPattern
	 *            the BT pattern used for looking up <code>btMetaData</code>
	 * @param btMetaData
	 *            the BT meta data
	 * @param splittingIndex
	 *            the splitting index
	 * @return a feedback tag expressed in form of a String value or an empty
	 *         String if <code>btMetaData</code> does not correlate with
	 *         <code>btPattern</code> or index <code>splittingIndex</code> is
	 *         out of range
	 */
	public static String extractSplittingMeasureName(final TransactionPattern btPattern, final TransactionMetaData btMetaData, final int splittingIndex) {
		if ((btPattern == null) || (btMetaData == null)) {
			return ""; //$NON-NLS-1$
		}
		String result = ""; //$NON-NLS-1$
		// The result is non-empty only for a fully split pattern whose name equals the metadata
		// key.
		if (btPattern.isConfiguredForFullSplit() && btPattern.getTransactionName().equals(btMetaData.getKeyId())) {
			// if transaction is fully split and have same transaction name try to extract
			// the splitting measure value according to the splitting index
			final List<String> measureValues = btMetaData.getSplittingMeasures();
			// splittingIndex is 1-based: index 1 reads element 0.
			if (measureValues.size() >= splittingIndex && splittingIndex >= 1) {
				result = measureValues.get(splittingIndex - 1);
			} else {
				LogUtil.logThrottledErrorMessage(LOGGER, Level.WARNING, THROTTLE_COUNTER, "No splitting measure definition found for bt \"" + btPattern.getTransactionName()
						+ "\" and splitting measure no. " + (splittingIndex + 1));
			}
		}
		return result;

	}

	/**
	 * Enables or disables baseline calculation on the baseline measure of the
	 * BT and on its error detection measure.
	 * @param applicationConfig the application config
	 * @param btName name of the BT that has the baseline measure
	 * @param shouldCalculateBaselines <code>true</code> is baseline should be calculated for the BT
	 */
	public static void enableBaselineCalculation(ApplicationConfig applicationConfig, String btName, boolean shouldCalculateBaselines) {
		TransactionConfigReference btRef = applicationConfig.getTransactionConfigs().get(btName);
		if (btRef == null) {
			return;
		}
		TransactionConfigInterface bt = btRef.getDataObjectReadOnly();
		if (bt == null) {
			return;
		}
		ProcessibleMeasureSubscription measures = applicationConfig.getMeasureSubscription();
		MeasureReferenceInterface<?> baselineMonitor = null;
		// The first error detection measure in subscription order that resolves to this BT is
		// used. This can be the count or the percentage measure, since both resolve to it.
		for (Iterator<MeasureReferenceInterface<?>> i = measures.iterator(); i.hasNext();) {
			MeasureReferenceInterface<?> errorDetectionMonitor = i.next();
			MeasureInterface dobj = errorDetectionMonitor.getMeasure();
			if (dobj == null || !errorDetectionMonitor.isErrorDetection()) {
				continue;
			}
			TransactionConfigReference btOfMonitorRef = resolveTransactionConfigForErrorDetectionMeasure(applicationConfig.getTransactionConfigs(), errorDetectionMonitor);
			if (btOfMonitorRef != null) {
				// if the error detection measure belongs to the specified bt, consider it the baseline measure
				if (btRef.getKeyId().equals(btOfMonitorRef.getKeyId())) {
					baselineMonitor = errorDetectionMonitor;
					break;
				}
			}
		}

		MeasureReferenceInterface<?> baselineMonitorOldMeasureRef = getBaselineMeasure(btRef);
		// Both the error detection measure and the result measure must exist, or neither flag is
		// changed.
		if ((baselineMonitorOldMeasureRef == null) || (baselineMonitor == null)) {
			// baseline measure not found --> cannot set enable flag
			return;
		}
		MeasureInterface baselineMonitorNew = baselineMonitor.getMeasure();
		MeasureInterface baselineMonitorOld = baselineMonitorOldMeasureRef.getMeasure();
		if ((baselineMonitorNew == null || baselineMonitorOld == null)) {
			// baseline measure not found --> cannot set enable flag
			return;
		}
		baselineMonitorOld.setCalculateBaselines(shouldCalculateBaselines);
		baselineMonitorNew.setCalculateBaselines(shouldCalculateBaselines);
	}

	/**
	 * Returns the BTs that have an error detection measure and a baseline
	 * measure and whose results are split by application only.
	 * 
	 * @param ac The ApplicationConfig
	 * @param onlyPersistentBaselines only transactions whose error detection and baseline measures have baseline calculation enabled are returned if <code>true</code>
	 */
	public static List<TransactionConfigReference> getBaselineableBTs(ApplicationConfig ac, boolean onlyPersistentBaselines) {
		TransactionConfigContainer transactions = ac.getTransactionConfigs();
		// collect all monitors for which baselines shall be calculated out of the application configuration
		ProcessibleMeasureSubscription monitors = ac.getMeasureSubscription();
		// A set is used because the count and percentage measures of one BT resolve to the same
		// BT.
		Set<TransactionConfigReference> btsToBaseline = New.HashSet();
		for (Iterator<MeasureReferenceInterface<?>> iter = monitors.iterator(); iter.hasNext();) {
			MeasureReferenceInterface<?> measure = iter.next();
			MeasureInterface dobj = measure.getMeasure();
			if (dobj == null) {
				continue;
			} else if (!measure.isErrorDetection() || (onlyPersistentBaselines && !dobj.isCalculateBaselines())) {
				// only error detection monitors are candidates for baseline calculations
				continue;
			}
			TransactionConfigReference btc = resolveTransactionConfigForErrorDetectionMeasure(transactions, measure);
			if (btc != null) {
				btsToBaseline.add(btc);
			}
		}

		// collect the list of candidates
		final List<TransactionConfigReference> baselineableBTs = New.ArrayList();
		for (TransactionConfigReference btr : btsToBaseline) {
			TransactionConfigInterface bt = btr.getDataObjectReadOnly();
			if (bt == null) {
				continue;
			}
			if (bt.areMeasuresSplitByAgent() || !bt.areMeasuresSplitByApplication()) {
				// only consider results of type application
				continue;
			}
			// A BT without a baseline measure, meaning a result sourced from the standard measure,
			// is not a candidate.
			MeasureReferenceInterface<?> baselineMonitor = getBaselineMeasure(btr);
			if (baselineMonitor != null) {
				MeasureInterface dobj = baselineMonitor.getMeasure();
				if (dobj == null || (onlyPersistentBaselines && !dobj.isCalculateBaselines())) {
					continue;
				}
				final boolean skipUserActionTransaction = true;
				final boolean skipGroupingSplittingTransaction = true;
				if (!isSplittingApplicationOverviewCapable(bt, skipUserActionTransaction, skipGroupingSplittingTransaction)) {
					continue;
				}
				baselineableBTs.add(btr);
			}
		}
		return baselineableBTs;
	}

	/**
	 * Returns the baseline measure, i.e. its source measure refers to the standard measure 
	 * for which a baseline shall be calculated.
	 *
	 * @param btRef
	 * @return the baseline measure or <code>null</code> if none exists yet
	 */
	public static MeasureReferenceInterface<?> getBaselineMeasure(TransactionConfigReference btRef) {
		// only EndUser and Server context BTs have a baseline measure
		ServiceContext context = btRef.getContext();
		// Only END_USER and SERVER BTs can have a baseline measure; a null context makes the
		// switch throw.
		switch (context) {
		case END_USER:
		case SERVER:
			break;
		default:
			return null;
		}
		TransactionConfigInterface bt = btRef.getDataObjectReadOnly();
		if (bt == null) {
			return null;
		}
		// search a measure that refers to the standard measure
		List<? extends MeasureReferenceInterface<?>> resultMeasures = bt.getMeasureReferences();
		for (MeasureReferenceInterface<?> resultMeasure : resultMeasures) {
			if (resultMeasure.getMeasure() == null) {
				continue;
			}
			// With a single evaluate config, every result maps to that source, so the first result
			// with a measure is returned whenever that source is standard.
			MeasureReferenceInterface<?> sourceMeasureRef = extractSourceMeasureRef(resultMeasure.getKeyId(), btRef);
			if (sourceMeasureRef != null && isStandardMeasureReference(context, sourceMeasureRef)) {
				return resultMeasure;
			}
		}
		return null;
	}

	/**
	 * Returns <code>true</code> if the transaction has at least two grouping
	 * configs, or <code>skipUserActionTransaction</code> is
	 * <code>false</code>, or <code>skipGroupngSplittingTransaction</code>
	 * is <code>true</code>.
	 * 
	 * @param bt
	 * @param skipUserActionTransaction
	 * @param skipGroupngSplittingTransaction
	 * @return <code>true</code> if the transaction is considered capable of splitting application results
	 */
	public static boolean isSplittingApplicationOverviewCapable(TransactionConfigInterface bt, boolean skipUserActionTransaction, boolean skipGroupngSplittingTransaction) {
		// A null group list counts as zero configs.
		int splittingCount = bt.getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.group) != null ? bt.getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.group).size() : 0;
		return splittingCount >= 2 || !skipUserActionTransaction || skipGroupngSplittingTransaction;
	}

	/**
	 * Looks up the evaluation source measure of the result measure
	 * <code>resultMeasure</code> in the BT it belongs to.
	 *
	 * @param resultMeasure The result measure that is to be looked up.
	 * @param transactionsFromAllPropertiesInStore The transactions in which to search for <code>resultMeasure</code>.
	 * @return The source measure, or <code>null</code>.
	 */
	public static MeasureReferenceInterface<?> getMeasureReference(MeasureReferenceInterface<?> resultMeasure, TransactionConfigContainer transactionsFromAllPropertiesInStore) {
		// For a dynamic result measure, the BT is searched with its lookup parent, as created by
		// getLookupMeasureReference.
		TransactionConfigReference transaction = getTransactionConfig(transactionsFromAllPropertiesInStore, getLookupMeasureReference(resultMeasure));
		if (transaction == null) {
			return null;
		}

		String name = TransactionConfigurationUtils.extractSourceMeasure(resultMeasure.getKeyId(), transaction);
		// Only evaluate configs are searched, so filter or group sources return null.
		List<? extends TransactionDataConfigInterface> ds = transaction.getDataObjectReadOnly().<TransactionDataConfigInterface> getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.evaluate);
		for (TransactionDataConfigInterface d : ds) {
			MeasureReferenceInterface<?> measur = d.getMeasureReference();
			if (measur.getKeyId().equals(name)) {
				return measur;
			}
		}

		return null;
	}

	/**
	 * Returns the lookup reference for <code>measureRef</code> for searching in {@link TransactionConfigInterface#getMeasureReferences()}
	 */
	static MeasureReferenceInterface<?> getLookupMeasureReference(final MeasureReferenceInterface<?> measureRef) {
		// The assertion runs only with assertions enabled; otherwise a null argument fails at
		// isDynamic.
		assert measureRef != null : "measureReference must not be null";
		if (measureRef.isDynamic()) {
			return measureRef.createParentForLookup();
		} else {
			return measureRef;
		}
	}
}
