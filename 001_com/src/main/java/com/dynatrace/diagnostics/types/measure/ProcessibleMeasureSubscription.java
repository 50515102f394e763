package com.dynatrace.diagnostics.types.measure;

import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import com.dynatrace.diagnostics.global.MeasureType;

/**
 * The measures a system profile subscribed to, as the server keeps them: a list of measure
 * references with a revision that changes with each modification.
 */
public interface ProcessibleMeasureSubscription extends ReadOnlyMeasureSubscription, List<MeasureReferenceInterface<?>> {

	UUID getRevision();

	void incrementRevision();

	MeasureReferenceInterface<?> findMeasure(MeasureReferenceInterface<?> value);

	MeasureReferenceInterface<?> findMeasureExt(MeasureReferenceInterface<?> value);

	MeasureReferenceInterface<?> getMeasureByReference(MeasureReferenceInterface<?> measure);

	void addOrReplace(MeasureReferenceInterface<?> measure);

	Collection<MeasureReferenceInterface<?>> getMatchingMeasureReferences(Predicate<MeasureReferenceInterface<?>> predicate);


	MeasureReferenceInterface<?> createMeasure(MeasureType measureType);

	ProcessibleMeasureSubscription clone();
}
