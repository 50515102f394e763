/*
 * Contract for gathering records, reporting the highest-ranked ones, and counting how many are
 * held.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import java.util.Collection;

public interface TopXCollector<E> {
	void collect(E dataPoint);

	void collectAll(Collection<E> dataPoints);

	Collection<E> getTopX();

	int size();
}
