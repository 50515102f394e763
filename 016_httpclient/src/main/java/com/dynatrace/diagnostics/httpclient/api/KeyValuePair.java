package com.dynatrace.diagnostics.httpclient.api;

/**
 * One query parameter of a request: a name and its value.
 */
public class KeyValuePair {

	private final String key;
	private final String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * e.g. "name=value"
	 */
	@Override
	public String toString() {
		return key + "=" + value;
	}
}
