package com.dynatrace.diagnostics.global;

/**
 * Gives the system profile with a given id.
 */
public interface SystemProfileProvider {

	/**
	 * @return the system profile, <code>null</code> if none is known
	 */
	CoreApplicationConfig<?> getSystemProfile(String profileId);
}
