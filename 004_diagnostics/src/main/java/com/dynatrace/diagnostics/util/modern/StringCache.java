package com.dynatrace.diagnostics.util.modern;

/**
 * Keeps one instance of equal strings.
 */
public interface StringCache {

	/**
	 * @return the cached instance equal to value (value itself when none was cached yet)
	 */
	String cache(String value);
}
