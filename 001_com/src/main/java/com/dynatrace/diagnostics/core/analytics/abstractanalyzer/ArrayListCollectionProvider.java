package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import java.util.ArrayList;
import java.util.Collection;

/**
 *
 * Class used for generic collection parameter of MergeStrategy implementations
 *
 * @param <T> type of collection items
 */
public class ArrayListCollectionProvider<T> extends ArrayList<T> implements CollectionProvider<T> {

	private static final long serialVersionUID = 1L;

	public ArrayListCollectionProvider() {

	}

	public ArrayListCollectionProvider(Collection<T> collection) {
		super(collection);
	}

	@Override
	public Collection<T> toCollection() {
		// Returns this list itself, so changes to the result change the provider.
		return this;
	}

}
