package com.dynatrace.diagnostics.sdk.ui.components.filter;

/**
 * An element the key filter of a {@link FilterComponent} can hide by its key (e.g. the type of a
 * metric).
 */
public interface KeyFilterInterface<K> {

	/** The key the element is filtered by; null: never hidden by key. */
	K getKey();

	/** Whether the element may be shown at all as far as its key is concerned. */
	boolean checkKey();
}
