package com.dynatrace.diagnostics.measurefilter;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeAnalyzerInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BasicMeasureKey;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for filters that pick, from the path measurements of all analyzers, the entries whose
 * measure key is in the subclass's key set. Subclasses supply the key set, the per-identifier
 * exclusion and whether the filter applies.
 */
public abstract class BaseMeasureFilter {

	/**
	 * Reused key to avoid repeated construction inside the loop.
	 * Warning: this object is being mutated and its data is only valid inside measureKeys.contains( measureKey ) call
	 */
	private final BasicMeasureKey measureKey = new BasicMeasureKey();


	/**
	 * Filter measures matching filter criteria from all available analyzers
	 * (getPathMeasurements())
	 * 
	 * @param rtas
	 * List of all analyzers
	 */
	public Map<UniqueMeasureIdentifierInterface, StatCounter> filterMeasures(List<RealtimeAnalyzerInterface> rtas)
	{
		// The key set is read once per call, so a set swapped in during the loop only takes effect
		// on the next call.
		Set<BasicMeasureKey> measureKeys = getMeasureKeys();

		// With no keys nothing can match, so the analyzers are not walked at all. The empty map
		// returned here is immutable.
		if (measureKeys.size() <= 0) {
			return Collections.emptyMap();
		}

		Map<UniqueMeasureIdentifierInterface, StatCounter> statCounters = New.HashMap(8);
		// If the same identifier is reported more than once, the last entry put wins.
		for (RealtimeAnalyzerInterface analyzer : rtas) {

			// exclude analyzers that don't make sense in the context of service and api/pathnodes analyzer

			if (isExcludedAnalyzer(analyzer)) continue;

			Map<UniqueMeasureIdentifierInterface, StatCounter> measurements = analyzer.getPathMeasurements();

			if (measurements.size() > 0)
				collectMeasures(measurements.entrySet(), measureKeys, statCounters);
		}

		return statCounters;
	}

	/**
	 * Ids are compared exactly and case sensitively. A null id is not excluded.
	 */
	private boolean isExcludedAnalyzer(RealtimeAnalyzerInterface analyzer) {
		final String analyzerId = analyzer.getAnalyzerId();

		return "Threshold Violations".equals(analyzerId) ||
				"Error Detection".equals(analyzerId);
	}

	/**
	 * Adds matches to statCounters in place and returns that same map.
	 */
	protected Map<UniqueMeasureIdentifierInterface, StatCounter> collectMeasures(Iterable<Map.Entry<UniqueMeasureIdentifierInterface,StatCounter>> measures, Set<BasicMeasureKey> measureKeys, Map<UniqueMeasureIdentifierInterface, StatCounter> statCounters) {
		for (Map.Entry<UniqueMeasureIdentifierInterface,StatCounter> entry : measures) {
			final UniqueMeasureIdentifierInterface umii = entry.getKey();
			if (isExcluded(umii))
				continue;

			MeasureReferenceInterface mri = umii.getMeasureReference();

			/**
			 * Update the reused measure key with the current MRI object instead of
			 * creating a new one, and pass it to the contains check
			 */
			measureKey.update(mri);

			// This lookup depends on BasicMeasureKey equality and hashing over the data just
			// copied from mri. The shared key must never be stored in the set or in the result.
			if (measureKeys.contains(measureKey)) {
				// attention: we might get null StatCounters from the analyzers!!
				if (entry.getValue() != null && entry.getValue().getCount() > 0)
					statCounters.put(umii, entry.getValue());
			}
		}
		return statCounters;
	}

	public abstract boolean appliesTo(ApplicationConfig app);
	protected abstract Set<BasicMeasureKey> getMeasureKeys();
	protected abstract boolean isExcluded(UniqueMeasureIdentifierInterface umii);
}
