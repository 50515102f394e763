package com.dynatrace.diagnostics.types.measure;

import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import com.dynatrace.diagnostics.global.CoreMeasureSubscriptionInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.server.shared.MeasureSubscriptionFilter;

/**
 * The measures a system profile subscribed to, as the server keeps them: a list of measure
 * references with a revision that changes with each modification.
 */
public interface ProcessibleMeasureSubscription extends ReadOnlyMeasureSubscription, CoreMeasureSubscriptionInterface<MeasureReferenceInterface<?>> {

	UUID getRevision();

	void incrementRevision();

	MeasureReferenceInterface<?> findMeasure(MeasureReferenceInterface<?> value);

	MeasureReferenceInterface<?> findMeasureExt(MeasureReferenceInterface<?> value);

	MeasureReferenceInterface<?> getMeasureByReference(MeasureReferenceInterface<?> measure);

	void addOrReplace(MeasureReferenceInterface<?> measure);

	Collection<MeasureReferenceInterface<?>> getMatchingMeasureReferences(Predicate<MeasureReferenceInterface<?>> predicate);


	MeasureReferenceInterface<?> createMeasure(MeasureType measureType);

	ProcessibleMeasureSubscription clone();

	/**
	 * @return a subscription of the references the filter accepts
	 */
	ProcessibleMeasureSubscription filter(MeasureSubscriptionFilter filter);
}
