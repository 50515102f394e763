package com.dynatrace.diagnostics.infrastructure;

import com.google.common.base.Optional;

/**
 * What is known of a newly seen host: its address, FQDN, description and the labels it should
 * carry.
 */
public interface HostDescription {

	String getAddress();

	Optional<String> getFqdn();

	String getDescription();

	/**
	 * @return the labels, which may contain <code>null</code>
	 */
	Iterable<HostLabel> getHostLabels();
}
