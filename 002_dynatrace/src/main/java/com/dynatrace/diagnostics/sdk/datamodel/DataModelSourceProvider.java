/*
 * Exposes the underlying source items of a data model as a collection.
 */
package com.dynatrace.diagnostics.sdk.datamodel;

import java.util.Collection;

public interface DataModelSourceProvider<T> {
	Collection<T> getSourceData();
}
