package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.server.shared.sdk.analytics.InternalAbstractFilterCriterion;

import java.util.Objects;

/**
 * Base class for visit filter criteria that hold a single non-null value
 * 
 * @param <T> The type of the filter criterion value
 */
public abstract class AbstractVisitFilterCriterion<T> extends InternalAbstractFilterCriterion {

	private final T value;

	public AbstractVisitFilterCriterion(T value) {
		// A null value throws NullPointerException here, so getValue never returns null and the
		// matcher value sets never hold null.
		this.value = Objects.requireNonNull(value);
	}

	/**
	 * @return the T value
	 */
	public T getValue() {
		return value;
	}

}
