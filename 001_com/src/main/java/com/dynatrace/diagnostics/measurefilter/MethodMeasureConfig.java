/*
 * Indexes method measures from a measure subscription so that a method seen at runtime can be
 * matched to the measures that want it. Only references in the "Methods" metric group whose
 * measure is exactly a MethodMeasure are kept. Measures that fully name their method with exact
 * matching go into a per-type multimap keyed by the joined names. All other measures go into a
 * per-type list. A lookup takes the matching multimap bucket plus the whole list for the same
 * method type, then keeps only the candidates whose measure matches the queried method.
 */
package com.dynatrace.diagnostics.measurefilter;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure.MethodType;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.server.shared.rta.MethodRTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ReadOnlyMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MethodMeasureConfig implements MethodRTAConfig {
	private final String analyzerName;
	/**
	 * Holds the measures that cannot be found by key, grouped by method type; every one of them is
	 * checked on each lookup of that type.
	 */
	private final Map<MethodType, Collection<MeasureReferenceInterface<?>>> collectionsByType = new HashMap();
	/**
	 * Holds the exactly indexed measures, one multimap per method type, keyed by the string from
	 * buildKey.
	 */
	private final Map<MethodType, Multimap<String, MeasureReferenceInterface<?>>> multimapsByType = new HashMap();

	public MethodMeasureConfig(String analyzerName, ReadOnlyMeasureSubscription subscription) {
		this.analyzerName = analyzerName;
		indexMeasures(subscription);
	}

	private void indexMeasures(ReadOnlyMeasureSubscription subscription) {
		for (MeasureReferenceInterface<?> metricMeasure : subscription) {
			// Objects.equals also skips references whose metric group key is null.
			if (!Objects.equals(metricMeasure.getMetricGroupKeyId(), "Methods")) {
				continue;
			}
			MeasureInterface measure = metricMeasure.getMeasure();
			if (measure != null && measure.getClass() == MethodMeasure.class) {
				// A measure goes into either the multimap or the collection, never both; when
				// tryAddExact returns false it falls through to the collection.
				if (tryAddExact(metricMeasure)) {
					continue;
				}
				final MethodType methodType = ((MethodMeasure) measure).getMethodType();
				addToCollection(metricMeasure, methodType);
			}
		}
	}

	private boolean tryAddExact(MeasureReferenceInterface<?> metricMeasure) {
		MethodMeasure methodMeasure = (MethodMeasure) metricMeasure.getMeasure();
		if (!isIndexable(methodMeasure)) {
			return false;
		}

		final String key = buildKey(methodMeasure);
		// HashMultimap.put returns false when the same key and reference are already present, so
		// such a duplicate is also added to the collection.
		return addToMultimap(key, metricMeasure, methodMeasure.getMethodType());
	}

	private boolean addToMultimap(String methodName, MeasureReferenceInterface<?> measure, MethodType type) {
		// The multimap for a method type is created lazily, the first time a measure of that type
		// is added.
		Multimap<String, MeasureReferenceInterface<?>> measureMultimap = multimapsByType.get(type);
		if (measureMultimap == null) {
			measureMultimap = HashMultimap.create();
			multimapsByType.put(type, measureMultimap);
		}

		return measureMultimap.put(methodName, measure);
	}

	private void addToCollection(MeasureReferenceInterface<?> measure, MethodType type) {
		Collection<MeasureReferenceInterface<?>> innerCollection = collectionsByType.get(type);
		if (innerCollection == null) {
			innerCollection = new ArrayList();
			collectionsByType.put(type, innerCollection);
		}
		innerCollection.add(measure);
	}

	/**
	 * Collects the exactly indexed and the non-indexed measures of the same method type
	 * and returns those whose config matches the given MethodMeasure.
	 */
	@Override public Collection<UniqueMeasureIdentifierInterface> findMatchingMethodMeasures(MethodMeasure methodMeasure) {
		final Collection<MeasureReferenceInterface<?>> references = new ArrayList<MeasureReferenceInterface<?>>();
		// An incomplete query has no usable key, so it only searches the collection for its type.
		if (!isIncomplete(methodMeasure)) {
			final String methodName = buildKey(methodMeasure);
			final Multimap<String, MeasureReferenceInterface<?>> measureMultimap = multimapsByType.get(methodMeasure.getMethodType());
			if (measureMultimap != null) {
				references.addAll(measureMultimap.get(methodName));
			}
		}
		final Collection<MeasureReferenceInterface<?>> otherReferences = collectionsByType.get(methodMeasure.getMethodType());
		if (otherReferences != null) {
			references.addAll(otherReferences);
		}

		//filter all measure references that don't match with the config
		final Collection<UniqueMeasureIdentifierInterface> uniqueMeasureReferences = new ArrayList<UniqueMeasureIdentifierInterface>();
		for (MeasureReferenceInterface<?> measureReference : references) {
			MeasureInterface measure = measureReference.getMeasure();
			// Every candidate, including one found by exact key, must still pass both measure
			// checks before it is returned. The measure is not null-checked here because
			// indexMeasures only stored references with a non-null measure.
			if (measure.matchesSourceGroupOnly(methodMeasure) && measure.matchesConfig(methodMeasure)) {
				uniqueMeasureReferences.add(new UniqueMeasureIdentifier(analyzerName, measureReference));
			}
		}


		return uniqueMeasureReferences;
	}

	private boolean isIndexable(MethodMeasure method) {
		return !isIncomplete(method) && hasExactMatchModes(method);
	}

	/**
	 * Any method type other than the three listed counts as incomplete, so measures of such a type
	 * are never indexed by key.
	 */
	private boolean isIncomplete(MethodMeasure method) {
		switch (method.getMethodType()) {
			case javanetmethod:
				return method.getClassName().isEmpty() || method.getMethodName().isEmpty();
			case phpfunction:
				return method.getPathName().isEmpty() || method.getMethodName().isEmpty();
			case phpmethod:
				return method.getPathName().isEmpty() || method.getClassName().isEmpty() || method.getMethodName().isEmpty();
			default:
				return true;
		}
	}

	/**
	 * Whether path, class and method name of the MethodMeasure are all matched with
	 * {@link com.dynatrace.diagnostics.sdk.string.StringMatch#equals}.
	 */
	private boolean hasExactMatchModes(MethodMeasure methodMeasure) {
		// All three match modes must be equals, including the path name match for javanetmethod,
		// even though its key leaves out the path.
		return methodMeasure.getPathNameMatch().equals(StringMatch.equals) &&
				methodMeasure.getClassNameMatch().equals(StringMatch.equals) &&
				methodMeasure.getMethodNameMatch().equals(StringMatch.equals);
	}

	/**
	 * The parts are joined with no separator. For example, class Foo and method bar give the key
	 * Foobar. An unlisted method type gives an empty key.
	 */
	private String buildKey(MethodMeasure methodMeasure) {
		StringBuilder methodBuilder = new StringBuilder();
		switch (methodMeasure.getMethodType()) {
			case javanetmethod:
				methodBuilder.append(methodMeasure.getClassName());
				methodBuilder.append(methodMeasure.getMethodName());
				break;
			case phpfunction:
				methodBuilder.append(methodMeasure.getPathName());
				methodBuilder.append(methodMeasure.getMethodName());
				break;
			case phpmethod:
				methodBuilder.append(methodMeasure.getPathName());
				methodBuilder.append(methodMeasure.getClassName());
				methodBuilder.append(methodMeasure.getMethodName());
				break;
			default:
				break;
		}
		return methodBuilder.toString();
	}
}
