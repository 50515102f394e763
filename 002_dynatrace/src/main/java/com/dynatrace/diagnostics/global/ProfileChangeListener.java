package com.dynatrace.diagnostics.global;

/**
 * Told when a system profile is changed.
 *
 * @param <T> the type of the system profile
 */
public interface ProfileChangeListener<T> {

	/**
	 * @param oldConfig the profile before the change
	 * @param newConfig the profile after the change
	 */
	void systemProfileChanged(T oldConfig, T newConfig);
}
