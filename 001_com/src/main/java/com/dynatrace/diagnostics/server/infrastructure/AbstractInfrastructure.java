/*
 * Base for infrastructure implementations that turns an address into the host group id and label
 * ids of the host found there. Subclasses resolve the host itself.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.Infrastructure;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;

public abstract class AbstractInfrastructure<HOST_TYPE extends Host> implements Infrastructure<HOST_TYPE> {

	public abstract Optional<? extends Host> getHostByAddress(String address);

	public Collection<String> getHostGroupAndLabelId(final String address) {
		final Optional<? extends Host> host = this.getHostByAddress(address);
		// An unknown address yields an empty list, not null.
		if (!host.isPresent()) {
			return Collections.emptyList();
		}
		// The set removes duplicate ids.
		final ImmutableSet.Builder<String> labelAndGroupIds = ImmutableSet.builder();
		labelAndGroupIds.add(host.get().getHostGroupId());
		labelAndGroupIds.addAll(host.get().getLabelIds());

		return labelAndGroupIds.build();
	}
}
