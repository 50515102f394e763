/*
 * Routes default selection to widgetSelected, so subclasses need to override only that one method.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

public class PropertySelectionAdapter<K, V> implements PropertySelectionListener<K, V> {

	@Override
	public void widgetDefaultSelected(K key, V value) {
		widgetSelected(key, value);
	}

	@Override
	public void widgetSelected(K key, V value) {

	}
}
