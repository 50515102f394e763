package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

/**
 * Filter criterion for measure references.<br>
 *
 * Filters restrict a set of measure references to those that meet certain
 * criterion.
 */
public interface MeasureSubscriptionFilter extends Predicate<MeasureReferenceInterface<?>> {

}
