package com.dynatrace.diagnostics.sdk.core;

/**
 * Hears when the user asks to customize a view, for instance the columns of a table.
 */
public interface Customizeable {

	void customize();
}
