/*
 * Indexes the API measures of a measure subscription so that an API name can be turned into the
 * identifiers of the measures that watch it. The lookup is built once, in the constructor, and is
 * only read afterwards. Each identifier carries the analyzer name given at construction.
 */
package com.dynatrace.diagnostics.measurefilter;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.server.shared.rta.ApiRTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ReadOnlyMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

/**
 * A configuration of api measures.
 * This configuration allows to retrieve measures that match a certain api.
 */
public class ApiMeasureConfig implements ApiRTAConfig {
	private final Multimap<String, UniqueMeasureIdentifierInterface> apiMeasures;
	private final String analyzerName;

	/**
	 * The analyzer name must be set before buildApiMultimap runs, because every identifier it
	 * creates reads that field.
	 */
	public ApiMeasureConfig(String analyzerName, ReadOnlyMeasureSubscription subscription) {
		this.analyzerName = analyzerName;
		apiMeasures = buildApiMultimap(subscription);
	}

	private Multimap<String, UniqueMeasureIdentifierInterface> buildApiMultimap(ReadOnlyMeasureSubscription subscription) {
		Multimap<String, UniqueMeasureIdentifierInterface> multimap = HashMultimap.create();

		for (MeasureReferenceInterface mri : subscription) {
			MeasureInterface measure = mri.getMeasure();
			// The exact class test leaves out subclasses of ApiMeasure and references without a
			// measure.
			if (measure != null && measure.getClass() == ApiMeasure.class) {
				multimap.put(((ApiMeasure) measure).getApi(), new UniqueMeasureIdentifier(analyzerName, mri));
			}
		}

		return multimap;
	}

	/**
	 * Guava's get gives an empty collection, not null, for an API that has no measures.
	 */
	@Override public Collection<UniqueMeasureIdentifierInterface> findMatchingApiMeasures(String api) {
		return apiMeasures.get(api);
	}
}
