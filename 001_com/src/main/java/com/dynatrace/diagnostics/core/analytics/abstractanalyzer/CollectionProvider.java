/*
 * Supplies its contents as a plain Collection for merge results.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import java.util.Collection;

public interface CollectionProvider<T> {

	Collection<T> toCollection();

}
