/*
 * Adapts one collector, created from the factory at construction, to a collection provider: merge
 * feeds records in, and toCollection returns the current top-X records.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.CollectionProvider;
import com.google.common.base.Preconditions;

import java.util.Collection;

public class TopXCollectionProvider<T> implements CollectionProvider<T> {
	private final TopXCollector<T> collector;

	public TopXCollectionProvider(TopXCollectorFactory<T> factory) {
		// Fails fast if the factory returns null.
		this.collector = Preconditions.checkNotNull(factory.createTopXCollector());
	}

	@Override
	public Collection<T> toCollection() {
		return collector.getTopX();
	}

	public void merge(Collection<T> records) {
		collector.collectAll(records);
	}

}
