package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.sdk.memento.MementoResolver;

/**
 * Besides lookup by reference, implementations resolve mementos to measure references and can be
 * iterated over the references they hold.
 */
public interface MeasureSubscriptionInterface extends MementoResolver<MeasureReference<?>>, Iterable<MeasureReference<?>> {
	
	/**
	 * get the <em>matching</em> measure for reference {@code ref} in this subscription.
	 *
	 * @param ref
	 *            measure reference to get matching measure for.
	 * @return the measure associated with {@code ref} in this context.
	 */
	public MeasureReference<?> getMeasureByReference(MeasureReference<?> ref);
	
}
