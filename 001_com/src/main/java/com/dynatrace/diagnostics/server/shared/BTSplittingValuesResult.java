/*
 * Collects the distinct business-transaction splitting values for one transaction configuration,
 * keyed by zero-based splitting position, together with that configuration's tag-to-label map. Two
 * static factories fill it. One runs the transaction analyzer over the fifteen minutes ending at
 * the timeframe's end and reads each record's splittings array. The other picks transaction
 * measures named after the configuration's key id, fetches their dynamic measures for the
 * timeframe and turns each one's tags into splittings. Lookups by label build a label-to-index map
 * on first use.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.SimpleProgressInfoStub;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.server.interfaces.SessionProvider;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFactory;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;
import com.dynatrace.diagnostics.util.modern.MultiMap;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BTSplittingValuesResult {

	/**
	 * Key i holds the values seen at position i of the splittings of any record or measure;
	 * position 0 corresponds to tag "BTSP1".
	 */
	private final MultiMap<Integer, String> data;
	private final Map<String, String> tagToLabelMap;
	/**
	 * Stays null until the first lookup by label and is never rebuilt afterwards, so later changes
	 * to tagToLabelMap are not reflected in it.
	 */
	private Map<String, Integer> tagToIndexMap;

	public BTSplittingValuesResult(MultiMap<Integer, String> data, Map<String, String> tagToLabelMap) {
		this.data = data;
		this.tagToLabelMap = tagToLabelMap;
	}

	public BTSplittingValuesResult() {
		this.data = MultiMap.createDefaultHashSetMultiMap();
		this.tagToLabelMap = New.HashMap();
	}

	public MultiMap<Integer, String> getData() {
		return this.data;
	}

	public Map<String, String> getTagToLabelMap() {
		return this.tagToLabelMap;
	}

	/**
	 * The argument is a label, meaning a value of tagToLabelMap, not a tag name; an unknown label
	 * or a position with no values yields an empty list rather than null.
	 */
	public Collection<String> getSplittings(String tagName) {
		rebuildTagIndex();
		Integer index = tagToIndexMap.get(tagName);
		if (index != null) {
			Collection<String> splittings = this.data.get(index);
			if (splittings != null) {
				return splittings;
			}
		}

		return Collections.emptyList();
	}

	// maps each label to the zero-based splitting index taken from its "BTSP<n>" tag
	private void rebuildTagIndex() {
		if (tagToIndexMap == null) {
			Map<String, Integer> tmpTagToIndexMap = New.HashMap();
			for (Map.Entry<String, String> tagwithLabel : tagToLabelMap.entrySet()) {
				// Strips the "BTSP" prefix and converts to zero-based, e.g. "BTSP3" gives 3 - 1 =
				// 2. A key too short for the prefix or with a non-numeric rest throws here. If two
				// tags share a label, the entry iterated last wins.
				int index = Integer.valueOf(tagwithLabel.getKey().substring("BTSP".length())) - 1;
				tmpTagToIndexMap.put(tagwithLabel.getValue(), index);
			}
			// Published only after the whole map is built, so a failed build leaves the field null
			// and the next call tries again.
			tagToIndexMap = tmpTagToIndexMap;
		}
	}

	/**
	 * Returns whatever the multimap gives for this position, without the empty-list fallback of
	 * the label overload.
	 */
	public Collection<String> getSplittings(int splittingIndex) {
		return this.data.get(splittingIndex);
	}

	public static BTSplittingValuesResult getBTSplittingValuesFromAnalyzer(SessionProvider sessionProvider,
			StoredSessionAccessor storedSessionAccessor, AnalyzerSemaphore analyzerSemaphore,
			UserPermissionInfo userPermissionInfo, LicenseResult licenseResult, MemoryCheckerInterface memoryChecker,
			SessionReference sessionRef, TransactionConfigReference transactionConfigRef,
			LocationIndependentTimeframe timeframe, AnalyzerFactory analyzerFactory) {

		AnalyzerTaskHandler analyzerHandler = new AnalyzerTaskHandler(sessionProvider, storedSessionAccessor, analyzerSemaphore, userPermissionInfo, licenseResult, analyzerFactory);

		// The analyzer is narrowed to this transaction by both its parameters and the filter built
		// below, each using the configuration's key id and context.
		TransactionAnalyzerParameters analyzerParams = new TransactionAnalyzerParameters(null, false);
		analyzerParams.setContext(transactionConfigRef.getContext());
		analyzerParams.setName(transactionConfigRef.getKeyId());

		TransactionPattern transactionPattern = new TransactionPattern(transactionConfigRef.getKeyId(),
				transactionConfigRef.getContext());
		Set<TransactionPattern> transactionPatterns = new HashSet<TransactionPattern>(1);
		transactionPatterns.add(transactionPattern);

		TransactionMetaInfoFilterCriterion criterion = new TransactionMetaInfoFilterCriterion();
		criterion.setPatterns(transactionPatterns);
		GenericFilterConfig filterConfig = new GenericFilterConfig();
		filterConfig.addCriterion(criterion);
		DefaultExecPathSelector execPathSelector = new DefaultExecPathSelector();

		CustomTimeframe customTimeframe = new CustomTimeframe();
		customTimeframe.setEndTime(timeframe.getEndTime());
		// The window is always the 15 minutes ending at the timeframe's end time; the timeframe's
		// start is not used, e.g. an end of 3,600,000 ms gives a start of 2,700,000 ms.
		customTimeframe.setStartTime(timeframe.getEndTime() - TimeUnit.MINUTES.toMillis(15L));
		execPathSelector.setTimeframe(customTimeframe);
		execPathSelector.setMode(ExecPathSelector.Mode.timeSelection);
		
		AnalyzerResultInterface analyzerResult = analyzerHandler.runAnalyzer(sessionRef,
				AnalyzerType.transaction, execPathSelector, filterConfig,
				analyzerParams, new SimpleProgressInfoStub(), memoryChecker);

		MultiMap<Integer, String> splittingValuesLabels = MultiMap.createDefaultHashSetMultiMap();
		Map<String, String> tagToLabelMap = TransactionConfigurationUtils.populateTagToLabelMap(transactionConfigRef);
		
		Collection<? extends AnalyzerResultRecordInterface> analyzerResultCollection = analyzerResult.getResult();
		// A null result collection leaves the map empty, so the returned result holds no values
		// but still carries the tag-to-label map.
		if (analyzerResultCollection != null) {
			for (AnalyzerResultRecordInterface analyzerRecord : analyzerResultCollection) {
				// Each record is cast to TransactionRecord; any other record type would throw
				// ClassCastException.
				String[] splittings = ((TransactionRecord)analyzerRecord).getSplittings();
				if (splittings != null) {
					for (int i = 0; i < splittings.length; i++) {
						splittingValuesLabels.put(i, splittings[i]);
					}
				}
			}
		}
		return new BTSplittingValuesResult(splittingValuesLabels, tagToLabelMap);
	}

	public static BTSplittingValuesResult getBTSplittingValuesFromMeasures(
			MeasureProvider measureProvider, ProcessibleMeasureSubscription measureSubs,
			final TransactionConfigReference transactionConfigRef, SessionReference sessionRef,
			LocationIndependentTimeframe timeframe) {

		MultiMap<Integer, String> splittingValuesLabels = MultiMap.createDefaultHashSetMultiMap();
		Map<String, String> tagToLabelMap = TransactionConfigurationUtils.populateTagToLabelMap(transactionConfigRef);
	
		Collection<MeasureReferenceInterface<?>> measures = measureSubs.getMatchingMeasureReferences(
				new Predicate<MeasureReferenceInterface<?>>() {
					@Override
					public boolean eval(MeasureReferenceInterface<?> mri) {
						// Only transaction measures whose transaction name equals the
						// configuration's key id are kept; the key id is the receiver of equals,
						// so a null measure name is simply rejected.
						if (mri.getMeasureType() != MeasureType.TransactionMeasure) {
							return false;
						}
						TransactionMeasure measure = (TransactionMeasure)mri.getMeasure();
						String transactionName = measure.getTransactionName();
						if (!transactionConfigRef.getKeyId().equals(transactionName)) {
							return false;
						}
						return true;
					}
				});
	
		List<UniqueMeasureIdentifierInterface> umis = New.ArrayList();
		for (MeasureReferenceInterface<?> mri : measures) {
			// Measure references are combined with the session's unique id, because the provider
			// expects full measure identifiers.
			umis.add(new UniqueMeasureIdentifier(sessionRef.getUniqueSessionId(), mri));
		}
		// Unlike the analyzer path, this lookup uses the caller's full timeframe.
		Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> transactionMeasuresSplittings = measureProvider.getDynamicMeasuresForMeasure(umis, timeframe);
		for (Map.Entry<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> entry : transactionMeasuresSplittings.entrySet()) {
			for (UniqueMeasureIdentifierInterface umi : entry.getValue()) {
				Map<String, Object> tags = umi.getMeasureReference().getTags();
				if (tags != null) {
					// The converted list's order gives the splitting position, so element i lands
					// under key i just as in the analyzer path.
					List<String> splittings = TransactionConfigurationUtils.convertTagsToSplittings(tags);
					for (int i = 0; i < splittings.size(); i++) {
						splittingValuesLabels.put(i, splittings.get(i));
					}
				}
			}
		}
		return new BTSplittingValuesResult(splittingValuesLabels, tagToLabelMap);
	}
}
