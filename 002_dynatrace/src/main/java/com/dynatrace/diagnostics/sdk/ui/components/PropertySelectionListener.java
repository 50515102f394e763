package com.dynatrace.diagnostics.sdk.ui.components;

/**
 * Selection callbacks that receive the selected entry as a key and a value.
 */
public interface PropertySelectionListener<K, V> {
	/**
	 * @param key The key part of the selected value.
	 * @param value The value part of the selected value.
	 */
	void widgetDefaultSelected(K key, V value);
	
	/**
	 * @param key The key part of the selected value.
	 * @param value The value part of the selected value.
	 */
	void widgetSelected(K key, V value);
}
