/*
 * Writes a tier key as its type id as a short, then the name, group name and host name through the
 * emitter, then the aggregated flag. Reading follows the same order to rebuild the key.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class TierKeySerializer<EmitterType extends ClientServerEmitterInterface & PluggableEmitterInterface, ResolverType extends ClientServerResolverInterface & PluggableResolverInterface>

		extends DefaultSerializer<TierKey, EmitterType, ResolverType> {

	public TierKeySerializer(Version version) {
		super(version);
	}

	@Override
	public TierKey deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// An id that matches no tier type is read as TierType.UNKNOWN rather than causing an
		// error.
		TierType type = TierType.fromId(in.readShort());
		String name = resolver.resolveString(in);
		String groupName = resolver.resolveString(in);
		String hostName = resolver.resolveString(in);
		boolean aggregated = in.readBoolean();
		// The three strings are passed to the constructor in the order they were read: name, group
		// name, host name.
		return new TierKey(name, groupName,hostName, aggregated, type);	
	}

	@Override
	public void serialize(final TierKey outType, DataOutputInterface out, EmitterType emitter) throws IOException {
		// The type is written by its fixed id rather than its ordinal, so reordering the enum
		// constants does not change the stream.
		out.writeShort(outType.getTierType().getId());
		emitter.emitString(out, outType.getName());
		emitter.emitString(out, outType.getGroupName());
		emitter.emitString(out, outType.getHostName());
		// The flag is written last, and deserialize reads it after the three strings.
		out.writeBoolean(outType.isAggregated());
	}
	
	@Override
	public AbstractSerializer<TierKey, TierKey, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new TierKeySerializer<EmitterType, ResolverType>(version);
	}
}
