/*
 * Serializes ScheduleReference values using the time-table format of its parent class. It only
 * supplies where references are looked up: the reference manager comes from the client-server
 * resolver passed to each call. newInstance creates the same serializer for another protocol
 * version and keeps the emitter and resolver types.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.TimeTableSerializer30;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.modern.Version;

public class ClientServerScheduleReferenceSerializer30<EmitterType extends ClientServerEmitterInterface,
														ResolverType extends ClientServerResolverInterface>
		extends TimeTableSerializer30<EmitterType, ResolverType> {

	public ClientServerScheduleReferenceSerializer30(Version version) {
		super(version);
	}
	
	@Override
	protected ReferenceManagerInterface getReferenceManager(
			ResolverType resolver) {
		// The manager comes from the resolver given for the call, not from state held in this
		// serializer.
		return resolver.getReferenceManager();
	}

	@Override
	public DefaultSerializer<ScheduleReference, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerScheduleReferenceSerializer30<EmitterType, ResolverType>(version);
	}
}
