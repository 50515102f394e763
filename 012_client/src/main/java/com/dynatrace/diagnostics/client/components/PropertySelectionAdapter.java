/*
 * Empty listener base whose default-selection call forwards to widgetSelected, so subclasses
 * override just that method.
 */
package com.dynatrace.diagnostics.client.components;

import com.dynatrace.diagnostics.sdk.ui.components.PropertySelectionListener;

public class PropertySelectionAdapter<K, V> implements PropertySelectionListener<K, V> {
	@Override
	public void widgetDefaultSelected(K key, V property) {
		widgetSelected(key, property);
	}
	@Override
	public void widgetSelected(K key, V property) {
	}
}
