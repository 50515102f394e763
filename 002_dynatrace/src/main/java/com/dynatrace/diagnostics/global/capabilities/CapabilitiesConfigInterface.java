package com.dynatrace.diagnostics.global.capabilities;

import java.util.Collection;

/**
 * Named settings of type T whose names start with a common prefix.
 *
 * @param <T> type of a setting's value
 */
public interface CapabilitiesConfigInterface<T> {

	String getFieldPrefix();

	void set(String name, T value);

	T get(String name) throws Exception;

	Collection<String> getNames() throws Exception;
}
