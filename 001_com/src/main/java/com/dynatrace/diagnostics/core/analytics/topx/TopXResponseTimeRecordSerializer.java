/*
 * Writes and reads a TopXRecord as its path type string followed by its stat counter, through the
 * given emitter and resolver; both methods must keep this field order.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class TopXResponseTimeRecordSerializer<EmitterType extends ClientServerEmitterInterface & PluggableEmitterInterface, ResolverType extends ClientServerResolverInterface & PluggableResolverInterface> extends
		DefaultSerializer<TopXRecord, EmitterType, ResolverType> {

	public TopXResponseTimeRecordSerializer(Version version) {
		super(version);
	}

	@Override
	public TopXRecord deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		// Reads in the order that serialize writes: key first, then counter. A null from either
		// resolver call makes the TopXRecord constructor throw.
		String key = resolver.resolveString(input);
		StatCounter statCounter = resolver.resolveStatCounter(input);
		return new TopXRecord(key, statCounter);
	}

	@Override
	public void serialize(TopXRecord dataPoint, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, dataPoint.getPathType());
		// The counter goes after the path type; changing this order breaks deserialize and data
		// that was already written.
		emitter.emitStatCounter(output, dataPoint.getStatCounter());
	}

	@Override
	public AbstractSerializer<TopXRecord, TopXRecord, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		// Creates a serializer bound to the requested version, with the same emitter and resolver
		// types; the version goes to the base class unchanged.
		return new TopXResponseTimeRecordSerializer<EmitterType, ResolverType>(version);
	}
}
