package com.dynatrace.diagnostics.sdk.ui.utils;

/**
 * A value a control reads and writes (e.g. a check box bound by
 * {@link UiUtils#createCheckbox(org.eclipse.swt.widgets.Composite, String, Property)}).
 */
public interface Property<T> {

	T get();

	void set(T value);
}
