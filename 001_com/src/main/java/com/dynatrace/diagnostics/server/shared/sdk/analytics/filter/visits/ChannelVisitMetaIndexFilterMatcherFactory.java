/*
 * Matches a visit when its channel is one of the channels collected from the active
 * ChannelFilterCriterion instances of a filter.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

/**
 * The matcher factory that returns the matcher which matches the channel
 * 
 */
class ChannelVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<ClientLocationInterface.Channel, ChannelFilterCriterion> {

	public ChannelVisitMetaIndexFilterMatcherFactory() {
		super(ChannelFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider vm, Set<ClientLocationInterface.Channel> values) throws SerializationException {
		ClientLocationInterface.Channel channel = vm.getChannel();

		// The null check keeps a visit without a channel from matching; contains relies on the
		// channel type's equals and hashCode, because the values come in a HashSet.
		return channel != null && values.contains(channel);
	}
}
