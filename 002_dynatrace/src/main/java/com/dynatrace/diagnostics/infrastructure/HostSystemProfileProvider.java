/*
 * Looks up the host names that belong to a system profile.
 */
package com.dynatrace.diagnostics.infrastructure;

import java.util.Collection;
import java.util.Collections;

public interface HostSystemProfileProvider {

	/**
	 * Fallback that ignores its argument and returns an immutable empty list.
	 */
	public static final HostSystemProfileProvider NIL = new HostSystemProfileProvider() {

		@Override
		public Collection<String> getHostsForSystemProfile(final String systemProfile) {
			return Collections.emptyList();
		}
	};

	/**
	 * @param systemProfile
	 * @return hostsForSystemProfile
	 */
	Collection<String> getHostsForSystemProfile(final String systemProfile);
}
