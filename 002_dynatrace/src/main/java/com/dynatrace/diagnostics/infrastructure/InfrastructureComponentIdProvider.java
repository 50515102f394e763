package com.dynatrace.diagnostics.infrastructure;

import java.util.Collection;

/**
 * Gives the ids of the infrastructure components a host belongs to.
 */
public interface InfrastructureComponentIdProvider {

	/**
	 * @return the ids of the host group and the labels of the host with the given address, empty if
	 *         the host is not known
	 */
	Collection<String> getHostGroupAndLabelId(String address);
}
