package com.dynatrace.diagnostics.infrastructure;

import com.google.common.base.Optional;

import java.util.Collection;

/**
 * A host of the monitored infrastructure, placed in a site and a host group and marked with labels.
 */
public interface Host extends InfrastructureComponent {

	String getDescription();

	String getAddress();

	/**
	 * @return the fully qualified domain name, if known
	 */
	Optional<String> getFqdn();

	String getSiteId();

	String getHostGroupId();

	Collection<String> getLabelIds();
}
