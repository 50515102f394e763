/*
 * Indexes, per BT key id, which result measure identifier each source measure reference feeds, and
 * records manual splitting limits. The constructor walks the BT config references once. Every
 * config with a manual limit adds it to splittingLimits, and every enabled config adds a
 * ResultMeasureMap through addResultMeasures. After that, lookups only read these maps.
 */
package com.dynatrace.diagnostics.server.shared.rta.impl;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.rta.TransactionRTAConfig;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UnmodifiableTransactionRTAConfig implements TransactionRTAConfig {

	/**
	 * A HashMap sized by the BT's number of evaluations; serialVersionUID is present because
	 * HashMap is Serializable.
	 */
	private static class ResultMeasureMap extends
			HashMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> {
		private static final long serialVersionUID = 347444394771152132L;
		public ResultMeasureMap(int nrOfEvals) {
			super(nrOfEvals);
		}
	}

	private final Map<String, ResultMeasureMap> resultMeasures;
	/**
	 * Filled during construction by buildResultMeasures. Its initializer runs before the
	 * constructor body, so the map exists by the time that call writes to it.
	 */
	private final Map<String, Integer> splittingLimits = new HashMap<String, Integer>();
	
	public UnmodifiableTransactionRTAConfig(String applicationName, Collection<TransactionConfigReference> btConfigs) {
		resultMeasures = buildResultMeasures(applicationName, btConfigs);
	}
	
	private final Map<String, ResultMeasureMap> buildResultMeasures(String applicationName, Collection<TransactionConfigReference> collection) {
		Map<String,ResultMeasureMap> map = new HashMap<String,ResultMeasureMap>(collection.size());
		for (TransactionConfigReference ref : collection) {
			TransactionConfigInterface btConfig = ref.getDataObjectReadOnly();
			Integer manualBTSplittingLimit = btConfig.getEffectiveManualMaxSplittings();
			// Disabled BTs still contribute their limit; only the result-measure index requires
			// isEnabled().
			if (manualBTSplittingLimit != null) {
				splittingLimits.put(ref.getKeyId(), manualBTSplittingLimit);
			}
			if (btConfig.isEnabled()) {
				List<TransactionDataConfigInterface> configs = btConfig.getTransactionDataConfigs();
				addResultMeasures(ref, btConfig.getNrOfEvals(), configs, map, btConfig.getMeasureReferences(), applicationName);
			}
		}
		return Collections.unmodifiableMap(map);
	}
	
	private void addResultMeasures(TransactionConfigReference btReferenceObject, int nrOfEvals, Collection<TransactionDataConfigInterface> configs, Map<String,ResultMeasureMap> map, List<MeasureReferenceInterface<?>> resultMeasures, String applicationName) {
		String btKeyId = btReferenceObject.getKeyId();
		// A single-evaluation BT with several result measures gets one entry, keyed by the source
		// ref extracted from the BT key id and mapped to the first result measure only. Example:
		// nrOfEvals 1 with 3 result measures gives one entry; if no source ref is found, the BT
		// gets no map at all.
		if (btReferenceObject.getDataObjectReadOnly().getNrOfEvals() == 1 && resultMeasures.size() > 1) {
			MeasureReferenceInterface mri = TransactionConfigurationUtils.extractSourceMeasureRef(btKeyId, btReferenceObject);
			if (mri != null) {
				ResultMeasureMap resultMeasureMap = new ResultMeasureMap(nrOfEvals);
				resultMeasureMap.put(mri, new UniqueMeasureIdentifier(applicationName, resultMeasures.get(0)));
				map.put(btKeyId, resultMeasureMap);
			}
		} else {
			for (MeasureReferenceInterface mri : resultMeasures) {
				// The BT's map is created at the first result measure even if no source ref is
				// then found, so such a BT gets an empty map; a BT with no result measures gets
				// none. When two measures share a source ref, only the later one stays.
				ResultMeasureMap resultMeasureMap = map.get(btKeyId);
				if (resultMeasureMap == null) {
					resultMeasureMap = new ResultMeasureMap(nrOfEvals);
					map.put(btKeyId, resultMeasureMap);
				}
				MeasureReferenceInterface mri2 = TransactionConfigurationUtils.extractSourceMeasureRef(mri.getKeyId(), btReferenceObject);
				if (mri2 != null) {
					UniqueMeasureIdentifierInterface umii = new UniqueMeasureIdentifier(applicationName, mri);
					resultMeasureMap.put(mri2, umii);
				}
			}
		}
	}

	public Map<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> getResultMeasuresFor(String btKeyId) {
		ResultMeasureMap resultMeasureMap = resultMeasures.get(btKeyId);
		// Missing key ids fall back to a shared empty map rather than null.
		return resultMeasureMap == null ? Collections.<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>emptyMap() : resultMeasureMap;
	}
	
	public Map<String, Integer> getCustomBTSplittingLimits() {
		return Collections.unmodifiableMap(splittingLimits);
	}
	
	
}
