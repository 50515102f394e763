package com.dynatrace.diagnostics.types.measure;

/**
 * The measures a system profile subscribed to, for reading only.
 */
public interface ReadOnlyMeasureSubscription extends Iterable<MeasureReferenceInterface<?>> {
}
