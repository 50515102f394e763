package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

/**
 * One value of a list property as the property's detail dialog edits it: an optional key, the
 * value, and whether it is the property's default.
 */
public class ListTypeEntry {

	private final String key;
	private String value;
	private boolean defaultValue;

	public ListTypeEntry(String key, String value, boolean defaultValue) {
		this.key = key;
		this.value = value;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}
}
