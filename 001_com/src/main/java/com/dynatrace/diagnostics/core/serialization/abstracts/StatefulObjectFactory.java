package com.dynatrace.diagnostics.core.serialization.abstracts;

/**
 * Makes the empty objects a list of stateful objects is read into, one per element.
 */
public interface StatefulObjectFactory<T> {

	T createStatefulObject();
}
