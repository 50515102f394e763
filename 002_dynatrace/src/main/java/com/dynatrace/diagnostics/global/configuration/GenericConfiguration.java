/*
 * Stores string properties grouped by section, with both sections and keys kept in insertion
 * order. updateProperty creates a section on first use, and readProperty returns null for a
 * missing section or key. defaultProperty writes only where readProperty finds nothing. saveState
 * writes one child per section holding one child per property, and restoreValidatedState rebuilds
 * the map from them through updateProperty.
 */
package com.dynatrace.diagnostics.global.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A configuration of string properties, each named by a section and a key within it.
 */
public abstract class GenericConfiguration extends AbstractStatefulObject {

	private static final String sectionKey = "section"; //$NON-NLS-1$
	private static final String sectionNameKey = "name"; //$NON-NLS-1$
	private static final String propertyKey = "property"; //$NON-NLS-1$
	private static final String propertyNameKey = "key"; //$NON-NLS-1$
	private static final String propertyValueKey = "value"; //$NON-NLS-1$

	/**
	 * The outer key is the section name and the inner map holds that section's properties; a
	 * section exists only once a property has been put into it.
	 */
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * @return the value of the property, null if it is not set
	 */
	public String readProperty(String section, String key) {
		Map<String, String> properties = sections.get(section);
		// A missing section, a missing key and a key stored with a null value all give null.
		return properties == null ? null : properties.get(key);
	}

	public void updateProperty(String section, String key, String value) {
		Map<String, String> properties = sections.get(section);
		if (properties == null) {
			properties = new LinkedHashMap<String, String>();
			sections.put(section, properties);
		}
		// An existing key is overwritten in place and keeps its original position in the section's
		// order.
		properties.put(key, value);
	}

	/**
	 * Sets the property only if it is not set yet.
	 */
	public void defaultProperty(String section, String key, String value) {
		// A property stored with a null value counts as unset here, so its value is replaced as
		// well.
		if (readProperty(section, key) == null) {
			updateProperty(section, key, value);
		}
	}

	/** Removes all properties. */
	public void clear() {
		sections.clear();
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
			MementoInterface sectionMemento = memento.createChild(sectionKey);
			sectionMemento.putString(sectionNameKey, section.getKey());
			for (Map.Entry<String, String> property : section.getValue().entrySet()) {
				MementoInterface propertyMemento = sectionMemento.createChild(propertyKey);
				propertyMemento.putString(propertyNameKey, property.getKey());
				propertyMemento.putString(propertyValueKey, property.getValue());
			}
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Clearing first makes a restore replace all sections instead of merging with them.
		sections.clear();
		for (MementoInterface sectionMemento : memento.getChildren(sectionKey)) {
			String section = sectionMemento.getString(sectionNameKey);
			for (MementoInterface propertyMemento : sectionMemento.getChildren(propertyKey)) {
				// Going through updateProperty creates each section on its first property, so a
				// saved section with no properties is not restored.
				updateProperty(section, propertyMemento.getString(propertyNameKey), propertyMemento.getString(propertyValueKey));
			}
		}
	}
}
